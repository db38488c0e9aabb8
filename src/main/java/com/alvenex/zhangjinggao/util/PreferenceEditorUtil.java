/*
 * Returns a new editor for the private preferences file with the given name; nothing is saved
 * until the caller commits or applies it.
 */
package com.alvenex.zhangjinggao.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceEditorUtil {
    public static SharedPreferences.Editor getEditor(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }
}
