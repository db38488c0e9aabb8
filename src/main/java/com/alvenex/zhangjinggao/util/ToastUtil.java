package com.alvenex.zhangjinggao.util;

import android.widget.Toast;

import com.alvenex.zhangjinggao.application.App;

/** Short toasts with the application context. */
public class ToastUtil {
    public static void show(String message) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
