/*
 * Stand-in for Vosk (its Android half is not served, the desktop jar has no Arm library and no model
 * is served): only what VoskUtils and VoskHelper call. Recognition is handed to Debian's pocketsphinx
 * (packages pocketsphinx and pocketsphinx-en-us).
 * Takes 16-bit PCM; an utterance ends with speech followed by about half a second of silence, and is
 * then recognized by handing it as a mono WAV to pocketsphinx_continuous.
 */
package org.vosk;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Recognizer {
    private static final int SPEECH_LEVEL = 500;

    private final float sampleRate;
    private final ByteArrayOutputStream utterance = new ByteArrayOutputStream();
    private boolean speech;
    private int silentSamples;
    private String text = "";

    /**
     * The model is ignored in this stub, unlike Vosk, whose recognizer decodes with the model it
     * is given.
     */
    public Recognizer(Model model, float sampleRate) throws IOException {
        this.sampleRate = sampleRate;
    }

    /** Returns true when an utterance has ended; getResult() then has its text. */
    public boolean acceptWaveForm(short[] data, int len) {
        double energy = 0;
        for (int i = 0; i < len; i++) {
            energy += (double) data[i] * data[i];
            utterance.write(data[i]);
            utterance.write(data[i] >> 8);
        }
        if (len > 0 && Math.sqrt(energy / len) > SPEECH_LEVEL) {
            speech = true;
            silentSamples = 0;
        } else if (speech) {
            silentSamples += len;
        } else {
            utterance.reset();
        }
        if (speech && silentSamples >= sampleRate / 2) {
            text = recognize();
            return true;
        }
        return false;
    }

    public String getResult() {
        return new JSONObject(java.util.Map.of("text", text)).toString();
    }

    /**
     * The partial text is always empty in this stub, unlike Vosk, which reports the words heard so
     * far in the utterance.
     */
    public String getPartialResult() {
        return new JSONObject(java.util.Map.of("partial", "")).toString();
    }

    /** The text of what is left: an utterance not yet ended, or nothing. */
    public String getFinalResult() {
        text = speech ? recognize() : "";
        return getResult();
    }

    private String recognize() {
        byte[] pcm = utterance.toByteArray();
        utterance.reset();
        speech = false;
        silentSamples = 0;
        try {
            File wav = File.createTempFile("utterance", ".wav");
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(wav.toPath()))) {
                out.writeBytes("RIFF");
                out.writeInt(Integer.reverseBytes(36 + pcm.length));
                out.writeBytes("WAVEfmt ");
                out.writeInt(Integer.reverseBytes(16));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeInt(Integer.reverseBytes((int) sampleRate));
                out.writeInt(Integer.reverseBytes((int) sampleRate * 2));
                out.writeShort(Short.reverseBytes((short) 2));
                out.writeShort(Short.reverseBytes((short) 16));
                out.writeBytes("data");
                out.writeInt(Integer.reverseBytes(pcm.length));
                out.write(pcm);
            }
            Process process = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getPath(),
                    "-samprate", String.valueOf((int) sampleRate), "-logfn", "/dev/null").start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            wav.delete();
            return output.trim().replaceAll("\\s+", " ");
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return "";
        }
    }
}
