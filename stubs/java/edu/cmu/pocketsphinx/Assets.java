package edu.cmu.pocketsphinx;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for pocketsphinx's asset helper (not served): copies the app's model folders from
 * its assets to the external files folder, where the recognizer reads them.
 */
public class Assets {
    private final Context context;

    public Assets(Context context) {
        this.context = context;
    }

    public File syncAssets() throws IOException {
        File target = new File(context.getExternalFilesDir(null), "sync");
        AssetManager assets = context.getAssets();
        for (String folder : assets.list("")) {
            String[] files = assets.list(folder);
            if (files == null || files.length == 0) continue;
            File dir = new File(target, folder);
            dir.mkdirs();
            for (String name : files) {
                try (InputStream in = assets.open(folder + "/" + name);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        }
        return target;
    }
}
