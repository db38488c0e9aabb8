/*
 * DWebView.callHandler delivers the JSON text that evaluateJavascript returned, cast to T.
 */
package com.alvenex.zhangjinggao.dsbridge;

/** Receives the value a page handler returned. */
public interface JsValueCallback<T> {
    void onValue(T value);
}
