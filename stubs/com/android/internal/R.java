/*
 * Stand-in for the Android 4.x framework resource ids (com.android.internal.R) that the trackers
 * read through Resources.
 */
package com.android.internal;

public final class R {
    public static final class string {
        public static final int config_ethernet_iface_regex = 0x01040001;
    }
}
