package com.belveza.yeeplane.activity;

/**
 * The same screen as MainActivity, opened for the FH device.
 */
public class MainFHActivity extends MainActivity {
}
