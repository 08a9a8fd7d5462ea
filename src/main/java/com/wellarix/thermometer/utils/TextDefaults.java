/*
 * Returns the fallback when the given string is null or empty, and otherwise the string itself.
 */
package com.wellarix.thermometer.utils;

import android.text.TextUtils;

public class TextDefaults {
    public static String defaultIfEmpty(String original,String newDefault){
        return TextUtils.isEmpty(original)?newDefault:original;
    }
}
