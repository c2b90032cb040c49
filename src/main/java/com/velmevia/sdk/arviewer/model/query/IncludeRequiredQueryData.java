/*
 * Serialises one include clause into a JSON-like fragment of the form "key" : {...}, putting an
 * optional "required" flag ahead of the parts inherited from UBQueryIncludeData. Nested include
 * entries are written by calling getQueryIncludeString on each child, so children of this same
 * type recurse into nested braces.
 */
package com.velmevia.sdk.arviewer.model.query;

import com.velmevia.sdk.arviewer.model.query.base.UBQueryAttributesData;
import com.velmevia.sdk.arviewer.model.query.base.UBQueryIncludeData;
import com.velmevia.sdk.arviewer.model.query.base.UBQueryLimitData;
import com.velmevia.sdk.arviewer.model.query.base.UBQueryOffsetData;
import com.velmevia.sdk.arviewer.model.query.base.UBQueryOrderData;
import com.velmevia.sdk.arviewer.model.query.base.UBQueryWhereData;

import java.util.List;

public final class IncludeRequiredQueryData extends UBQueryIncludeData {
    /**
     * A Boolean object rather than a primitive, so null means the flag is left out of the query
     * string.
     */
    private Boolean required;

    public final Boolean getQRequired() {
        return this.required;
    }

    public final void setQRequired(Boolean required) {
        this.required = required;
    }

    @Override
    public String getQueryIncludeString() {
        // Parts are appended in a fixed order: required, attributes, where, nested include, order,
        // offset, limit. A comma is added only when something is already written and the part is
        // not empty, so absent or empty parts leave no stray separators.
        String queryString = "";
        if (required != null) {
            // Written first, with no leading comma; true renders as "required": true.
            queryString = queryString + "\"required\": " + required;
        }

        UBQueryAttributesData attributesData = this.getQAttributes();
        if (attributesData != null) {
            if (queryString.length() > 0 && attributesData.toQueryString().length() > 0) {
                queryString = queryString.concat(",");
            }

            queryString = queryString + attributesData.toQueryString();
        }

        UBQueryWhereData whereData = this.getQWhere();
        if (whereData != null) {
            if (queryString.length() > 0 && whereData.toQueryString().length() > 0) {
                queryString = queryString.concat(",");
            }

            queryString = queryString + whereData.toQueryString();
        }

        List<UBQueryIncludeData> subIncludeData = this.getSubIncludeData();
        // Any non-null list writes an include block, and an empty list yields "include": {} with
        // no entries.
        if (subIncludeData != null) {
            if (queryString.length() > 0) {
                queryString = queryString.concat(",");
            }

            String includeString = "\"include\": {";
            boolean first = true;

            // The first flag puts commas only between children; two children A and B give
            // "include": {A,B}, where each entry is whatever that child's getQueryIncludeString
            // returns.
            for (UBQueryIncludeData includeData : subIncludeData) {
                if (first) {
                    first = false;
                } else {
                    includeString = includeString + ",";
                }
                includeString = includeString + includeData.getQueryIncludeString();
            }

            queryString = queryString + (includeString + "}");
        }

        UBQueryOrderData orderData = this.getQOrder();
        if (orderData != null) {
            if (queryString.length() > 0 && orderData.toQueryString().length() > 0) {
                queryString = queryString.concat(",");
            }

            queryString = queryString + orderData.toQueryString();
        }

        UBQueryOffsetData offsetData = this.getQOffset();
        if (offsetData != null) {
            // Unlike attributes, where and order, offset and limit add a comma whenever text
            // precedes them, without checking their own string length.
            if (queryString.length() > 0) {
                queryString = queryString.concat(",");
            }

            queryString = queryString + offsetData.toQueryString();
        }

        UBQueryLimitData limitData = this.getQLimit();
        if (limitData != null) {
            if (queryString.length() > 0) {
                queryString = queryString.concat(",");
            }

            queryString = queryString + limitData.toQueryString();
        }

        // Wraps the parts under the include key name; with only required=true and key name k, the
        // result is "k" : {"required": true}.
        return "\"" + this.getIncludeKeyName() + "\" : {" + queryString + "}";
    }
}
