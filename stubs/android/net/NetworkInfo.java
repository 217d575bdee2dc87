/*
 * Stand-in for the Android 4.x android.net.NetworkInfo, with the platform's setNetworkType, the
 * call behind the Wi-Fi disguise.
 */
package android.net;

public class NetworkInfo {
    /**
     * Three states here. The platform enum also has CONNECTING, DISCONNECTING, FAILED and more,
     * each mapped to a coarse State.
     */
    public enum DetailedState { IDLE, CONNECTED, DISCONNECTED }

    private int mNetworkType;
    private int mSubtype;
    private String mTypeName;
    private String mSubtypeName;
    private boolean mIsAvailable;
    private DetailedState mDetailedState = DetailedState.IDLE;
    private String mReason;
    private String mExtraInfo;

    public NetworkInfo(int type, int subtype, String typeName, String subtypeName) {
        // No type check here, while the platform constructor throws IllegalArgumentException for a
        // type that ConnectivityManager does not treat as valid.
        mNetworkType = type;
        mSubtype = subtype;
        mTypeName = typeName;
        mSubtypeName = subtypeName;
    }

    public NetworkInfo(NetworkInfo source) {
        synchronized (source) {
            mNetworkType = source.mNetworkType;
            mSubtype = source.mSubtype;
            mTypeName = source.mTypeName;
            mSubtypeName = source.mSubtypeName;
            mIsAvailable = source.mIsAvailable;
            mDetailedState = source.mDetailedState;
            mReason = source.mReason;
            mExtraInfo = source.mExtraInfo;
        }
    }

    public synchronized int getType() {
        return mNetworkType;
    }

    public synchronized String getTypeName() {
        return mTypeName;
    }

    public synchronized void setNetworkType(int type, String typeName) {
        mNetworkType = type;
        mTypeName = typeName;
    }

    public synchronized boolean isAvailable() {
        return mIsAvailable;
    }

    public synchronized void setIsAvailable(boolean isAvailable) {
        mIsAvailable = isAvailable;
    }

    public synchronized DetailedState getDetailedState() {
        return mDetailedState;
    }

    public synchronized void setDetailedState(DetailedState detailedState, String reason, String extraInfo) {
        mDetailedState = detailedState;
        mReason = reason;
        mExtraInfo = extraInfo;
    }

    public synchronized boolean isConnected() {
        return mDetailedState == DetailedState.CONNECTED;
    }

    @Override
    public synchronized String toString() {
        return "NetworkInfo: type: " + mTypeName + "[" + mSubtypeName + "], state: " + mDetailedState
                + ", reason: " + mReason + ", extra: " + mExtraInfo + ", available: " + mIsAvailable;
    }
}
