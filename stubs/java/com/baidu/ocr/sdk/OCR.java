/* Stand-in for the Baidu OCR SDK's entry (vendor cloud; not served by Maven Central). */
package com.baidu.ocr.sdk;

import android.content.Context;

public class OCR {
    private static OCR instance;
    private String license;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** The licence the vendor's cloud granted; none is granted here, so null. */
    public String getLicense() {
        return license;
    }
}
