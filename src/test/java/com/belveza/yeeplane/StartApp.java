/*
 * Boots one activity under Robolectric and drives it as a device would. It fakes the Wi-Fi link
 * from system properties, opens the screen, answers its permission request, creates its surfaces,
 * starts the services it asked for, then performs the listed clicks. screens is a stack of
 * activity controllers with the front screen on top: open pushes onto it, and run pops finished
 * screens and opens started ones. Because of that, run has to follow each click for a new screen
 * to be tracked. At the end the top window is drawn to a PNG.
 */
package com.belveza.yeeplane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belveza.yeeplane.activity.fpvHT.util.AviDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The start command (see README): launches one screen of the app under Robolectric, which
 * creates MyApp as Android would, grants the permissions the screen asks for as a user tapping
 * Allow would, clicks the views named in -Dclicks one after another (following the screens they
 * open), lets it run, saves target/<screen>.png and leaves the app's log on standard output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartApp {
    /**
     * find tries these prefixes in order; the empty one lets a fully qualified name resolve as
     * given, which open relies on for an intent's component.
     */
    private static final String[] PACKAGES = {"", "com.belveza.yeeplane.activity.", "com.belveza.yeeplane.activity.fpv.",
            "com.belveza.yeeplane.activity.fpvHT.", "com.belveza.yeeplane.activity.fpvHT.activity.",
            "com.belveza.yeeplane.activity.fpv.gosky.activities."};

    /**
     * peek is the front screen; Back is a pop followed by a restart of the one below.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Keyed by class name, so each service is built and created once however often it is started.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Grows with every start, so each onStartCommand gets a new id, 1 for the first.
     */
    private int startId;

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers with the app; Robolectric leaves that to its caller
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-trojan");
        // With -Dwifi the shadow manager reports a connection at that address, named by -Dssid or
        // drone; without it Wi-Fi is switched off.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        String ip = System.getProperty("wifi", "");
        if (!ip.isEmpty()) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
            shadowOf(info).setSSID(System.getProperty("ssid", "drone"));
            shadowOf(wifi).setConnectionInfo(info);
        } else {
            wifi.setWifiEnabled(false);
        }
        DhcpInfo dhcp = new DhcpInfo();
        byte[] gateway = InetAddress.getByName(System.getProperty("gateway", "127.0.0.1")).getAddress();
        // DhcpInfo keeps an IPv4 address as an int with the first octet in the lowest byte: octets
        // a.b.c.d pack to d<<24 | c<<16 | b<<8 | a.
        dhcp.gateway = (gateway[0] & 0xFF) | (gateway[1] & 0xFF) << 8 | (gateway[2] & 0xFF) << 16 | (gateway[3] & 0xFF) << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);

        Intent intent = new Intent(app, find(System.getProperty("activity", "HomeActivity")));
        // -Dextras holds key=value pairs split by semicolons; empty entries are skipped, and an
        // entry without '=' makes substring throw.
        for (String extra : System.getProperty("extras", "").split(";")) {
            if (extra.isEmpty()) continue;
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            // Typed by look: n=5 becomes an int extra, vr=true a boolean, anything else a string;
            // a number beyond int range makes parseInt throw.
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        open(intent);
        // -Dclicks names view ids split by commas, looked up in the top screen's package; name#2
        // clicks item 2 of that AdapterView through a row view freshly made by its adapter.
        for (String click : System.getProperty("clicks", "").split(",")) {
            if (click.isEmpty()) continue;
            Activity top = screens.peek().get();
            String[] target = click.split("#");
            View view = top.findViewById(top.getResources().getIdentifier(target[0], "id", top.getPackageName()));
            System.out.println("StartApp: click " + click + " on " + top.getClass().getSimpleName());
            if (target.length > 1) {
                AdapterView<?> list = (AdapterView<?>) view;
                int position = Integer.parseInt(target[1]);
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            } else {
                view.performClick();
            }
            // One second of running after each click lets the screen it opens be pushed before the
            // next id is looked up on the new top.
            run(1);
        }
        run(Integer.parseInt(System.getProperty("seconds", "3")));

        Activity top = screens.peek().get();
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String png = "target/" + top.getClass().getSimpleName() + ".png";
        // The target directory must exist, or FileOutputStream throws and no picture is saved.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: screen " + top.getClass().getName() + " saved to " + png);
        // what the picture leaves out: the last toast and whether a dialog is still up
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("StartApp: last toast " + ShadowToast.getTextOfLatestToast()
                + ", dialog " + (dialog != null && dialog.isShowing() ? "showing" : "none"));
    }

    /**
     * Returns the first prefix plus name that loads: HomeActivity is tried bare, then as
     * com.belveza.yeeplane.activity.HomeActivity, and so on. A class that loads but is no Activity
     * makes asSubclass throw rather than trying the next prefix.
     */
    private static Class<? extends Activity> find(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name).asSubclass(Activity.class);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(name);
    }

    private void open(Intent intent) throws ClassNotFoundException {
        System.out.println("StartApp: open " + intent.getComponent().getClassName() + " " + intent.getExtras());
        // Android's media player reads a file's length; Robolectric's is told it, for the files a screen is given
        if (intent.getExtras() != null) {
            // Each string extra naming an existing file is registered with the shadow media
            // player, with the AVI duration when AviDecoder reads it and 0 when it throws
            // IOException.
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                if (value instanceof String && new java.io.File((String) value).isFile()) {
                    int length = 0;
                    try {
                        length = new AviDecoder((String) value, null).getDuration();
                    } catch (java.io.IOException notAvi) {
                    }
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) value), new ShadowMediaPlayer.MediaInfo(length, 0));
                }
            }
        }
        if (!screens.isEmpty()) {
            // The covered screen is paused and stopped, as Android does when another activity
            // comes in front.
            screens.peek().pause().stop();
            // a screen that finished as it opened this one is gone, so Back does not return to it
            if (screens.peek().get().isFinishing()) screens.pop().destroy();
        }
        // setup runs create, start, postCreate and resume and makes the window visible, so the
        // view tree exists for the steps below.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(find(intent.getComponent().getClassName()), intent).setup();
        screens.push(controller);
        Activity activity = controller.get();
        createSurfaces(activity.getWindow().getDecorView());
        // Only the last permission request is answered: every permission in it is granted to the
        // app, then reported to the activity as granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // Picks up services the new screen started during setup.
        startServices();
    }

    /**
     * Android gives each SurfaceView a surface once it is shown; Robolectric leaves that to its caller.
     */
    private static void createSurfaces(View view) {
        // Each registered callback gets surfaceCreated only; no surfaceChanged with a size
        // follows.
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Android creates each service the app starts, once, and hands it every start; Robolectric
     * leaves that to its caller.
     */
    private void startServices() throws ClassNotFoundException {
        Intent intent;
        // Drains every started-service intent queued so far.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                System.out.println("StartApp: start service " + name);
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            // Every start, the first included, reaches onStartCommand with flags 0 and the next
            // id.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Runs the main looper for that many seconds, opening what the top screen starts and
     * starting the services the app starts.
     */
    private void run(int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Each tick advances the looper's clock by 50 ms, then sleeps 50 ms so threads outside
            // the looper also progress.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            startServices();
            Activity top = screens.peek().get();
            // At most one started activity is opened per tick; an intent without a component is
            // taken from the queue and dropped.
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            } else if (top.isFinishing() && screens.size() > 1) {
                screens.pop().destroy();
                System.out.println("StartApp: back to " + screens.peek().get().getClass().getSimpleName());
                screens.peek().restart().resume();
            }
        }
    }
}
