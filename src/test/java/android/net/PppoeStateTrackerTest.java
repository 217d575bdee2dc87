package android.net;

import static android.net.PppoeStateTracker.AUTORECONNECT;
import static android.net.PppoeStateTracker.EVENT_PHY_LINK_DOWN;
import static android.net.PppoeStateTracker.EVENT_PHY_LINK_UP;
import static android.net.PppoeStateTracker.EVENT_PPPOE_CONNECTING;
import static android.net.PppoeStateTracker.EVENT_PPPOE_CONNECT_FAILED;
import static android.net.PppoeStateTracker.EVENT_PPPOE_CONNECT_FAILED_WRONG_PASSWORD;
import static android.net.PppoeStateTracker.EVENT_PPPOE_CONNECT_SUCCESSED;
import static android.net.PppoeStateTracker.EVENT_PPPOE_DISCONNECT_FAILED;
import static android.net.PppoeStateTracker.EVENT_PPPOE_DISCONNECT_SUCCESSED;
import static android.net.PppoeStateTracker.RECONNECT;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo.DetailedState;
import android.os.SystemProperties;

import org.junit.Test;

public class PppoeStateTrackerTest extends TrackerTestBase {
    /** eth0 comes up and the session connects; then the kernel reports ppp0 up. */
    private void connect() throws InterruptedException {
        run("link eth0 up");
        expect(mPppoeEvents, EVENT_PHY_LINK_UP, EVENT_PPPOE_CONNECTING, EVENT_PPPOE_CONNECT_SUCCESSED);
        expectState(DetailedState.CONNECTED);
        // ppp0 is reported only after the connect thread ends, so the report meets a finished
        // session.
        awaitConnectThreads();
        run("link ppp0 up");
    }

    @Test
    public void linkUpConnectsWithTheOfferedLink() throws Exception {
        connect();
        LinkProperties link = mPppoe.getLinkProperties();
        assertEquals(asList("192.0.2.23/24"), link.getLinkAddresses());
        assertEquals(asList("192.0.2.1"), link.getGateways());
        assertEquals(asList("198.51.100.53", "198.51.100.54"), link.getDnses());
        // Unlike the 3G tracker's numeric status, PPPoE's getConnectStatus is a boolean.
        assertTrue(mPppoe.getConnectStatus());
        // ConnectivityService already saw them with CONNECTED.
        assertEquals(asList("192.0.2.23/24"), mPppoeLinks.poll().getLinkAddresses());
    }

    @Test
    public void connectErrors() throws Exception {
        SystemProperties.set("pppoe.server.pass", "other");
        run("link eth0 up");
        // A password that differs from pppoe.server.pass is reported as WRONG_PASSWORD.
        expect(mPppoeEvents, EVENT_PHY_LINK_UP, EVENT_PPPOE_CONNECTING, EVENT_PPPOE_CONNECT_FAILED_WRONG_PASSWORD);
        awaitConnectThreads();

        // With the local user name cleared, the failure is a plain CONNECT_FAILED.
        run("set pppoe_user_name");
        assertTrue(mPppoe.reconnect());
        expect(mPppoeEvents, EVENT_PPPOE_CONNECTING, EVENT_PPPOE_CONNECT_FAILED);
        awaitConnectThreads();

        run("set pppoe_user_name alice");
        // An empty server user also fails plainly, and it leaves AUTORECONNECT queued although
        // pppoe_auto_reconnect is 0.
        SystemProperties.set("pppoe.server.user", "");
        assertTrue(mPppoe.reconnect());
        expect(mPppoeEvents, EVENT_PPPOE_CONNECTING, EVENT_PPPOE_CONNECT_FAILED);
        awaitConnectThreads();
        assertTrue(mPppoe.mPppoeAutoReconnectHandler.hasMessages(AUTORECONNECT));
        assertFalse(mPppoe.getConnectStatus());
    }

    @Test
    public void reconnectRefused() throws Exception {
        run("link eth0 down");
        // With eth0 down, reconnect is refused and PHY_LINK_DOWN is broadcast.
        assertFalse(mPppoe.reconnect());
        expect(mPppoeEvents, EVENT_PHY_LINK_DOWN);

        // With ethernet_on 0, eth0 coming up starts nothing, and with pppoe_on 0 reconnect is
        // refused silently.
        run("set ethernet_on 0", "link eth0 up", "set pppoe_on 0");
        assertFalse(mPppoe.reconnect());
        assertTrue(mPppoeEvents.isEmpty());
    }

    @Test
    public void teardown() throws Exception {
        connect();
        assertTrue(mPppoe.teardown());
        // Teardown broadcasts only DISCONNECT_SUCCESSED, clears the interface name and addresses,
        // and marks teardown as requested.
        expect(mPppoeEvents, EVENT_PPPOE_DISCONNECT_SUCCESSED);
        expectState(DetailedState.DISCONNECTED);
        assertNull(mPppoe.getLinkProperties().getInterfaceName());
        assertTrue(mPppoe.getLinkProperties().getLinkAddresses().isEmpty());
        assertTrue(mPppoe.isTeardownRequested());

        // A second teardown with no session fails and broadcasts DISCONNECT_FAILED.
        assertFalse(mPppoe.teardown());
        expect(mPppoeEvents, EVENT_PPPOE_DISCONNECT_FAILED);
    }

    @Test
    public void linkWatchingWhileConnected() throws Exception {
        connect();
        // ppp0 going down while connected is reported as a failure before the disconnect.
        run("link ppp0 down");
        expect(mPppoeEvents, EVENT_PPPOE_CONNECT_FAILED, EVENT_PPPOE_DISCONNECT_SUCCESSED);
        expectState(DetailedState.DISCONNECTED);

        connect();
        // eth0 going down broadcasts only PHY_LINK_DOWN but still ends the session.
        run("link eth0 down");
        expect(mPppoeEvents, EVENT_PHY_LINK_DOWN);
        expectState(DetailedState.DISCONNECTED);
        assertFalse(mPppoe.getConnectStatus());

        connect();
        // Removing eth0 ends the session with DISCONNECT_SUCCESSED alone.
        run("remove eth0");
        expect(mPppoeEvents, EVENT_PPPOE_DISCONNECT_SUCCESSED);
        expectState(DetailedState.DISCONNECTED);

        // With eth0 down, a reconnect would post PHY_LINK_DOWN at once.
        run("link eth0 down", "add wlan0", "add xeth0");
        // Neither wlan0 nor xeth0 starts a session.
        assertTrue(mPppoeEvents.isEmpty());
    }

    @Test
    public void wifiDisguise() throws Exception {
        run("set wifi_disguise 1");
        // The disguise has no effect before a connection: the type is still PPPoE's 15.
        assertEquals(15, mPppoe.getNetworkInfo().getType());
        connect();
        assertEquals(ConnectivityManager.TYPE_WIFI, mPppoe.getNetworkInfo().getType());
        assertEquals("WIFI", mPppoe.getNetworkInfo().getTypeName());
        run("set wifi_disguise 0");
        // Clearing the setting restores the PPPoE name at once, with no reconnect.
        assertEquals("PPPOE", mPppoe.getNetworkInfo().getTypeName());
    }

    @Test
    public void reconnectHandler() throws Exception {
        // eth0 never reported: a reconnect would post PHY_LINK_DOWN at once.
        handle(mPppoe.mPppoeAutoReconnectHandler, AUTORECONNECT);
        run("set pppoe_auto_reconnect 1", "active wifi");
        // With auto-reconnect on but Wi-Fi active, AUTORECONNECT does nothing.
        handle(mPppoe.mPppoeAutoReconnectHandler, AUTORECONNECT);
        assertTrue(mPppoeEvents.isEmpty());

        run("set ethernet_on 0", "link eth0 up", "active none");
        // With ethernet_on 0 and no active network, AUTORECONNECT now dials.
        handle(mPppoe.mPppoeAutoReconnectHandler, AUTORECONNECT);
        expect(mPppoeEvents, EVENT_PPPOE_CONNECTING, EVENT_PPPOE_CONNECT_SUCCESSED);
        awaitConnectThreads();
        assertEquals("the user's disguise setting stays off", "PPPOE", mPppoe.getNetworkInfo().getTypeName());
        assertTrue(mPppoe.teardown());
        expect(mPppoeEvents, EVENT_PPPOE_DISCONNECT_SUCCESSED);

        run("set pppoe_auto_reconnect 0");
        // RECONNECT is expected to dial even with pppoe_auto_reconnect 0.
        handle(mPppoe.mPppoeAutoReconnectHandler, RECONNECT);
        expect(mPppoeEvents, EVENT_PPPOE_CONNECTING, EVENT_PPPOE_CONNECT_SUCCESSED);
    }
}
