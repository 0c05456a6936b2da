/*
 * Checks the static helpers of the utils package. These are ControlUtil's flag bits and timed
 * pulses, GSensor's mapping from tilt to stick values in both orientations, and
 * ArrangeListDataSave's per-file lists. It also checks ToastUtil and that MyListview measures all
 * of its rows inside a ScrollView. ControlUtil.CONTROL_FLAG is shared static state, so the test
 * that uses it resets it first.
 */
package com.belveza.yeeplane.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import com.belveza.yeeplane.entity.Arrange;
import com.example.yeelens.util.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void controlFlagBitsCountFromTheLowest() {
        // bit2Byte takes a value, a bit index counted from the lowest bit, and 1 to set or 0 to
        // clear. Setting bit 5 of 0 gives 0x20, and clearing bit 7 of 0xFF gives 0x7F.
        assertEquals(0x20, ControlUtil.bit2Byte((byte) 0, 5, 1));
        assertEquals((byte) 0x7F, ControlUtil.bit2Byte((byte) 0xFF, 7, 0));
        // byte2Binary lists the bits most significant first: 5 is 00000101. With all bits set,
        // binary2Byte returns -1 as a signed byte.
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 1, 0, 1}, ControlUtil.byte2Binary((byte) 5));
        assertEquals(-1, ControlUtil.binary2Byte(1, 1, 1, 1, 1, 1, 1, 1));
    }

    @Test
    public void modesHoldAndCommandsPulseForASecond() throws Exception {
        ControlUtil.CONTROL_FLAG = 0;
        ControlUtil.setLight(true);
        ControlUtil.setFlyBack(true);
        // Light and fly-back together set 0x60. setFlyNoHead returns true on its first call and
        // false on its second.
        assertEquals(0x60, ControlUtil.CONTROL_FLAG);
        assertTrue(ControlUtil.setFlyNoHead());
        assertFalse(ControlUtil.setFlyNoHead());
        ControlUtil.setFlyBack(false);
        // Both modes are switched off before the pulse checks, so the flag is 0 when they start.
        ControlUtil.setLight(false);

        ControlUtil.setFlyUp();
        assertEquals(1, ControlUtil.CONTROL_FLAG);
        ControlUtil.setFlyDown();
        // Fly-down replaces the fly-up value instead of adding to it. About a second later the
        // flag returns to 0.
        assertEquals("a new pulse ends the one still running", 2, ControlUtil.CONTROL_FLAG);
        Thread.sleep(1200);
        assertEquals(0, ControlUtil.CONTROL_FLAG);
    }

    /**
     * Records what the sensor turns into.
     */
    static class Tilt extends GSensor {
        /**
         * -1 marks that onOrientation has not been called yet.
         */
        int x = -1, y = -1;

        @Override
        public void onAcceleration(float x, float y, float z) {
        }

        @Override
        public void onOrientation(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    @Test
    public void tiltBecomesStickValuesInPortrait() {
        Tilt tilt = new Tilt();
        tilt.initSensor(RuntimeEnvironment.getApplication());
        tilt.outXY(0, 0);
        // No tilt gives the centre value 128 on both axes. In portrait, a y reading of 5 moves x
        // to 64, and -20 on both axes is clamped to 255.
        assertArrayEquals(new int[]{128, 128}, new int[]{tilt.x, tilt.y});
        tilt.outXY(0, 5);
        assertEquals(64, tilt.x);
        tilt.outXY(-20, -20);
        assertArrayEquals("clamped to 0..255", new int[]{255, 255}, new int[]{tilt.x, tilt.y});
    }

    @Test
    @Config(qualifiers = "land")
    public void tiltBecomesStickValuesInLandscape() {
        Tilt tilt = new Tilt();
        tilt.initSensor(RuntimeEnvironment.getApplication());
        tilt.outXY(5, 0);
        // In landscape, an x reading of 5 gives x 64 with y staying at 128, and a y reading of 5
        // gives y 191.
        assertArrayEquals(new int[]{64, 128}, new int[]{tilt.x, tilt.y});
        tilt.outXY(0, 5);
        assertEquals(191, tilt.y);
    }

    @Test
    public void stepListsAreKeptOnePerFile() {
        ArrangeListDataSave save = new ArrangeListDataSave(RuntimeEnvironment.getApplication(), "steps");
        // A list name with nothing saved returns an empty list.
        assertEquals("[]", save.getDataList("one").toString());
        Arrange step = new Arrange();
        step.setActionName("rise");
        step.setPicAddress("7");
        save.setDataList("one", Collections.singletonList(step));
        // Saving an empty list keeps the list saved before. Saving under another name clears the
        // lists stored under other names in the same file.
        save.setDataList("one", new ArrayList<Arrange>());
        assertEquals("an empty list leaves the saved one", "[{actionName=rise, picAddress=7}]", save.getDataList("one").toString());
        save.setDataList("two", Arrays.asList(step, step));
        assertEquals(2, save.getDataList("two").size());
        assertEquals("saving clears the file's other lists", "[]", save.getDataList("one").toString());
    }

    @Test
    public void toastAndListRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtil.showToast(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        ScrollView scroll = new ScrollView(activity);
        MyListview list = new MyListview(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) rows.add("row " + i);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        scroll.addView(list);
        // The list sits in a ScrollView measured at exactly 300 by 200. Its height must still
        // exceed 40 × 20 = 800 px, so MyListview measures all of its rows instead of just the
        // visible window.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertTrue("every row is measured: " + list.getMeasuredHeight(), list.getMeasuredHeight() > 40 * 20);
    }
}
