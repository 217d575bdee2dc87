/*
 * Stand-in for the vendor's android.net.pppoe.PppoeManager: PPPoE settings from Settings.Secure
 * ("pppoe_ifname", "pppoe_on", "pppoe_auto_reconnect") and what the pppoe daemon publishes for an
 * interface (system properties pppoe.<iface>.ipaddr, .netmask, .gateway).
 */
package android.net.pppoe;

import android.content.Context;
import android.net.VendorStore;
import android.provider.Settings;

public class PppoeManager {
    private final Context mContext;

    public PppoeManager(Context context) {
        mContext = context;
    }

    public String getDatabaseInterfaceName() {
        return Settings.Secure.getString(mContext.getContentResolver(), "pppoe_ifname");
    }

    public int getPppoeState() {
        return VendorStore.getInt(mContext, "pppoe_on");
    }

    public int getPppoeAutoReconnectState() {
        return VendorStore.getInt(mContext, "pppoe_auto_reconnect");
    }

    public String getIpaddr(String iface) {
        return VendorStore.getProperty("pppoe." + iface + ".ipaddr");
    }

    public String getNetmask(String iface) {
        return VendorStore.getProperty("pppoe." + iface + ".netmask");
    }

    public String getGateway(String iface) {
        return VendorStore.getProperty("pppoe." + iface + ".gateway");
    }
}
