/*
 * Stand-in for Vosk (its Android half is not served, the desktop jar has no Arm library and no model
 * is served): only what VoskUtils and VoskHelper call. Recognition is handed to Debian's pocketsphinx
 * (packages pocketsphinx and pocketsphinx-en-us).
 * Copies a model folder from the assets into the app's files folder and makes a Model of it.
 */
package org.vosk.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import org.vosk.Model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class StorageService {
    public interface Callback<R> {
        void onComplete(R result);
    }

    /** Copies the asset folder sourcePath to targetPath in the files folder unless it is there; answers on the main looper. */
    public static void unpack(Context context, String sourcePath, String targetPath, Callback<Model> onComplete,
                              Callback<IOException> onError) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                File target = new File(context.getFilesDir(), targetPath);
                // Copies only when the folder is missing, unlike Vosk, which compares the uuid
                // file in the assets with the copied one and refreshes a stale copy.
                if (!target.isDirectory()) {
                    copyAssets(context.getAssets(), sourcePath, target);
                }
                Model model = new Model(target.getAbsolutePath());
                main.post(() -> onComplete.onComplete(model));
            } catch (IOException e) {
                main.post(() -> onError.onComplete(e));
            }
        }).start();
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            try (InputStream in = assets.open(path)) {
                Files.copy(in, target.toPath());
            }
            return;
        }
        if (!target.mkdirs()) {
            throw new IOException("Failed to create " + target);
        }
        for (String child : children) {
            copyAssets(assets, path + "/" + child, new File(target, child));
        }
    }
}
