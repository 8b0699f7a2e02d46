package com.pelrafen.itvclient.common;

/**
 * Each transport is its own thread; connect starts it, or a new thread for it once the last has
 * ended, and disconnect stops it.
 */
public abstract class Transport extends Thread {

    protected Receiver receiver;

    public Transport(Receiver rec) {
        this.receiver = rec;
    }

    public abstract String getTransportType();

    public abstract String getTransportId();

    public abstract String getAddress();

    public abstract boolean isAddressLocal();

    public abstract boolean isConnected();

    public abstract boolean connect();

    public abstract boolean send(CObject obj);

    public abstract void disconnect(boolean wait);
}
