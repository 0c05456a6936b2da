package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for pocketsphinx's recognizer (speech recognition, not served; there is no microphone
 * here). It knows the words of its dictionary file. While a search is listening, hear() plays the
 * part of the microphone: the words it is given that the dictionary holds reach the listeners
 * as a partial result.
 */
public class SpeechRecognizer {
    private final Set<String> words = new HashSet<>();
    private final List<RecognitionListener> listeners = new ArrayList<>();
    private final Set<String> searches = new HashSet<>();
    private volatile String listening;

    SpeechRecognizer(File dictionary) throws IOException {
        for (String line : Files.readAllLines(dictionary.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) words.add(line.trim().split("\\s+")[0]);
        }
    }

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    public void addNgramSearch(String name, File languageModel) {
        if (languageModel.exists()) searches.add(name);
    }

    public boolean startListening(String searchName) {
        if (!searches.contains(searchName)) return false;
        listening = searchName;
        return true;
    }

    public boolean stop() {
        listening = null;
        return true;
    }

    public boolean cancel() {
        return stop();
    }

    public void shutdown() {
        stop();
        listeners.clear();
    }

    public void hear(String spoken) {
        if (listening == null) return;
        StringBuilder heard = new StringBuilder();
        for (String word : spoken.trim().split("\\s+")) {
            if (words.contains(word)) heard.append(heard.length() == 0 ? "" : " ").append(word);
        }
        if (heard.length() == 0) return;
        for (RecognitionListener listener : listeners) {
            listener.onPartialResult(new Hypothesis(heard.toString()));
        }
    }
}
