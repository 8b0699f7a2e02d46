/*
 * Connects to host at port plus 20000 on the transport's worker thread. It publishes the socket
 * and its streams under connObjectsLock and passes framed objects to the receiver until the read
 * fails, then redials no more often than every 15 seconds while doRun holds. Failures are
 * swallowed silently, and the port-string id is passed to onConnect and onDisconnect. send writes
 * on the caller's thread under the same lock; disconnect clears doRun and closes the input so the
 * reader ends.
 */
package com.pelrafen.itvclient.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class TransportSocket extends Transport {

    /**
     * Port 2212 is dialed as 22212.
     */
    public static final int SOCKET_PORT_SHIFT = 20000;

    private final Object connObjectsLock = new Object();

    private String host;
    private int port;
    private String id;

    private Socket socket;
    private InputStream is;
    private OutputStream os;

    /**
     * Cleared by disconnect on a caller's thread and polled by the worker, hence volatile.
     */
    private volatile boolean doRun;

    public TransportSocket(Slave slave, String strAddress, int port) {
        super(slave);
        this.host = strAddress;
        this.port = port;
        id = Integer.toString(port);
    }

    @Override
    public String getTransportType() {
        return "SOCKET";
    }

    @Override
    public String getTransportId() {
        return id;
    }

    @Override
    public String getAddress() {
        return host;
    }

    @Override
    public boolean isAddressLocal() {
        boolean result = false;
        try {
            result = isThisMyIpAddress(InetAddress.getByName(host));
        } catch (UnknownHostException ignored) {
        }
        return result;
    }

    /**
     * Wildcard and loopback addresses count as local at once; others only if a network interface
     * owns them, with a lookup error giving false.
     */
    public static boolean isThisMyIpAddress(InetAddress addr) {
        boolean result = true;
        if (!addr.isAnyLocalAddress() && !addr.isLoopbackAddress()) {
            try {
                if (NetworkInterface.getByInetAddress(addr) == null) result = false;
            } catch (SocketException e) {
                return false;
            }
        }
        return result;
    }

    @Override
    public boolean isConnected() {
        return (socket != null);
    }

    @Override
    public boolean connect() {
        // Returns true even when the later dial fails; the outcome reaches the receiver through
        // onConnect.
        if (!isConnected()) {
            doRun = true;
            startWorker();
        }
        return true;
    }

    @Override
    public boolean send(CObject obj) {
        boolean sent = false;
        // A write error is swallowed and shows only as a false result.
        if (isConnected()) {
            try {
                synchronized (connObjectsLock) {
                    obj.write(os);
                }
                sent = true;
            } catch (IOException e) {
            }
        }
        return sent;
    }

    @Override
    public void disconnect(boolean wait) {
        // Closing the input unblocks a read on an idle connection, so the loop can see doRun is
        // false.
        doRun = false;
        _close(is);
        if (wait) {
            try {
                joinWorker();
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void _close(InputStream s) {
        if (s != null)
            try {
                s.close();
            } catch (Exception ignored) {
            }
    }

    private void _close(OutputStream s) {
        if (s != null)
            try {
                s.close();
            } catch (Exception ignored) {
            }
    }

    @Override
    public void run() {
        long lastConnectionTry = 0;
        while (doRun) {
            if (socket == null) {
                // пытаеся подключиться, если нет сокета, но надо пытаться подключаться
                try {
                    lastConnectionTry = System.currentTimeMillis();

                    // No connect timeout is given, so an unreachable host blocks for the system
                    // default; if that passes 14.9 s, the retry below starts without sleeping.
                    Socket _socket = new Socket(host, port + SOCKET_PORT_SHIFT);

                    synchronized (connObjectsLock) {
                        socket = _socket;
                        is = socket.getInputStream();
                        os = socket.getOutputStream();
                    }

                    receiver.onConnect(id);
                } catch (Exception ignored) {
                    // если ошибка подключения
                    _close(is);
                    _close(os);
                    socket = null;
                    // и если пора пытаться снова
                    long delay = 15000L - (System.currentTimeMillis() - lastConnectionTry);
                    // Example: a dial refused after 200 ms sleeps 14.8 s before the next try.
                    if (doRun && (delay > 100)) {
                        try {
                            // Thread.sleep pauses the calling worker thread, which need not be
                            // this Thread object.
                            sleep(delay);
                        } catch (Exception ignored1) {
                        }
                    }
                }
            }
            if (socket != null) {
                // если не сдохли
                try {
                    while (doRun) {
                        String name;
                        int version;
                        int len;
                        // Header: delimiter short, version short, name-length byte, one ignored
                        // byte, then the name.
                        if (NativeUtils.readShort(is) != CObject.MFC_OBJ_DELIM) {
                            throw new StreamCorruptedException("Invalid stream format");
                        }
                        version = NativeUtils.readShort(is);
                        len = is.read();
                        is.read();
                        name = NativeUtils.readString(is, len);
                        CObject obj = receiver.getReusableObject(name);
                        // A name the receiver cannot map closes the connection.
                        if (obj == null) {
                            throw new StreamCorruptedException("Invalid stream format");
                        }
                        obj.read(is, version);
                        receiver.onReceive(obj);
                    }
                } catch (Exception ignored) {
                } finally {
                    // Whichever way the read loop ends, the streams close, the socket clears and
                    // the receiver gets onDisconnect with the id before the outer loop redials.
                    _close(is);
                    _close(os);
                    socket = null;
                    receiver.onDisconnect(id);
                }
            }
        }
    }
}
