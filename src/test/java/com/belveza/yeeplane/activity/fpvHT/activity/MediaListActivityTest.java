/*
 * Drives MediaListActivity under Robolectric against real files in the photo and video folders.
 * Each test empties both folders, writes its own media and opens the list with a type extra: 0 for
 * photos, 1 for videos. It then checks the grid's adapter, the edit bar, the selection counter and
 * the activity that a tap starts. Taps go through tap, which builds a cell from the adapter and
 * passes it to performItemClick. A delete is confirmed on the latest AlertDialog, and the main
 * looper is then idled so its result lands before the asserts.
 */
package com.belveza.yeeplane.activity.fpvHT.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpvHT.util.EncoderTest;
import com.belveza.yeeplane.activity.fpvHT.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaListActivityTest {

    @Before
    public void emptyFolders() {
        // Creating the folders first matters: listFiles returns null for a missing directory, and
        // the loop would then throw a NullPointerException.
        FileUtil.checkAndCreateFolder();
        for (String path : new String[]{FileUtil.PHOTO_PATH, FileUtil.VIDEO_PATH}) {
            for (File f : new File(path).listFiles()) f.delete();
        }
    }

    /**
     * Writes a real 64 by 48 JPEG so the list and the viewer both get a decodable image. The
     * viewer test checks the 64-pixel width.
     */
    static File photo(String name) throws Exception {
        File file = new File(FileUtil.PHOTO_PATH, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The type extra picks the folder. The tests read the adapter as soon as this returns, so the
     * list must already be filled once setup completes.
     */
    private MediaListActivity open(int type) {
        return Robolectric.buildActivity(MediaListActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    private static String text(MediaListActivity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    /**
     * The position is passed as both the position and the id of the click.
     */
    private static void tap(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, position);
    }

    @Test
    public void photosNewestFirstThenEditSelectAndDelete() throws Exception {
        File older = photo("PIC_2026-01-01_10-00-00.jpg");
        // The newer file is written second and has the later name. Finding it at item 0 therefore
        // shows that the list is ordered newest first.
        File newer = photo("PIC_2026-01-02_10-00-00.jpg");
        MediaListActivity list = open(0);
        GridView grid = list.findViewById(R.id.list_holder);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer.getPath(), grid.getAdapter().getItem(0));

        // Edit mode shows the edit bar and a selected/total counter, which starts at 0/2 and moves
        // to 1/2 after one tap.
        list.findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.edit_bar).getVisibility());
        assertEquals("0/2", text(list, R.id.selected));
        tap(grid, 0);
        assertEquals("1/2", text(list, R.id.selected));

        // Delete only asks for confirmation; the positive button is what removes the files. Idling
        // the main looper lets any work posted there finish before the files and the grid are
        // checked.
        list.findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, grid.getAdapter().getCount());
        // After a delete, edit mode ends and the bar becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.edit_bar).getVisibility());
    }

    @Test
    public void selectAllIsAToggle() throws Exception {
        photo("PIC_2026-01-01_10-00-00.jpg");
        photo("PIC_2026-01-02_10-00-00.jpg");
        MediaListActivity list = open(0);
        list.findViewById(R.id.edit).performClick();
        // Select all is a toggle: the first press selects both items and the second clears them.
        list.findViewById(R.id.select_all).performClick();
        assertEquals("2/2", text(list, R.id.selected));
        list.findViewById(R.id.select_all).performClick();
        assertEquals("0/2", text(list, R.id.selected));
    }

    @Test
    public void videosShowTheirFirstFrameAndLength() throws Exception {
        // The AVI comes from EncoderTest.recordAvi. The empty .mp4 cannot be read, so the grid
        // must drop it without deleting it.
        File avi = EncoderTest.recordAvi();
        File notAvi = new File(FileUtil.VIDEO_PATH, "REC_2000-01-01_00-00-00.mp4");
        new FileOutputStream(notAvi).close();
        MediaListActivity list = open(1);
        assertEquals("Videos", text(list, R.id.title));
        GridView grid = list.findViewById(R.id.list_holder);
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue("a file the retriever refuses is left out and kept", notAvi.exists());
        View cell = grid.getAdapter().getView(0, null, grid);
        // The AVI lasts 300 ms (three frames, per EncoderTest), and like ms2sec(999) that rounds
        // down to 00:00:00.
        assertEquals("00:00:00", ((TextView) cell.findViewById(R.id.video_length)).getText().toString());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.image)).getDrawable()).getBitmap();
        // The thumbnail is 640 wide, which is the width that EncoderTest finds in the AVI header.
        assertEquals(640, thumbnail.getWidth());

        // Tapping a video starts ReplayActivity with the file's path in the "path" extra.
        grid.performItemClick(cell, 0, 0);
        Intent replay = shadowOf(list).getNextStartedActivity();
        assertEquals(ReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(avi.getPath(), replay.getStringExtra("path"));
    }

    @Test
    public void aTappedPhotoOpensInTheViewer() throws Exception {
        photo("PIC_2026-01-01_10-00-00.jpg");
        MediaListActivity list = open(0);
        tap((GridView) list.findViewById(R.id.list_holder), 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());

        // The same intent is fed back in to build the viewer. The viewer must show the
        // 64-pixel-wide photo and finish when back is pressed.
        PreviewActivity viewer = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        viewer.findViewById(R.id.back).performClick();
        assertTrue(viewer.isFinishing());
    }
}
