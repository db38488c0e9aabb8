/*
 * Builds a DingTalk web-page message and sends it. The link goes into a DDWebpageMessage, which
 * becomes the media object of a DDMediaMessage carrying the title, text and thumbnail url, and
 * that message is wrapped in a SendMessageToDD.Req.
 */
package com.alvenex.zhangjinggao.ddshare;

import android.content.Context;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

/** Shares a web page to DingTalk through its share SDK. */
public class ShareHelper {
    /** The app id the DingTalk open platform gives this app. */
    public static final String APP_ID = "YOUR_APP_ID";

    public static boolean share(Context context, String linkUrl, String title, String content, String thumbnail) {
        // The share API is created anew with APP_ID on each call, so nothing is kept between
        // shares.
        IDDShareApi api = DDShareApiFactory.createDDShareApi(context, APP_ID, false);
        DDWebpageMessage page = new DDWebpageMessage();
        page.mUrl = linkUrl;
        DDMediaMessage message = new DDMediaMessage();
        message.mMediaObject = page;
        message.mTitle = title;
        message.mContent = content;
        message.mThumbUrl = thumbnail;
        SendMessageToDD.Req request = new SendMessageToDD.Req();
        request.mMediaMessage = message;
        return api.sendReq(request);
    }
}
