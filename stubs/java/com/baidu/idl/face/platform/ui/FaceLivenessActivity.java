/* Stand-in for the Baidu face SDK's liveness screen (camera + vendor cloud; not served): a plain screen. */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FaceLivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("活体检测");
        setContentView(view);
    }
}
