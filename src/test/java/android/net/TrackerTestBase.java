/*
 * Routes the host's callbacks into blocking queues: pppoe_state and g3_state extras from sticky
 * broadcasts, and the detailed state of every state message. Tests drive the trackers with run and
 * read those queues with expect and expectState, which poll with a timeout so that a missing event
 * fails instead of hanging. awaitConnectThreads and awaitLooper are the two ways to wait for work
 * the trackers do off the test thread. The first waits for their connect threads, and the second
 * for their handler looper.
 */
package android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;

import com.android.server.TrackerHost;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;

/**
 * Shared setup: the example host with its broadcasts and state messages caught, both trackers
 * started on a fresh NetworkManagementService, and PPPoE and 3G servers that accept the account.
 */
public abstract class TrackerTestBase {
    /**
     * Five seconds, shared by every poll, thread wait and latch below.
     */
    private static final long TIMEOUT_MS = 5000;

    /**
     * Holds pppoe_state extras from sticky broadcasts, with -1 where an intent lacks one.
     */
    final BlockingQueue<Integer> mPppoeEvents = new LinkedBlockingQueue<Integer>();
    final BlockingQueue<Integer> mG3Events = new LinkedBlockingQueue<Integer>();
    /**
     * Shared by both trackers, so a test takes each state in the order either tracker sends it.
     */
    final BlockingQueue<NetworkInfo.DetailedState> mStates = new LinkedBlockingQueue<NetworkInfo.DetailedState>();
    /** PPPoE's link properties as ConnectivityService reads them on each state message. */
    final BlockingQueue<LinkProperties> mPppoeLinks = new LinkedBlockingQueue<LinkProperties>();
    final PppoeStateTracker mPppoe = PppoeStateTracker.getInstance();
    final G3StateTracker mG3 = G3StateTracker.getInstance();

    private final TrackerHost mHost = new TrackerHost() {
        @Override
        public void sendStickyBroadcast(Intent intent) {
            mPppoeEvents.add(intent.getIntExtra("pppoe_state", -1));
            // Posted from the connect thread: a slow receiver lets the looper run first.
            if (intent.getIntExtra("pppoe_state", -1) == PppoeStateTracker.EVENT_PPPOE_CONNECT_SUCCESSED) {
                awaitLooper();
            }
        }

        @Override
        public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
            mG3Events.add(intent.getIntExtra("g3_state", -1));
        }

        @Override
        protected void stateChanged(NetworkInfo info) {
            // Type 15 marks the PPPoE tracker. Its link is queued before the state, so a test that
            // has taken the state can poll the link without waiting.
            if (info.getType() == 15) {
                mPppoeLinks.add(mPppoe.getLinkProperties());
            }
            mStates.add(info.getDetailedState());
        }
    };

    @Before
    public void startTrackers() throws Exception {
        // The prop keys are the pppoe.server.* and g3.server.* keys that tests change with
        // SystemProperties.set. start comes last, after every value is in place.
        run("set ethernet_on 1", "set pppoe_on 1", "set pppoe_ifname eth0", "set pppoe_auto_reconnect 0",
                "set wifi_disguise 0", "set pppoe_user_name alice", "set pppoe_user_pass secret",
                "prop pppoe.server.user alice", "prop pppoe.server.pass secret",
                "prop pppoe.server.ipaddr 192.0.2.23", "prop pppoe.server.netmask 255.255.255.0",
                "prop pppoe.server.gateway 192.0.2.1", "prop pppoe.server.dns1 198.51.100.53",
                "prop pppoe.server.dns2 198.51.100.54",
                "set g3_on 1", "set g3_connect_mode 1", "set g3_auto_reconnect 0", "set g3_user_name bob",
                "set g3_user_pass hunter2", "prop g3.server.user bob", "prop g3.server.pass hunter2",
                "prop g3.server.ipaddr 203.0.113.7", "prop g3.server.netmask 255.255.255.0",
                "prop g3.server.gateway 203.0.113.1", "prop g3.server.dns1 198.51.100.53",
                "prop g3.server.dns2 198.51.100.54", "active none", "start");
    }

    /** Ends any session and forgets the card, since the trackers' state is static. */
    @After
    public void stopTrackers() throws Exception {
        // Cleanup waits for connect threads first, so none posts a broadcast or state after the
        // session has been ended.
        awaitConnectThreads();
        run("link ppp0 down", "remove eth0", "remove 3G", "unregister pppoe", "unregister g3");
        for (int what : new int[] { PppoeStateTracker.AUTORECONNECT, PppoeStateTracker.RECONNECT }) {
            mPppoe.mPppoeAutoReconnectHandler.removeMessages(what);
            mG3.mG3AutoReconnectHandler.removeMessages(what);
        }
    }

    /**
     * Lines go to the host one at a time in the order given, so a setting can precede the report
     * it affects.
     */
    void run(String... lines) throws InterruptedException {
        for (String line : lines) {
            mHost.command(line);
        }
    }

    /** Takes the next broadcast events, in order, each within the timeout. */
    static void expect(BlockingQueue<Integer> events, int... expected) throws InterruptedException {
        for (int event : expected) {
            // poll gives null on timeout. Boxing the expected value keeps the Object overload, so
            // null fails as a mismatch instead of throwing on unboxing.
            assertEquals(Integer.valueOf(event), events.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS));
        }
    }

    void expectState(NetworkInfo.DetailedState expected) throws InterruptedException {
        assertEquals(expected, mStates.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS));
    }

    /** Waits for the trackers' connect threads to end: they go on after their last broadcast. */
    static void awaitConnectThreads() throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        // Matches run frames of the trackers' anonymous classes, such as PppoeStateTracker$1.run,
        // in any live thread.
        while (Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).anyMatch(frame ->
                frame.getClassName().matches("android\\.net\\.(Pppoe|G3)StateTracker\\$\\d+")
                        && frame.getMethodName().equals("run"))) {
            // Checked before each sleep, so the wait fails about five seconds in, polling every 10
            // ms.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** Sends a message to a tracker's reconnect handler, then waits until the looper has run it. */
    static void handle(Handler handler, int what) throws InterruptedException {
        handler.sendMessage(handler.obtainMessage(what, null));
        awaitLooper();
    }

    /** Waits until the looper has run every message queued so far. */
    static void awaitLooper() {
        CountDownLatch done = new CountDownLatch(1);
        // Its marker message queues behind every earlier one, so the latch opens only after those
        // have run.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                done.countDown();
            }
        }.sendMessage(new Message());
        try {
            assertTrue(done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            // Rethrown unchecked because sendStickyBroadcast calls this method and cannot throw
            // InterruptedException.
            throw new AssertionError(e);
        }
    }
}
