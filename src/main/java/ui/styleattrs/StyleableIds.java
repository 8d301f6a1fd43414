/*
 * Holds named int arrays as public static fields, for other code to read. Within each array the
 * values are in ascending order. Keep that order when editing, because callers may read entries by
 * position.
 */
package ui.styleattrs;

/**
 * Styleable attribute id arrays.
 */
public abstract class StyleableIds {
    public static final int[] tintAttrs = {
            16843173,
            16843551,
            16844359,
            2130903081,
            2130903199
    };

    public static final int[] layoutAttrs = {
            2130903172,
            2130903173,
            2130903174,
            2130903175,
            2130903176,
            2130903177,
            2130903178,
            2130903179
    };

    public static final int[] textAttrs = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130903170,
            2130903180,
            2130903181,
            2130903182,
            2130903328
    };

    /**
     * Each of these values also appears in another array: the first two in layoutAttrs and the
     * third in textAttrs.
     */
    public static final int[] paddingAttrs = {
            2130903178,
            2130903179,
            2130903181
    };

    public static final int[] sizeAttrs = {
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
     * The first value is also in tintAttrs.
     */
    public static final int[] borderAttrs = {
            16843173,
            16844052
    };
}
