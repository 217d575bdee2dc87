/*
 * Stand-in for the Android 4.x android.net.DhcpInfo: addresses as ints, first octet in the lowest
 * byte.
 */
package android.net;

/**
 * Lacks the platform's serverAddress and leaseDuration fields.
 */
public class DhcpInfo {
    public int ipAddress;
    public int gateway;
    public int netmask;
    public int dns1;
    public int dns2;
}
