/* Stand-in for the Baidu OCR camera's native quality-control models (not served by Maven Central). */
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class CameraNativeHelper {
    public interface CameraNativeInitCallbacks {
        void onError(int code, Throwable error);
    }

    /** Loads the models with the licence; without a licence it reports error 11. */
    public static void init(Context context, String license, CameraNativeInitCallbacks callbacks) {
        if (license == null || license.isEmpty()) {
            callbacks.onError(11, new IllegalStateException("no licence for the local quality control"));
        }
    }
}
