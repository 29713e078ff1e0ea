/*
 * Immutable value for one found TV. DeviceScanner stores it per service and compares old and new
 * copies with equals, which tells a changed device from a repeated report. toString gives a name,
 * address and port label for display and logs.
 */
package app.discovery;

import java.util.Objects;

/**
 * A TV found on the network (or saved as the chosen one): its advertised name, its IP address,
 * the port of its remote service and the service type it was found under. Two infos are equal
 * when all four are.
 */
public class ConnectionInfo {
    private final String name;
    private final String address;
    private final int port;
    private final String serviceType;

    public ConnectionInfo(String name, String address, int port, String serviceType) {
        this.name = name;
        this.address = address;
        this.port = port;
        this.serviceType = serviceType;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getServiceType() {
        return serviceType;
    }

    /** The label shown for the connected TV. */
    public CharSequence getHostName() {
        // Same value as getName, returned as a CharSequence.
        return name;
    }

    /** The device as the saved-remotes history names it. */
    public Object getDevice() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectionInfo)) return false;
        ConnectionInfo that = (ConnectionInfo) o;
        // The Objects.equals calls treat two null strings as equal and never throw, so infos with
        // a null name or address still compare.
        return port == that.port && Objects.equals(name, that.name)
                && Objects.equals(address, that.address) && Objects.equals(serviceType, that.serviceType);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields equals compares, so equal infos always share a hash code.
        return Objects.hash(name, address, port, serviceType);
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as the text null, so this never throws.
        return name + " (" + address + ":" + port + ")";
    }
}
