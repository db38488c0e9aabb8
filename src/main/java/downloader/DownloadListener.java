/*
 * Downloader calls onProgress with whole percents from 0 to 100 as bytes arrive, then onSuccess or
 * onFailure, all from a background thread.
 */
package downloader;

/** Progress (percent) and end of a download; success hands on the content URI of the file. */
public interface DownloadListener {
    void onSuccess(String uri);

    void onProgress(int progress);

    void onFailure(String error);
}
