/*
 * Retrofit's Callback plus byte progress, fed by CallbackRequestBody while the body is written.
 */
package network;

import retrofit2.Callback;

/** Answer of an upload, with the bytes sent so far. */
public interface UploadCallback<T> extends Callback<T> {
    void onProgress(long total, long progress);
}
