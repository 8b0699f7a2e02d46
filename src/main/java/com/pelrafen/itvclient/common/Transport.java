package com.pelrafen.itvclient.common;

/**
 * Each transport is its own thread; connect starts it, or a new thread for it once the last has
 * ended, and disconnect stops it.
 */
public abstract class Transport extends Thread {

    protected Receiver receiver;

    /** The thread that runs this transport: itself at first, then a new one for each restart. */
    private Thread worker = this;

    public Transport(Receiver rec) {
        this.receiver = rec;
    }

    /** Thread.start may be called only once, so a thread that has ended is replaced. */
    protected void startWorker() {
        if (worker.getState() == State.TERMINATED) worker = new Thread(this);
        worker.start();
    }

    protected void joinWorker() throws InterruptedException {
        worker.join();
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
