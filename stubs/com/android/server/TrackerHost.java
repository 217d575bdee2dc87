/*
 * The example host: it does ConnectivityService's part for the two trackers, with netd's reports
 * and the settings screen, reading one command a line from standard input (README.md lists them).
 */
package com.android.server;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.G3StateTracker;
import android.net.NetworkInfo;
import android.net.NetworkStateTracker;
import android.net.PppoeStateTracker;
import android.net.ethernet.EthernetManager;
import android.net.g3.G3Manager;
import android.net.pppoe.PppoeManager;
import android.os.Handler;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class TrackerHost extends Context {
    private static final String USAGE = "usage: set NAME [VALUE] | prop KEY VALUE | start | link IFACE up|down"
            + " | add IFACE | remove IFACE | active none|wifi|pppoe|g3 | reconnect pppoe|g3 | teardown pppoe|g3"
            + " | mode N | unregister pppoe|g3 | info pppoe|g3 | sleep MS";

    private final NetworkManagementService mNetworkManagementService = new NetworkManagementService();
    private final ContentResolver mContentResolver = new ContentResolver();
    private final Resources mResources = new Resources();
    private final Map<String, Object> mServices = new HashMap<String, Object>();
    private volatile String mActiveNetwork = "none";

    /** ConnectivityService's handler for the trackers' messages. */
    private final Handler mCsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NetworkStateTracker.EVENT_STATE_CHANGED) {
                stateChanged((NetworkInfo) msg.obj);
            }
        }
    };

    public TrackerHost() {
        ServiceManager.addService(NETWORKMANAGEMENT_SERVICE, mNetworkManagementService);
        mServices.put("pppoe", new PppoeManager(this));
        mServices.put(ETHERNET_SERVICE, new EthernetManager(this));
        mServices.put("g3", new G3Manager(this));
        mServices.put(CONNECTIVITY_SERVICE, new ConnectivityManager(this::getActiveNetworkInfo));
    }

    @Override
    public ContentResolver getContentResolver() {
        return mContentResolver;
    }

    @Override
    public Resources getResources() {
        return mResources;
    }

    /**
     * Serves only the four managers put in the constructor, where a platform Context serves every
     * system service; any other name gives null.
     */
    @Override
    public Object getSystemService(String name) {
        return mServices.get(name);
    }

    /**
     * Only prints the intent: no receiver gets it and nothing stays sticky, unlike a platform
     * Context.
     */
    @Override
    public void sendStickyBroadcast(Intent intent) {
        System.out.println("broadcast " + intent);
    }

    /**
     * Ignores the user and prints, like sendStickyBroadcast.
     */
    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        System.out.println("broadcast " + intent);
    }

    /** Called on ConnectivityService's handler for each EVENT_STATE_CHANGED. */
    protected void stateChanged(NetworkInfo info) {
        System.out.println("state " + info);
    }

    /**
     * Follows the active command, not the network that is actually connected, which is what
     * ConnectivityService would report.
     */
    private NetworkInfo getActiveNetworkInfo() {
        switch (mActiveNetwork) {
            case "wifi":
                NetworkInfo wifi = new NetworkInfo(ConnectivityManager.TYPE_WIFI, 0, "WIFI", "");
                wifi.setDetailedState(NetworkInfo.DetailedState.CONNECTED, null, null);
                return wifi;
            case "pppoe":
            case "g3":
                return tracker(mActiveNetwork).getNetworkInfo();
            default:
                return null;
        }
    }

    private static NetworkStateTracker tracker(String name) {
        switch (name) {
            case "pppoe":
                return PppoeStateTracker.getInstance();
            case "g3":
                return G3StateTracker.getInstance();
            default:
                throw new IllegalArgumentException(name);
        }
    }

    /** Runs one command line; blank lines and lines starting with # are skipped. */
    public void command(String line) throws InterruptedException {
        String[] args = line.trim().split("\\s+", 3);
        String arg = args.length > 1 ? args[1] : "";
        try {
            switch (args[0] + " " + args.length) {
                case " 1":
                    return;
                case "set 2":
                case "set 3":
                    Settings.Secure.putString(mContentResolver, arg, args.length > 2 ? args[2] : null);
                    return;
                case "prop 3":
                    SystemProperties.set(arg, args[2]);
                    return;
                case "start 1":
                    PppoeStateTracker pppoe = PppoeStateTracker.getInstance();
                    G3StateTracker g3 = G3StateTracker.getInstance();
                    pppoe.startMonitoring(this, mCsHandler);
                    g3.startMonitoring(this, mCsHandler);
                    pppoe.registerPppoeObserver();
                    g3.registerG3Observer();
                    return;
                case "link 3":
                    if (args[2].equals("up") || args[2].equals("down")) {
                        mNetworkManagementService.notifyInterfaceLinkStateChanged(arg, args[2].equals("up"));
                        return;
                    }
                    break;
                case "add 2":
                    mNetworkManagementService.notifyInterfaceAdded(arg);
                    return;
                case "remove 2":
                    mNetworkManagementService.notifyInterfaceRemoved(arg);
                    return;
                case "active 2":
                    if (arg.matches("none|wifi|pppoe|g3")) {
                        mActiveNetwork = arg;
                        return;
                    }
                    break;
                case "reconnect 2":
                    System.out.println("reconnect " + arg + ": " + tracker(arg).reconnect());
                    return;
                case "teardown 2":
                    System.out.println("teardown " + arg + ": " + tracker(arg).teardown());
                    return;
                case "mode 2":
                    G3StateTracker.getInstance().setConnectMode(Integer.parseInt(arg));
                    return;
                case "unregister 2":
                    if (arg.equals("pppoe")) {
                        PppoeStateTracker.getInstance().unregisterPppoeObserver();
                        return;
                    } else if (arg.equals("g3")) {
                        G3StateTracker.getInstance().unregisterG3Observer();
                        return;
                    }
                    break;
                case "info 2":
                    NetworkStateTracker tracker = tracker(arg);
                    System.out.println("info " + arg + ": " + tracker.getNetworkInfo());
                    System.out.println("  link properties: " + tracker.getLinkProperties());
                    if (tracker instanceof PppoeStateTracker) {
                        System.out.println("  connect status: " + ((PppoeStateTracker) tracker).getConnectStatus());
                    } else {
                        G3StateTracker g3Tracker = (G3StateTracker) tracker;
                        System.out.println("  connect status: " + g3Tracker.getConnectStatus() + ", card added: "
                                + g3Tracker.isCardadded() + ", module type: " + g3Tracker.getModuleType());
                    }
                    return;
                case "sleep 2":
                    Thread.sleep(Long.parseLong(arg));
                    return;
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            // a number that does not parse, or no such tracker
        }
        if (!args[0].startsWith("#")) {
            System.out.println(USAGE);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        TrackerHost host = new TrackerHost();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.command(line);
        }
    }
}
