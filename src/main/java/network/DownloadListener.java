/*
 * Three callbacks: percent progress, success with the file's URI, failure with a message.
 */
package network;

/** Progress and end of an APK download started from a login screen. */
public interface DownloadListener {
    void onDownloadSuccess(String uri);

    void onProgress(int progress);

    void onDownloadFailed(String error);
}
