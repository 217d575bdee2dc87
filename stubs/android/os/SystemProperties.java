/*
 * Stand-in for the Android 4.x android.os.SystemProperties: one in-memory table. What the pppoe
 * daemon and the 3G dialer publish, and what the stand-in servers offer, lives here.
 */
package android.os;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemProperties {
    private static final Map<String, String> sTable = new ConcurrentHashMap<String, String>();

    /** "" when unset. */
    public static String get(String key) {
        String value = sTable.get(key);
        return value == null ? "" : value;
    }

    /**
     * Takes keys and values of any length, where Android 4.x throws IllegalArgumentException past
     * its name and value limits.
     */
    public static void set(String key, String value) {
        sTable.put(key, value);
    }
}
