/*
 * Plain record of a sent or received message, holding a status code and a creation time in whole
 * epoch seconds. The two factories set the status, the text and the time, and leave _id null.
 */
package ru.drarito.intellectsms.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IntellectMessage {
    public static final int STATUS_SENT = -1;
    public static final int STATUS_RECEIVED = 1;

    public Long _id;
    public Integer status;
    public Long created_at;
    public String message;

    public static IntellectMessage CreateSent(
            String message
    ) {
        IntellectMessage msg = new IntellectMessage();
        msg.status = STATUS_SENT;
        msg.message = message;
        // Milliseconds are divided down to whole seconds, so a time of 12345 ms is stored as 12.
        msg.created_at = (new Date().getTime())/1000;
        return msg;
    }

    public static IntellectMessage CreateReceived(
            String message
    ) {
        IntellectMessage msg = new IntellectMessage();
        msg.status = STATUS_RECEIVED;
        msg.message = message;
        msg.created_at = (new Date().getTime())/1000;
        return msg;
    }

    public String getCreatedAtDisplay() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // Seconds are scaled back to milliseconds, so 12 becomes 12000 and the dropped fraction is
        // lost. The formatter uses the default time zone, and a null created_at throws on
        // unboxing.
        Date date = new Date(created_at * 1000);
        return formatter.format(date);
    }

    @Override
    public String toString() {
        return "IntellectMessage{" +
                "id=" + _id +
                ", status=" + status +
                ", created_at=" + getCreatedAtDisplay() +
                ", message='" + message + '\'' +
                '}';
    }
}
