/*
 * Stand-in for the Android 4.x android.content.Context: the constants and calls the trackers use.
 * The host (com.android.server.TrackerHost) is the concrete Context.
 */
package android.content;

import android.content.res.Resources;
import android.os.UserHandle;

/**
 * Declares five calls here, while the platform Context declares many more abstract methods.
 */
public abstract class Context {
    public static final String NETWORKMANAGEMENT_SERVICE = "network_management";
    public static final String ETHERNET_SERVICE = "ethernet";
    public static final String CONNECTIVITY_SERVICE = "connectivity";

    public abstract ContentResolver getContentResolver();

    public abstract Resources getResources();

    public abstract Object getSystemService(String name);

    public abstract void sendStickyBroadcast(Intent intent);

    public abstract void sendStickyBroadcastAsUser(Intent intent, UserHandle user);
}
