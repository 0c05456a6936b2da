package com.belveza.yeeplane.activity;

import com.belveza.yeeplane.activity.fpvHT.activity.HTFPVHelpActivity;

/**
 * The help pages, the same as the HT-FPV ones.
 */
public class HelpActivity extends HTFPVHelpActivity {
}
