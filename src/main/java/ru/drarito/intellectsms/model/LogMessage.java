package ru.drarito.intellectsms.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A logged line. created_at is in Unix seconds.
 */
public class LogMessage {

    public Long created_at;
    public String message;

    public static LogMessage Create(
            String message
    ) {
        LogMessage msg = new LogMessage();
        msg.message = message;
        // Whole seconds only: milliseconds divided by 1000, e.g. 1700000000123 ms becomes
        // 1700000000.
        msg.created_at = (new Date().getTime())/1000;
        return msg;
    }

    public String getCreatedAtDisplay() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // created_at must be set, because a null throws on unboxing. Multiplying back gives
        // milliseconds with the sub-second part zero.
        Date date = new Date(created_at * 1000);
        return formatter.format(date);
    }
}
