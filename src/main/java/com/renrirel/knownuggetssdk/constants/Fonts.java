/*
 * Maps four weight names to font file names, with MEDIUM naming the semibold file.
 */
package com.renrirel.knownuggetssdk.constants;

public interface Fonts
{
    String LIGHT = "opensans_light.ttf";
    String REGULAR = "opensans_regular.ttf";
    String MEDIUM = "opensans_semibold.ttf";
    String BOLD = "opensans_bold.ttf";
}
