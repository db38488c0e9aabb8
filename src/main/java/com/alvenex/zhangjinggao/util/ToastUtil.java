/*
 * Shows a short toast from any thread: on the main thread it shows at once, and from any other
 * thread it is posted to the main looper, since a toast needs a looper thread.
 */
package com.alvenex.zhangjinggao.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alvenex.zhangjinggao.application.App;

/** Short toasts with the application context, from any thread (SDK callbacks run on their own). */
public class ToastUtil {
    public static void show(String message) {
        Runnable toast = () -> Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
