/*
 * Stand-in for the core server that SmsSlave connects to (a server that commands other machines,
 * which is not rebuilt here). It listens on 127.0.0.1 at port + 20000, prints every object a
 * client sends, sends each line typed on standard input (TYPE|ID|ACTION|key<value>,key<value>) to
 * the client as a React, and closes a client's session when it receives SLAVE|<id>|DISCONNECTED.
 * Start it with: java -cp target/classes core.CoreStandIn [port]   (port 1035 by default)
 */
package core;

import com.pelrafen.itvclient.common.CObject;
import com.pelrafen.itvclient.common.Msg;
import com.pelrafen.itvclient.common.NativeUtils;
import com.pelrafen.itvclient.common.React;
import com.pelrafen.itvclient.common.SocketTransport;
import com.pelrafen.itvclient.common.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CoreStandIn {

    private final ServerSocket serverSocket;
    private volatile Socket client;

    public CoreStandIn(int port) throws IOException {
        serverSocket = new ServerSocket(port + SocketTransport.SOCKET_PORT_SHIFT, 50, InetAddress.getLoopbackAddress());
    }

    /** Waits for the next client; later sends go to it. */
    public void accept() throws IOException {
        client = serverSocket.accept();
    }

    public void send(Msg msg) throws IOException {
        msg.write(client.getOutputStream());
    }

    /** Reads the next object in the framing SocketTransport reads; null when the client has gone. */
    public CObject receive() throws IOException {
        InputStream is = client.getInputStream();
        if (NativeUtils.readShort(is) != CObject.MFC_OBJ_DELIM) {
            throw new StreamCorruptedException("Invalid stream format");
        }
        int version = NativeUtils.readShort(is);
        int len = is.read();
        is.read();
        String name = NativeUtils.readString(is, len);
        if (name == null) {
            return null;
        }
        CObject obj = new Test().getReusableObject(name);
        if (obj == null) {
            throw new StreamCorruptedException("Unknown object " + name);
        }
        obj.read(is, version);
        return obj;
    }

    public void closeSession() throws IOException {
        client.close();
    }

    public void close() throws IOException {
        serverSocket.close();
        if (client != null) {
            client.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1035;
        CoreStandIn core = new CoreStandIn(port);
        System.out.println("Core stand-in listening on 127.0.0.1:" + (port + SocketTransport.SOCKET_PORT_SHIFT));
        Thread input = new Thread(() -> {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    try {
                        core.send(new React(line));
                    } catch (Exception e) {
                        System.out.println("Not sent: " + e);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        input.setDaemon(true);
        input.start();
        while (true) {
            core.accept();
            System.out.println("Client connected: " + core.client.getRemoteSocketAddress());
            try {
                for (CObject obj = core.receive(); obj != null; obj = core.receive()) {
                    System.out.println(obj);
                    if (obj instanceof Msg && "SLAVE".equals(((Msg) obj).getSourceType())
                            && Msg.STR_DISCONNECTED.equals(((Msg) obj).getAction())) {
                        break;
                    }
                }
            } catch (IOException e) {
                System.out.println("Session error: " + e);
            }
            core.closeSession();
            System.out.println("Session closed");
        }
    }
}
