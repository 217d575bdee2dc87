/*
 * Stand-in for the Android 4.x android.content.ContentResolver: a token handed to Settings.Secure.
 */
package android.content;

/**
 * Empty here, while the platform class is abstract and has query and insert calls.
 */
public class ContentResolver {
}
