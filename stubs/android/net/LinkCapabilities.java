/*
 * Stand-in for the Android 4.x android.net.LinkCapabilities: the trackers hold an empty set.
 */
package android.net;

public class LinkCapabilities {
    public LinkCapabilities() {
    }

    /**
     * Ignores source here, while the platform copies its capabilities.
     */
    public LinkCapabilities(LinkCapabilities source) {
    }
}
