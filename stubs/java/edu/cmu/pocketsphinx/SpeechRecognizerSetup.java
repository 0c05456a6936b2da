/*
 * Uses only the dictionary; unlike pocketsphinx, the acoustic model is ignored.
 */
package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for pocketsphinx (speech recognition, not served): builds a SpeechRecognizer on a
 * dictionary file.
 */
public class SpeechRecognizerSetup {
    private File dictionary;

    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File model) {
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dictionary) {
        this.dictionary = dictionary;
        return this;
    }

    public SpeechRecognizerSetup setRawLogDir(File dir) {
        return this;
    }

    public SpeechRecognizer getRecognizer() throws IOException {
        return new SpeechRecognizer(dictionary);
    }
}
