/*
 * Maps any key to one colour of a fixed palette by its hash code, so keys that are equal get the
 * same colour.
 */
package com.renrirel.knownuggetssdk.views.textDrawable;

import java.util.Arrays;
import java.util.List;

// Picks a stable colour for a key (a name's initials) from a palette.
public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        // The remainder is negative for a negative hash, so abs keeps the index within the 17
        // entries; a hash of -20 gives -3, then index 3.
        return colors.get(Math.abs(key.hashCode() % colors.size()));
    }
}
