/*
 * Stand-in for the vendor's android.net.g3.G3Manager: 3G settings from Settings.Secure ("g3_on",
 * "g3_auto_reconnect", "g3_connect_mode") and what the 3G dialer publishes for an interface
 * (system properties g3.<iface>.ipaddr, .netmask, .gateway, .dns1, .dns2).
 */
package android.net.g3;

import android.content.Context;
import android.net.VendorStore;

public class G3Manager {
    /** Results of getConnectResult: pppd running, pppd failed. */
    private static final int PPPD_RUNNING = 11;
    private static final int PPPD_FAILED = 16;

    private final Context mContext;

    public G3Manager(Context context) {
        mContext = context;
    }

    public int getG3State() {
        return VendorStore.getInt(mContext, "g3_on");
    }

    public int getG3AutoReconnectState() {
        return VendorStore.getInt(mContext, "g3_auto_reconnect");
    }

    public int getG3PersistedConnectMode() {
        return VendorStore.getInt(mContext, "g3_connect_mode");
    }

    /** pppd is running while a 3G session is up on iface. */
    public int getConnectResult(String iface) {
        return getIpaddr(iface) != null ? PPPD_RUNNING : PPPD_FAILED;
    }

    public String getIpaddr(String iface) {
        return VendorStore.getProperty("g3." + iface + ".ipaddr");
    }

    public String getNetmask(String iface) {
        return VendorStore.getProperty("g3." + iface + ".netmask");
    }

    public String getGateway(String iface) {
        return VendorStore.getProperty("g3." + iface + ".gateway");
    }

    public String getDns1(String iface) {
        return VendorStore.getProperty("g3." + iface + ".dns1");
    }

    public String getDns2(String iface) {
        return VendorStore.getProperty("g3." + iface + ".dns2");
    }
}
