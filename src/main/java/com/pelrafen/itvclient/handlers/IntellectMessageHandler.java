/*
 * Contract for handlers that receive React and Event messages, with nested callbacks for sending
 * an SMS and for reporting send, delivery and incoming-message outcomes back to a handler.
 */
package com.pelrafen.itvclient.handlers;

import com.pelrafen.itvclient.common.Event;
import com.pelrafen.itvclient.common.React;

public interface IntellectMessageHandler {
    void OnReact(React rcvd);

    void OnEvent(Event event);



    public interface SmsSender {
        void sendSmsMessage(String sourceId, String phone, String message);

    }

    /**
     * All callbacks except sendSmsReceived identify the message by the sourceId that was passed to
     * SmsSender.
     */
    public interface SmsDeliverListener {

        void sendSmsReceived(String phone, String message);

        void sendSmsSENT(String sourceId);

        void sendSmsSEND_ERROR(String sourceId, String error);

        void sendSmsDelivered(String sourceId);

        void sendSmsDelivered_ERROR(String sourceId, String error);
    }
}
