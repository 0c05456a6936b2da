package com.belveza.yeeplane.utils;

/**
 * Receives the flight commands that RecognizerUtil takes from spoken words. flyTo's type is 0
 * left, 1 right, 2 forward, 3 backward.
 */
public interface CommandListener {
    void flyTo(int type, String message);

    void onMessage(String message);

    void flyUp(String message);

    void flyDown(String message);
}
