/*
 * Inflates the login layout with no parent and resolves the username, password, login button and
 * debug entry views once, so both login screens read and wire them through these final fields;
 * getRoot is the view to show.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvenex.zhangjinggao.R;

/** View binding of res/layout/login_activity.xml, used by both login screens. */
public class LoginActivityBinding {
    private final View root;
    public final EditText etUsername;
    public final EditText etPassword;
    public final Button btnLogin;
    public final TextView debugEntry;

    private LoginActivityBinding(View root) {
        this.root = root;
        etUsername = root.findViewById(R.id.et_username);
        etPassword = root.findViewById(R.id.et_password);
        btnLogin = root.findViewById(R.id.btn_login);
        debugEntry = root.findViewById(R.id.debug_entry);
    }

    /**
     * With a null parent the inflater ignores the layout_ attributes of the layout's root element.
     */
    public static LoginActivityBinding inflate(LayoutInflater inflater) {
        return new LoginActivityBinding(inflater.inflate(R.layout.login_activity, null, false));
    }

    public View getRoot() {
        return root;
    }
}
