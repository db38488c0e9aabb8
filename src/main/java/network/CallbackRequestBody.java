/*
 * Wraps another request body and writes it through a counting sink, so each chunk that reaches
 * OkHttp's sink is added up and reported to the UploadCallback together with the total length.
 */
package network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** A request body that reports the bytes written to its UploadCallback. */
public class CallbackRequestBody<T> extends RequestBody {
    private final RequestBody delegate;
    private final UploadCallback<T> callback;

    public CallbackRequestBody(RequestBody delegate, UploadCallback<T> callback) {
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Taken from the wrapped body; it can be -1 when that length is unknown and is passed to
        // the callback as is.
        long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                callback.onProgress(total, written);
            }
        });
        delegate.writeTo(counting);
        // The buffer above the counting sink holds bytes until flushed; flushing pushes the rest
        // through so the last report reaches the full length, while the sink OkHttp passed in
        // stays open.
        counting.flush();
    }
}
