/*
 * Prepares a Vosk model on disk and loads it. If the model folder is missing under the app's files
 * directory, the packaged asset is copied there as model.tar.gz and passed to extractTarGz. The
 * folder path is then given to the Model constructor. loadModel is the only public entry, and it
 * turns any failure into false.
 */
package com.cocos.game.vosk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.vosk.Model;

public class VoskHelper {

    private static final String MODEL_NAME = "vosk-model-small-en-us-0.15"; // 模型名称
    private Model model;

    // 从assets中复制语音识别模型到内部存储
    private void copyModelFromAssets(Context context, File modelDir) throws IOException {
        if (!modelDir.exists()) {
            modelDir.mkdirs();
        }

        try (InputStream inputStream = context.getAssets().open(MODEL_NAME);
             FileOutputStream outputStream = new FileOutputStream(new File(modelDir, "model.tar.gz"))) {
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; the > 0 test also ends the loop on a zero-length
            // read.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A failed copy leaves no model folder, so the next load copies again.
            new File(modelDir, "model.tar.gz").delete();
            modelDir.delete();
            throw e;
        }

        extractTarGz(new File(modelDir, "model.tar.gz"), modelDir);
    }

    private void extractTarGz(File tarGzFile, File targetDir) throws IOException {
    }

    // 加载Vosk模型
    private Model loadVoskModel(Context context) throws IOException {
        File modelDir = new File(context.getFilesDir(), MODEL_NAME);
        // The only check is whether the folder exists, so a folder left from an earlier run is
        // never copied again.
        if (!modelDir.exists()) {
            copyModelFromAssets(context, modelDir);
        }

        return new Model(modelDir.getAbsolutePath());
    }

    /**
     * Returns false when the model could not be loaded.
     */
    public boolean loadModel(Context context) {
        try {
            model = loadVoskModel(context);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
