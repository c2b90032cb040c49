/*
 * A SizedCache fixed at size 10, adding nothing else.
 */
package com.google.android.gms.internal.base;

import cache.SizedCache;

public final class zam extends SizedCache {
    public zam() {
        super(10);
    }
}
