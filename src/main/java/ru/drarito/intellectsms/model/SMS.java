/*
 * Plain record of one SMS with its phone, body, integer status code, creation time in epoch
 * seconds, source id and sync flag. It also has helpers that render the status and time as text
 * for toString.
 */
package ru.drarito.intellectsms.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMS {

    /**
     * Status codes run from 1 to 5; getStatusDisplay maps any other value to "undefined".
     */
    public static final int STATUS_TO_SEND = 1;
    public static final int STATUS_SENDING = 2;
    public static final int STATUS_SENT = 3;
    public static final int STATUS_RECEIVED = 4;
    public static final int STATUS_SEND_FAIL = 5;

    public Long _id;
    public String phone;
    public String body;
    public Integer status;
    public Long created_at;
    public Integer sms_id = null;
    public String sourceId;
    /**
     * Only 1 counts as synced in isSynced; every other value, including the default 0, reads as
     * not synced, and null throws on unboxing.
     */
    public Integer synced = 0;


    @Override
    public String toString() {
        return "SMS{" +
                "id=" + _id +
                ", phone='" + phone + '\'' +
                ", body=" + body +
                ", status=" + getStatusDisplay() +
                ", created_at=" + getCreatedAtDisplay() +
                ", synced=" + synced +
                '}';
    }

    public int getIntId() {
        // Narrows the long id to int, so ids above Integer.MAX_VALUE wrap: 4294967297 becomes 1. A
        // null _id throws.
        return this._id.intValue();
    }

    public String getCreatedAtDisplay() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // Seconds are turned back into milliseconds and formatted in the default time zone; a null
        // created_at throws.
        Date date = new Date(created_at * 1000);
        return formatter.format(date);
    }

    public String getStatusDisplay() {
        String result;
        // Switching on the Integer unboxes it, so a null status throws NullPointerException
        // instead of giving "undefined".
        switch (status){
            case STATUS_TO_SEND:
                result = "to_send";
                break;
            case STATUS_SENDING:
                result = "sending";
                break;
            case STATUS_SENT:
                result = "sent";
                break;
            case STATUS_RECEIVED:
                result = "received";
                break;
            case STATUS_SEND_FAIL:
                result = "send fail";
                break;
            default:
                result = "undefined";
        }
        return result;
    }

    public boolean isSynced() {
        return synced == 1;
    }
}
