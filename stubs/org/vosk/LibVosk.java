/*
 * Stand-in for Vosk (its Android half is not served, the desktop jar has no Arm library and no model
 * is served): only what VoskUtils and VoskHelper call. Recognition is handed to Debian's pocketsphinx
 * (packages pocketsphinx and pocketsphinx-en-us). pocketsphinx keeps its own log out of the way, so the level only is kept.
 */
package org.vosk;

public class LibVosk {
    static LogLevel logLevel = LogLevel.INFO;

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }
}
