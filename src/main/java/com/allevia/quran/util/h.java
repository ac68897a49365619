package com.allevia.quran.util;

/**
 * Takes the strings that the code keeps hidden. It is no decoder: the string comes back as it was
 * given.
 */
public class h {
    public static String coco(String s) {
        return s;
    }
}
