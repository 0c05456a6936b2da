/*
 * Covers app start, the settings screen and the two help pagers. Each test gets a fresh
 * Robolectric application, so the application's own start-up has already run when a test begins,
 * and saved settings start out unset. The sound check reaches the private static SoundPool in
 * SoundPlayUtils by reflection and asks Robolectric's shadow which resources it played.
 */
package com.belveza.yeeplane.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpvHT.activity.HTFPVHelpActivity;
import com.belveza.yeeplane.activity.fpvHT.common.GlobalSettings;
import com.belveza.yeeplane.logcat.LogService;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpAndStartTest {

    /**
     * Advances the main looper's clock by ms and runs whatever was posted for that span.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void appStartKeepsSettingsStartsTheLogCollectorAndFollowsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The log service is started by the application itself, before any activity exists.
        assertEquals(LogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        SaveData.setRing(true);
        // SaveData writes straight through to the preferences file "flydv009" under the key
        // "ring", so the value is present without any commit step in the test.
        assertTrue(app.getSharedPreferences("flydv009", Context.MODE_PRIVATE).getBoolean("ring", false));

        // Android creates the manifest's providers with the app; Robolectric leaves that to its caller
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.belveza.yeeplane.lifecycle-trojan");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the lifecycle callbacks posted during setup, so the foreground message gets logged.
        idle(0);
        assertTrue(logged("app in foreground"));
        main.pause().stop();
        // ProcessLifecycleOwner reports the background state only after a short delay following
        // the last stop, so the clock is advanced a full second.
        idle(1000);
        assertTrue(logged("app in background"));
    }

    /**
     * Returns true only for an exact message match under the tag GoLifecycleObserver. Messages
     * under other tags are ignored.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoLifecycleObserver")) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    @Test
    public void settingsAreSavedAtOnceAndReadByTheOtherScreens() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each switch must start unchecked, so one click turns it on. The getters below then prove
        // the value was saved without leaving the screen.
        for (int id : new int[]{R.id.sw_ring, R.id.sw_auto_save, R.id.sw_right_hand}) {
            assertFalse(((CompoundButton) settings.findViewById(id)).isChecked());
            settings.findViewById(id).performClick();
        }
        assertTrue(SaveData.getRing());
        assertTrue(GlobalSettings.isAutoSave());
        assertTrue(GlobalSettings.isRightHandMode());
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());

        // A second instance showing the ring switch as checked proves the screen loads its state
        // from the saved value.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.sw_ring)).isChecked());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.farui_btn_help).performClick();
        // soundPool is a private static field, hence get(null). Renaming it breaks this line at
        // run time rather than at compile time.
        Field pool = SoundPlayUtils.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        // Help opens its screen without the key sound, while start plays that sound.
        assertFalse("help plays no sound", shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.key));
        home.findViewById(R.id.farui_btn_start).performClick();
        assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.key));
    }

    @Test
    public void helpArrowsMoveThePagesAndHideAtTheEnds() {
        HTFPVHelpActivity help = Robolectric.buildActivity(HTFPVHelpActivity.class).setup().get();
        ViewPager pager = help.findViewById(R.id.viewPager);
        View up = help.findViewById(R.id.help_up), down = help.findViewById(R.id.help_down);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, up.getVisibility());
        // Each arrow click is followed by 500 ms of looper time so the page change and the arrow
        // visibility can settle.
        down.performClick();
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, up.getVisibility());
        down.performClick();
        idle(500);
        assertEquals(View.GONE, down.getVisibility());
        // The hidden down arrow still receives the click because performClick ignores visibility,
        // yet the pager stays on the last page, index 2.
        down.performClick();
        idle(500);
        assertEquals(2, pager.getCurrentItem());
        up.performClick();
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, down.getVisibility());

        HelpActivity other = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(3, ((ViewPager) other.findViewById(R.id.viewPager)).getAdapter().getCount());
        other.findViewById(R.id.back).performClick();
        assertTrue(other.isFinishing());
    }
}
