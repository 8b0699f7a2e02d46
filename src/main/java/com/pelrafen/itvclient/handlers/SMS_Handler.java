/*
 * Handles the SMS source. SETUP records which device should receive incoming messages, and
 * GET_DELIVERS is answered with a SET_DELIVERS Event naming this phone. sendSmsReceived forwards
 * an incoming SMS as a RECEIVE Event only after a non-empty device has been set up.
 */
package com.pelrafen.itvclient.handlers;

import android.os.Build;

import com.pelrafen.itvclient.SmsSlave;
import com.pelrafen.itvclient.common.Event;
import com.pelrafen.itvclient.common.React;

import timber.log.Timber;

public class SMS_Handler implements IntellectMessageHandler {

    private static String SETUP = "SETUP";
    private static String GET_DELIVERS = "GET_DELIVERS";
    private static String SET_DELIVERS = "SET_DELIVERS";

    private SmsSlave channel;
    private String sourceId;

    private String device;


    public SMS_Handler(SmsSlave channel, String sourceId) {
        this.channel = channel;
        this.sourceId = sourceId;
    }

    public static String getSourceType() {
        return "SMS";
    }

    @Override
    public void OnReact(React rcvd) {
        // Any action other than SETUP or GET_DELIVERS is ignored without logging.
        if (!sourceId.equals(rcvd.getSourceId())) {
            Timber.e("wrong handler. expected="+sourceId+" but called with="+rcvd.getSourceId());
        } else if (SETUP.equals(rcvd.getAction())) {
            //устанавливаем устройство
            device = rcvd.getParam("device");
            Timber.d("setup device = "+(device!=null?device:"<null>"));
        } else if (GET_DELIVERS.equals(rcvd.getAction())) {//сообщаем, какое устройство принимает сообщения
            Event ev = new Event("SMS", rcvd.getSourceId(), SET_DELIVERS);
            // Every @ in the name is removed and one is appended, so the value always ends in
            // exactly one @; for example, "Acme X1" becomes "Acme X1@".
            ev.setParam("delivers", getDeviceName().replaceAll("@","")+"@");
            channel.send(ev);
        }
    }


    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: with MANUFACTURER "Acme", MODEL "Acme X1" gives "Acme X1"
        // and MODEL "X1" gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }


    @Override
    public void OnEvent(Event event) {

    }



    public void sendSmsReceived(String phone, String message) {
        if (device!=null && !device.isEmpty()) {
            Event ev = new Event("SMS", sourceId, "RECEIVE");
            ev.setParam("phone", phone);
            ev.setParam("message", message);
            channel.send(ev);
        }
    }
}
