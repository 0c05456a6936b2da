/*
 * Checks the presenters behind ArrangeActionActivity. The first test writes saved step files into
 * the app's files folder, then loads them and reads the activity's static adapter. The second test
 * uses a bare ActionBasePresenter with a counting onTimeOut to pin the timeout and progress-dialog
 * rules on Robolectric's paused main looper.
 */
package com.belveza.yeeplane.persenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.ArrangeActionActivity;
import com.belveza.yeeplane.adapter.ActionAdapter;
import com.belveza.yeeplane.persenter.inter.ActionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActionPresenterTest {

    static File write(File dir, String name, String text, long time) throws Exception {
        File file = new File(dir, name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        // The modification time is set after the write, because writing the file would otherwise
        // overwrite it.
        file.setLastModified(time);
        return file;
    }

    @Test
    public void savedStepFilesReachTheAdapterNewestFirstEachShowingItsLastAction() throws Exception {
        ArrangeActionActivity arrange = Robolectric.buildActivity(ArrangeActionActivity.class).create().get();
        File dir = arrange.getFilesDir();
        File older = write(dir, "a.json", "[{\"action\":\"take_off\"},{\"action\":\"landing\"}]", 1_000_000_000_000L);
        File newer = write(dir, "b.json", "[{\"action\":\"forward\"}]", 1_000_000_500_000L);
        write(dir, "notes.txt", "[]", 1_000_000_900_000L);
        // notes.txt is the newest file but is not .json, so it is left out of the list.
        // broken.json has no action key and is the oldest, so it comes last with an empty label.
        write(dir, "broken.json", "[{\"step\":1}]", 900_000_000_000L);

        // Loading is asynchronous. The loop waits up to 50 × 20 ms, idling the main looper each
        // time so the posted result reaches the adapter.
        arrange.actionPresenter.loadVideos();
        ActionAdapter adapter = ArrangeActionActivity.adapter;
        for (int i = 0; i < 50 && adapter.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, adapter.getCount());
        assertEquals(newer, adapter.getItem(0));
        assertEquals(older, adapter.getItem(1));
        FrameLayout parent = new FrameLayout(arrange);
        assertEquals("forward", ((Button) adapter.getView(0, null, parent).findViewById(R.id.btn_action)).getText().toString());
        // Each row shows the action of its file's last step: the older file ends with landing.
        assertEquals("landing", ((Button) adapter.getView(1, null, parent).findViewById(R.id.btn_action)).getText().toString());
        assertEquals("", ((Button) adapter.getView(2, null, parent).findViewById(R.id.btn_action)).getText().toString());
    }

    /**
     * A view that counts the presenter's timeouts.
     */
    static class Screen implements ActionView {
        final Context context;
        /**
         * Incremented only by the onTimeOut override in timeoutAndProgressDialogRules.
         */
        int timeouts;

        Screen(Context context) {
            this.context = context;
        }

        @Override
        public Context getMyContext() {
            return context;
        }

        @Override
        public void callBack_videoFolder(String folderPath) {
        }

        @Override
        public void callBack_loadVideos(ArrayList<File> filePaths) {
        }
    }

    @Test
    public void timeoutAndProgressDialogRules() {
        ArrangeActionActivity activity = Robolectric.buildActivity(ArrangeActionActivity.class).create().get();
        final Screen screen = new Screen(activity);
        ActionBasePresenter<Screen> presenter = new ActionBasePresenter<Screen>(screen) {
            @Override
            public void onTimeOut() {
                screen.timeouts++;
            }
        };
        presenter.setTimeOut();
        // The timeout fires exactly at TIMEOUT: nothing happens at TIMEOUT - 1 ms, and one more
        // millisecond makes it fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActionBasePresenter.TIMEOUT - 1));
        assertEquals(0, screen.timeouts);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, screen.timeouts);
        presenter.setTimeOut();
        // Cancelling before the timeout is due means a full TIMEOUT passes with no second call.
        presenter.cancleTimeout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActionBasePresenter.TIMEOUT));
        assertEquals(1, screen.timeouts);

        presenter.openProgressDialog();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Opening a second dialog dismisses the first, and close then hides the latest one.
        presenter.openProgressDialog();
        assertFalse("a second dialog replaces the first", first.isShowing());
        presenter.closeProgressDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
