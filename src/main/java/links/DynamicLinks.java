package links;

import java.util.HashMap;
import java.util.Map;

import linkdata.DynamicLinksImpl;

/** Resolves the dynamic links that open the app into the deep links they carry; one per app. */
public abstract class DynamicLinks {
    private static final Map<Object, DynamicLinks> INSTANCES = new HashMap<>();

    public static synchronized DynamicLinks getInstance(Object app) {
        DynamicLinks links = INSTANCES.get(app);
        if (links == null) {
            links = new DynamicLinksImpl(app);
            INSTANCES.put(app, links);
        }
        return links;
    }
}
