/*
 * Inflates the loading-dialog layout detached from any parent and resolves its image and text
 * views once; LoadingDialogHelper sets the text and wraps getRoot in a dialog.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenex.zhangjinggao.R;

/** View binding of res/layout/common_loading_dialog.xml. */
public class CommonLoadingDialogBinding {
    private final View root;
    public final ImageView imageview;
    public final TextView textview;

    /**
     * A view whose id is absent from the layout leaves its field null, since findViewById returns
     * null for an unknown id.
     */
    private CommonLoadingDialogBinding(View root) {
        this.root = root;
        imageview = root.findViewById(R.id.imageview);
        textview = root.findViewById(R.id.textview);
    }

    public static CommonLoadingDialogBinding inflate(LayoutInflater inflater) {
        return new CommonLoadingDialogBinding(inflater.inflate(R.layout.common_loading_dialog, null, false));
    }

    public View getRoot() {
        return root;
    }
}
