package com.pelrafen.itvclient.common;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;

/**
 * Callbacks from the underlying transport are queued and replayed to the receiver on the worker
 * thread. Connect and disconnect are queued as Events with an empty source type, so they keep
 * their order relative to data.
 */
public class BufferedTransport extends Transport implements Receiver {

    public BufferedTransport(Receiver receiver){
        super(receiver);
    }
    private Transport transport;
    private Queue<CObject> queue = new LinkedBlockingQueue<CObject>();
    /**
     * Can be set once only. Every other method delegates without a null check, so this must be
     * called first.
     */
    public void setTransport(Transport transport){
        if (this.transport != null){
            throw new IllegalArgumentException("Underlying transport could initialize only one time");
        }
        this.transport = transport;
    }

    @Override
    public String getTransportType() {
        return transport.getTransportType();
    }

    @Override
    public String getTransportId() {
        return transport.getTransportId();
    }

    @Override
    public String getAddress() {
        return transport.getAddress();
    }

    @Override
    public boolean isAddressLocal() {
        return transport.isAddressLocal();
    }

    @Override
    public boolean connect() {
        // The worker is started only while the underlying transport reports not connected.
        if (!isConnected()) {
            doRun = true;
            startWorker();
        }
        transport.connect();

        return true;
    }

    @Override
    public void disconnect(boolean sendQuit) {
        transport.disconnect(sendQuit);
        doRun = false;
        // The worker is joined only when sendQuit is true. An interrupt while waiting is
        // swallowed.
        if (sendQuit) {
            try {
                joinWorker();
            } catch (InterruptedException e) {}
        }
    }

    @Override
    public boolean send(CObject cobj) {
        return transport.send(cobj);
    }

    @Override
    public boolean isConnected() {
        return transport.isConnected();
    }

    @Override
    public CObject getReusableObject(String className) {
        return receiver.getReusableObject(className);
    }

    @Override
    public void onReceive(CObject cobj) {
        queue.add(cobj);
    }

    @Override
    public void onDisconnect(String remoteId) {

        // The empty source type marks this as an internal marker, which run() turns back into
        // onDisconnect.
        queue.add(new Event("",remoteId,Msg.STR_DISCONNECTED));
    }

    @Override
    public void onConnect(String remoteId) {
        queue.add(new Event("",remoteId,Msg.STR_CONNECTED));
    }

    private volatile boolean doRun;
    @Override
    public void run() {
        while(doRun) {
            // While the queue is empty it is polled every 100 ms.
            if (queue.isEmpty()) {
                if (doRun) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {

                    }
                }
            } else {
                boolean queueOverflow = false;
                int qsize = queue.size();
                // The size is sampled once per drain. Above 300 (for example 301), every data
                // object in that pass is dropped, including ones added during the pass; connect
                // and disconnect markers are still delivered. At 250 everything is delivered.
                if (qsize >= 200) {
                    // Objects are dropped once the backlog grows too large
                    if (qsize > 300) {
                        queueOverflow = true;
                    }
                }
                while (!queue.isEmpty()) {

                    CObject cobj = queue.remove();


                    if (cobj instanceof Event) {
                        Event evt = (Event) cobj;
                        // Only Events with an empty source type count as connection markers.
                        if (StringUtils.isEmpty(evt.getSourceType())) {
                            if (Msg.STR_CONNECTED.equals(evt.getAction())) {
                                receiver.onConnect(evt.getSourceId());
                                continue;
                            } else if (Msg.STR_DISCONNECTED.equals(evt.getAction())) {
                                receiver.onDisconnect(evt.getSourceId());
                                continue;
                            }
                        }
                    }
                    if (queueOverflow) continue;

                    receiver.onReceive(cobj);
                }
            }
        }
    }
}
