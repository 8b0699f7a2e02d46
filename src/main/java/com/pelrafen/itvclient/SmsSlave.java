package com.pelrafen.itvclient;

import com.pelrafen.itvclient.common.CObject;
import com.pelrafen.itvclient.common.Event;
import com.pelrafen.itvclient.common.Msg;
import com.pelrafen.itvclient.common.React;
import com.pelrafen.itvclient.common.Receiver;
import com.pelrafen.itvclient.common.Slave;
import com.pelrafen.itvclient.common.SocketTransport;
import com.pelrafen.itvclient.handlers.IntellectMessageHandler;
import com.pelrafen.itvclient.handlers.SHORT_MESSAGE_Handler;
import com.pelrafen.itvclient.handlers.SMS_Handler;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ru.drarito.intellectsms.util.Transliterator;

import timber.log.Timber;

/**
 * Bridges the core connection to per-source SMS handlers. One handler is kept per source id. It is
 * created on the first React for that id and reused for every later one.
 */
public class SmsSlave implements Receiver,IntellectMessageHandler.SmsSender, IntellectMessageHandler.SmsDeliverListener {

    public interface ConnectionStateListener {
        void onConnect(String sessionId);
        void onDisconnect(String sessionId);
        void onReact(String react);
        void onEvent(String event);
        void onSend(String msg);
    }

    private ConcurrentMap<String, SMS_Handler> smsHandlers = new ConcurrentHashMap<>();
    private ConcurrentMap<String, SHORT_MESSAGE_Handler> shortMessageHandlers = new ConcurrentHashMap<>();
    private Slave coreCanal;
    private String id;
    private String type;
    private IntellectMessageHandler.SmsSender backend;
    private ConnectionStateListener connectionStateListener;

    public SmsSlave(String id, String host, int port, IntellectMessageHandler.SmsSender backend, ConnectionStateListener connectionStateListener) {
        this.backend = backend;
        this.connectionStateListener = connectionStateListener;
        this.id = id;
        boolean isItvClientEnabled = true;
        coreCanal = new Slave(this.id);
        coreCanal.setReceiver(this);
        coreCanal.setTransport(new SocketTransport(coreCanal, host, port));
        // connect() is started from the constructor, so the listener and backend must be usable
        // before construction returns.
        if (isItvClientEnabled) {
            coreCanal.connect();
        }
    }

    public String getId() {
        return id;
    }

    @Override
    public CObject getReusableObject(String name) {
        try {

            // "VideoFrame" yields null. Any other name is looked up in
            // com.pelrafen.itvclient.common and built with its no-arg constructor. Any failure is
            // logged and gives null.
            if (name != null) {
                return "VideoFrame".equals(name) ? null : (CObject) Class.forName("com.pelrafen.itvclient.common." + name).newInstance();
            }
        } catch (Exception e) {
            Timber.w("Error instantiating class " + name, e);
        }
        Timber.w("Class name is null. EOF?");
        return(null);

    }

    @Override
    public void onReceive(CObject obj) {
        Timber.d("onReceive");
        if(obj instanceof Event) {
            OnEvent((Event) obj);
        } else if (obj instanceof React)
            OnReact((React)obj);
    }

    @Override
    public void onDisconnect(String sessionId) {
        Timber.i("onDisconnect");
        connectionStateListener.onDisconnect(sessionId);
    }

    @Override
    public void onConnect(String sessionId) {
        Timber.i("onConnect");
        connectionStateListener.onConnect(sessionId);
    }

    /**
     * Reacts are routed by source type to the SMS or SHORT_MESSAGE handler for their source id.
     * Reacts of any other type only reach the listener.
     */
    void OnReact(React react) {
        Timber.i("OnReact"+react.toString());
        connectionStateListener.onReact(react.toString());
        if (SMS_Handler.getSourceType().equals(react.getSourceType())) {
            SMS_Handler handler;
            if (smsHandlers.containsKey(react.getSourceId())) {
                handler = smsHandlers.get(react.getSourceId());
            } else {
                handler = new SMS_Handler(this, react.getSourceId());
                smsHandlers.put(react.getSourceId(), handler);
            }
            handler.OnReact(react);
        } else if (SHORT_MESSAGE_Handler.getSourceType().equals(react.getSourceType())) {
            SHORT_MESSAGE_Handler handler;
            if (shortMessageHandlers.containsKey(react.getSourceId())) {
                handler = shortMessageHandlers.get(react.getSourceId());
            } else {
                handler = new SHORT_MESSAGE_Handler(backend, this, react.getSourceId());
                shortMessageHandlers.put(react.getSourceId(), handler);
            }
            handler.OnReact(react);
        }
    }

    void OnEvent(Event event){
        Timber.i("OnEvent"+event.toString());
        connectionStateListener.onEvent(event.toString());

    }

    public void disconnect(){
        coreCanal.disconnect(true);
    }

    public boolean send(Msg msg){
        Timber.i("send"+msg.toString());
        connectionStateListener.onSend(msg.toString());
        // Serialises sends made on this instance from different threads. Slave.sendMsg blocks
        // until the transport returns.
        synchronized (this) {
            return coreCanal.sendMsg(msg);
        }
    }

    public void shutdown() {
        Timber.d("shutdown");
    }

    /**
     * Status callbacks go only to SHORT_MESSAGE handlers. An unknown source id is logged and the
     * status is dropped.
     */
    @Override
    public void sendSmsSENT(String sourceId) {
        if (shortMessageHandlers.containsKey(sourceId)) {
            SHORT_MESSAGE_Handler handler = shortMessageHandlers.get(sourceId);
            handler.sendSmsSENT(sourceId);
        } else {
            Timber.e("sent for not existent sourceId="+sourceId);
        }
    }

    @Override
    public void sendSmsSEND_ERROR(String sourceId, String error) {
        if (shortMessageHandlers.containsKey(sourceId)) {
            SHORT_MESSAGE_Handler handler = shortMessageHandlers.get(sourceId);
            handler.sendSmsSEND_ERROR(sourceId,error);
        } else {
            Timber.e("sent error for not existent sourceId="+sourceId);
        }
    }

    @Override
    public void sendSmsDelivered(String sourceId) {
        if (shortMessageHandlers.containsKey(sourceId)) {
            SHORT_MESSAGE_Handler handler = shortMessageHandlers.get(sourceId);
            handler.sendSmsDelivered(sourceId);
        } else {
            Timber.e("Delivered for not existent sourceId="+sourceId);
        }
    }

    @Override
    public void sendSmsDelivered_ERROR(String sourceId, String error) {
        if (shortMessageHandlers.containsKey(sourceId)) {
            SHORT_MESSAGE_Handler handler = shortMessageHandlers.get(sourceId);
            handler.sendSmsDelivered_ERROR(sourceId,error);
        } else {
            Timber.e("Delivered error for not existent sourceId="+sourceId);
        }
    }

    @Override
    public void sendSmsReceived(String phone, String text) {
        // An incoming SMS goes to whichever handler the key iterator yields first.
        // ConcurrentHashMap has no set order, so with two or more handlers the target is not
        // fixed. The text is transliterated before it is handed on.
        if (shortMessageHandlers.keySet().iterator().hasNext()) {
            String sourceId = shortMessageHandlers.keySet().iterator().next();
            SHORT_MESSAGE_Handler handler = shortMessageHandlers.get(sourceId);
            handler.sendSmsReceived(phone, Transliterator.transliterate(text));
        } else {
            Timber.e("Received for empty shortMessageHandlers");
        }
    }

    @Override
    public void sendSmsMessage(String sourceId, String phone, String text) {
        // Goes straight to the backend without touching any handler.
        backend.sendSmsMessage(sourceId,phone,text);
    }
}
