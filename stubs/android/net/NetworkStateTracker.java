/*
 * Stand-in for the Android 4.x android.net.NetworkStateTracker: what ConnectivityService calls on
 * a tracker, and the message a tracker sends it.
 */
package android.net;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;

public interface NetworkStateTracker {
    /**
     * 1 here, while the platform's value is Protocol.BASE_NETWORK_STATE_TRACKER.
     */
    int EVENT_STATE_CHANGED = 1;

    void startMonitoring(Context context, Handler target);

    NetworkInfo getNetworkInfo();

    LinkProperties getLinkProperties();

    LinkCapabilities getLinkCapabilities();

    String getTcpBufferSizesPropName();

    boolean teardown();

    boolean reconnect();

    void captivePortalCheckComplete();

    void captivePortalCheckCompleted(boolean isCaptivePortal);

    boolean setRadio(boolean turnOn);

    boolean isAvailable();

    void setUserDataEnable(boolean enabled);

    void setPolicyDataEnable(boolean enabled);

    boolean isPrivateDnsRouteSet();

    void privateDnsRouteSet(boolean enabled);

    boolean isDefaultRouteSet();

    void defaultRouteSet(boolean enabled);

    boolean isTeardownRequested();

    void setTeardownRequested(boolean isRequested);

    void setDependencyMet(boolean met);

    void addStackedLink(LinkProperties link);

    void removeStackedLink(LinkProperties link);

    void supplyMessenger(Messenger messenger);
}
