/*
 * Stand-in for the Android 4.x android.util.Log: each call prints one line "D/tag: msg" (I, E) to
 * standard output.
 */
package android.util;

public final class Log {
    public static int d(String tag, String msg) {
        return println("D", tag, msg);
    }

    public static int i(String tag, String msg) {
        return println("I", tag, msg);
    }

    public static int e(String tag, String msg) {
        return println("E", tag, msg);
    }

    private static int println(String priority, String tag, String msg) {
        String line = priority + "/" + tag + ": " + msg;
        System.out.println(line);
        // Returns the printed line's length, not the bytes written to the log as Android does.
        return line.length();
    }
}
