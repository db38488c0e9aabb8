package com.alvenex.zhangjinggao.face;

import com.baidu.idl.face.platform.ui.FaceDetectActivity;

/** Face detection without liveness, on the face SDK's detect screen. */
public class FaceDetectExpActivity extends FaceDetectActivity {
}
