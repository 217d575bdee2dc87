/*
 * Stand-in for the Android 4.x android.os.IBinder: a marker for what ServiceManager holds.
 */
package android.os;

/**
 * Declares none of the platform IBinder's methods, such as transact.
 */
public interface IBinder {
}
