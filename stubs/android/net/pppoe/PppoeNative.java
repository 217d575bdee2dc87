/*
 * Stand-in for the vendor's pppoe daemon and the access concentrator it dials. The server's
 * account is in system properties pppoe.server.user and pppoe.server.pass, its offer in
 * pppoe.server.ipaddr, .netmask, .gateway, .dns1, .dns2; a session publishes that offer as
 * pppoe.ppp0.*.
 */
package android.net.pppoe;

import android.net.VendorStore;
import android.os.SystemProperties;

public class PppoeNative {
    /** 0 connected, 1 wrong user or password, -1 no server answered. */
    public static int connectPppoe(String iface, String user, String pass) {
        String serverUser = VendorStore.getProperty("pppoe.server.user");
        if (serverUser == null) {
            return -1;
        }
        if (!serverUser.equals(user) || !SystemProperties.get("pppoe.server.pass").equals(pass)) {
            return 1;
        }
        VendorStore.publish("pppoe.server", "pppoe.ppp0");
        return 0;
    }

    /** Ends the session; false if there was none. */
    public static boolean disconnectPppoe() {
        return VendorStore.publish(null, "pppoe.ppp0");
    }
}
