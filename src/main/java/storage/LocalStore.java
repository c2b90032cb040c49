package storage;

import java.util.LinkedHashMap;
import java.util.Map;

import reporting.ReportCore;

/**
 * The crash-log store: the keys and values the app records about its state (links, payment
 * pages, login data) and, through core, its timestamped log lines.
 */
public final class LocalStore {
    private static final LocalStore INSTANCE = new LocalStore();

    public final ReportCore core = new ReportCore();
    /** The last value recorded under each key. */
    public final Map<String, String> keys = new LinkedHashMap<>();

    private LocalStore() {
    }

    public static LocalStore getInstance() {
        return INSTANCE;
    }

    public void put(String key, String value) {
        synchronized (keys) {
            keys.put(key, value);
        }
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void record(String key, String value) {
        put(key, value);
    }
}
