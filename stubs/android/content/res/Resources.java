/*
 * Stand-in for the Android 4.x android.content.res.Resources: the framework strings the trackers
 * read.
 */
package android.content.res;

public class Resources {
    public String getString(int id) {
        if (id == com.android.internal.R.string.config_ethernet_iface_regex) {
            return "eth\\d";
        }
        // Throws IllegalArgumentException here, while the platform throws
        // Resources.NotFoundException.
        throw new IllegalArgumentException("Resource ID #0x" + Integer.toHexString(id) + " not found");
    }
}
