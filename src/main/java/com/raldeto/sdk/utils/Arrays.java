package com.raldeto.sdk.utils;

public class Arrays {
    /** Whether the array holds a string equal to value. */
    public static boolean contain(String[] array, String value) {
        for (String s : array) {
            if (s.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
