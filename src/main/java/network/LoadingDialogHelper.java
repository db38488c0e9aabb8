/*
 * Returns a transformer that, when applied, inflates a loading dialog with the message and records
 * it on a BaseActivity; the call then does its work on the io scheduler, delivers results on the
 * main thread, shows the dialog on subscribe and dismisses it on completion, error or disposal.
 */
package network;

import android.app.Activity;
import android.app.Dialog;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.util.CustomDialog;
import com.alvenex.zhangjinggao.view.BaseActivity;

import databinding.CommonLoadingDialogBinding;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** Runs a server call in the background and shows a loading dialog with the message until it ends. */
public class LoadingDialogHelper {
    public static <T> ObservableTransformer<T, T> withLoading(Activity activity, boolean cancelable, String message) {
        return upstream -> {
            // Runs when compose applies the transformer, so that must happen on the main thread,
            // as it inflates views.
            CommonLoadingDialogBinding binding = CommonLoadingDialogBinding.inflate(activity.getLayoutInflater());
            binding.textview.setText(message);
            Dialog dialog = new CustomDialog(activity, binding.getRoot(), R.style.DialogTheme);
            dialog.setCancelable(cancelable);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).loadingDialog = dialog;
            }
            return upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(d -> dialog.show())
                    .doFinally(dialog::dismiss);
        };
    }
}
