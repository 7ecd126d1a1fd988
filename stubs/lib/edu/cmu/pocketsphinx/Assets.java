/*
 * Stand-in of the speech recogniser's asset copier (the recogniser can't run here): it makes the
 * folder the model files would be copied to and copies none.
 */
package edu.cmu.pocketsphinx;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class Assets {
    private final File syncDir;

    public Assets(Context context) throws IOException {
        syncDir = new File(context.getFilesDir(), "sync");
    }

    public File syncAssets() throws IOException {
        if (!syncDir.isDirectory() && !syncDir.mkdirs())
            throw new IOException("cannot create " + syncDir);
        return syncDir;
    }
}
