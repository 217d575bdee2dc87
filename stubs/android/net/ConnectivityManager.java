/*
 * Stand-in for the Android 4.x android.net.ConnectivityManager: the active network is what the
 * host's supplier answers when asked (null: no active network).
 */
package android.net;

import java.util.function.Supplier;

public class ConnectivityManager {
    public static final int TYPE_WIFI = 1;

    private final Supplier<NetworkInfo> mActiveNetwork;

    /**
     * Takes a supplier here, while the platform constructor takes an IConnectivityManager.
     */
    public ConnectivityManager(Supplier<NetworkInfo> activeNetwork) {
        mActiveNetwork = activeNetwork;
    }

    public NetworkInfo getActiveNetworkInfo() {
        return mActiveNetwork.get();
    }
}
