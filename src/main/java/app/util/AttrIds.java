/*
 * Holds two public static integer arrays of attribute identifiers. The array references are final,
 * and no code here reads the arrays.
 */
package app.util;

public final class AttrIds {
    public static final int[] firstAttrs = {16842948, 16842964, 2130968743, 2130968964, 2130969275, 2130969319,
            2130969393, 2130969421, 2130969422};

    public static final int[] secondAttrs = {2130968638, 2130968639, 2130968661, 2130968922, 2130969054, 2130969210,
            2130969304, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969382};
}
