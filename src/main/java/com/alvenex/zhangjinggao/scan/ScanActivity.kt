/*
 * Scans a barcode either live from the camera or from a gallery image, and returns the decoded
 * text to the caller. The live path builds an HMS RemoteView restricted to a centred square, adds
 * it to the layout and forwards every Activity lifecycle call to it so the camera starts, pauses
 * and releases with the screen. Both the live result callback and onActivityResult apply the same
 * check to the first decoded item, then put its original value under KEY_SCAN, set CODE_OK and
 * finish. A flash button appears only when the view reports low light and toggles the torch.
 */
package com.alvenex.zhangjinggao.scan

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import databinding.ActivityDefinedBinding
import com.alvenex.zhangjinggao.R
import com.alvenex.zhangjinggao.util.ToastUtil
import com.gyf.immersionbar.ImmersionBar
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import java.io.IOException

class ScanActivity : Activity() {
    companion object {
        /**
         * Callers read the decoded text from the result Intent under this extra name; CODE_OK is
         * simply Activity.RESULT_OK.
         */
        const val KEY_SCAN = "codedContent"
        const val CODE_OK = Activity.RESULT_OK
        /**
         * Passed to startActivityForResult by the gallery picker so onActivityResult can recognise
         * the image-pick reply.
         */
        private const val REQUEST_CODE_PHOTO = 0X1113
    }

    var remoteView: RemoteView? = null
        private set
    private var imageButton: ImageView? = null
    var flushButton: ImageView? = null
        private set

    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Side length of the scan square in dp; onCreate multiplies it by screen density to get
     * pixels.
     */
    private val scanSize = 240
    /**
     * Index 0 is the on icon and index 1 the off icon; the flash toggle picks one after each
     * switch.
     */
    val flashIcons = intArrayOf(R.drawable.flashlight_on, R.drawable.flashlight_off)

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = ActivityDefinedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.BLACK
        }

        ImmersionBar.with(this).statusBarDarkFont(false).init()
        binding.closeButton.setOnClickListener {
            finish()
        }

        //1.获取屏幕密度
        val dm = resources.displayMetrics
        // Screen size is read in raw pixels, so the box is placed relative to the full display
        // rather than the container.
        val density = dm.density
        screenWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels

        //2.将dp转化为px
        val scanSizePixels = (scanSize * density).toInt()

        // 1.设置居中的扫描区域
        val rect = Rect()
        // The box is centred using integer halves.
        rect.left = screenWidth / 2 - scanSizePixels / 2
        // Example: density 3.0 gives 720 px; on a 1080x2340 screen the box is left 180, right 900,
        // top 810, bottom 1530, and an odd size like 721 px is truncated to 360 per side.
        rect.right = screenWidth / 2 + scanSizePixels / 2
        rect.top = screenHeight / 2 - scanSizePixels / 2
        rect.bottom = screenHeight / 2 + scanSizePixels / 2

        // 2.初始化RemoteView，设置自定义参数和监听
        remoteView = RemoteView.Builder().setContext(this@ScanActivity).setBoundingBox(rect).setFormat(0).build()
        flushButton = findViewById(R.id.flush_btn)
        // The button is only ever made visible here; nothing hides it again when the light level
        // recovers.
        remoteView?.setOnLightVisibleCallback { visible ->
            if (visible) flushButton?.setVisibility(View.VISIBLE)
        }
        // Only the first decoded item is used; a null, empty or blank result leaves scanning
        // running instead of finishing.
        remoteView?.setOnResultCallback { result ->
            //判断是否扫到码，是则返回该结果
            if (result != null && result.isNotEmpty() && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                val intent = Intent()
                intent.putExtra(KEY_SCAN, result[0].originalValue)
                setResult(CODE_OK, intent)
                finish()
            }
        }

        //  3.通过生命周期方法，管理扫描流程
        remoteView?.onCreate(savedInstanceState)

        //  4.将扫码view添加到页面布局中
        val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        binding.container.addView(remoteView, params)

        //图片扫码
        setupImagePicker()
        //闪光灯切换
        setupFlashToggle()
    }

    /**
     * 配置相册选择器
     */
    private fun setupImagePicker() {
        imageButton = findViewById(R.id.img_btn)

        // Opens any image picker; the chosen image comes back through onActivityResult with
        // REQUEST_CODE_PHOTO.
        imageButton?.setOnClickListener {
            //调用相册打开图片
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            startActivityForResult(intent, REQUEST_CODE_PHOTO)
        }
    }

    /**
     * 配置闪光灯切换
     */
    private fun setupFlashToggle() {
        flushButton?.setOnClickListener {
            // A missing view counts as light off. The icon is set from the state read before
            // switching: index 1 if the torch was on, index 0 if it was off.
            val lightStatus: Boolean = remoteView?.getLightStatus() ?: false
            if (lightStatus) {
                remoteView?.switchLight()
                flushButton?.setImageResource(flashIcons.get(1))
            } else {
                remoteView?.switchLight()
                flushButton?.setImageResource(flashIcons.get(0))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // RemoteView does not follow the Activity on its own, so each lifecycle step is forwarded
        // after the matching super call.
        remoteView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()

    }

    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        remoteView?.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //导入相册图片
        Log.d("zzzzza", "onActivityResult: ${resultCode == CODE_OK}")
        Log.d("zzzzza", "onActivityResult: ${requestCode == REQUEST_CODE_PHOTO}")
        // A cancelled pick or any other request code is ignored, so the scan screen stays open.
        if (resultCode == CODE_OK) {
            if (requestCode == REQUEST_CODE_PHOTO) {
                try {
                    // Loads the full image through the content resolver; a failed read throws
                    // IOException and is reported below.
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data?.data)
                    // 从相册中解析二维码的返回值
                    val result = ScanUtil.decodeWithBitmap(
                        this,
                        bitmap,
                        HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create(),
                    )
                    // Same acceptance rule as the live callback, so both paths return results in
                    // one format.
                    if (result != null && result.isNotEmpty() && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                        val intent = Intent()
                        intent.putExtra(KEY_SCAN, result[0].originalValue)
                        setResult(CODE_OK, intent)
                        finish()
                    } else {
                        ToastUtil.show("未识别到有效二维码")
                    }
                } catch (e: IOException) {
                    // Only IOException is caught; the screen stays open after the toast.
                    e.printStackTrace()
                    ToastUtil.show("图片读取失败")
                }
            }
        }
    }
}
