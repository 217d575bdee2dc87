/*
 * Stand-in for the Android 4.x android.os.Handler. Every Handler posts to one shared daemon
 * dispatcher thread, the stand-in main looper: messages run one at a time in order of due time,
 * first queued first among equals.
 */
package android.os;

import java.util.Comparator;
import java.util.PriorityQueue;

public class Handler {
    private static final PriorityQueue<Message> sQueue = new PriorityQueue<Message>(
            Comparator.comparingLong((Message m) -> m.when).thenComparingLong(m -> m.order));
    private static long sOrder;

    static {
        Thread looper = new Thread(Handler::loop, "main");
        looper.setDaemon(true);
        looper.start();
    }

    /**
     * Binds to no Looper, so it can be built on any thread; Android's no-argument Handler throws
     * on a thread that has no Looper.
     */
    public Handler() {
    }

    public final Message obtainMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        msg.target = this;
        return msg;
    }

    public final boolean sendMessage(Message msg) {
        return sendMessageDelayed(msg, 0);
    }

    /**
     * Always returns true and queues a message already in the queue a second time, where Android
     * throws IllegalStateException for a message in use.
     */
    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        synchronized (sQueue) {
            msg.target = this;
            msg.when = now() + Math.max(0, delayMillis);
            msg.order = sOrder++;
            sQueue.add(msg);
            sQueue.notifyAll();
        }
        return true;
    }

    public void handleMessage(Message msg) {
    }

    public final boolean hasMessages(int what) {
        synchronized (sQueue) {
            for (Message msg : sQueue) {
                if (msg.target == this && msg.what == what) {
                    return true;
                }
            }
            return false;
        }
    }

    public final void removeMessages(int what) {
        synchronized (sQueue) {
            sQueue.removeIf(msg -> msg.target == this && msg.what == what);
        }
    }

    private static long now() {
        return System.nanoTime() / 1000000;
    }

    private static void loop() {
        while (true) {
            Message msg;
            synchronized (sQueue) {
                while ((msg = sQueue.peek()) == null || msg.when > now()) {
                    try {
                        sQueue.wait(msg == null ? 0 : Math.max(1, msg.when - now()));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                sQueue.poll();
            }
            msg.target.handleMessage(msg);
        }
    }
}
