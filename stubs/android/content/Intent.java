/*
 * Stand-in for the Android 4.x android.content.Intent: an action, flags and int extras.
 */
package android.content;

import java.util.LinkedHashMap;
import java.util.Map;

public class Intent {
    public static final int FLAG_ACTIVITY_CLEAR_TOP = 0x04000000;

    private final String mAction;
    private int mFlags;
    /**
     * Holds int extras only, while the platform Intent keeps extras of any type in a Bundle.
     */
    private final Map<String, Integer> mExtras = new LinkedHashMap<String, Integer>();

    public Intent(String action) {
        mAction = action;
    }

    public Intent addFlags(int flags) {
        mFlags |= flags;
        return this;
    }

    public Intent putExtra(String name, int value) {
        mExtras.put(name, value);
        return this;
    }

    public String getAction() {
        return mAction;
    }

    public int getIntExtra(String name, int defaultValue) {
        Integer value = mExtras.get(name);
        return value == null ? defaultValue : value;
    }

    @Override
    public String toString() {
        return "Intent { act=" + mAction + " flg=0x" + Integer.toHexString(mFlags) + " extras=" + mExtras + " }";
    }
}
