package edu.cmu.pocketsphinx;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for pocketsphinx's asset helper (not served): copies the app's model folders, those
 * holding a .dic dictionary, from its assets to the external files folder, where the recognizer
 * reads them.
 */
public class Assets {
    private final Context context;

    public Assets(Context context) {
        this.context = context;
    }

    public File syncAssets() throws IOException {
        File target = new File(context.getExternalFilesDir(null), "sync");
        AssetManager assets = context.getAssets();
        List<String> files = new ArrayList<>();
        collect(assets, "", files);
        Set<String> modelFolders = new HashSet<>();
        for (String file : files) {
            if (file.endsWith(".dic")) modelFolders.add(new File(file).getParent());
        }
        for (String file : files) {
            if (!modelFolders.contains(new File(file).getParent())) continue;
            File copy = new File(target, file);
            copy.getParentFile().mkdirs();
            try (InputStream in = assets.open(file); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        }
        return target;
    }

    /**
     * A path that lists nothing is a file.
     */
    private static void collect(AssetManager assets, String path, List<String> files) throws IOException {
        for (String name : assets.list(path)) {
            String child = path.isEmpty() ? name : path + "/" + name;
            String[] inside = assets.list(child);
            if (inside == null || inside.length == 0) files.add(child);
            else collect(assets, child, files);
        }
    }
}
