/*
 * Stand-in for the Android 4.x android.net.INetworkManagementEventObserver: netd's interface
 * reports, as NetworkManagementService hands them on.
 */
package android.net;

/**
 * The platform interface also declares limitReached and interfaceClassDataActivityChanged.
 */
public interface INetworkManagementEventObserver {
    void interfaceStatusChanged(String iface, boolean up);

    void interfaceLinkStateChanged(String iface, boolean up);

    void interfaceAdded(String iface);

    void interfaceRemoved(String iface);
}
