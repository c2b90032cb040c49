/*
 * Holds a result offset that starts at 0 as the int field default and renders it either as a
 * quoted "offset" key-value fragment or as the bare number.
 */
package com.velmevia.sdk.arviewer.model.query.base;

public final class UBQueryOffsetData {

    private int offset;

    public final int getOffset() {
        return this.offset;
    }

    public final void setOffset(int i) {
        this.offset = i;
    }

    public final String toQueryString() {

        return "\"offset\": " + this.offset;
    }

    public final String toQueryValueString() {

        return String.valueOf(this.offset);
    }
}
