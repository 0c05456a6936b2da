/*
 * Checks where HomeActivity's buttons lead for each Wi-Fi state, and what the activity does when
 * it is created: it stores the language, shows the version and makes the media folders. open fakes
 * the Wi-Fi state through Robolectric's WifiManager shadow, so that state is in place before the
 * activity is built. click then presses a button and advances the main looper before it reads the
 * intent the activity started.
 */
package com.belveza.yeeplane.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpv.MainFPVActivity;
import com.belveza.yeeplane.activity.fpvHT.ControlActivity;
import com.belveza.yeeplane.activity.fpvHT.activity.HTFPVHelpActivity;
import com.belveza.yeeplane.activity.fpvHT.util.FileUtil;
import com.runtop.other.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * A null ip means Wi-Fi is disabled and no connection info is set. Any other value must parse
     * as an address, because InetAddress.getByName throws otherwise.
     */
    private HomeActivity open(String ip) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(ip != null);
        if (ip != null) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
            shadowOf(wifi).setConnectionInfo(info);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Intents started during setup are dropped, so the next intent read belongs to the click.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private Intent click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // The start button launches its screen after a delay, so the looper is advanced 500 ms.
        // startWaitsHalfASecond shows that 400 ms is too short.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // This is null when the click started nothing, which the arrange case relies on.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void startOpensTheScreenOfTheWifiNetwork() throws Exception {
        // With Wi-Fi off, start opens MainActivity, and each of the three addresses selects its
        // own screen. Only the FH screen is also checked for its FH extra, and the default of
        // false makes a true result meaningful.
        assertEquals(MainActivity.class.getName(), click(open(null), R.id.farui_btn_start).getComponent().getClassName());
        Intent fh = click(open("172.16.10.2"), R.id.farui_btn_start);
        assertEquals(MainFHActivity.class.getName(), fh.getComponent().getClassName());
        assertTrue(fh.getBooleanExtra("FH", false));
        assertEquals(MainFPVActivity.class.getName(), click(open("192.168.1.100"), R.id.farui_btn_start).getComponent().getClassName());
        assertEquals(ControlActivity.class.getName(), click(open("192.168.51.3"), R.id.farui_btn_start).getComponent().getClassName());
    }

    @Test
    public void startWaitsHalfASecond() throws Exception {
        HomeActivity home = open(null);
        home.findViewById(R.id.farui_btn_start).performClick();
        // This is 100 ms short of the wait used in click, so nothing may have started yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void helpAndArrangeFollowTheNetwork() throws Exception {
        assertEquals(HTFPVHelpActivity.class.getName(), click(open("192.168.51.3"), R.id.farui_btn_help).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), click(open("10.0.0.2"), R.id.farui_btn_help).getComponent().getClassName());
        assertEquals(ArrangeActionActivity.class.getName(), click(open("192.168.1.100"), R.id.arrange_action).getComponent().getClassName());
        // The address that gets the HT help screen starts no arrange screen at all.
        assertNull(click(open("192.168.51.3"), R.id.arrange_action));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void theLanguageIsStoredBeforeTheScreenIsBuilt() throws Exception {
        // The zh-rCN qualifier gives the device a Chinese locale. By the time setup returns, both
        // the stored default language and the activity's resource locale must follow it.
        HomeActivity home = open(null);
        assertEquals("zh", SharedPreferenceUtils.getDefaultLanguage(home));
        assertEquals("zh", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void showsTheVersionAndMakesTheMediaFolders() throws Exception {
        // The folders are deleted first, so finding them afterwards shows that the activity
        // created them.
        new File(FileUtil.PHOTO_PATH).delete();
        new File(FileUtil.VIDEO_PATH).delete();
        HomeActivity home = open(null);
        assertEquals("v1.0", ((TextView) home.findViewById(R.id.farui_tv_version)).getText().toString());
        assertTrue(new File(FileUtil.PHOTO_PATH).isDirectory());
        assertTrue(new File(FileUtil.VIDEO_PATH).isDirectory());
    }
}
