/*
 * Inflates the server-address layout detached from a parent and binds its host field, jump field
 * and save button once; the settings screen checks both fields when save is pressed and shows
 * getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alvenex.zhangjinggao.R;

/** View binding of res/layout/set_host_url_activity.xml. */
public class SetHostUrlActivityBinding {
    private final View root;
    public final EditText etHostUrl;
    public final EditText etJumpUrl;
    public final Button btnSave;

    /**
     * Each view is looked up once here, so later reads cost nothing, and a field stays null if its
     * id is absent.
     */
    private SetHostUrlActivityBinding(View root) {
        this.root = root;
        etHostUrl = root.findViewById(R.id.et_host_url);
        etJumpUrl = root.findViewById(R.id.et_jump_url);
        btnSave = root.findViewById(R.id.btn_save);
    }

    public static SetHostUrlActivityBinding inflate(LayoutInflater inflater) {
        return new SetHostUrlActivityBinding(inflater.inflate(R.layout.set_host_url_activity, null, false));
    }

    public View getRoot() {
        return root;
    }
}
