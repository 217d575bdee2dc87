/*
 * Stand-in for the vendor's android.net.ethernet.EthernetManager: the persisted Ethernet state
 * ("ethernet_on") and the Wi-Fi disguise switch ("wifi_disguise") in Settings.Secure.
 */
package android.net.ethernet;

import android.content.Context;
import android.net.VendorStore;
import android.provider.Settings;

public class EthernetManager {
    private final Context mContext;

    public EthernetManager(Context context) {
        mContext = context;
    }

    public int getEthernetPersistedState() {
        return VendorStore.getInt(mContext, "ethernet_on");
    }

    public int getWifiDisguiseState() {
        return VendorStore.getInt(mContext, "wifi_disguise");
    }

    public void setWifiDisguise(boolean enable) {
        Settings.Secure.putString(mContext.getContentResolver(), "wifi_disguise", enable ? "1" : "0");
    }
}
