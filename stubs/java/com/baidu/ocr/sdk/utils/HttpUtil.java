/* Stand-in for the Baidu OCR SDK's HTTP client (vendor cloud; not served by Maven Central). */
package com.baidu.ocr.sdk.utils;

public class HttpUtil {
    private static final HttpUtil INSTANCE = new HttpUtil();

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    /** Sets up the client for the vendor's cloud, which can't be reached here. */
    public void init() {
    }
}
