/*
 * Stand-in for the Android 4.x com.android.server.net.BaseNetworkObserver: an observer that
 * ignores every report until a subclass overrides it.
 */
package com.android.server.net;

import android.net.INetworkManagementEventObserver;

/**
 * Implements the interface directly instead of extending its binder Stub as the platform class
 * does.
 */
public class BaseNetworkObserver implements INetworkManagementEventObserver {
    @Override
    public void interfaceStatusChanged(String iface, boolean up) {
    }

    @Override
    public void interfaceLinkStateChanged(String iface, boolean up) {
    }

    @Override
    public void interfaceAdded(String iface) {
    }

    @Override
    public void interfaceRemoved(String iface) {
    }
}
