/*
 * Tracks a 3G modem's PPP link for the connectivity service. Card insert and remove reports reach
 * interfaceAdded and interfaceRemoved through an observer registered with the network management
 * service. An insert triggers reconnect, which starts a thread that dials in auto or manual mode,
 * polls the pppd state through G3Manager and builds link properties from ppp0. The static
 * mConnectStatus gates reconnect, teardown, the dial thread and the auto-reconnect handler, and
 * each change is announced as a sticky broadcast carrying an event code. startMonitoring must run
 * before any other call, because it sets the context, the handler and the managers.
 */
package android.net;

import android.content.Context;
import android.content.Intent;
import android.net.ethernet.EthernetManager;
import android.net.g3.G3Manager;
import android.net.pppoe.PppoeManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.android.server.net.BaseNetworkObserver;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Track the state of G3 connectivity. All event handling is done here,
 * and all changes in connectivity state are initiated here.
 */
public class G3StateTracker extends BaseNetworkStateTracker {

    /**
     * Event codes that postNotification puts in the g3_state extra of the state broadcast, one
     * code per event, from 0 to 8.
     */
    public static final int EVENT_G3_CONNECT_SUCCESSED = 0;
    public static final int EVENT_G3_CONNECT_FAILED = 1;
    public static final int EVENT_G3_CONNECT_FAILED_WRONG_PASSWORD = 2;
    public static final int EVENT_G3_DISCONNECT_SUCCESSED = 3;
    public static final int EVENT_G3_DISCONNECT_FAILED = 4;
    public static final int EVENT_G3_CONNECTING = 5;
    public static final int EVENT_G3_CARD_ADD = 6;
    public static final int EVENT_G3_CARD_REMOVE = 7;
    public static final int ENEVT_G3_DISCONNECTING = 8;
    
    private static final String NETWORKTYPE = "G3";
    private static final String TAG = "G3StateTracker";
    
    /**
     * Result codes of autoConnectG3 and manualConnectG3 as compared in connectG3; any other value,
     * including the -1 left when the remote call throws, is handled as an unknown failure.
     */
    public static final int CONNECT_SUCCESS = 0;
    public static final int CONNECT_FAIL_WRONG_PASSWD = 1;
    public static final int CONNECT_FAIL_CONNECTING = 3;
    public static final int CONNECT_FAIL_DISCONNECTING = 4;
    public static final int CONNECT_FAIL_TIMEOUT = -2;
    
    /**
     * Message codes for mG3AutoReconnectHandler, which handles both alike; within this class only
     * RECONNECT is ever sent.
     */
    public static final int AUTORECONNECT = 1;
    public static final int RECONNECT = 2;
    
    /**
     * Delay in milliseconds, 20 seconds, before a queued RECONNECT message is handled.
     */
    public static final int AUTO_RECONNECT_TIME = 20000;
    /**
     * Bound on the poll counter of dealWithConnectSuccess; a counter at or above it after the loop
     * means pppd stayed in state 12 for the whole extended wait.
     */
    private static final int MAX_RETRY_TIMES = 30;

    // Connect states reported by getConnectStatus()
    private static final int G3_CONNECT_STATE_CONNECTED = 5;
    /**
     * These and CONNECTED (5) are the values mConnectStatus takes after construction; the
     * constructor's initial 4 matches none of them, so each status gate treats it like
     * disconnected.
     */
    private static final int G3_CONNECT_STATE_DISCONNECTED = 6;
    private static final int G3_CONNECT_STATE_CONNECTING = 7;
    private static final int G3_CONNECT_STATE_DISCONNECTING = 8;

    // Sticky broadcast announcing G3 state events
    private static final String G3_STATE_CHANGE_ACTION = "android.net.g3.G3_STATE_CHANGE";
    /**
     * Extra key for the event code; every postNotification call in this class pairs it with
     * G3_STATE_CHANGE_ACTION.
     */
    private static final String EXTRA_G3_STATE = "g3_state";

    /**
     * The link properties that define the G3 connection, including server
     * IP, DNS, and gateway.
     */
    private LinkProperties mLinkProperties;

    /**
     * A capability set defining the static capabilities of this network
     */
    private LinkCapabilities mLinkCapabilities;

    /**
     * The network info that we are tracking.
     */
    private NetworkInfo mNetworkInfo;

    /**
     * Replaced by the DhcpInfo built from the ppp0 configuration on each successful connect.
     */
    private DhcpInfo mDhcpInfo;

    /**
     * Remember whether a default route has been explicitly added
     * for this Network.  
     */
    private AtomicBoolean mDefaultRouteSet = new AtomicBoolean(false);

    /**
     * Remember whether a teardown has been explicitly requested for
     * this Network.  Set to false by a call to reconnect().
     */
    private AtomicBoolean mTeardownRequested = new AtomicBoolean(false);

    /**
     * Remember whether a private dns route has been explicitly added
     * for this Network.
     */
    private AtomicBoolean mPrivateDnsRouteSet = new AtomicBoolean(false);

    /**
     * Handler notified of network state changes.
     */
    private Handler mCsHandler;

    /**
     * Context to use for various purposes. 
     */

    private Context mContext;
    /**
     * Static, so every instance shares it; the constructor and setInterfaceFromDatabase reset it,
     * interfaceAdded sets it and interfaceRemoved clears it, and reconnect, the reconnect handler
     * and several broadcasts depend on it.
     */
    private static boolean mG3DeviceAdded = false;
    private static boolean pLinkUp = false;
    /**
     * Static connection state, written both by callers of reconnect and teardown and by dial
     * threads.
     */
    private static int mConnectStatus = 0;
    /**
     * Set only after the remote register or unregister call succeeds, so a call that failed can be
     * retried.
     */
    private static boolean mRegisterObserver = false; 
    
    /**
     * Used only by the reconnect handler, to read, suspend and restore the Wi-Fi disguise state.
     */
    private static EthernetManager mEthernetManager = null;
    private static PppoeManager mPppoeManager = null;
    /**
     * Source of the persisted mode, the enable states and every ppp0 query; it stays null until
     * startMonitoring runs.
     */
    private static G3Manager mG3Manager = null;
    /**
     * Looked up again each time the reconnect handler runs.
     */
    private static ConnectivityManager mConnectivityManager = null;
    
    /**
     * In connectG3, 0 selects auto dialing and 1 manual; it is -1 until startMonitoring loads the
     * persisted mode, and any value other than 0 or 1 makes the dial fail.
     */
    private int mConnectMode = -1;

    // Connectivity State
    private static final String pIface = "ppp0";   // points to interface when the link is connected
    /**
     * A removal report must equal this name exactly for interfaceRemoved to act;
     * setInterfaceFromDatabase sets it to 3G, while add reports carry a 3G_ prefix.
     */
    private static String mIface = "";
    private String mModelType = "";
    /**
     * Empty means no report is held, so the next matching add report is accepted without comparing
     * numbers.
     */
    private String mDeviceAddUpreport = "";   // To record the first and latest report

    /**
     * Both are set in startMonitoring; all dialing, disconnecting and observer registration go
     * through this service.
     */
    private static INetworkManagementService mNetworkManagementService;
    private static IBinder mNetworkManagementServiceBinder = null;

    /**
     * Created in startMonitoring, so registerG3Observer must not be called before that.
     */
    private InterfaceObserver mInterfaceObserver;

    private static boolean DEBUG = true;
    /**
     * Created on first use by getInstance; the public constructor can still make other instances,
     * and these share all static state.
     */
    private static G3StateTracker sInstance = null;

    /**
     * Forwards add and remove reports from the network management service to the tracker; status
     * and link-state changes are only logged.
     */
    private static class InterfaceObserver extends BaseNetworkObserver {
        private G3StateTracker mTracker;

        InterfaceObserver(G3StateTracker tracker) {
            super();
            mTracker = tracker;
        }
        @Override 
        public void interfaceStatusChanged(String iface, boolean up) {
            Log.d(TAG, "3g interfaceStatusChanged: "+iface+ (up ? "up" : "down"));
        }
		
        @Override 
        public void interfaceLinkStateChanged(String iface, boolean up) {
            if(DEBUG) Log.d(TAG, "3g interfaceLinkStateChanged " + iface + " link " + (up ? "up" : "down"));
        }

        @Override
        public void interfaceAdded(String iface) {
            mTracker.interfaceAdded(iface);
        }

        @Override
        public void interfaceRemoved(String iface) {
            mTracker.interfaceRemoved(iface);
        }
    }

    /**
     * The constructor writes the static mG3DeviceAdded and mConnectStatus, so constructing any
     * instance resets state shared with existing ones. The network stays unavailable until a
     * connect succeeds.
     */
    public G3StateTracker() {
        if(DEBUG) Log.i(TAG,"G3StateTracker constructor");

        mNetworkInfo = new NetworkInfo(16, 0, NETWORKTYPE, "");
        mLinkProperties = new LinkProperties();
        mLinkCapabilities = new LinkCapabilities();
        mDhcpInfo = new DhcpInfo();
        mG3DeviceAdded = false;
        mConnectStatus = CONNECT_FAIL_DISCONNECTING;
        mNetworkInfo.setIsAvailable(false);
        setTeardownRequested(false);
    }

    /**
     * Begin monitoring connectivity
     */
    @Override
    public void startMonitoring(Context context, Handler target) {
        // Context and handler are stored first, since postNotification and the state-change
        // messages need them; registering the observer is left to registerG3Observer.
        mContext = context;
        mCsHandler = target;

        if(DEBUG)Log.i(TAG,"startMonitoring() begin...");

        mInterfaceObserver = new InterfaceObserver(this); 
        
        mNetworkManagementServiceBinder = ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE);
        mNetworkManagementService = INetworkManagementService.Stub.asInterface(mNetworkManagementServiceBinder);
        
        mG3Manager = (G3Manager)mContext.getSystemService("g3");
        mEthernetManager = (EthernetManager)mContext.getSystemService(Context.ETHERNET_SERVICE);
        // Must follow the G3Manager lookup above, because it reads the persisted mode from it.
        setInterfaceFromDatabase();
        
        if(DEBUG) Log.i(TAG,"startMonitoring() success");
    }

    public void setInterfaceFromDatabase() {

        // Resets card presence and reloads the persisted connect mode, discarding any value given
        // to setConnectMode.
        mIface = "3G";
        mG3DeviceAdded = false;
        mConnectMode = mG3Manager.getG3PersistedConnectMode();
    }

    /**
     * Handles a card insert report; it is synchronized on the tracker, so concurrent reports are
     * compared and recorded one at a time.
     */
    private synchronized void interfaceAdded(String iface) {
		Log.i(TAG, "interfaceAdded(" + iface +")");	
        // Only names with 3G_ followed by at least one character pass.
        if (!iface.matches("3G_.+"))
        {
            return;  // not a 3G card report
        } 
        
        // Reports are named 3G_<model>_<number>. A report whose number is higher than the recorded
        // one returns here and keeps the recorded report. An equal or lower number replaces it and
        // triggers a new reconnect. An empty or missing number counts as 0 on the recorded report,
        // and lets a new report replace it.
        if (!mDeviceAddUpreport.equals("")) 
        {
            String[] info = mDeviceAddUpreport.split("_");		
            int sernum = 0;
            // For a recorded 3G_X_2, sernum is 2: a new 3G_X_3 then returns below, while 3G_X_1 or
            // 3G_X_2 replaces the record and dials.
            if(info.length > 2 && !info[2].equals("")) sernum = Integer.parseInt(info[2]);
     		
            info = iface.split("_");
            if(DEBUG) Log.i(TAG, "First report: " + mDeviceAddUpreport + " ---> Current report: " + iface);
     		
            if(info.length > 2 && !info[2].equals(""))
      	    {
                if ( sernum <  Integer.parseInt(info[2])) 
                {     
          	    return;  // The latest update, no need to reset the parameter
                } 
            }
        }
		
        mDeviceAddUpreport = iface;
        String[] info = iface.split("_");
        // An empty model field, as in 3G__5, keeps the previous model type.
        if(!info[1].equals("")) mModelType = info[1];
        // Presence is set before reconnect, which would otherwise broadcast a card removal and
        // refuse to dial.
        mG3DeviceAdded = true;		
        postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, EVENT_G3_CARD_ADD);	
        Log.i(TAG,"======G3 card insert, ModelType: " + mModelType + " G3DeviceAdded: " + mG3DeviceAdded);
        reconnect();
    }


    private void interfaceRemoved(String iface) {
        // Only a report named exactly like mIface is acted on.
        if(!mIface.equals(iface)) return;  // not the 3g iface

        mModelType = "";
        mDeviceAddUpreport = "";
        // Cleared before teardown, so teardown skips its DISCONNECT_SUCCESSED broadcast after the
        // CARD_REMOVE one.
        mG3DeviceAdded = false;
        mNetworkInfo.setIsAvailable(false);
        Log.i(TAG,"======G3 card remove");
        postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, EVENT_G3_CARD_REMOVE);
        // Forcing disconnected lets teardown run even while a dial is under way, because teardown
        // refuses while connecting or disconnecting.
        mConnectStatus = G3_CONNECT_STATE_DISCONNECTED;
        teardown();
    }

    public void registerG3Observer()
    {
        // The static flag stops the same observer from being registered twice; startMonitoring
        // must already have created the observer and looked up the service.
        if (mRegisterObserver) return;

        try {
            mNetworkManagementService.registerObserver(mInterfaceObserver);
            mRegisterObserver = true;
            if(DEBUG) Log.i(TAG, "3g registerG3Observer Success!"); 	
        } catch (RemoteException e) {
            Log.e(TAG, "3g registerG3Observer failed: "+e);
        }
    }

    public void unregisterG3Observer()
    {

        // Nothing to undo when not registered; a RemoteException leaves the flag set, so a later
        // call tries again.
        if (!mRegisterObserver) return;

        try {
            mNetworkManagementService.unregisterObserver(mInterfaceObserver);
            mRegisterObserver = false;
            if(DEBUG) Log.i(TAG, "3g unregisterG3Observer Success!");
        } catch (RemoteException e) {
            Log.e(TAG, "3g unregisterG3Observer failed: "+e);
        }
    }
	
    /**
     * Waits for pppd on ppp0 to come up, then publishes its address configuration. It returns 0
     * after sending CONNECTED to mCsHandler, or -1 when pppd fails, stays starting too long or
     * yields no address. It blocks for up to about twenty seconds, so only the dial thread calls
     * it. On success the status stays CONNECTING until the caller's notifyConnectSuccess.
     */
    private int dealWithConnectSuccess() {
        int retry = 0;
        int ret;

        // The first ten polls run whatever the state. After that, the right side of the loop
        // condition increments retry a second time, so each extra poll adds 2 and needs state 12:
        // retry goes 11, 13, up to 29, and the twentieth poll exits with retry 31. Leaving on any
        // other state after the tenth poll gives retry 11, so the timeout block is skipped and the
        // address is read at once.
        do {
            ret = mG3Manager.getConnectResult(pIface);

            // 11: pppd running, 12: starting, 14/16: pppd failed
            if (ret != 11) 
            {
                // 14 or 16 ends the wait at once; any other value except 11 keeps polling.
                if (ret == 14 || ret == 16) return -1;
            } else break;

            try {
                // One poll per second.
                Thread.sleep(1000);
            } catch (InterruptedException e) { Log.d(TAG, e.toString()); }
        } while (++retry < 10 || (++retry < MAX_RETRY_TIMES && ret == 12)); 

        // Reached only after twenty polls all found state 12; the state is read once more, and 11
        // falls through to reading the address.
        if (retry >= MAX_RETRY_TIMES) {
            int state = mG3Manager.getConnectResult(pIface);
            if((state == 12) || (state == 10)) 
            {
                if(DEBUG) Log.e(TAG,"dealWithConnectSuccess(): g3 connect take too long, teardown it " + pIface + " state: " + ret + " retry: " + retry);
                // Set before teardown, which would otherwise refuse because the dial thread left
                // the status CONNECTING.
                mConnectStatus = G3_CONNECT_STATE_DISCONNECTED;
                teardown();
                return -1;
            } else if (state != 11) 
            {
                if(DEBUG) Log.e(TAG,"dealWithConnectSuccess(): g3 connect failed with " + pIface +" state: " + ret + " retry: " + retry);
                if (mG3DeviceAdded) 
                {
                    postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, EVENT_G3_CONNECT_FAILED);
                    Message reconnectmsg = new Message();
                    reconnectmsg.what = RECONNECT;
                }
                mConnectStatus = G3_CONNECT_STATE_DISCONNECTED;
                return -1;
            }
        }

        /* read the link configuration of the ppp interface */
        DhcpResults dhcpResults = new DhcpResults();
        String ipaddr = mG3Manager.getIpaddr(pIface);        
        String netmask = mG3Manager.getNetmask(pIface);
        String gateway = mG3Manager.getGateway(pIface);
        String dns1 = mG3Manager.getDns1(pIface);
        String dns2 = mG3Manager.getDns2(pIface);

        // Only address, netmask and gateway must be non-null; the two DNS values are added
        // unchecked.
        if (ipaddr != null && netmask != null && gateway != null) 
        {
            int netmaskInt = 0;
            InetAddress netMask = NetworkUtils.numericToInetAddress(netmask);
            try {netmaskInt = NetworkUtils.inetAddressToInt(netMask);}
            catch (IllegalArgumentException e){Log.d(TAG,"connectG3()-->inetAddressToInt() error, Invalid paraments"); netmaskInt = 0;}
            int prefix = NetworkUtils.netmaskIntToPrefixLength(netmaskInt);
					
            dhcpResults.addLinkAddress(ipaddr, prefix);
            dhcpResults.addGateway(gateway);
            dhcpResults.addDns(dns1);
            dhcpResults.addDns(dns2);
            dhcpResults.setInterfaceName(pIface);
            // The tracker's link properties become the ones DhcpResults built, named ppp0.
            mLinkProperties = dhcpResults.linkProperties;
	    mLinkProperties.setInterfaceName(pIface);
            mDhcpInfo = dhcpResults.makeDhcpInfo();

            Log.i(TAG, "3g card ip: " + ipaddr);
            Log.i(TAG, "3g card netmask:" + netmask);
            Log.i(TAG, "3g card gateway:" + gateway);
            Log.i(TAG, "3g card dns1:" + dns1);
            Log.i(TAG, "3g card dns2:" + dns2);

            // The info is marked connected and available before the message, so the handler given
            // to startMonitoring receives a usable network.
            mNetworkInfo.setDetailedState(NetworkInfo.DetailedState.CONNECTED, null, null);      
            mNetworkInfo.setIsAvailable(true);
            // send out notification
            Message msg = mCsHandler.obtainMessage(NetworkStateTracker.EVENT_STATE_CHANGED, mNetworkInfo);
            msg.sendToTarget();
            return 0;			

        } else 
        {	
            if(DEBUG) Log.e(TAG,"======connectG3: g3 connect failed withppp0can't get ip");
            mConnectStatus = G3_CONNECT_STATE_DISCONNECTED;
            return -1;	
        }
    }
	
    /**
     * Queues a redial after AUTO_RECONNECT_TIME only while a card is present, and the handler
     * decides then whether to dial. The status ends disconnected in either case, so reconnect and
     * the handler are not blocked.
     */
    private void notifyConnectFailed() {
        if (mG3DeviceAdded) 
        {
            postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, EVENT_G3_CONNECT_FAILED);
            Message reconnectmsg = new Message();
            reconnectmsg.what = RECONNECT;
            mG3AutoReconnectHandler.sendMessageDelayed(reconnectmsg,AUTO_RECONNECT_TIME);
        }
        mConnectStatus = G3_CONNECT_STATE_DISCONNECTED;
	}

    /**
     * Called only after dealWithConnectSuccess returned 0, which has already sent CONNECTED to
     * mCsHandler.
     */
    private void notifyConnectSuccess()
    {
        postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, EVENT_G3_CONNECT_SUCCESSED);
        mConnectStatus = G3_CONNECT_STATE_CONNECTED;
    }

    /**
     * Used only when the dial call reports another attempt in progress; the status stays
     * connecting until the poll ends.
     */
    private void notifyConnecting()
    {
        mConnectStatus = G3_CONNECT_STATE_CONNECTING;
        postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, EVENT_G3_CONNECTING);
    }

    /**
     * Used only when the dial call reports a disconnect in progress; the caller then overwrites
     * the status with disconnected.
     */
    private void notifyDisconnecting()
    {
        mConnectStatus = G3_CONNECT_STATE_DISCONNECTING;
        postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, ENEVT_G3_DISCONNECTING);
    }

    /**
     * Returns at once, and each call starts a new thread for the dial. That thread rechecks the
     * status, so a call made while another dial is running starts a thread that exits without
     * effect.
     */
    private synchronized void connectG3() {
        Thread g3Thread = new Thread(new Runnable(){
        public void run() {
        String userName = "";
        String passwd = "";
        String APN = "";
        String DialNumber = "";
        String PinCode = "";
        int result = -1;
        
        // A thread started while connected, connecting or disconnecting quits without posting any
        // event. Checked and set under the tracker's lock, so only one of two threads dials.
        synchronized (G3StateTracker.this) {
        if ((mConnectStatus == G3_CONNECT_STATE_CONNECTED) || (mConnectStatus == G3_CONNECT_STATE_CONNECTING)|| (mConnectStatus == G3_CONNECT_STATE_DISCONNECTING)) 
        {
            return;
        }

        mConnectStatus = G3_CONNECT_STATE_CONNECTING;
        }
        postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, EVENT_G3_CONNECTING);  

        try 	
        {
            // An unset setting comes back null and is passed as it is to manualConnectG3; auto
            // mode does not pass these values.
            userName = Settings.Secure.getString(mContext.getContentResolver(),
    				                        "g3_user_name");
            passwd = Settings.Secure.getString(mContext.getContentResolver(),
    				                           "g3_user_pass");
            APN = Settings.Secure.getString(mContext.getContentResolver(),
    				                        "g3_apn_name");
            DialNumber = Settings.Secure.getString(mContext.getContentResolver(),
    				                               "g3_dial_number");
            PinCode = Settings.Secure.getString(mContext.getContentResolver(),
    				                            "g3_pin_code");
            
        } catch (Exception e) {
            // A failure reading settings ends the attempt as disconnected without queuing a
            // redial.
            Log.e(TAG,"connectG3(): Failed to read Database");
            postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, EVENT_G3_CONNECT_FAILED);
            mConnectStatus = G3_CONNECT_STATE_DISCONNECTED;
            return;
        }
        
        if(mConnectMode == 0)   // Auto mode
        {   
            if(DEBUG) Log.i(TAG,"connectG3(): start g3 auto connect mode");
            try {
                // A RemoteException leaves result at -1, which matches no branch below and is
                // handled as an unknown failure.
                result = mNetworkManagementService.autoConnectG3();
            } catch (RemoteException e) {Log.e(TAG,"autoConnectG3() error!");}
        }
        else if (mConnectMode == 1) // Manual mode
        {    
            if(DEBUG) Log.i(TAG,"connectG3(): start g3 manual connect mode");
            try {
                result = mNetworkManagementService.manualConnectG3(pIface,userName,passwd,APN,DialNumber,PinCode);
            } catch (RemoteException e) {Log.e(TAG,"manualConnectG3() error!");}
        }
        else    // Wrong mode
        {
            // No redial is queued, so a bad mode stays failed until reconnect is called again.
            mConnectStatus = G3_CONNECT_STATE_DISCONNECTED;
            postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, EVENT_G3_CONNECT_FAILED);
            Log.e(TAG," ======connectG3: g3 connect with wrong mode:" + mConnectMode +", it should be Auto or Maunal");
            mConnectStatus = G3_CONNECT_STATE_DISCONNECTED;
            return;
        }

        // 0 means the dial was accepted; pppd is then polled to confirm the link.
        if (CONNECT_SUCCESS == result)
        {
            if(DEBUG) Log.i(TAG,"======connectG3: g3 connect success!");
            int con_ret = dealWithConnectSuccess();
            if(con_ret == 0) notifyConnectSuccess();
            else notifyConnectFailed();        
        } 
        else if (CONNECT_FAIL_WRONG_PASSWD == result) 
        {
            if(DEBUG) Log.e(TAG,"======connectG3: g3 is connecting with wrong password!");
            // Unlike the other failures, a wrong password queues no redial.
            mConnectStatus = G3_CONNECT_STATE_DISCONNECTED;
            postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, EVENT_G3_CONNECT_FAILED_WRONG_PASSWORD);
        } 
        else if (CONNECT_FAIL_CONNECTING == result) 
        {
            if(DEBUG) Log.e(TAG,"======connectG3: g3 is connecting, please wait!");
            // Another dial is already running, so this thread waits on the same ppp0 state instead
            // of dialing again.
            notifyConnecting();  
            if(dealWithConnectSuccess() == 0) notifyConnectSuccess();
            else notifyConnectFailed();
        } 
        else if (CONNECT_FAIL_DISCONNECTING == result) 
        {
            if(DEBUG) Log.e(TAG,"======connectG3: g3 is disconnecting, try again later!");
            Message reconnectmsg = new Message();
            reconnectmsg.what = RECONNECT;
            notifyDisconnecting(); 
            // Left disconnected, so that the queued RECONNECT, reconnect() and teardown() can act.
            mConnectStatus = G3_CONNECT_STATE_DISCONNECTED;
            // The redial is queued whether or not a card is present; the handler checks presence
            // when it runs.
            mG3AutoReconnectHandler.sendMessageDelayed(reconnectmsg, AUTO_RECONNECT_TIME);
        } 
        else if (CONNECT_FAIL_TIMEOUT == result)
        {
            if(DEBUG) Log.e(TAG,"======connectG3: g3 connect timeout");
            result = mG3Manager.getConnectResult(pIface); 
            // After a timeout, a pppd state of 11 or 12 means the link may still come up, so it is
            // polled as after a success.
            if((result == 11) || (result == 12))
            {
                int con_ret = dealWithConnectSuccess();
                if(con_ret == 0)
                {
                    if(DEBUG) Log.e(TAG,"======connectG3 timeout, the pppd is connect ok");
                    notifyConnectSuccess();
                }
                else notifyConnectFailed();
            }
            else notifyConnectFailed();
            
        }
        else 
        {
            if(DEBUG) Log.e(TAG,"======connectG3: g3 connect failed with unknown reason!");
            notifyConnectFailed();
        }

        if(DEBUG) Log.i(TAG,"======connectG3: return from connectG3 thread");
        
        }});

        // Started while the caller still holds the tracker lock, so the thread's status check
        // waits until reconnect or connectG3 returns.
        g3Thread.start();
        if(DEBUG) Log.i(TAG,"======connectG3() returned");
    }
	
    /**
     * Static and synchronized on the class, so concurrent first calls through here create a single
     * instance.
     */
    public static synchronized G3StateTracker getInstance() {
        if(DEBUG) Log.i(TAG,"getInstance()");

        if (sInstance == null) {
            if(DEBUG) Log.i(TAG,"getInstance(): new G3StateTracker()");
            sInstance = new G3StateTracker();
        }

        if (sInstance == null) {
            Log.e(TAG,"G3StateTracker getInstance failed");
        }

        return sInstance;
    }

    /**
     * Return the system properties name associated with the tcp buffer sizes
     * for this network.
     */
    public String getTcpBufferSizesPropName() {
        // The default buffer size property is always used; there are no 3G-specific sizes.
        return "net.tcp.buffersize.default";
    }

    @Override
    public synchronized boolean isAvailable() {      
        // True only between a successful dealWithConnectSuccess and the next teardown or card
        // removal.
        return (mNetworkInfo.isAvailable());
    }

    private void updateNetworkInfo() {
        mNetworkInfo.setIsAvailable(isAvailable());
    }
    
    public int stopUsingNetworkFeature(String feature, int callingPid, int callingUid) {
        // Network features are not supported; every feature and caller gets -1.
        return -1;
    }

    public int startUsingNetworkFeature(String feature, int callingPid, int callingUid) {
        return -1;
    }

    /**
     * There is no radio to switch, so success is reported without any action.
     */
    public boolean setRadio(boolean turnOn) {
        return true;
    }

    /**
     * Starts a dial if a card is present, G3Manager reports G3 enabled (state 1) and the status is
     * not connected, connecting or disconnecting, checked in that order. A missing card also
     * broadcasts CARD_REMOVE and forces disconnected. A busy status rebroadcasts CONNECTING, even
     * when connected, or DISCONNECTING, and a disabled G3 fails silently. A true return means only
     * that a dial thread was started. Clearing the teardown request before dialing marks the
     * network as wanted again.
     */
    public synchronized boolean reconnect() {  	
        if(!mG3DeviceAdded) 
        {
            postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, EVENT_G3_CARD_REMOVE);
            Log.e(TAG, "reconnect failed, the 3g card is removed");
            mConnectStatus = G3_CONNECT_STATE_DISCONNECTED;
            return false;
        }
    	
        if(1 != mG3Manager.getG3State())
        {
            Log.e(TAG, "G3 is not Enabled");
            return false;
        }
    	
        if((mConnectStatus == G3_CONNECT_STATE_CONNECTED) || (mConnectStatus == G3_CONNECT_STATE_CONNECTING))  
        {
            postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, EVENT_G3_CONNECTING);
            Log.e(TAG, "G3 is connecting or connected: " + mConnectStatus);
            return false;
        }

        if(mConnectStatus == G3_CONNECT_STATE_DISCONNECTING)
        {
            postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, ENEVT_G3_DISCONNECTING);		
            Log.e(TAG, "G3 is disconnecting: " + mConnectStatus);
            return false;
        }
        else
        {   
            mTeardownRequested.set(false);
            connectG3();
        }
	 
        return true;
    }

    /**
     * Unlike reconnect, this method is not synchronized. It refuses while connecting or
     * disconnecting, so it cannot stop an attempt whose dial thread is still running; callers that
     * must stop one first force the status to disconnected.
     */
    public boolean teardown() {

        int result = 1;
        int retry = 0;

        if (mConnectStatus == G3_CONNECT_STATE_DISCONNECTING || mConnectStatus == G3_CONNECT_STATE_CONNECTING)
        {
            Log.i(TAG,"======teardown(): 3g card is connecting or disconnecting");
            return false;
        }

        mConnectStatus = G3_CONNECT_STATE_DISCONNECTING;
        Log.i(TAG,"======teardown(): disconnecting 3g card");
        
        postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, ENEVT_G3_DISCONNECTING);
        // Up to three disconnectG3 calls are made; 0 ends the loop, and a RemoteException counts
        // as a failed try.
        do {
            try {
                result = mNetworkManagementService.disconnectG3();
            } catch (RemoteException e) {Log.e(TAG,"disconnectG3() error!"); result = 1;}
            if(0 == result) break;
            Log.i(TAG,"======teardown(): disconnectedg 3g card failed, try again");
            retry++;
        } while (retry < 3);

        Log.i(TAG,"======teardown(): disconnectedg 3g card success");
        // The status, link properties and network info are reset here whatever the last disconnect
        // result was.
        mConnectStatus = G3_CONNECT_STATE_DISCONNECTED;

        // With no card present the DISCONNECT_SUCCESSED broadcast is skipped, because
        // interfaceRemoved has already sent CARD_REMOVE.
        if (mG3DeviceAdded)
        {
            postNotification(G3_STATE_CHANGE_ACTION, EXTRA_G3_STATE, EVENT_G3_DISCONNECT_SUCCESSED);
        }
        mLinkProperties.clear();     
        mNetworkInfo.setIsAvailable(false); 
        mNetworkInfo.setDetailedState(NetworkInfo.DetailedState.DISCONNECTED, null, null);
        // send out notification
        Message msg = mCsHandler.obtainMessage(NetworkStateTracker.EVENT_STATE_CHANGED, mNetworkInfo);
        msg.sendToTarget();
        // Set last, after the DISCONNECTED message is sent; reconnect clears it again.
        mTeardownRequested.set(true);
        return true;
    }

    public NetworkInfo getNetworkInfo() {
        return new NetworkInfo(mNetworkInfo);
    }

    public LinkProperties getLinkProperties() {
        return new LinkProperties(mLinkProperties);
    }

    public LinkCapabilities getLinkCapabilities() {
        return new LinkCapabilities(mLinkCapabilities);
    }

    @Override
    public void captivePortalCheckComplete() {
    }

    public void setUserDataEnable(boolean enabled) {        
        Log.d(TAG, "ignoring setUserDataEnable(" + enabled + ")");
    }

    public void setPolicyDataEnable(boolean enabled) {
        Log.d(TAG, "ignoring setPolicyDataEnable(" + enabled + ")");
    }
    
    public boolean isPrivateDnsRouteSet() {
        return mPrivateDnsRouteSet.get();
    }
    
    public void privateDnsRouteSet(boolean enabled) {
        mPrivateDnsRouteSet.set(enabled);
    }
    
    public boolean isDefaultRouteSet() {
        return mDefaultRouteSet.get();
    }
    
    public void defaultRouteSet(boolean enabled) {
        mDefaultRouteSet.set(enabled);
    }
    
    public boolean isTeardownRequested() {
        return mTeardownRequested.get();
    }
    
    public void setTeardownRequested(boolean isRequested) {
        mTeardownRequested.set(isRequested);
    }
    
    public void setDependencyMet(boolean met) {
        // not supported on G3
    }

    /*
     *  Posts an intent to notify the G3 state.
     */
    private void postNotification(String action, String extraKey, int event) 
    {
        // The broadcast is sticky and goes to all users, so a receiver that registers later still
        // gets the latest event. Because only the extras differ between sends, each send replaces
        // the previous sticky intent for this action.
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(extraKey, event);
        mContext.sendStickyBroadcastAsUser(intent, UserHandle.ALL);
    }

    /**
     * Always returns true; the result of reconnect is not passed on.
     */
    public synchronized boolean resetInterface() {
        Log.i(TAG,"======resetInterface(), now reconnect it");    
        reconnect();
        return true;
    }

    /**
     * Always returns true; the result of teardown is not passed on.
     */
    public boolean stopInterface() {
        Log.i(TAG,"======stopInterface(), now teardown it");    
        teardown();
        return true;
    }
	
    /**
     * Returns the raw status value, which is also logged when DEBUG is on.
     */
    public int getConnectStatus() {
        if(DEBUG) 
        {
            String status = "G3_CONNECT_STATE_UNKNOWN";

            switch(mConnectStatus)
            {
                case G3_CONNECT_STATE_DISCONNECTED: 
                    status = "G3_CONNECT_STATE_DISCONNECTED";
                    break;
                case G3_CONNECT_STATE_CONNECTING:
                    status = "G3_CONNECT_STATE_CONNECTING";
                    break;
                case G3_CONNECT_STATE_CONNECTED:
                    status = "G3_CONNECT_STATE_CONNECTED";
                    break;
                case G3_CONNECT_STATE_DISCONNECTING:
                    status = "G3_CONNECT_STATE_DISCONNECTING";
                    break; 
                default:
                    break;
            }

            Log.i(TAG, "getConnectStatus:" + mConnectStatus);
        }	

        return mConnectStatus;
    }

    /**
     * Created without a Looper, so it runs on the looper of the thread that constructs the
     * tracker. Either message code redials only when G3Manager reports auto reconnect enabled
     * (state 1), a card is present and no connect or disconnect is in progress.
     */
    Handler mG3AutoReconnectHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) 
            {
                case RECONNECT:
                case AUTORECONNECT:
                {   
                    if(1 != mG3Manager.getG3AutoReconnectState() || !mG3DeviceAdded) 
       	            {
       	                Log.i(TAG, "AutoReconnect Function is not Enabled!");
       	                break;
       	            }
       	            if((mConnectStatus == G3_CONNECT_STATE_CONNECTED) || (mConnectStatus == G3_CONNECT_STATE_CONNECTING) || (mConnectStatus == G3_CONNECT_STATE_DISCONNECTING))  
       	            {
       	                Log.i(TAG, "Connect Status:" + mConnectStatus);
       	                break;
       	            }
       	            // The active network decides the action: a non-Wi-Fi network redials, Wi-Fi
       	            // skips the redial.
       	            mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Wifi disguise is switched off only while the active network is read,
                        // then restored.
                        int disguise = mEthernetManager.getWifiDisguiseState();
                        mEthernetManager.setWifiDisguise(false);
                        NetworkInfo tmpNetInfo = mConnectivityManager.getActiveNetworkInfo();
                        mEthernetManager.setWifiDisguise(1 == disguise);
		     
       	            // With no active network at all, nothing is done.
       	            if(tmpNetInfo!=null && ConnectivityManager.TYPE_WIFI!=tmpNetInfo.getType() )  //active network is not Wifi network
       	            {
       	                Log.i(TAG, "Auto Reconnect!");
       	                // teardown runs from the disconnected status, announces the disconnect and
       	                // resets the link data; resetInterface then dials again through reconnect.
       	                teardown();
       	                resetInterface();
       	            }
       	            else if(tmpNetInfo!=null && ConnectivityManager.TYPE_WIFI==tmpNetInfo.getType() ) //active network is Wifi network
       	            {                		                	     
       	                Log.i(TAG, "Wifi Connected, do not reconnect!");  
       	            }
       	         } break;
       	         default: break;		
       	     }
       	     super.handleMessage(msg);
         }
    };
    
    public String getModuleType() 
    {
        // Empty whenever no card is present.
        if(!mG3DeviceAdded) 
        {
            if(DEBUG) Log.i(TAG,"getModuleType() failed! 3g card is removed");
            return "";
        }
        return mModelType;
    }
    
    public boolean isCardadded() 
    {
        return mG3DeviceAdded;
    }

    /**
     * Affects only the next dial. This method does not write the mode to G3Manager, and
     * setInterfaceFromDatabase overwrites it with the persisted mode.
     */
    public void setConnectMode(int mode)
    {
        mConnectMode = mode;
    }

    public int getConnectMode() 
    {
        return mConnectMode;
    }
}
