/*
 * Turns a WebView into a two-way bridge. The page calls the Bridge exposed as _dsbridge, which
 * uses reflection to search the objects passed to addJavascriptObject, in the order added, for a
 * public @JavascriptInterface method of that name taking (Object, JsCallback). Answers and
 * callHandler calls go back to the page as script through evaluateJavascript, always posted to the
 * main looper, because the bridge runs off the main thread.
 */
package com.alvenex.zhangjinggao.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A WebView whose page calls methods of registered objects, and whose handlers the app calls.
 * The page calls {@code _dsbridge.call(name, '{"data": ..., "_dscbstub": "callbackName"}')}; the
 * method {@code name(Object data, JsCallback)} annotated with @JavascriptInterface runs on the main
 * thread, and each answer calls the page's function {@code callbackName(result)}.
 */
public class DWebView extends WebView {
    private final List<Object> javascriptObjects = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps links opening inside this view instead of in an outside
        // browser.
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object) {
        javascriptObjects.add(object);
    }

    /** Calls the page's handler with the arguments and hands its return value to the callback. */
    @SuppressWarnings("unchecked")
    public <T> void callHandler(String name, Object[] args, JsValueCallback<T> callback) {
        String json = new JSONArray(Arrays.asList(args)).toString();
        // The args become a JSON array whose brackets are cut off, which leaves the argument list:
        // {"a", 1} gives window.name("a",1). The value passed on is the JSON text that
        // evaluateJavascript returns, whatever T is.
        evaluate("window." + name + "(" + json.substring(1, json.length() - 1) + ")", value -> callback.onValue((T) value));
    }

    private void evaluate(String script, ValueCallback<String> callback) {
        mainThread.post(() -> evaluateJavascript(script, callback));
    }

    /** The page's side of the bridge. */
    public class Bridge {
        @JavascriptInterface
        public String call(String method, String argument) {
            Object data;
            String callbackName;
            try {
                JSONObject json = new JSONObject(argument);
                data = json.opt("data");
                // Bad JSON gets an error reply at once; without _dscbstub the name is empty and
                // every answer is dropped.
                callbackName = json.optString("_dscbstub", "");
            } catch (JSONException e) {
                return "{\"code\":-1,\"message\":\"argument is not JSON\"}";
            }
            JsCallback callback = result -> {
                if (!callbackName.isEmpty()) {
                    evaluate(callbackName + "(" + result + ")", null);
                }
            };
            for (Object object : javascriptObjects) {
                for (Method m : object.getClass().getMethods()) {
                    // The parameter types must be exactly Object and JsCallback; other overloads
                    // with the same name are passed over.
                    if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)
                            && Arrays.equals(m.getParameterTypes(), new Class<?>[]{Object.class, JsCallback.class})) {
                        // The first match is queued for the main thread and the page gets
                        // {"code":0} at once; the real answer comes later through callback.
                        mainThread.post(() -> {
                            try {
                                m.invoke(object, data, callback);
                            } catch (ReflectiveOperationException e) {
                                Log.e("DWebView", "call " + method, e);
                            }
                        });
                        return "{\"code\":0}";
                    }
                }
            }
            return "{\"code\":-1,\"message\":\"method not found: " + method.replace("\"", "") + "\"}";
        }
    }
}
