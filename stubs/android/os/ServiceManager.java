/*
 * Stand-in for the Android 4.x android.os.ServiceManager: the system services by name.
 */
package android.os;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    /**
     * Lives only in this process's map, not in the system's service manager.
     */
    private static final Map<String, IBinder> sServices = new ConcurrentHashMap<String, IBinder>();

    public static IBinder getService(String name) {
        return sServices.get(name);
    }

    public static void addService(String name, IBinder service) {
        sServices.put(name, service);
    }
}
