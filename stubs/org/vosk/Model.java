/*
 * Stand-in for Vosk (its Android half is not served, the desktop jar has no Arm library and no model
 * is served): only what VoskUtils and VoskHelper call. Recognition is handed to Debian's pocketsphinx
 * (packages pocketsphinx and pocketsphinx-en-us). The model folder holds a placeholder; pocketsphinx brings its own model.
 */
package org.vosk;

import java.io.File;
import java.io.IOException;

public class Model {
    /**
     * Only checks that the path is a folder, unlike Vosk, which loads a model from it and fails on
     * a folder without one.
     */
    public Model(String path) throws IOException {
        if (!new File(path).isDirectory()) {
            throw new IOException("Failed to create a model from " + path);
        }
    }
}
