/*
 * Stand-in for the platform's NetworkManagementService over netd, with the vendor's 3G modem
 * dialer. The host feeds it netd's interface reports through the notify calls. The dialer answers
 * from system properties: the network's account g3.server.user and g3.server.pass, its offer
 * g3.server.ipaddr, .netmask, .gateway, .dns1, .dns2, published as g3.<iface>.* for a session.
 */
package com.android.server;

import android.net.INetworkManagementEventObserver;
import android.net.VendorStore;
import android.os.INetworkManagementService;
import android.os.SystemProperties;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkManagementService extends INetworkManagementService.Stub {
    private static final int CONNECT_SUCCESS = 0;
    private static final int CONNECT_FAIL_WRONG_PASSWD = 1;
    private static final int CONNECT_FAIL_TIMEOUT = -2;

    private final List<INetworkManagementEventObserver> mObservers =
            new CopyOnWriteArrayList<INetworkManagementEventObserver>();
    private final Map<String, Boolean> mLinkStates = new ConcurrentHashMap<String, Boolean>();

    @Override
    public void registerObserver(INetworkManagementEventObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void unregisterObserver(INetworkManagementEventObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * No notify call exists for interfaceStatusChanged, so observers here never get the status
     * reports that the platform service sends on netd's events.
     */
    public void notifyInterfaceLinkStateChanged(String iface, boolean up) {
        mLinkStates.put(iface, up);
        for (INetworkManagementEventObserver observer : mObservers) {
            observer.interfaceLinkStateChanged(iface, up);
        }
    }

    public void notifyInterfaceAdded(String iface) {
        for (INetworkManagementEventObserver observer : mObservers) {
            observer.interfaceAdded(iface);
        }
    }

    public void notifyInterfaceRemoved(String iface) {
        for (INetworkManagementEventObserver observer : mObservers) {
            observer.interfaceRemoved(iface);
        }
    }

    /** What NetworkUtils.getNetlinkStatus reads: 1 up, 0 down, -1 never reported. */
    public int getNetlinkStatus(String iface) {
        Boolean up = mLinkStates.get(iface);
        return up == null ? -1 : (up ? 1 : 0);
    }

    /** Dials ppp0 with the modem's stored profile, so no account is checked. */
    @Override
    public int autoConnectG3() {
        return dial("ppp0");
    }

    @Override
    public int manualConnectG3(String iface, String user, String passwd, String apn, String dialNumber,
            String pinCode) {
        String serverUser = VendorStore.getProperty("g3.server.user");
        if (VendorStore.getProperty("g3.server.ipaddr") != null && serverUser != null
                && (!serverUser.equals(user) || !SystemProperties.get("g3.server.pass").equals(passwd))) {
            return CONNECT_FAIL_WRONG_PASSWD;
        }
        return dial(iface);
    }

    @Override
    public int disconnectG3() {
        VendorStore.publish(null, "g3.ppp0");
        return CONNECT_SUCCESS;
    }

    private int dial(String iface) {
        if (VendorStore.getProperty("g3.server.ipaddr") == null) {
            return CONNECT_FAIL_TIMEOUT;
        }
        VendorStore.publish("g3.server", "g3." + iface);
        return CONNECT_SUCCESS;
    }
}
