/*
 * Shared table of five integer attribute-id arrays with 5, 7, 10, 12 and 2 entries; the class is
 * abstract and has only static members, so it is used without instances.
 */
package app.ui.styles;

public abstract class StyleableAttrs {
    /**
     * final fixes only the reference; any code can still overwrite elements, and every reader sees
     * the change.
     */
    public static final int[] attrIdsFirst = {
            16843173,
            16843551,
            16844359,
            2130903086,
            2130903668
    };

    public static final int[] attrIdsSecond = {
            2130903552,
            2130903553,
            2130903554,
            2130903555,
            2130903556,
            2130903557,
            2130903558
    };
    public static final int[] attrIdsThird = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130903550,
            2130903559,
            2130903560,
            2130903561,
            2130904273
    };
    public static final int[] attrIdsFourth = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };
    /**
     * Starts with the same value as attrIdsFirst.
     */
    public static final int[] attrIdsFifth = {
            16843173,
            16844052
    };
}
