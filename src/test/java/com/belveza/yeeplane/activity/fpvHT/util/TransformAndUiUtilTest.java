/*
 * Pins TransformUtil's hex and time formatting, and UIUtil's dp conversions and screen sizes under
 * a fixed hdpi screen of 320 by 470 dp.
 */
package com.belveza.yeeplane.activity.fpvHT.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TransformAndUiUtilTest {

    @Test
    public void bytesBecomeLowercaseHexEachFollowedByASpace() {
        assertEquals("1f a0 ", TransformUtil.bytesToHexStr(new byte[]{0x1F, (byte) 0xA0}));
        assertEquals("", TransformUtil.bytesToHexStr(new byte[0]));
    }

    @Test
    public void millisecondsBecomeHoursMinutesSeconds() {
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s. 999 ms rounds down to zero seconds, and
        // 360000000 ms is 100 h, so hours are not limited to two digits.
        assertEquals("01:02:05", TransformUtil.ms2sec("3725000"));
        assertEquals("00:00:00", TransformUtil.ms2sec(999));
        assertEquals("100:00:00", TransformUtil.ms2sec(360000000));
    }

    @Test(expected = NumberFormatException.class)
    public void textThatIsNoNumberIsRefused() {
        TransformUtil.ms2sec("3 s");
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-hdpi")
    public void pixelsFollowTheDensityAndTheScreen() {
        // hdpi has a density of 1.5, so 10 dp is 15 px and the reverse holds. The screen is 320 ×
        // 1.5 = 480 px by 470 × 1.5 = 705 px.
        assertEquals(15, UIUtil.dp2pix(RuntimeEnvironment.getApplication(), 10));
        assertEquals(10, UIUtil.pix2dp(RuntimeEnvironment.getApplication(), 15));
        assertArrayEquals(new int[]{480, 705}, UIUtil.getScreenSize(RuntimeEnvironment.getApplication()));
        assertEquals(480, UIUtil.getScreenRect(RuntimeEnvironment.getApplication()).width());
    }
}
