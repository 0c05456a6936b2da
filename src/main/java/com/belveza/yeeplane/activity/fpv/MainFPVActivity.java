package com.belveza.yeeplane.activity.fpv;

import com.belveza.yeeplane.activity.fpv.gosky.activities.PreviewActivity;

/**
 * The FPV live view that the home screen opens on the camera's 192.168.1 network.
 */
public class MainFPVActivity extends PreviewActivity {
}
