/*
 * Tracks the state of a PPPoE link on an Ethernet interface and reports it to the connectivity
 * handler passed to startMonitoring. InterfaceObserver receives interface and link events and
 * records them in static flags. Those events drive reconnect and teardown. reconnect checks the
 * physical link and the PPPoE service state, then connectPppoe runs the native dial on a worker
 * thread. On success, connectPppoe builds link properties from ppp0 and posts CONNECTED. On
 * failure it may schedule a retry on mPppoeAutoReconnectHandler. startMonitoring must run first,
 * because every other path uses the context, handler and managers it stores.
 */
package android.net;

import android.content.Context;
import android.content.Intent;
import android.net.ethernet.EthernetManager;
import android.net.pppoe.PppoeManager;
import android.net.pppoe.PppoeNative;
import android.os.Handler;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.android.server.net.BaseNetworkObserver;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

public class PppoeStateTracker extends BaseNetworkStateTracker {
    private static final String TAG = "PppoeStateTracker";
    private static final String NETWORKTYPE = "PPPOE";
    
    /**
     * Event codes sent as the "pppoe_state" extra of the sticky PPPOE_STATE_CHANGE broadcast built
     * in postNotification.
     */
    public static final int EVENT_PPPOE_CONNECT_SUCCESSED               = 0;
    public static final int EVENT_PPPOE_CONNECT_FAILED                  = 1;
    public static final int EVENT_PPPOE_CONNECT_FAILED_WRONG_PASSWORD   = 2;
    public static final int EVENT_PPPOE_DISCONNECT_SUCCESSED            = 3;
    public static final int EVENT_PPPOE_DISCONNECT_FAILED               = 4;
    public static final int EVENT_PPPOE_CONNECTING                      = 5;
    public static final int EVENT_PHY_LINK_UP                           = 6;
    public static final int EVENT_PHY_LINK_DOWN                         = 7;

    /**
     * Message codes for mPppoeAutoReconnectHandler. AUTORECONNECT reconnects only when
     * auto-reconnect is enabled and Wi-Fi is not active; RECONNECT reconnects unconditionally.
     */
    public static final int AUTORECONNECT   = 1;
    public static final int RECONNECT       = 2;

    /**
     * Delay in milliseconds for sendMessageDelayed, so a scheduled retry fires 20 seconds later.
     */
    public static final int AUTO_RECONNECT_TIME  = 20000;

    /**
     * The PPP interface. Its address, netmask and gateway are read after a successful dial, and
     * its link events update pLinkUp.
     */
    private static final String pIface = "ppp0";
    /**
     * The physical interface PPPoE dials over, loaded from PppoeManager's stored name in
     * setInterfaceFromDatabase. It is static, so every instance and the observer see the same
     * value.
     */
    private static String mIface = "";
    /**
     * Regex read from resources in startMonitoring; checkInterfaceName requires a full match
     * against it before a reconnect.
     */
    private static String sIfaceMatch = "";
    
    private static INetworkManagementService mNetworkManagementService;
    private static IBinder mNetworkManagementServiceBinder;
    private static PppoeManager mPppoeManager;
   
    /**
     * Link state of the physical interface. It is written by observer events and refreshed from
     * netlink in reconnect.
     */
    private static boolean mLinkUp = false;
    /**
     * Link state of ppp0, written only by observer events.
     */
    private static boolean pLinkUp = false;
    /**
     * True from a native connect result of 0 until teardown succeeds; every failing result sets it
     * false.
     */
    private static boolean mConnectStatus =  false;
    /**
     * Guard against starting a second dial thread while one is running.
     */
    private static boolean mIsConnecting =  false;
    
    private NetworkInfo mNetworkInfo;
    private String mHwAddr;
    /**
     * These flags only store what the connectivity framework sets through the setters and return
     * it through the matching getters.
     */
    private AtomicBoolean mPrivateDnsRouteSet = new AtomicBoolean(false);
    private AtomicBoolean mDefaultRouteSet = new AtomicBoolean(false);
    private AtomicBoolean mTeardownRequested = new AtomicBoolean(false);
    private Handler mCsHandler;
    private LinkProperties mLinkProperties;
    private LinkCapabilities mLinkCapabilities;
    private static PppoeStateTracker sInstance;
    private static EthernetManager mEthernetManager;
    private Context mContext;
    private InterfaceObserver mInterfaceObserver;
    private static boolean DEBUG = false;
    private static ConnectivityManager mConnectivityManager;
    
    /**
     * Forwards interface events from the network management service to the tracker. Link changes
     * are turned into broadcasts, reconnects and teardowns based on the shared static flags.
     */
    private static class InterfaceObserver extends BaseNetworkObserver {
        private PppoeStateTracker mTracker;
        InterfaceObserver(PppoeStateTracker tracker) {
            super();
            mTracker = tracker;
        }

        public void interfaceStatusChanged(String iface, boolean up) {
            Log.d(TAG,"Interface status changed: " + iface + (up ? "up" : "down"));
        }

        public void interfaceLinkStateChanged(String iface, boolean up) {
            if (DEBUG) Log.i(TAG,"interfaceLinkStateChanged Interface " + iface + " link " + (up ? "up" : "down"));

            if (DEBUG) Log.i(TAG,"mIface: " + mIface + " mLinkUp: " + mLinkUp);
            
            // Both names are compared, so one event can update mLinkUp or pLinkUp, and the checks
            // below always see the latest pair.
            if (mIface.equals(iface)) 
                mLinkUp = up;
            if (pIface.equals(iface))
                pLinkUp = up;
            
            // The physical link is up but ppp0 went down while connected, so the peer ended the
            // session; the tracker reports a failure and tears down. Example: ppp0 reports down
            // with the cable still in, giving mLinkUp=true, pLinkUp=false and mConnectStatus=true.
            if (mLinkUp && !pLinkUp && mConnectStatus) {
                Log.i(TAG,"Server disconnect, send EVENT_PPPOE_CONNECT_FAILED event!");
                mTracker.postNotification(EVENT_PPPOE_CONNECT_FAILED);
                mTracker.stopInterface();
                
            } else {
                Log.d(TAG,"Interface " + iface + " link " + (up ? "up" : "down"));
                
                if (DEBUG) Log.i(TAG,"mLinkUp[" + mLinkUp + "], mConnectStatus[" + mConnectStatus + "], " +
                "mIface[" + mIface + "], iface[" + iface + "]");
                
                // The cable came back on the PPPoE interface while not connected; redialing also
                // requires a non-zero persisted Ethernet state.
                if (mLinkUp && !mConnectStatus && mIface.equals(iface) && (0 != mEthernetManager.getEthernetPersistedState())) {
                    Log.i(TAG,"PHY Link Up, send EVENT_PHY_LINK_UP");
                    mTracker.postNotification(EVENT_PHY_LINK_UP);
                    mTracker.resetInterface();
                } else if (!mLinkUp && mConnectStatus && mIface.equals(iface)) {
                    Log.i(TAG,"PHY Link Down, send EVENT_PHY_LINK_DOWN");
                    mTracker.postNotification(EVENT_PHY_LINK_DOWN);
                    mTracker.stopInterface();
                }
            }
        }

        public void interfaceAdded(String iface) {
            mTracker.interfaceAdded(iface);
        }

        public void interfaceRemoved(String iface) {
            mTracker.interfaceRemoved(iface);
        }

        public void limitReached(String limitName, String iface) {
            // Ignored.
        }

        public void interfaceClassDataActivityChanged(String label, boolean active) {
            // Ignored.
        }
    }
    
    /**
     * Resets the shared static flags, so building an instance wipes any state recorded by an
     * earlier one. getInstance builds one lazily.
     */
    public PppoeStateTracker() {
        mNetworkInfo = new NetworkInfo(15, 0, NETWORKTYPE, "");
        mLinkProperties = new LinkProperties();
        mLinkCapabilities = new LinkCapabilities();
        mLinkUp = false;
        mConnectStatus = false;
        mIsConnecting = false;
        mNetworkInfo.setIsAvailable(false);
        setTeardownRequested(false);
    }

    /**
     * Interface added callback.
     *
     * Called by our InterfaceObserver when a new interface is created. If the
     * interface matches the configured pattern we call reconnect().
     */
    private synchronized void interfaceAdded(String iface) {
        // Interfaces that do not match the configured regex are ignored, so only Ethernet-like
        // names trigger a dial.
        if (!checkInterfaceName(iface))
            return;

        reconnect();
    }

    /**
     * Interface removed callback.
     *
     * Called from our InterfaceObserver when an interface has been removed. We do nothing if
     * an interface besides the one we care about for Pppoe goes away, but if it's that
     * one, we tear the connection down.
     */
    private void interfaceRemoved(String iface) {
        // Only the interface PPPoE dials over triggers teardown; iface must be non-null, since
        // equals is called on it.
        if (!iface.equals(mIface))
            return;

        teardown();
    }

    public boolean checkInterfaceName(String iface) {
        // String.matches succeeds only if the whole name matches the pattern, not just a
        // substring.
        return iface.matches(sIfaceMatch);
    }

    public void registerPppoeObserver() {
        try {
            // Needs startMonitoring to have run, since both the service and the observer are set
            // there.
            mNetworkManagementService.registerObserver(mInterfaceObserver);
            if (DEBUG) Log.i(TAG,"register InterfaceObserver Success!");
        } catch (RemoteException e) {
            Log.e(TAG, "Could not register InterfaceObserver " + e);
        }
    }

    public void unregisterPppoeObserver() {
        try {
            mNetworkManagementService.unregisterObserver(mInterfaceObserver);
            if (DEBUG) Log.i(TAG,"unregister InterfaceObserver Success!");
        } catch (RemoteException e) {
            Log.e(TAG, "Could not unregister InterfaceObserver " + e);
        }
    }

    /**
     * The native dial runs on a new thread so the synchronized caller is not held while it blocks.
     * Every outcome is reported through postNotification, and success is also reported to
     * mCsHandler.
     */
    private synchronized void connectPppoe() {
        Thread pppoeThread = new Thread( new Runnable() {
            @Override
            public void run() {
                // A link that is already up needs no dial; the guard set by reconnect is released
                // so a later reconnect can start a thread.
                if (mConnectStatus) {
                    mIsConnecting = false;
                    return;
                } else {
                    // reconnect() sets it before starting this thread, so that it will not start a
                    // second one. Every early return clears it again.
                    mIsConnecting = true;
                    postNotification(EVENT_PPPOE_CONNECTING);
                }
                // An empty interface name means no stored configuration; the dial is abandoned and
                // reported as a plain failure.
                if (null == mIface || 0 == mIface.length()) {
                    Log.e(TAG, "data store error, pppoe_ifname is null");
                    postNotification(EVENT_PPPOE_CONNECT_FAILED);
                    mConnectStatus = false;
                    mIsConnecting = false;
                    return;
                }

                // Credentials come from Settings.Secure on each attempt, so changes take effect on
                // the next dial without a restart.
                String userName = Settings.Secure.getString(mContext.getContentResolver(),
                        "pppoe_user_name");

                if (null == userName || 0 == userName.length()) {
                    Log.e(TAG, "data store error, pppoe_user_name is null");
                    postNotification(EVENT_PPPOE_CONNECT_FAILED);
                    mConnectStatus = false;
                    mIsConnecting = false;
                    return;
                }

                String userPass = Settings.Secure.getString(mContext.getContentResolver(),
                            "pppoe_user_pass");

                if (null == userPass || 0 == userPass.length()) {
                    Log.e(TAG, "data store error, pppoe_user_pass is null");
                    postNotification(EVENT_PPPOE_CONNECT_FAILED);
                    mConnectStatus = false;
                    mIsConnecting = false;
                    return;
                }
                
                if (DEBUG) Log.i(TAG, "ifname[" + mIface + "],user[" + userName + "],pass[***]");

                // The -1 default is kept only if a connection completed after the earlier check.
                // It then falls into the final branch, which clears mConnectStatus.
                int result = -1;

                if (!mConnectStatus) {
                    result = PppoeNative.connectPppoe(mIface, userName, userPass);
                }

                // Other result codes: 1 is reported as a wrong password, 3 is only logged, 4
                // schedules one RECONNECT, and anything else counts as a generic failure.
                if (0 == result) {
                    postNotification(EVENT_PPPOE_CONNECT_SUCCESSED);
                    mConnectStatus = true;
                    mIsConnecting = false;

                    DhcpResults dhcpResults = new DhcpResults();

                    // Address details are queried from ppp0, not from the Ethernet interface,
                    // because that is where the session's IP lives.
                    String ipAddress = mPppoeManager.getIpaddr(pIface);
                    InetAddress netmask = NetworkUtils.numericToInetAddress(mPppoeManager.getNetmask(pIface));

                    int netmaskInt = NetworkUtils.inetAddressToInt((Inet4Address)netmask);
                    int prefixLength = NetworkUtils.netmaskIntToPrefixLength(netmaskInt);
                    
                    dhcpResults.addLinkAddress(ipAddress, prefixLength);
                    String gatewayAddress = mPppoeManager.getGateway(pIface);
                    dhcpResults.addGateway(gatewayAddress);
                    
                    // DNS servers come from system properties for ppp0 and are added as read, even
                    // if a property is empty.
                    String dns1 = SystemProperties.get("pppoe.ppp0.dns1");
                    String dns2 = SystemProperties.get("pppoe.ppp0.dns2");

                    dhcpResults.addDns(dns1);
                    dhcpResults.addDns(dns2);
                    dhcpResults.setInterfaceName(pIface);

                    // This replaces the whole LinkProperties object, so stacked links added before
                    // the connect are dropped.
                    mLinkProperties = dhcpResults.linkProperties;

                    // Sent once the link properties are filled, since ConnectivityService reads them.
                    mNetworkInfo.setDetailedState(NetworkInfo.DetailedState.CONNECTED, null, null);
                    Message msg = mCsHandler.obtainMessage(EVENT_STATE_CHANGED, mNetworkInfo);
                    msg.sendToTarget();

                } else if (1 == result) {
                    // A wrong password is reported with its own event and gets no automatic retry.
                    postNotification(EVENT_PPPOE_CONNECT_FAILED_WRONG_PASSWORD);
                    mConnectStatus = false;
                    mIsConnecting = false;

                } else if (3 == result) {
                    // Both flags are left as they are here.
                    if (DEBUG) Log.i(TAG,"Pppoe is already connecting!!");
                } else if (4 == result) {
                    if (DEBUG) Log.i(TAG,"Pppoe is disconnecting, try again!");
                    // For this result the retry is scheduled whether or not auto-reconnect is
                    // enabled, and RECONNECT does not consult it.
                    Message msg = new Message();
                    msg.what = RECONNECT;
                    mPppoeAutoReconnectHandler.sendMessageDelayed(msg, AUTO_RECONNECT_TIME);

                    mConnectStatus = false;
                    mIsConnecting = false;
                    
                } else {
                    // A broadcast and an auto-reconnect are issued only while the cable is up;
                    // with no physical link, the flags are just cleared.
                    if (mLinkUp) {
                        postNotification(EVENT_PPPOE_CONNECT_FAILED);
                        
                        Message msg = new Message();
                        msg.what = AUTORECONNECT;
                        mPppoeAutoReconnectHandler.sendMessageDelayed(msg, AUTO_RECONNECT_TIME);
                    }

                    mConnectStatus = false;
                    mIsConnecting = false;
                }
            }
        });
        
        pppoeThread.start();        
    }
    
    /**
     * Synchronized on the class, so concurrent first calls still create one instance.
     */
    public static synchronized PppoeStateTracker getInstance() {
        if (sInstance == null)
            sInstance = new PppoeStateTracker();
        return sInstance;
    }

    /**
     * Must be called before reconnect, teardown or any observer registration. It stores the
     * context and ConnectivityService handler, looks up the services and managers, and loads the
     * interface name.
     */
    @Override
    public void startMonitoring(Context context, Handler target) {
        mContext = context;
        mCsHandler = target;
        mInterfaceObserver = new InterfaceObserver(this);

        mNetworkManagementServiceBinder = ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE);
        mNetworkManagementService = INetworkManagementService.Stub.asInterface(mNetworkManagementServiceBinder);
        sIfaceMatch = mContext.getResources().getString(
            com.android.internal.R.string.config_ethernet_iface_regex);
        mPppoeManager = (PppoeManager) mContext.getSystemService("pppoe");
        mEthernetManager = (EthernetManager) mContext.getSystemService(Context.ETHERNET_SERVICE);

        setInterfaceFromDatabase();
    }

    /**
     * Link state is set unknown (false) until the next observer event or reconnect, which queries
     * netlink itself.
     */
    public void setInterfaceFromDatabase() {
        mIface = mPppoeManager.getDatabaseInterfaceName();
        mLinkUp = false;
    }

    @Override
    public synchronized boolean isAvailable() {
        return mNetworkInfo.isAvailable();
    }

    private void updateNetworkInfo() {
        mNetworkInfo.setIsAvailable(isAvailable());
    }

    /**
     * Network features are not supported; -1 is returned for every request.
     */
    public int stopUsingNetworkFeature(String feature, int callingPid, int callingUid) {
        return -1;
    }

    public int startUsingNetworkFeature(String feature, int callingPid, int callingUid) {
        return -1;
    }
    
    @Override
    public boolean setRadio(boolean turnOn) {
        return true;
    }

    /**
     * Checks the physical link and starts a PPPoE connection if PPPoE is enabled.
     */
	public synchronized boolean reconnect() {
    	// Order matters: physical link first, then the PPPoE enabled state, then the connecting
    	// guard, so a dial never starts without a cable or with the service off.
    	if (DEBUG) Log.i(TAG,"reconnect() Check PHY Linkstatus!");
        //Check PHY Link Up or Not
    	if (DEBUG) Log.i(TAG,"mIface: " + mIface);
    	if (DEBUG) Log.i(TAG,"mLinkUp: " + mLinkUp);
    	
    	// getNetlinkStatus must return exactly 1 for the link to count as up; any other value
    	// counts as down.
    	if (1 == NetworkUtils.getNetlinkStatus(mIface)) {
    		mLinkUp = true;
    	} else {
    		mLinkUp = false;
    	}
    		
    	if (!mLinkUp) {
    		postNotification(EVENT_PHY_LINK_DOWN);
    		Log.e(TAG,"Physical Connection ERROR! please check your wire");
    		return false;
    	}
    	
    	//Pppoe Service is not Enabled
    	if (1 != mPppoeManager.getPppoeState()) {
    		// A disabled service gives false without a broadcast, unlike the link-down case above.
    		Log.e(TAG,"Pppoe is not Enabled");
    		return false;
    	}

        // Clearing the flag marks this as a wanted connection after any earlier teardown set it.
        mTeardownRequested.set(false);

        // The flag is set here under the lock, before the thread exists, so two reconnect calls
        // cannot both start a dial.
        if (!mIsConnecting) {
            mIsConnecting = true;
			connectPppoe();
        } else {
        	Log.i(TAG, "pppoe is already connecting...");
        }
		
		// Availability is set even when a dial was already running, because the link and service
		// checks both passed.
		mNetworkInfo.setIsAvailable(true);
        return true;
    }

    /**
     * Turn off connectivity for the network.
     * @return true if the disconnect succeeded
     */
    public boolean teardown() {
        // Properties and flags are changed only when the native disconnect succeeds; a failed
        // disconnect leaves the state as connected.
        if (PppoeNative.disconnectPppoe()) {
            if (mLinkUp) {
                postNotification(EVENT_PPPOE_DISCONNECT_SUCCESSED);
            }
            
            // ConnectivityService is told DISCONNECTED with empty link properties.
            // mTeardownRequested marks the drop as requested until the next reconnect.
            mLinkProperties.clear();
            mNetworkInfo.setIsAvailable(false);
            mNetworkInfo.setDetailedState(NetworkInfo.DetailedState.DISCONNECTED, null, null);
            Message msg = mCsHandler.obtainMessage(EVENT_STATE_CHANGED, mNetworkInfo);
            msg.sendToTarget();

            mTeardownRequested.set(true);
            
            mConnectStatus = false;
            
            return true;
        } else {
            if (mLinkUp) {
                postNotification(EVENT_PPPOE_DISCONNECT_FAILED);
            }
            
            return false;
        }
    }


    @Override
    public void captivePortalCheckComplete() {
        // not implemented
    }

    @Override
    public void captivePortalCheckCompleted(boolean isCaptivePortal) {
        // not implemented
    }

    /**
     * Fetch default TCP buffer size for the current link
     *
     * @return default TCP buffer size
     */
    public String getTcpBufferSizesPropName() {
        return "net.tcp.buffersize.default";
    }

    @Override
    public NetworkInfo getNetworkInfo() {
    	// With Wi-Fi disguise set to 1, a connected link is reported as TYPE_WIFI. A disconnected
    	// one keeps its PPPoE type.
    	if (1 == mEthernetManager.getWifiDisguiseState()) {
    		NetworkInfo disguisedNetworkInfo = new NetworkInfo(mNetworkInfo);
            if (disguisedNetworkInfo.isConnected()) {
                if (DEBUG) Log.i(TAG,"getNetworkInfo Wifi disguise!");
                disguisedNetworkInfo.setNetworkType(ConnectivityManager.TYPE_WIFI, "WIFI");
            }
            
            return disguisedNetworkInfo;
    	}
   	
        // A copy is returned, so callers cannot alter the tracker's own NetworkInfo.
        return new NetworkInfo(mNetworkInfo);
    }

    @Override
    public LinkProperties getLinkProperties() {
        return new LinkProperties(mLinkProperties);
    }

    @Override
    public LinkCapabilities getLinkCapabilities() {
        return new LinkCapabilities(mLinkCapabilities);
    }

    @Override
    public void setUserDataEnable(boolean enabled) {
        Log.d(TAG, "ignoring setUserDataEnable(" + enabled + ")");
    }

    @Override
    public void setPolicyDataEnable(boolean enabled) {
        Log.d(TAG, "ignoring setPolicyDataEnable(" + enabled + ")");
    }
    
    @Override
    public boolean isPrivateDnsRouteSet() {
        return mPrivateDnsRouteSet.get();
    }

    @Override
    public void privateDnsRouteSet(boolean enabled) {
        mPrivateDnsRouteSet.set(enabled);
    }

    @Override
    public boolean isDefaultRouteSet() {
        return mDefaultRouteSet.get();
    }

    @Override
    public void defaultRouteSet(boolean enabled) {
        mDefaultRouteSet.set(enabled);
    }

    @Override
    public boolean isTeardownRequested() {
        return mTeardownRequested.get();
    }

    @Override
    public void setTeardownRequested(boolean isRequested) {
        mTeardownRequested.set(isRequested);
    }

   /**
     * This is not implemented for PPPOE
     */
    @Override
    public void setDependencyMet(boolean met) {
        // not supported on this network
    }

    /**
     * The broadcast is sticky, so a receiver registered later still gets the most recent PPPoE
     * event.
     */
    private void postNotification(int event) {
         Intent intent = new Intent("android.net.pppoe.PPPOE_STATE_CHANGE");
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.putExtra("pppoe_state", event);
         mContext.sendStickyBroadcast(intent);
    }

    /**
     * Reset interface if necessary
     *
     */
    public synchronized boolean resetInterface() {
        // Goes through interfaceAdded, so the regex check and the lock apply before reconnect
        // runs.
        interfaceAdded(mIface);
        if (DEBUG) Log.i(TAG,"resetInterface:" + mIface);
        return true;
    }

    public boolean stopInterface() {
        if (DEBUG) Log.i(TAG,"stopInterface mIface:" + mIface);
        // Goes through interfaceRemoved, so teardown runs only when mIface is the tracked
        // interface.
        interfaceRemoved(mIface);
        return true;
    }
	
	public boolean getConnectStatus() {
		if (DEBUG) Log.i(TAG,"getConnectStatus:" + mConnectStatus);
		return mConnectStatus;
	}

    /**
     * Created as a field with the no-argument Handler constructor. It is bound to the looper of
     * the thread that constructs the tracker, and the delayed retries from connectPppoe run there.
     */
    Handler mPppoeAutoReconnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTORECONNECT:
                    //Only when the auto reconnect function is enabled
                    if (1 == mPppoeManager.getPppoeAutoReconnectState()) {
                        // The ConnectivityManager is fetched on each retry and kept in the static
                        // field.
                        mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Disguise is switched off around the query so that a PPPoE link reported
                        // as Wi-Fi is not taken for real Wi-Fi. Its earlier state is restored
                        // afterwards.
                        int disguise = mEthernetManager.getWifiDisguiseState();
                        mEthernetManager.setWifiDisguise(false);
                        NetworkInfo tempInfo = mConnectivityManager.getActiveNetworkInfo();
                        mEthernetManager.setWifiDisguise(1 == disguise);
                        
                        // A null active network means nothing else is connected, so the retry
                        // proceeds just as for a non-Wi-Fi network.
                        if (null != tempInfo) {
                            if (ConnectivityManager.TYPE_WIFI == tempInfo.getType()) {
                                Log.i(TAG,"Wifi Connected, do not reconnect!");
                            } else {
                                Log.i(TAG,"Auto Reconnect!");
                                resetInterface();
                            }
                        } else {
                            Log.i(TAG,"Auto Reconnect!");
                            resetInterface();
                        }
                    } else {
                        Log.i(TAG,"AutoReconnect Function is not Enabled!");
                    }
                    break;
                case RECONNECT:
                    // Used after result 4, where the native side was still disconnecting; this
                    // retry skips the auto-reconnect and Wi-Fi checks.
                    Log.i(TAG,"Reconnect Only once!");
                    resetInterface();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void addStackedLink(LinkProperties link) {
        // Stacked links go into the current LinkProperties; a successful connect replaces it and
        // teardown clears it.
        mLinkProperties.addStackedLink(link);
    }

    @Override
    public void removeStackedLink(LinkProperties link) {
        mLinkProperties.removeStackedLink(link);
    }
    
    @Override
    public void supplyMessenger(Messenger messenger) {
    }
}
