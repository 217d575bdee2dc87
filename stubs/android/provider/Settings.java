/*
 * Stand-in for the Android 4.x android.provider.Settings: Secure is one in-memory table.
 */
package android.provider;

import android.content.ContentResolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Settings {
    public static final class Secure {
        private static final Map<String, String> sTable = new ConcurrentHashMap<String, String>();

        /**
         * Ignores the resolver and never goes through the settings provider.
         */
        public static String getString(ContentResolver resolver, String name) {
            return sTable.get(name);
        }

        /** A null value removes the name. */
        public static boolean putString(ContentResolver resolver, String name, String value) {
            if (value == null) {
                sTable.remove(name);
            } else {
                sTable.put(name, value);
            }
            return true;
        }
    }
}
