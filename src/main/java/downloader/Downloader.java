/*
 * Fetches a URL with OkHttp on its dispatcher thread, streams the body into a file named after the
 * URL's last path segment in the given folder, and reports to a DownloadListener. Progress goes
 * out only when the server states a length, once per change of whole percent; the end is onSuccess
 * with a FileProvider content URI or onFailure with a message. One shared client serves every
 * download through the single instance.
 */
package downloader;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.alvenex.zhangjinggao.application.App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads a file into a folder in the background, reporting progress in percent. */
public class Downloader {
    private static final Downloader INSTANCE = new Downloader();
    private final OkHttpClient client = new OkHttpClient();

    public static Downloader getInstance() {
        return INSTANCE;
    }

    public void download(ContentResolver resolver, String url, File dir, DownloadListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        listener.onFailure("HTTP " + r.code());
                        return;
                    }
                    dir.mkdirs();
                    File file = new File(dir, Uri.parse(url).getLastPathSegment());
                    // contentLength is -1 when the server sends no length, and the total > 0 check
                    // then turns progress reports off.
                    long total = r.body().contentLength();
                    try (InputStream in = r.body().byteStream();
                         OutputStream out = resolver.openOutputStream(Uri.fromFile(file))) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int percent = -1;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Reports only when the whole percent changes: a 20000-byte body read
                            // as 8192, 8192 and 3616 bytes gives 40, 81 and 100.
                            if (total > 0 && done * 100 / total != percent) {
                                percent = (int) (done * 100 / total);
                                listener.onProgress(percent);
                            }
                        }
                    }
                    // The content URI rather than the file path is handed on, so another app, such
                    // as the installer the update service opens, can read the file.
                    listener.onSuccess(FileProvider.getUriForFile(App.getInstance(), "com.alvenex.sanhangsan.provider", file).toString());
                } catch (IOException | RuntimeException e) {
                    listener.onFailure(String.valueOf(e.getMessage()));
                }
            }
        });
    }
}
