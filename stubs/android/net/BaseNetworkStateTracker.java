/*
 * Stand-in for the Android 4.x android.net.BaseNetworkStateTracker: the base of both trackers,
 * with empty bodies for the calls a tracker need not handle.
 */
package android.net;

import android.os.Messenger;

public abstract class BaseNetworkStateTracker implements NetworkStateTracker {
    @Override
    public void captivePortalCheckCompleted(boolean isCaptivePortal) {
    }

    @Override
    public void addStackedLink(LinkProperties link) {
    }

    @Override
    public void removeStackedLink(LinkProperties link) {
    }

    @Override
    public void supplyMessenger(Messenger messenger) {
    }
}
