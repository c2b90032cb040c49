/*
 * Holds a page size that defaults to 50 and renders it either as a quoted "limit" key-value
 * fragment or as the bare number.
 */
package com.velmevia.sdk.arviewer.model.query.base;

public final class UBQueryLimitData {

    private int limit = 50;

    public final int getLimit() {
        return this.limit;
    }

    public final void setLimit(int i) {
        this.limit = i;
    }

    public final String toQueryString() {

        return "\"limit\": " + this.limit;
    }

    public final String toQueryValueString() {

        return String.valueOf(this.limit);
    }

}
