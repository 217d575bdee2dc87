/*
 * Stand-in for the Android 4.x android.os.Messenger, which ConnectivityService may supply.
 */
package android.os;

/**
 * Holds no Handler and delivers nothing, unlike the platform Messenger.
 */
public class Messenger {
}
