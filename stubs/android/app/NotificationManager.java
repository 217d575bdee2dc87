/*
 * Stand-in for the Android 4.x android.app.NotificationManager: the trackers only cast to it.
 */
package android.app;

public class NotificationManager {
}
