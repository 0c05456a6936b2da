/*
 * Follows the album and file screens by taking each intent an activity started, checking its
 * extras, and then building the next activity from that same intent. This way the extras pass from
 * screen to screen as they would on a device. opened clicks a view and returns the class of the
 * activity that the click started.
 */
package com.belveza.yeeplane.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpvHT.activity.MediaListActivity;
import com.runtop.ui.fileui.RtFilePhoneImageActivity;
import com.runtop.ui.fileui.RtFilePhoneVideoActivity;
import com.runtop.ui.fileui.RtFileSDImageActivity;
import com.runtop.ui.fileui.RtFileSDVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickerAndMainTest {

    /**
     * The click is expected to start an activity. If none was started, getNextStartedActivity
     * returns null and the chained call fails with a NullPointerException.
     */
    private static String opened(Activity from, int id) {
        from.findViewById(id).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenOpensTheAlbumAndComesBackFromIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.album).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        // The main screen tags the picker with activityName "rt" and finishes itself, so going
        // back must start MainActivity again instead of simply returning.
        assertEquals("rt", picker.getStringExtra("activityName"));
        assertTrue(main.isFinishing());

        // Building the picker from the captured intent gives it the "rt" tag, and that tag decides
        // where back leads.
        FileFromPickActivity pick = Robolectric.buildActivity(FileFromPickActivity.class, picker).setup().get();
        pick.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());

        // When the source is "ht-fpv", back starts no activity.
        FileFromPickActivity fromHt = Robolectric.buildActivity(FileFromPickActivity.class,
                new Intent().putExtra("activityName", "ht-fpv")).setup().get();
        fromHt.findViewById(R.id.back).performClick();
        assertEquals(null, shadowOf(fromHt).getNextStartedActivity());

        MainFHActivity fh = Robolectric.buildActivity(MainFHActivity.class).setup().get();
        fh.findViewById(R.id.back).performClick();
        assertTrue(fh.isFinishing());
    }

    @Test
    public void cardAndFolderLeadToTheirFileScreens() {
        FileFromPickActivity pick = Robolectric.buildActivity(FileFromPickActivity.class).setup().get();
        pick.findViewById(R.id.iv_local_photo).performClick();
        Intent card = shadowOf(pick).getNextStartedActivity();
        // isLocal is read with the opposite default each time. So only an explicit false for the
        // photo icon and an explicit true for the video icon can pass.
        assertFalse(card.getBooleanExtra("isLocal", true));
        pick.findViewById(R.id.iv_local_video).performClick();
        Intent folder = shadowOf(pick).getNextStartedActivity();
        assertTrue(folder.getBooleanExtra("isLocal", false));

        // When fed the card intent, the media screen hides the local icons and opens the SD-card
        // image and video screens.
        FileMediaPickActivity remote = Robolectric.buildActivity(FileMediaPickActivity.class, card).setup().get();
        assertEquals(View.GONE, remote.findViewById(R.id.iv_local_photo).getVisibility());
        assertEquals(RtFileSDImageActivity.class.getName(), opened(remote, R.id.iv_remote_photo));
        assertEquals(RtFileSDVideoActivity.class.getName(), opened(remote, R.id.iv_remote_video));

        // When fed the folder intent, the media screen hides the remote icons and opens the phone
        // image and video screens instead.
        FileMediaPickActivity local = Robolectric.buildActivity(FileMediaPickActivity.class, folder).setup().get();
        assertEquals(View.GONE, local.findViewById(R.id.iv_remote_photo).getVisibility());
        assertEquals(RtFilePhoneImageActivity.class.getName(), opened(local, R.id.iv_local_photo));
        assertEquals(RtFilePhoneVideoActivity.class.getName(), opened(local, R.id.iv_local_video));

        RtFilePhoneVideoActivity videos = Robolectric.buildActivity(RtFilePhoneVideoActivity.class).setup().get();
        // The phone-video screen starts MediaListActivity as soon as it is set up, with type 1.
        // The default of 0 keeps a missing extra from passing.
        Intent list = shadowOf(videos).getNextStartedActivity();
        assertEquals(MediaListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("type", 0));
    }
}
