package com.google.android.gms.internal.location;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * An unmodifiable list over the items it is made with (CompatUtils reads it through a spliterator).
 */
public final class zzeu<E> extends AbstractList<E> implements RandomAccess {
    private final Object[] items;

    public zzeu(Object... items) {
        this.items = items.clone();
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) this.items[index];
    }

    @Override
    public int size() {
        return this.items.length;
    }
}
