package edu.cmu.pocketsphinx;

/**
 * Stand-in for pocketsphinx (speech recognition, not served): what a recognizer reports.
 */
public interface RecognitionListener {
    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onPartialResult(Hypothesis hypothesis);

    void onResult(Hypothesis hypothesis);

    void onError(Exception e);

    void onTimeout();
}
