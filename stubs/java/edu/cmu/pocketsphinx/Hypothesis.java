package edu.cmu.pocketsphinx;

/**
 * Stand-in for pocketsphinx (speech recognition, not served): the words heard.
 */
public class Hypothesis {
    private final String hypstr;

    public Hypothesis(String hypstr) {
        this.hypstr = hypstr;
    }

    public String getHypstr() {
        return hypstr;
    }
}
