/*
 * Stand-in for HMS Scan Kit's camera view (a device; the kit is not served): a plain view that
 * keeps its callbacks and the flashlight state. Whatever plays the camera hands the codes it
 * finds to onScanResult.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {
    public interface OnResultCallback {
        void onResult(HmsScan[] result);
    }

    public interface OnLightVisibleCallback {
        void onVisibleChanged(boolean visible);
    }

    private OnResultCallback resultCallback;
    private OnLightVisibleCallback lightVisibleCallback;
    private boolean light;

    private RemoteView(Context context) {
        super(context);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallback callback) {
        lightVisibleCallback = callback;
    }

    /** The camera found these codes in its picture. */
    public void onScanResult(HmsScan[] result) {
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }

    /** The camera's light sensor asks to show or hide the flashlight button. */
    public void onLightChanged(boolean visible) {
        if (lightVisibleCallback != null) {
            lightVisibleCallback.onVisibleChanged(visible);
        }
    }

    public boolean getLightStatus() {
        return light;
    }

    public boolean switchLight() {
        light = !light;
        return light;
    }

    // The camera's lifecycle: no camera runs here.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public static class Builder {
        private Activity context;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            return this;
        }

        public Builder setFormat(int format) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context);
        }
    }
}
