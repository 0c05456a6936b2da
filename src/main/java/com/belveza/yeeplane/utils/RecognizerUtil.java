/*
 * Offline voice commands through PocketSphinx. The constructor copies bundled assets on a
 * background task and builds a recognizer with an n-gram search from the zh or en model folder,
 * chosen by locale. startRecognize and stopRecognize toggle listening. Each partial hypothesis is
 * cut to its last word, matched against fixed Chinese and English command words, and passed to the
 * CommandListener as a direction, a take-off or a landing. Until setup finishes, recognizer is
 * null, and start and stop only reset state.
 */
package com.belveza.yeeplane.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class RecognizerUtil implements RecognitionListener {
    private SpeechRecognizer recognizer;
    private static final String SEARCH_NAME = "plean";
    /**
     * Set by start and cleared by stop. Partial results that arrive while it is false are dropped,
     * including any that come after stop returns, because the recognizer stops on another thread.
     */
    boolean isListening;
    public CommandListener commandListener = null;
    /**
     * The last full hypothesis handled. A later partial result with the same string is skipped,
     * and start and stop reset this to null.
     */
    String lastStr = null;
    Context context;

    public RecognizerUtil(final Context context) {
        this.context = context;
        // Asset copying and recognizer setup run off the main thread. A failure is only logged and
        // leaves recognizer null.
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    Assets assets = new Assets(context);
                    File assetsDir = assets.syncAssets();
                    setupRecognizer(assetsDir);


                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception result) {

                if (result != null) {
                    Log.d("RecognizerUtil", "result=" + result);
                }
            }
        }.execute();
    }

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    private void setupRecognizer(File assetsDir) throws IOException {
        // The recognizer can be configured to perform multiple searches
        // of different kind and switch between them

        String dirName;
        // The acoustic model, dictionary and language model all come from the same subfolder:
        // zh/text.dic and zh/text.lm, or their en counterparts.
        if (isZh(context)) {
            dirName = "zh";
        } else {
            dirName = "en";
        }
        Log.d("RecognizerUtil", "setDictionary=" + (new File(assetsDir, "/" + dirName + "/text.dic").getAbsolutePath()));
        recognizer = SpeechRecognizerSetup.defaultSetup()
                .setAcousticModel(new File(assetsDir, dirName))
                .setDictionary(new File(assetsDir, "/" + dirName + "/text.dic"))
                .setRawLogDir(assetsDir).getRecognizer();
        recognizer.addListener(this);

        File languageModel = new File(assetsDir, "/" + dirName + "/text.lm");
        recognizer.addNgramSearch(SEARCH_NAME, languageModel);
    }

    private boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // getLanguage gives codes such as "zh" or "en", so only Chinese locales match; every other
        // language uses the English model.
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    public void startRecognize() {
        // Called before background setup ends, this only clears lastStr, and listening never
        // starts.
        if (recognizer != null) {
            Log.d("RecognizerUtil", "startRecognize");
            recognizer.startListening(SEARCH_NAME);
            isListening = true;
        }
        lastStr = null;
    }

    public void stopRecognize() {

        if (recognizer != null) {
            Log.d("RecognizerUtil", "stopRecognize");

            // The caller returns without waiting for stop, and isListening is already false by the
            // time stop runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    recognizer.stop();
                }
            }).start();

        }
        isListening = false;
        lastStr = null;

    }

    public void exitRecognize() {
        Log.d("RecognizerUtil", "exitRecognize");
        if (recognizer != null) {
            // cancel ends listening before shutdown releases the recognizer. Calling this before
            // setup finishes does nothing.
            recognizer.cancel();
            recognizer.shutdown();
        }

    }

    @Override
    public void onBeginningOfSpeech() {
        Log.d("RecognizerUtil", "-----onBeginningOfSpeech-----");
    }

    @Override
    public void onEndOfSpeech() {
        Log.d("RecognizerUtil", "-----onEndOfSpeech-----");
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {
        if (hypothesis == null) {
            Log.e("RecognizerUtil", "hypothesis == null");
            return;
        }
        String text = hypothesis.getHypstr();
        if (!isListening) {
            Log.e("RecognizerUtil", "!isListening");
            return;
        }
        if (commandListener == null) {
            Log.e("RecognizerUtil", "commandListener == null");
            return;
        }

        if (text == null) {
            Log.e("RecognizerUtil", "b == null");
            return;
        }
        // The whole hypothesis is compared before trimming, so an unchanged hypothesis triggers
        // nothing new.
        if (text.equals(lastStr)) {
            Log.e("RecognizerUtil", "b.equals(lastStr)");
            return;
        }
        lastStr = text;
        // Only the last word counts. "TAKEOFF FORWARD" becomes "FORWARD", which gives type 1 and
        // then flyTo(2, "FORWARD").
        int lastIndex = text.lastIndexOf(" ");
        if (lastIndex != -1) {
            text = text.substring(lastIndex + 1);
        }
        Log.d("RecognizerUtil", "onPartialResults: " + text);

        int type = -1;
        // Each command has a Chinese phrase and an English word, given paired even and odd types
        // that share a branch below. Matching is exact and case-sensitive, and any other word
        // leaves type -1, so no callback is made.
        switch (text) {
            case "向前进":
                type = 0;
                break;
            case "FORWARD":
                type = 1;
                break;
            case "向后退":
                type = 2;
                break;
            case "BACKWARD":
                type = 3;
                break;
            case "左侧飞":
                type = 4;
                break;
            case "TURNLEFT":
                type = 5;
                break;
            case "右侧飞":
                type = 6;
                break;
            case "TURNRIGHT":
                type = 7;
                break;
            case "起飞":
                type = 8;
                break;
            case "TAKEOFF":
                type = 9;
                break;
            case "下降":
                type = 10;
                break;
            case "LAND":
                type = 11;
                break;
        }
        // 0: left, 1: right, 2: forward, 3: backward
        switch (type) {
            case 0:
            case 1:
                commandListener.flyTo(2, text);
                break;
            case 2:
            case 3:
                commandListener.flyTo(3, text);
                break;
            case 4:
            case 5:
                commandListener.flyTo(0, text);
                break;
            case 6:
            case 7:
                commandListener.flyTo(1, text);
                break;
            case 8:
            case 9:
                commandListener.flyUp(text);
                break;
            case 10:
            case 11:
                commandListener.flyDown(text);
                break;
        }

    }

    @Override
    public void onResult(Hypothesis hypothesis) {
        // Final results are only logged; commands come only from partial results.
        Log.d("RecognizerUtil", "-----onResult-----");
    }

    @Override
    public void onError(Exception e) {
        // Errors and timeouts are only logged, and isListening and lastStr are left unchanged.
        Log.d("RecognizerUtil", "-----Exception-e----");
    }

    @Override
    public void onTimeout() {
        Log.d("RecognizerUtil", "-----onTimeout-----");
    }
}
