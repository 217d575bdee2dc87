/*
 * Stand-in for the Android 4.x android.os.Message: a message for a Handler.
 */
package android.os;

/**
 * Has no arg1, arg2 or replyTo, unlike the platform Message.
 */
public class Message {
    public int what;
    public Object obj;

    Handler target;
    long when;
    long order;

    public Message() {
    }

    public void sendToTarget() {
        target.sendMessage(this);
    }
}
