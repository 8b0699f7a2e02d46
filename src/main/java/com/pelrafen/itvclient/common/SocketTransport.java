/*
 * Carries CObject messages over a TCP connection to host at port plus 20000, on the transport's
 * own worker thread. connect starts the worker, which loops while doRun is set. In each pass it
 * dials with a 5 second timeout and publishes the socket and its streams under connObjectsLock. It
 * then reads framed objects and hands each to the receiver until the stream fails or is closed,
 * and after that it dials again. send writes on the caller's thread through the same lock, and
 * disconnect clears doRun and closes the input stream to end the loop.
 */
package com.pelrafen.itvclient.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import ru.drarito.intellectsms.App;
import ru.drarito.intellectsms.R;
import ru.drarito.intellectsms.events.RunStateEvent;

import timber.log.Timber;

public class SocketTransport extends Transport {

    /**
     * Added to the configured port only when dialing, so port 2212 is dialed as 22212 while the id
     * stays "2212".
     */
    public static final int SOCKET_PORT_SHIFT = 20000;

    /**
     * Guards the publishing of socket and both streams, and every write to os.
     */
    private final Object connObjectsLock = new Object();
    private String host;
    private int port;
    private String id;

    private Socket socket;
    private InputStream is;
    private OutputStream os;

    /** Read by the worker thread and written by callers, so it is volatile. */
    private volatile boolean doRun;

    public SocketTransport(Receiver receiver, String strAddress, int port) {
        super(receiver);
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
        // A host name that does not resolve counts as not local.
        boolean result = false;
        try {
            result = isThisMyIpAddress(InetAddress.getByName(host));
        } catch (UnknownHostException ignored) {
        }
        return result;
    }

    /**
     * Wildcard and loopback addresses are local without a lookup; any other address is local only
     * when some network interface carries it, and a failed interface lookup gives false.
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
        // The socket field is set only after a successful dial and cleared by the reader's
        // cleanup, so this stays false during connection attempts.
        return (socket != null);
    }

    @Override
    public boolean connect() {
        // Starts the worker only when no connection is up; the result is always true, and whether
        // the dial worked is reported later through the receiver's onConnect.
        if (!isConnected()) {
            doRun = true;
            startWorker();
        }
        return true;
    }

    @Override
    public boolean send(CObject obj) {
        boolean sent = false;
        // Without a connection the object is dropped and false returned; a write failure also only
        // returns false, and the reader loop notices the broken socket.
        if (isConnected()) {
            Timber.d("send " + obj.toString());
            try {
                // The stream is taken and written under the lock, so a half-published connection is
                // never used and concurrent sends do not interleave bytes.
                synchronized (connObjectsLock) {
                    obj.write(os);
                }
                sent = true;
            } catch (IOException e) {
                Timber.d("IOException Sending object: " + obj.toString() + e.getLocalizedMessage());
            }
        }
        return sent;
    }

    @Override
    public void disconnect(boolean wait) {
        // Closing the stream ends a read blocked on an idle connection; the reconnect sleep can
        // still delay the stop by up to 15 seconds.
        doRun = false;
        _close(is);
        // With wait, blocks until the worker's run returns; interrupting the caller ends the wait
        // early without error.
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
        // Start time of the latest dial, used to space attempts 15 seconds apart from start to
        // start.
        long lastConnectionTry = 0;
        while (doRun) {
            if (socket == null) {
                // пытаеся подключиться, если нет сокета, но надо пытаться подключаться
                try {
                    App.postEvent(new RunStateEvent(App.getInstance().getString(R.string.connecting)));
                    lastConnectionTry = System.currentTimeMillis();

                    Socket _socket = new Socket();
                    // Dialing on a local variable means the shared field only ever holds a
                    // connected socket.
                    _socket.connect(new InetSocketAddress(host, port + SOCKET_PORT_SHIFT), 5000);

                    synchronized (connObjectsLock) {
                        socket = _socket;
                        is = socket.getInputStream();
                        os = socket.getOutputStream();
                    }

                    receiver.onConnect(null);
                } catch (Exception e) {
                    // если ошибка подключения
                    _close(is);
                    _close(os);
                    socket = null;
                    Timber.d("Couldn't connect to server " + host + ":" + port + " " + e.getLocalizedMessage());
                    App.postEvent(new RunStateEvent(e.getLocalizedMessage()));
                    // и если пора пытаться снова
                    long delay = 15000L - (System.currentTimeMillis() - lastConnectionTry);
                    // The sleep is 15 s minus the time the attempt took: a dial that times out
                    // after 5 s sleeps about 10 s, and past 14.9 s the next dial starts at once. A
                    // disconnect during the attempt skips the sleep.
                    if (doRun && (delay > 100)) {
                        try {
                            Thread.sleep(delay);
                        } catch (Exception ignored) { }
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
                        // Each message is a delimiter short, a version short, a name-length byte,
                        // one skipped byte and the name. The name picks the object the receiver
                        // supplies, and that object reads its own body for the given version.
                        if (NativeUtils.readShort(is) != CObject.MFC_OBJ_DELIM) {
                            Timber.d("Invalid stream format. Corrupted? id=" + id);
                            throw new StreamCorruptedException("Invalid stream format");
                        }
                        version = NativeUtils.readShort(is);
                        len = is.read();
                        is.read();
                        name = NativeUtils.readString(is, len);
                        CObject obj = receiver.getReusableObject(name);
                        // A name the receiver cannot map ends the connection just as a bad
                        // delimiter does.
                        if (obj == null) {
                            Timber.d("Object name id null. EOF or stream is corrupted. id=" + id);
                            throw new StreamCorruptedException("Invalid stream format");
                        }
                        obj.read(is, version);
                        receiver.onReceive(obj);
                    }
                } catch (Exception e) {
                    Timber.d("Error while reading stream " + host + ":" + port + e.getLocalizedMessage());
                } finally {
                    // However the loop ended, including disconnect closing the stream, the streams
                    // close and the socket clears before onDisconnect, so the outer loop dials
                    // again while doRun holds.
                    _close(is);
                    _close(os);
                    socket = null;
                    receiver.onDisconnect(null);
                }
            }
        }
    }
}
