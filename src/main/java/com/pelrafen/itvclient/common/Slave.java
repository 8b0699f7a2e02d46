package com.pelrafen.itvclient.common;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

/*
    Class represent slave connection for s devoted core. It aggregate transport and deleagate communication in it.
 */
public class Slave implements Receiver {

    private String id;


    private Transport transport;

    /**
     * Must be set before connect, because every callback is passed to it without a null check.
     */
    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    private Receiver receiver;

    public Slave(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public boolean isConnected(){
        return (this.transport != null && this.transport.isConnected());
    }

    public boolean connect(){
        return this.transport != null && this.transport.connect();
    }

    /**
     * The exit event goes out before the transport is closed, so it travels over a live link. The
     * transport is always told true, whatever sendQuit was.
     */
    public void disconnect(boolean sendQuit) {

        if (this.transport != null) {
            if (sendQuit) {
                sendExitEvent();
            }
            this.transport.disconnect(true);
        }
    }

    @Override
    public CObject getReusableObject(String className) {
        return receiver.getReusableObject(className);
    }

    @Override
    public void onReceive(CObject msg) {
        receiver.onReceive(msg);
    }

    @Override
    public void onDisconnect(String remoteId) {
        // Reports this slave's own id, not the remote one.
        receiver.onDisconnect(id);
    }

    @Override
    public void onConnect(String remoteId) {
        // Registration is sent before the receiver hears of the connection, so the core knows the
        // slave before the app starts sending.
        sendRegistrationEvent();
        receiver.onConnect(id);
    }


    public boolean sendMsg(Msg msg) {
        // A slave_id set by the caller is kept.
        if (!msg.isParamExist("slave_id")){
            msg.setParam("slave_id", id);
        }
        return send(msg);
    }

    /**
     * Runs on the io scheduler but blocks the caller until transport.send returns.
     */
    public boolean send(CObject object){
        return Single.create(
                (SingleEmitter<Boolean> emitter) -> {emitter.onSuccess(this.transport.send(object));}
        ).subscribeOn(Schedulers.io()).blockingGet();
    }

    private boolean sendRegistrationEvent() {
        if (this.transport == null)
            return false;
        Event event = new Event("SLAVE", this.id, Msg.STR_CONNECTED);
        event.setParam("version", Global.STR_VERSION_DEVELOP);
        event.setParam("TRANSPORT_TYPE", this.transport.getTransportType());
        event.setParam("TRANSPORT_ID", this.transport.getTransportId());
        // The param name is the transport type itself and its value is the address.
        event.setParam(this.transport.getTransportType(),
                this.transport.getAddress());
        event.setParam("local_connection", this.transport.isAddressLocal() ? "1"
                : "0");
        Tss tss = new Tss();
        event.setParam("date", tss.date2Str());
        event.setParam("time", tss.time2Str());
        event.setParam("module", "sms-android");


        return send(event);
    }

    private boolean sendExitEvent(){
        if (this.transport == null)
            return false;

        Event event = new Event("SLAVE", this.id, Msg.STR_DISCONNECTED);
        event.setParam("TRANSPORT_TYPE", this.transport.getTransportType());
        event.setParam("TRANSPORT_ID", this.transport.getTransportId());
        event.setParam("module", "j2se");
        return send(event);
    }
}
