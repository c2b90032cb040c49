/*
 * Immutable holder for one String, possibly null, fixed at construction.
 */
package app.push;

public final class StringBox {
    public final String value;
    public StringBox(String s) {
        this.value = s;
    }
}
