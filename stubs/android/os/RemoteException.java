/*
 * Stand-in for the Android 4.x android.os.RemoteException, which a service call may throw.
 */
package android.os;

/**
 * Extends Exception directly, where the platform class extends AndroidException.
 */
public class RemoteException extends Exception {
}
