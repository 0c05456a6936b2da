package com.runtop.other;

/**
 * Stand-in for the Runtop camera SDK's device command helper (the SDK is not served). Presenters
 * only hold a reference to it, so the type alone is needed.
 */
public class RTDeviceCmdUtils {
}
