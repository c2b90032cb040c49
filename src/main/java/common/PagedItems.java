package common;

import java.util.ArrayList;
import java.util.List;

/** One loaded list of items; every item is in memory, so there is never more to load. */
public class PagedItems {
    public final List<Object> storage;
    public int lastAccessed = -1;

    public PagedItems(List<?> items) {
        this.storage = new ArrayList<>(items);
    }

    public void loadAround(int index) {
        lastAccessed = index;
    }
}
