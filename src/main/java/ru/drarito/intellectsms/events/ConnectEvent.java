package ru.drarito.intellectsms.events;

/**
 * Posted when the connect switch is turned on, to ask for a connection to the given address and
 * host.
 */
public class ConnectEvent extends OttoEvent {

    private final String ip;
    private final String host;

    public ConnectEvent(String ip, String host) {
        this.ip = ip;
        this.host = host;
    }

    public String getIp() {
        return ip;
    }

    public String getHost() {
        return host;
    }

    @Override
    public String toString() {
        return "ConnectEvent{" +
                "ip='" + ip + '\'' +
                ", host='" + host + '\'' +
                '}';
    }
}
