/*
 * Robolectric tests for the bridge methods that open other screens: code scanning, face sign-in,
 * ID-card photos and the timed loading screen. The page comes from BridgeTest.openPage and is
 * driven through BridgeTest.call. Results flow back either by handing a started activity's result
 * intent to the page with receiveResult, or by building the started activity from its intent and
 * calling the bridge again. scan() is the shared entry into ScanActivity and checks that the page
 * starts it for a result under 1002.
 */
package com.alvenex.zhangjinggao.view;

import static com.alvenex.zhangjinggao.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.face.FaceDetectExpActivity;
import com.alvenex.zhangjinggao.face.FaceLivenessExpActivity;
import com.alvenex.zhangjinggao.scan.ScanActivity;
import com.alvenex.zhangjinggao.util.MediaUtil;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanFaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FeiBoWebActivity page;

    @Before
    public void open() throws Exception {
        page = BridgeTest.openPage();
    }

    private String call(String method, String args) {
        return BridgeTest.call(page, method, args);
    }

    /**
     * The camera permission is granted first, so scan starts the scanner directly instead of
     * requesting a permission.
     */
    private ScanActivity scan() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        call("scan", "{}");
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1002, request.requestCode);
        return Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();
    }

    @Test
    public void scanReturnsTheFirstCodeToThePage() {
        ScanActivity scan = scan();
        ImageView flash = scan.findViewById(R.id.flush_btn);
        flash.performClick();
        assertTrue(scan.getRemoteView().getLightStatus());
        assertEquals(R.drawable.flashlight_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.flashlight_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        // A null result and a result with empty text are both ignored, so the scanner stays open.
        scan.getRemoteView().onScanResult(null);
        scan.getRemoteView().onScanResult(new HmsScan[]{new HmsScan("")});
        assertFalse(scan.isFinishing());
        // With two codes, only the first is returned to the page.
        scan.getRemoteView().onScanResult(new HmsScan[]{new HmsScan("QR-1"), new HmsScan("QR-2")});
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // The scanner's result intent is passed to the page as an activity result, and the page
        // hands the text to window.getScanResult.
        shadowOf(page).receiveResult(new Intent(app, ScanActivity.class), Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        idle();
        assertEquals("window.getScanResult(\"QR-1\")", shadowOf(page.webView).getLastEvaluatedJavascript());
        // A second scan screen checks that the close button finishes it without a result.
        ScanActivity closed = scan();
        closed.findViewById(R.id.close_button).performClick();
        assertTrue(closed.isFinishing());
    }

    /**
     * The bitmap is written as a PNG into the app files directory. The picker result then carries
     * a content URI from the same provider authority the app uses, so the scanner reads the real
     * pixels back.
     */
    private void pick(ScanActivity scan, Bitmap photo) throws Exception {
        File file = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scan.findViewById(R.id.img_btn).performClick();
        Intent picker = shadowOf(scan).getNextStartedActivity();
        Uri uri = FileProvider.getUriForFile(app, "com.alvenex.sanhangsan.provider", file);
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Robolectric's MediaStore hands back a blank bitmap; this one decodes the picked file as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = DecodingMedia.class)
    public void scanDecodesAPickedPhoto() throws Exception {
        ScanActivity scan = scan();
        scan.findViewById(R.id.img_btn).performClick();
        // A cancelled picker leaves the scanner open.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(scan.isFinishing());
        // A plain white image holds no code, so the scanner shows the no-code toast and stays
        // open.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pick(scan, blank);
        assertEquals("未识别到有效二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
        BitMatrix matrix = new QRCodeWriter().encode("https://127.0.0.1/qr?id=7", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The 200 by 200 bit matrix is copied pixel by pixel, with set bits black and the rest
        // white, giving a scannable image.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        pick(scan, qr);
        // A decodable photo finishes the scanner with the decoded text under KEY_SCAN.
        assertTrue(scan.isFinishing());
        assertEquals("https://127.0.0.1/qr?id=7", shadowOf(scan).getResultIntent().getStringExtra(ScanActivity.KEY_SCAN));
    }

    @Test
    public void faceSignShowsThePersonThePageReports() {
        call("faceSign", "{}");
        // The check-in screen is built from the intent faceSign started. The person-info call that
        // follows reaches that already open screen.
        FaceCheckInActivity checkIn = Robolectric.buildActivity(FaceCheckInActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        call("faceSignReturnPersonInfo", "{\"departmentName\":\"安保部\",\"postName\":\"队长\",\"time\":\"08:01\"}");
        TextView person = (TextView) ((android.view.ViewGroup) checkIn.findViewById(android.R.id.content)).getChildAt(0);
        // The info is shown as three lines, for department, post and time.
        assertEquals("部门：安保部\n岗位：队长\n时间：08:01", person.getText().toString());
    }

    @Test
    public void faceSignSingleKeepsTheSettingsAndOpensTheFaceScreen() {
        call("faceSignSingle", "{\"group_id_list\":\"g1\",\"isOpenLiveness\":\"1\"}");
        // Without the camera permission, the request under 7014 is made and no face screen starts
        // yet.
        assertEquals(7014, shadowOf(page).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page.onRequestPermissionsResult(7014, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(FaceLivenessExpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Liveness mode sets the shared face SDK config to pick 3 actions at random from eye,
        // mouth and head-right. The group list is kept in the jssdk preferences.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        assertEquals(Arrays.asList(LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth, LivenessTypeEnum.HeadRight), config.getLivenessTypeList());
        assertTrue(config.isLivenessRandom());
        assertEquals(3, config.getLivenessRandomCount());
        assertEquals("g1", page.getSharedPreferences("jssdk", 0).getString("group_id_list", ""));
        // With isOpenLiveness 0 the plain detection screen starts instead.
        call("faceSignSingle", "{\"isOpenLiveness\":\"0\"}");
        assertEquals(FaceDetectExpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void idCardPhotoReachesThePageAsAnImage() throws Exception {
        // Both card sides go through the same path and differ only in the contentType extra.
        for (boolean front : new boolean[]{true, false}) {
            call("ocrIdCard", "{\"isFront\":" + front + "}");
            ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(999, camera.requestCode);
            assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
            assertEquals(front ? "IDCardFront" : "IDCardBack", camera.intent.getStringExtra("contentType"));
            // Writing a few bytes to the requested output path stands in for the camera's photo,
            // so the result path has a file to share.
            Files.write(new File(camera.intent.getStringExtra("outputFilePath")).toPath(), new byte[]{1, 2, 3});
            shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
            idle();
            String id = shadowOf(page.webView).getLastEvaluatedJavascript().replaceAll("window\\.getIdCardResult\\(\"(.*)\"\\)", "$1");
            assertEquals("image/jpeg", MediaUtil.getMimeType(id));
            // Both sides map to the same pic.jpg provider URI, served as image/jpeg.
            assertEquals("content://com.alvenex.sanhangsan.provider/files/pic.jpg", MediaUtil.getUriString(id));
        }
    }

    @Test
    public void loadingScreenClosesItselfAfterOneSecond() {
        DialogLifeCycleActivity loading = Robolectric.buildActivity(DialogLifeCycleActivity.class).setup().get();
        assertEquals("NFC模块初始化中...", ((TextView) loading.findViewById(R.id.textview)).getText().toString());
        assertEquals(View.GONE, loading.findViewById(R.id.imageview).getVisibility());
        // The screen finishes at one second: after 900 ms it is still open, and after 100 ms more
        // it is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(loading.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(loading.isFinishing());
    }
}
