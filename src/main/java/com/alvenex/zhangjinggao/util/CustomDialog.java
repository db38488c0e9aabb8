/*
 * Wraps a Dialog that takes the given theme style and shows the view passed in as its whole
 * content.
 */
package com.alvenex.zhangjinggao.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A dialog showing the given view in the given style. */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context, View view, int style) {
        super(context, style);
        setContentView(view);
    }
}
