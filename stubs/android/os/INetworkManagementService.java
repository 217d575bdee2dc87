/*
 * Stand-in for the Android 4.x android.os.INetworkManagementService with the vendor's 3G dialer
 * calls. com.android.server.NetworkManagementService implements it.
 */
package android.os;

import android.net.INetworkManagementEventObserver;

public interface INetworkManagementService {
    void registerObserver(INetworkManagementEventObserver obs) throws RemoteException;

    void unregisterObserver(INetworkManagementEventObserver obs) throws RemoteException;

    int autoConnectG3() throws RemoteException;

    int manualConnectG3(String iface, String user, String passwd, String apn, String dialNumber,
            String pinCode) throws RemoteException;

    int disconnectG3() throws RemoteException;

    abstract class Stub implements IBinder, INetworkManagementService {
        /**
         * Only casts, where the platform Stub looks up a local interface or wraps a proxy.
         */
        public static INetworkManagementService asInterface(IBinder obj) {
            return (INetworkManagementService) obj;
        }
    }
}
