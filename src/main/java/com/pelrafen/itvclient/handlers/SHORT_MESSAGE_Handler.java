/*
 * Handles one SMS source. A SETUP React stores the target phone, name and text, and a later SEND
 * React passes the stored phone and text to the SmsSender backend under this handler's sourceId.
 * The backend's outcome callbacks become Events of source type SHORT_MESSAGE sent through the
 * SmsSlave channel, with either the stored phone or the error text as param0. An incoming SMS is
 * forwarded as a RECEIVED Event with phone and text parameters. SETUP must come before SEND, or
 * phone and message are still null when they reach the backend.
 */
package com.pelrafen.itvclient.handlers;

import com.pelrafen.itvclient.SmsSlave;
import com.pelrafen.itvclient.common.Event;
import com.pelrafen.itvclient.common.React;

import timber.log.Timber;

public class SHORT_MESSAGE_Handler implements IntellectMessageHandler, IntellectMessageHandler.SmsDeliverListener {

    private static String SETUP = "SETUP";
    private static String SEND = "SEND";
    private static String SENT = "SENT";
    private static String SEND_ERROR = "SEND_ERROR";
    private static String DELIVERED = "DELIVERED";
    private static String DELIVERED_ERROR = "DELIVERED_ERROR";
    private static String RECEIVED = "RECEIVED";

    private IntellectMessageHandler.SmsSender backend;
    private SmsSlave channel;
    private String sourceId;
    private String phone;
    private String name;
    private String message;


    public SHORT_MESSAGE_Handler(SmsSender backend, SmsSlave channel, String sourceId) {
        this.backend = backend;
        this.channel = channel;
        this.sourceId = sourceId;
    }

    public static String getSourceType() {
        return "SHORT_MESSAGE";
    }

    @Override
    public void OnReact(React rcvd) {
        // A React for another sourceId is only logged and then ignored. The sourceId field must be
        // non-null, since equals is called on it.
        if (!sourceId.equals(rcvd.getSourceId())) {
            Timber.e("wrong handler. expected="+sourceId+" but called with="+rcvd.getSourceId());
        } else {
            if (SETUP.equals(rcvd.getAction())) {
                //устанавливаем номер
                phone = rcvd.getParam("phone");
                name = rcvd.getParam("name");
                message = rcvd.getParam("message");

                Timber.d("setup message | "+phone+"|"+name+"|"+message);
            }
            // This is checked separately from SETUP, but an action equals at most one constant, so
            // a single React never both sets up and sends.
            if (SEND.equals(rcvd.getAction())) {
                sendSmsMessage();
            }
        }
    }

    @Override
    public void OnEvent(Event event) {

    }



    private void sendSmsMessage() {
        backend.sendSmsMessage(sourceId,phone,message);
    }



    @Override
    public void sendSmsSENT(String sourceId) {
        // param0 carries the phone stored by the most recent SETUP, not a value supplied by the
        // callback.
        Event out = new Event(SHORT_MESSAGE_Handler.getSourceType(), sourceId,SHORT_MESSAGE_Handler.SENT);
        out.setParam("param0",phone);
        channel.send(out);
    }

    @Override
    public void sendSmsSEND_ERROR(String sourceId, String error) {
        Event out = new Event(SHORT_MESSAGE_Handler.getSourceType(), sourceId,SHORT_MESSAGE_Handler.SEND_ERROR);
        out.setParam("param0",error);
        channel.send(out);
    }

    @Override
    public void sendSmsDelivered(String sourceId) {
        Event out = new Event(SHORT_MESSAGE_Handler.getSourceType(), sourceId,SHORT_MESSAGE_Handler.DELIVERED);
        out.setParam("param0",phone);
        channel.send(out);
    }

    @Override
    public void sendSmsDelivered_ERROR(String sourceId, String error) {
        Event out = new Event(SHORT_MESSAGE_Handler.getSourceType(), sourceId,SHORT_MESSAGE_Handler.DELIVERED_ERROR);
        out.setParam("param0",error);
        channel.send(out);
    }

    @Override
    public void sendSmsReceived(String phone, String message) {
        // The event uses this handler's own sourceId because the incoming message carries none.
        // The parameters are named phone and text, not param0 as in the status events.
        Event out = new Event(SHORT_MESSAGE_Handler.getSourceType(), sourceId, SHORT_MESSAGE_Handler.RECEIVED);
        out.setParam("phone",phone);
        out.setParam("text",message);
        channel.send(out);
    }
}
