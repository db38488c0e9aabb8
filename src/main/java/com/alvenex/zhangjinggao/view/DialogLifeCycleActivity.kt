/*
 * Shows a short loading message with its image hidden and closes itself one second later. onCreate
 * posts a delayed message with what code 3000 to a Handler created with the Activity, and the
 * Handler's callback finishes the Activity when that message arrives. The other lifecycle
 * overrides only log under the "--act" tag before or after calling super.
 */
package com.alvenex.zhangjinggao.view

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import databinding.CommonLoadingDialogBinding

class DialogLifeCycleActivity : FragmentActivity() {
    private lateinit var binding: CommonLoadingDialogBinding
    /**
     * The no-Looper Handler constructor binds to the looper of the creating thread, which here is
     * the thread building the Activity.
     */
    private val handler = Handler(Handler.Callback {
        when(it.what) {
            3000 -> {
                finish()
            }
            else -> {}
        }
        // Returning false lets the message continue to Handler.handleMessage, which does nothing
        // here.
        false
    })
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("--act", "onCreate")
        // 该Activity主要为模拟加载提示，1秒后自动关闭
        binding = CommonLoadingDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.imageview.visibility = View.GONE
        binding.textview.text = "NFC模块初始化中..."
        // Message 3000 fires after 1000 ms and triggers finish in the Handler callback above.
        handler.sendEmptyMessageDelayed(3000, 1000)
    }

    override fun onStart() {
        super.onStart()
        Log.i("--act", "onStart")
    }

    override fun onRestart() {
        super.onRestart()
        Log.i("--act", "onRestart -->")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.i("--act", "onRestoreInstanceState -->")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.i("--act", "onSaveInstanceState -->")
    }

    override fun onPause() {
        super.onPause()
        Log.i("--act", "onPause -->")
    }

    override fun onStop() {
        super.onStop()
        Log.i("--act", "onStop -->")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("--act", "onDestroy -->")
    }
}
