package com.dorvinex.common.util;

import android.content.SharedPreferences;

/**
 * Stand-in for the common library's preference helper: stores an editor's changes.
 */
public class PrefsUtils {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
