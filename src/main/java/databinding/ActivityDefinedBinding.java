/*
 * Inflates the scan layout without a parent and looks up its close button and container once, so
 * callers use these fields instead of searching the view tree again; getRoot gives the inflated
 * view to place on screen.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvenex.zhangjinggao.R;

/** View binding of res/layout/activity_defined.xml (the scan screen). */
public class ActivityDefinedBinding {
    private final View root;
    public final ImageView closeButton;
    public final FrameLayout container;

    private ActivityDefinedBinding(View root) {
        this.root = root;
        closeButton = root.findViewById(R.id.close_button);
        container = root.findViewById(R.id.container);
    }

    public static ActivityDefinedBinding inflate(LayoutInflater inflater) {
        return new ActivityDefinedBinding(inflater.inflate(R.layout.activity_defined, null, false));
    }

    public View getRoot() {
        return root;
    }
}
