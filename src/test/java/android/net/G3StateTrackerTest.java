/*
 * Drives the 3G tracker with the host's text commands and checks the broadcasts, detailed states,
 * link data and status it yields. Every test starts from the base setup, where the simulated
 * server accepts bob/hunter2 in connect mode 1, and connect() adds an E1750 card and waits out the
 * whole dial. expect takes mG3Events in order, so each broadcast a step causes must be taken
 * before a later isEmpty check. awaitConnectThreads after a dial keeps that dial's thread out of
 * the next step.
 */
package android.net;

import static android.net.G3StateTracker.ENEVT_G3_DISCONNECTING;
import static android.net.G3StateTracker.EVENT_G3_CARD_ADD;
import static android.net.G3StateTracker.EVENT_G3_CARD_REMOVE;
import static android.net.G3StateTracker.EVENT_G3_CONNECTING;
import static android.net.G3StateTracker.EVENT_G3_CONNECT_FAILED;
import static android.net.G3StateTracker.EVENT_G3_CONNECT_FAILED_WRONG_PASSWORD;
import static android.net.G3StateTracker.EVENT_G3_CONNECT_SUCCESSED;
import static android.net.G3StateTracker.EVENT_G3_DISCONNECT_SUCCESSED;
import static android.net.G3StateTracker.RECONNECT;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo.DetailedState;
import android.os.SystemProperties;
import android.provider.Settings;

import org.junit.Test;

public class G3StateTrackerTest extends TrackerTestBase {
    private static final int CONNECTED = 5;

    /** The card is reported and dials. */
    private void connect() throws InterruptedException {
        run("add 3G_E1750_1");
        expect(mG3Events, EVENT_G3_CARD_ADD, EVENT_G3_CONNECTING, EVENT_G3_CONNECT_SUCCESSED);
        expectState(DetailedState.CONNECTED);
        awaitConnectThreads();
    }

    @Test
    public void cardConnectsInManualMode() throws Exception {
        connect();
        LinkProperties link = mG3.getLinkProperties();
        assertEquals("ppp0", link.getInterfaceName());
        assertEquals(asList("203.0.113.7/24"), link.getLinkAddresses());
        assertEquals(asList("203.0.113.1"), link.getGateways());
        assertEquals(asList("198.51.100.53", "198.51.100.54"), link.getDnses());
        assertEquals("E1750", mG3.getModuleType());
        assertEquals(CONNECTED, mG3.getConnectStatus());
    }

    @Test
    public void autoModeNeedsNoAccount() throws Exception {
        // With the user name and password cleared and mode 0, the dial is still expected to
        // succeed.
        run("set g3_user_name", "set g3_user_pass", "mode 0");
        connect();
        assertEquals(CONNECTED, mG3.getConnectStatus());
    }

    @Test
    public void dialErrors() throws Exception {
        SystemProperties.set("g3.server.pass", "other");
        run("add 3G_E1750_1");
        // A password that differs from g3.server.pass is reported as WRONG_PASSWORD in the default
        // mode 1.
        expect(mG3Events, EVENT_G3_CARD_ADD, EVENT_G3_CONNECTING, EVENT_G3_CONNECT_FAILED_WRONG_PASSWORD);
        awaitConnectThreads();

        // The same mismatch in mode 2 is expected only as a plain CONNECT_FAILED.
        run("mode 2");
        assertTrue(mG3.reconnect());
        expect(mG3Events, EVENT_G3_CONNECTING, EVENT_G3_CONNECT_FAILED);
        awaitConnectThreads();

        // With the offered address also empty, mode 1 now expects a plain CONNECT_FAILED rather
        // than WRONG_PASSWORD. The failure leaves a RECONNECT queued although g3_auto_reconnect is
        // 0.
        SystemProperties.set("g3.server.ipaddr", "");
        run("mode 1");
        assertTrue(mG3.reconnect());
        expect(mG3Events, EVENT_G3_CONNECTING, EVENT_G3_CONNECT_FAILED);
        awaitConnectThreads();
        assertTrue(mG3.mG3AutoReconnectHandler.hasMessages(RECONNECT));

        // The dial times out again, but pppd has come up on ppp0 meanwhile.
        SystemProperties.set("g3.ppp0.ipaddr", "203.0.113.7");
        SystemProperties.set("g3.ppp0.netmask", "255.255.255.0");
        SystemProperties.set("g3.ppp0.gateway", "203.0.113.1");
        // Success is expected here even though the server still offers no address, from the
        // g3.ppp0.* properties just set.
        assertTrue(mG3.reconnect());
        // No awaitConnectThreads follows, because stopTrackers waits for the connect thread before
        // its cleanup.
        expect(mG3Events, EVENT_G3_CONNECTING, EVENT_G3_CONNECT_SUCCESSED);
    }

    @Test
    public void cardReports() throws Exception {
        // With g3_on 0 no dial follows a report, and a bare 3G report with no type is not counted
        // as a card.
        run("set g3_on 0", "add 3G");
        assertFalse(mG3.isCardadded());
        run("add 3G_E1750_1", "add 3G_E1820_2");
        // Two reports yield one broadcast: the E1820_2 report adds nothing and the type stays
        // E1750.
        expect(mG3Events, EVENT_G3_CARD_ADD);
        assertEquals("E1750", mG3.getModuleType());
        run("add 3G_E1820_1");
        expect(mG3Events, EVENT_G3_CARD_ADD);
        assertEquals("E1820", mG3.getModuleType());
        run("add 3G_MF626_0");
        expect(mG3Events, EVENT_G3_CARD_ADD);
        assertEquals("MF626", mG3.getModuleType());
        // A missing number counts as 0, on either report.
        run("add 3G_E1750_", "add 3G_E1820_1", "add 3G_MF626");
        // Three reports give only two CARD_ADD broadcasts, and the type ends as MF626.
        expect(mG3Events, EVENT_G3_CARD_ADD, EVENT_G3_CARD_ADD);
        assertEquals("MF626", mG3.getModuleType());
        assertTrue(mG3Events.isEmpty());
    }

    @Test
    public void reconnectRefused() throws Exception {
        // With no card, reconnect is refused and a CARD_REMOVE broadcast is sent.
        assertFalse(mG3.reconnect());
        expect(mG3Events, EVENT_G3_CARD_REMOVE);

        run("set g3_on 0", "add 3G_E1750_1");
        expect(mG3Events, EVENT_G3_CARD_ADD);
        // A card with g3_on 0 is refused silently.
        assertFalse(mG3.reconnect());
        assertTrue(mG3Events.isEmpty());

        run("set g3_on 1");
        assertTrue(mG3.reconnect());
        expect(mG3Events, EVENT_G3_CONNECTING, EVENT_G3_CONNECT_SUCCESSED);
        awaitConnectThreads();
        // Once connected, reconnect returns false yet still broadcasts CONNECTING.
        assertFalse(mG3.reconnect());
        expect(mG3Events, EVENT_G3_CONNECTING);
    }

    @Test
    public void cardRemovalAndTeardown() throws Exception {
        connect();
        run("remove 3G");
        // Removal sends CARD_REMOVE then DISCONNECTING, and clears both the link addresses and the
        // g3.ppp0.ipaddr property.
        expect(mG3Events, EVENT_G3_CARD_REMOVE, ENEVT_G3_DISCONNECTING);
        expectState(DetailedState.DISCONNECTED);
        assertTrue(mG3Events.isEmpty());
        assertTrue(mG3.getLinkProperties().getLinkAddresses().isEmpty());
        assertEquals("", SystemProperties.get("g3.ppp0.ipaddr"));

        run("set g3_on 0", "add 3G_E1750_1");
        expect(mG3Events, EVENT_G3_CARD_ADD);
        // Teardown with a card but no session still succeeds, with DISCONNECTING then
        // DISCONNECT_SUCCESSED.
        assertTrue(mG3.teardown());
        expect(mG3Events, ENEVT_G3_DISCONNECTING, EVENT_G3_DISCONNECT_SUCCESSED);
    }

    @Test
    public void queuedReconnectDialsUnlessWifiIsActive() throws Exception {
        String offer = SystemProperties.get("g3.server.ipaddr");
        SystemProperties.set("g3.server.ipaddr", "");
        run("set g3_auto_reconnect 1", "active wifi", "add 3G_E1750_1");
        expect(mG3Events, EVENT_G3_CARD_ADD, EVENT_G3_CONNECTING, EVENT_G3_CONNECT_FAILED);
        awaitConnectThreads();
        assertTrue(mG3.mG3AutoReconnectHandler.hasMessages(RECONNECT));
        // Removed so that the test runs RECONNECT itself, one message at a time, through handle.
        mG3.mG3AutoReconnectHandler.removeMessages(RECONNECT);

        // Wi-Fi is the active network, so this reconnect is expected to broadcast nothing.
        handle(mG3.mG3AutoReconnectHandler, RECONNECT);
        assertTrue(mG3Events.isEmpty());

        SystemProperties.set("g3.server.ipaddr", offer);
        run("active pppoe");
        handle(mG3.mG3AutoReconnectHandler, RECONNECT);
        // With PPPoE active, the reconnect first tears down and then dials afresh.
        expect(mG3Events, ENEVT_G3_DISCONNECTING, EVENT_G3_DISCONNECT_SUCCESSED, EVENT_G3_CONNECTING,
                EVENT_G3_CONNECT_SUCCESSED);
        assertEquals("the user's disguise setting stays off", "0", Settings.Secure.getString(null, "wifi_disguise"));
    }
}
