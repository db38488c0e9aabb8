package com.alvenex.zhangjinggao.face;

import com.baidu.idl.face.platform.ui.FaceLivenessActivity;

/** Face detection with the configured liveness actions, on the face SDK's liveness screen. */
public class FaceLivenessExpActivity extends FaceLivenessActivity {
}
