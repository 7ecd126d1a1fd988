/*
 * Replacement of the sharing library's file helper, which can't be had here: a Uri other apps may
 * open for a local file, through the app's FileProvider (authority "<package>.fileprovider") from
 * Android 7 on, a file Uri before that.
 */
package gdut.bsx.share2;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUtil {

    public static Uri getFileUri(Context context, String mimeType, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
