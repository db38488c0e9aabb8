/*
 * Resolves the app-specific external downloads folder, which needs no storage permission and is
 * deleted with the app.
 */
package storage;

import android.os.Environment;

import com.alvenex.zhangjinggao.application.App;

import java.io.File;

/** Folders of the app's files. */
public class StoragePaths {
    /** The app's own downloads folder, which the FileProvider shares. */
    public static File getDownloadDir() {
        return App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }
}
