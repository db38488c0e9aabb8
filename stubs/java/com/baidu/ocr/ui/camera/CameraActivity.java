/*
 * Stand-in for the Baidu OCR camera screen (a device; not served by Maven Central): a plain
 * screen. The camera, played by whoever drives it, writes the photo at the outputFilePath extra
 * and returns RESULT_OK.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("身份证拍照：" + getIntent().getStringExtra("contentType"));
        setContentView(view);
    }
}
