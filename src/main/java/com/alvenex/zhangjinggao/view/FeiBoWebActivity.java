/*
 * Hosts a DWebView that loads the url extra, with a BusinessApi registered as the page's bridge
 * object. Permission results reach BusinessApi through EasyPermissions. Successful activity
 * results go to page handlers: request code 1002 sends the scanned text to getScanResult, and
 * request code 999 turns the saved ID-card photo into a media id for getIdCardResult.
 */
package com.alvenex.zhangjinggao.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.alvenex.zhangjinggao.jsapi.BusinessApi;
import com.alvenex.zhangjinggao.scan.ScanActivity;
import com.alvenex.zhangjinggao.util.MediaUtil;
import com.alvenex.zhangjinggao.util.TempFileUtil;

import pub.devrel.easypermissions.EasyPermissions;

/** The app's main screen: the page at the url extra, which calls the app through BusinessApi. */
public class FeiBoWebActivity extends BaseActivity {
    protected DWebView webView;
    private BusinessApi businessApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new DWebView(this);
        setContentView(webView);
        Intent intent = getIntent();
        // showTitle defaults to true; when it is false, the action bar is hidden if there is one.
        if (intent.getBooleanExtra("showTitle", true)) {
            setTitle(intent.getStringExtra("title"));
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        businessApi = new BusinessApi(this, webView);
        // The object is added before loadUrl, so the page's first bridge calls can already find
        // it.
        webView.addJavascriptObject(businessApi);
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, businessApi);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results reach no handler.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1002 && data != null) {
            webView.callHandler("getScanResult", new Object[]{data.getStringExtra(ScanActivity.KEY_SCAN)}, value -> {
            });
        } else if (requestCode == 999) {
            // getUriForFile needs a FileProvider with this authority that covers the files folder,
            // otherwise it throws. The content URI is registered in MediaUtil as image/jpeg, so
            // the page receives only an id.
            String uri = FileProvider.getUriForFile(this, "com.alvenex.sanhangsan.provider", TempFileUtil.getSaveFile(this)).toString();
            webView.callHandler("getIdCardResult", new Object[]{MediaUtil.createMediaId(uri, "image/jpeg")}, value -> {
            });
        }
    }
}
