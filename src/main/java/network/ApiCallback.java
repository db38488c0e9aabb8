/*
 * Adapts an RxJava Observer to a success-or-failure callback: each emitted item goes to onSuccess,
 * and an error becomes a ResponseError and then, unless a subclass overrides a step, a toast
 * through onFailure.
 */
package network;

import com.alvenex.zhangjinggao.util.ToastUtil;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import retrofit2.HttpException;

/** Receives one server answer: onSuccess with the body, or onError / onFailure with what went wrong. */
public abstract class ApiCallback implements Observer<Object> {

    public abstract void onSuccess(Object data);

    public void onFailure(String message) {
        ToastUtil.show(message);
    }

    public void onError(ResponseError error) {
        onFailure(error.getMessage());
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object o) {
        onSuccess(o);
    }

    @Override
    public void onError(Throwable e) {
        // An HTTP error status keeps its code, so a 404 gives 404; any other throwable, such as a
        // timeout, gets -1, and a missing message becomes the text null.
        onError(new ResponseError(e instanceof HttpException ? ((HttpException) e).code() : -1, String.valueOf(e.getMessage())));
    }

    public static class ResponseError {
        private final int code;
        private final String message;

        public ResponseError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
