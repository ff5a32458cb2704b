/*
 * Stand-in for Vosk (its Android half is not served, the desktop jar has no Arm library and no model
 * is served): only what VoskUtils and VoskHelper call. Recognition is handed to Debian's pocketsphinx
 * (packages pocketsphinx and pocketsphinx-en-us). pocketsphinx's log is sent to /dev/null, so the level changes nothing.
 */
package org.vosk;

public class LibVosk {
    public static void setLogLevel(LogLevel level) {
    }
}
