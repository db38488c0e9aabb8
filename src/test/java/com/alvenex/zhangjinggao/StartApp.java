/*
 * Launches every activity the manifest lists as a launcher entry for the app, waits for its
 * loading dialog to close, and prints the screen's class and title, each view with an app id along
 * with its text and hint, and any alert dialog the launch opened.
 */
package com.alvenex.zhangjinggao;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvenex.zhangjinggao.view.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Opens each launcher entry with the backend stand-in and prints its screen and start-up dialog (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.backend();
        // Lets the shadowed package manager report that the app may request package installs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.alvenex.zhangjinggao");
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            // Remembered so a dialog left from an earlier screen is not printed again.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            BaseActivity activity = TestSupport.launch(Class.forName(entry.activityInfo.name).asSubclass(BaseActivity.class));
            // Blocks until the screen's loadingDialog has been dismissed.
            TestSupport.waitFor(() -> !activity.loadingDialog.isShowing());
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
            print(activity.getWindow().getDecorView(), "  ");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != before && dialog.isShowing()) {
                System.out.println("  Dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage());
            }
        }
    }

    private static void print(View view, String indent) {
        // Only ids in the app's 0x7f package range are printed; framework views and views without
        // an id are skipped, but their children are still visited.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText()
                    + "\" hint=\"" + ((TextView) view).getHint() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " #"
                    + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the parent's indent, so the output is a flat list.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
