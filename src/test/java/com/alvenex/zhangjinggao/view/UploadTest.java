package com.alvenex.zhangjinggao.view;

import static com.alvenex.zhangjinggao.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import androidx.core.content.FileProvider;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.TestSupport;
import com.alvenex.zhangjinggao.util.MediaUtil;
import com.alvenex.zhangjinggao.util.NumberProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final byte[] data = new byte[3000];
    private FeiBoWebActivity page;
    private String mediaId;

    @Before
    public void open() throws Exception {
        page = BridgeTest.openPage();
        new java.util.Random(7).nextBytes(data);
        File file = new File(page.getFilesDir(), "pic.jpg");
        Files.write(file.toPath(), data);
        mediaId = MediaUtil.createMediaId(FileProvider.getUriForFile(page, "com.alvenex.sanhangsan.provider", file).toString(), "image/jpeg");
    }

    private String call(String method, String args) {
        return BridgeTest.call(page, method, args);
    }

    private String awaitResult() throws InterruptedException {
        waitFor(() -> String.valueOf(shadowOf(page.webView).getLastEvaluatedJavascript()).startsWith("window.getUploadResult("));
        return shadowOf(page.webView).getLastEvaluatedJavascript().replace("\\/", "/");
    }

    @Test
    public void uploadToServerSendsFileParamsAndHeaders() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"url\":\"http://127.0.0.1/f/1.jpg\"}}"));
            String args = "{\"mediaId\":\"" + mediaId + "\",\"url\":\"" + server.url("/upload") + "\",\"params\":{\"bizId\":\"42\"},\"headers\":{\"token\":\"t1\"}";
            call("uploadFileToServer", args + "}");
            assertEquals("window.getUploadResult(\"http://127.0.0.1/f/1.jpg\")", awaitResult());
            RecordedRequest request = server.takeRequest();
            assertEquals("t1", request.getHeader("token"));
            String body = request.getBody().readString(java.nio.charset.StandardCharsets.ISO_8859_1);
            assertTrue(body.contains("name=\"bizId\"") && body.contains("\r\n\r\n42\r\n"));
            assertTrue(body.contains("name=\"file\"; filename=\"") && body.contains(new String(data, java.nio.charset.StandardCharsets.ISO_8859_1)));
            assertEquals(100, ((NumberProgressBar) page.progressDialog.findViewById(R.id.progressBar)).getProgress());
            assertTrue(!page.progressDialog.isShowing());

            server.enqueue(new MockResponse().setBody("{\"code\":200}"));
            server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{}}"));
            server.enqueue(new MockResponse().setBody("{\"code\":500,\"msg\":\"存储已满\"}"));
            call("uploadFileToServer", args + "}");
            waitFor(() -> "cb({\"msg\":\"data返回null\",\"code\":1003})".equals(shadowOf(page.webView).getLastEvaluatedJavascript()));
            call("uploadFileToServer", args + "}");
            waitFor(() -> "cb({\"msg\":\"url返回null\",\"code\":1003})".equals(shadowOf(page.webView).getLastEvaluatedJavascript()));
            call("uploadFileToServer", args + "}");
            assertEquals("window.getUploadResult(\"存储已满\")", awaitResult());
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            call("uploadFileToServer", args + "}");
            waitFor(() -> !page.progressDialog.isShowing() && ShadowToast.shownToastCount() > 0);
        }
    }

    @Test
    public void uploadToServerChecksItsArguments() {
        String paramError = "cb({\"msg\":\"参数错误\",\"code\":1001})";
        String fileError = "cb({\"msg\":\"文件不存在\",\"code\":1002})";
        assertEquals(paramError, call("uploadFileToServer", "{\"url\":\"http://127.0.0.1/u\"}"));
        assertEquals(paramError, call("uploadFileToServer", "{\"mediaId\":\"" + mediaId + "\"}"));
        assertEquals(fileError, call("uploadFileToServer", "{\"mediaId\":\"unknown\",\"url\":\"http://127.0.0.1/u\"}"));
        String gone = MediaUtil.createMediaId("content://com.alvenex.sanhangsan.provider/files/gone.jpg", "image/jpeg");
        assertEquals(fileError, call("uploadFileToServer", "{\"mediaId\":\"" + gone + "\",\"url\":\"http://127.0.0.1/u\"}"));
    }

    private String ossArgs(String endpoint, String secret) {
        return "{\"mediaId\":\"" + mediaId + "\",\"endpoint\":\"" + endpoint + "\",\"ossKey\":\"LTAI5tLocalSampleKeyId\",\"ossSecret\":\""
                + secret + "\",\"bucketName\":\"bkt\",\"objectKey\":\"id/card.jpg\"}";
    }

    @Test
    public void uploadToOssPutsTheObjectAndHandsOnItsUrl() throws Exception {
        String endpoint = TestSupport.oss();
        call("uploadFileToOSS", ossArgs(endpoint, "LocalSampleAccessKeySecret0123456789"));
        String url = endpoint + "/bkt/id/card.jpg";
        assertEquals("window.getUploadResult(\"{\\\"fileSize\\\":2,\\\"fileUrl\\\":\\\"" + url + "\\\",\\\"contentType\\\":\\\"image/jpeg\\\"}\")", awaitResult());
        assertEquals(100, ((NumberProgressBar) page.progressDialog.findViewById(R.id.progressBar)).getProgress());
        assertArrayEquals(data, new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes());

        call("uploadFileToOSS", ossArgs(endpoint, "wrong secret"));
        waitFor(() -> !page.progressDialog.isShowing()
                && "上传异常:null,The request signature we calculated does not match the signature you provided.".equals(ShadowToast.getTextOfLatestToast()));

        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(200));
            server.enqueue(new MockResponse().setResponseCode(404));
            String mock = server.url("/").toString().replaceAll("/$", "");
            call("uploadFileToOSS", ossArgs(mock, "s"));
            String expected = "window.getUploadResult(\"{\\\"fileUrl\\\":\\\"" + mock + "/bkt/id/card.jpg\\\",\\\"fileSize\\\":0}\")";
            waitFor(() -> expected.equals(shadowOf(page.webView).getLastEvaluatedJavascript().replace("\\/", "/")));
            assertTrue(server.takeRequest().getHeader("Authorization").startsWith("OSS LTAI5tLocalSampleKeyId:"));
        }
        for (String key : new String[]{"mediaId", "endpoint", "ossKey", "ossSecret", "bucketName", "objectKey"}) {
            String args = ossArgs(endpoint, "s").replaceFirst("\"" + key + "\":\"[^\"]*\",?", "").replace(",}", "}");
            assertEquals(key, "cb({\"msg\":\"参数错误\",\"code\":1001})", call("uploadFileToOSS", args));
        }
    }
}
