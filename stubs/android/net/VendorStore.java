/*
 * Stand-in helper shared by the vendor's stand-in managers and dialers (EthernetManager,
 * PppoeManager, G3Manager, PppoeNative, NetworkManagementService): their persisted states in
 * Settings.Secure and the session properties that the dialers publish.
 */
package android.net;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

public final class VendorStore {
    private static final String[] OFFER_KEYS = { "ipaddr", "netmask", "gateway", "dns1", "dns2" };

    /** A persisted state, 0 when unset. */
    public static int getInt(Context context, String name) {
        String value = Settings.Secure.getString(context.getContentResolver(), name);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    /** A system property, null when unset. */
    public static String getProperty(String key) {
        String value = SystemProperties.get(key);
        return value.isEmpty() ? null : value;
    }

    /**
     * Publishes a server's offer, from.ipaddr and the rest, as to.ipaddr and the rest; a null from
     * clears them. Returns whether a session was up on to, that is whether to.ipaddr was set.
     */
    public static boolean publish(String from, String to) {
        boolean wasUp = getProperty(to + ".ipaddr") != null;
        for (String key : OFFER_KEYS) {
            SystemProperties.set(to + "." + key, from == null ? "" : SystemProperties.get(from + "." + key));
        }
        return wasUp;
    }
}
