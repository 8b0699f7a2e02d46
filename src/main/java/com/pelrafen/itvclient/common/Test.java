/*
 * Wires a Slave to a socket transport wrapped in a BufferedTransport, with itself as receiver, and
 * builds incoming objects by class name; main connects it to port 2212 on the local host.
 */
package com.pelrafen.itvclient.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Test implements Receiver {

    private Slave slave;

    void connect(String id, String addr, int port) {
        slave = new Slave(id);

        slave.setReceiver(this);

        // The socket transport reports to the slave, and the slave is given the buffered wrapper
        // as its transport.
        BufferedTransport buffTr = new BufferedTransport(slave);
        buffTr.setTransport(new SocketTransport(slave, addr, port));

        slave.setTransport(buffTr);
        slave.connect();
    }

    @Override
    public CObject getReusableObject(String name) {
        try {
            if (name != null) {
                // Null for VideoFrame makes the socket reader treat that message as a corrupt
                // stream and drop the connection. Any other name becomes a no-argument instance of
                // the same-named class in this package, or null if that fails.
                if ("VideoFrame".equals(name)) {
                    return null;
                } else
                    return (CObject) Class.forName("com.pelrafen.itvclient.common." + name).newInstance();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public void onReceive(CObject obj) {
        if (obj instanceof Event) {
            OnEvent((Event) obj);
        } else if (obj instanceof React) {
            OnReact((React) obj);
        }
    }

    void OnReact(React react) {
    }

    void OnEvent(Event event) {
    }

    @Override
    public void onDisconnect(String slaveId) {
    }

    @Override
    public void onConnect(String slaveId) {
    }

    public static void main(String[] params) {
        String comp = "";
        String id = "";
        try {
            // With comp empty the id is the upper-cased host name; if the lookup fails, the id
            // stays empty.
            id = InetAddress.getLocalHost().getHostName().toUpperCase() + ("".equals(comp) ? "" : ("." + comp));
        } catch (UnknownHostException uhe) {
            uhe.printStackTrace();
        }
        new Test().connect(id, "127.0.0.1", 2212);
    }
}
