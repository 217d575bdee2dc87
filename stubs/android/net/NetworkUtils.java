/*
 * Stand-in for the Android 4.x android.net.NetworkUtils with the vendor's getNetlinkStatus, which
 * reads the link states that NetworkManagementService last reported.
 */
package android.net;

import android.content.Context;
import android.os.ServiceManager;

import com.android.server.NetworkManagementService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {
    /** Dotted IPv4 only, with no name look-up. */
    public static InetAddress numericToInetAddress(String addrString) throws IllegalArgumentException {
        // Rejects IPv6 literals, which the platform method also parses.
        if (addrString == null || !addrString.matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
            throw new IllegalArgumentException("Not a numeric address: " + addrString);
        }
        String[] parts = addrString.split("\\.");
        byte[] address = new byte[4];
        for (int i = 0; i < 4; i++) {
            int part = Integer.parseInt(parts[i]);
            if (part > 255) {
                throw new IllegalArgumentException("Not a numeric address: " + addrString);
            }
            address[i] = (byte) part;
        }
        try {
            return InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The first octet goes in the lowest byte. */
    public static int inetAddressToInt(InetAddress inetAddr) throws IllegalArgumentException {
        if (!(inetAddr instanceof Inet4Address)) {
            throw new IllegalArgumentException("Not an IPv4 address: " + inetAddr);
        }
        byte[] address = inetAddr.getAddress();
        return ((address[3] & 0xff) << 24) | ((address[2] & 0xff) << 16) | ((address[1] & 0xff) << 8)
                | (address[0] & 0xff);
    }

    public static int netmaskIntToPrefixLength(int netmask) {
        return Integer.bitCount(netmask);
    }

    /** 1 link up, 0 down, -1 never reported. */
    public static int getNetlinkStatus(String iface) {
        NetworkManagementService service = (NetworkManagementService) ServiceManager.getService(
                Context.NETWORKMANAGEMENT_SERVICE);
        return service == null ? -1 : service.getNetlinkStatus(iface);
    }
}
