/*
 * Always returns the same pic.jpg in the app's internal files folder, so each photo overwrites the
 * last one.
 */
package com.alvenex.zhangjinggao.util;

import android.content.Context;

import java.io.File;

/** Where the ID-card camera saves its photo. */
public class TempFileUtil {
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
