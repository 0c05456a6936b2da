package com;

import android.app.Application;

/**
 * Stand-in for the Runtop camera SDK's application class (the SDK is not served): a plain
 * Application that MyApp extends.
 */
public class UFOApp extends Application {
}
