/*
 * The Bridge writes result verbatim as the argument of the page's callback function.
 */
package com.alvenex.zhangjinggao.dsbridge;

/** Answers the page's call of a bridge method; the result is JSON text. */
public interface JsCallback {
    void complete(String result);
}
