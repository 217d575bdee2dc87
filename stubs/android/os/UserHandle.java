/*
 * Stand-in for the Android 4.x android.os.UserHandle: ALL, the target of the 3G broadcasts.
 */
package android.os;

public final class UserHandle {
    /**
     * Carries no user id; ALL is the only instance.
     */
    public static final UserHandle ALL = new UserHandle();
}
