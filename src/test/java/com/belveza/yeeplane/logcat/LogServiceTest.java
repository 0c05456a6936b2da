/*
 * Creates LogService under Robolectric and watches both the real log folder and this JVM's child
 * processes. Creating the service should leave only the four newest old logs and start one logcat
 * process that writes a new log file named by time. Child PIDs are recorded before creation so the
 * new logcat process can be singled out and waited on after destroy. The second test calls the
 * private oldest-file picker directly through reflection.
 */
package com.belveza.yeeplane.logcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    @Test
    public void keepsFourOldLogsAndStartsLogcatOnANewOne() throws Exception {
        // The storage permissions are granted before create, since the service writes to external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "YeePlane_log");
        dir.mkdirs();
        // the oldest first in the name order, the newest last
        for (int i = 0; i < 6; i++) {
            File old = new File(dir, "old" + i + ".log");
            old.createNewFile();
            // The modification times are one second apart, so the age order matches the name
            // order: old0 is the oldest.
            old.setLastModified(1_000_000_000_000L + i * 1000L);
        }

        Set<Long> children = ProcessHandle.current().children().map(ProcessHandle::pid).collect(Collectors.toSet());
        ServiceController<LogService> service = Robolectric.buildService(LogService.class).create();

        File fresh = null;
        // Polls for up to 100 × 100 ms = 10 s, because logcat writes to its file asynchronously.
        // An empty new file is not counted.
        for (int i = 0; i < 100 && fresh == null; i++) {
            Thread.sleep(100);
            for (File f : dir.listFiles()) {
                if (!f.getName().startsWith("old") && f.length() > 0) fresh = f;
            }
        }
        assertTrue("logcat writes its -f file", fresh != null);
        assertTrue(fresh.getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d_\\d\\d_\\d\\d\\.log"));
        Set<String> left = new HashSet<>(Arrays.asList(dir.list()));
        left.remove(fresh.getName());
        // Of the six old logs, old0 and old1 (the two oldest) are deleted and four remain.
        assertEquals(new HashSet<>(Arrays.asList("old2.log", "old3.log", "old4.log", "old5.log")), left);

        List<ProcessHandle> logcat = ProcessHandle.current().children()
                .filter(p -> !children.contains(p.pid()) && p.isAlive()).collect(Collectors.toList());
        // Exactly one new live child is expected. After destroy it must exit within 5 s, or get
        // throws TimeoutException.
        assertEquals(1, logcat.size());
        service.destroy();
        logcat.get(0).onExit().get(5, TimeUnit.SECONDS);
    }

    @Test
    public void aFileDeletedOnAnEarlierPassIsNotPickedAgain() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "logs");
        dir.mkdirs();
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = new File(dir, i + ".log");
            files[i].createNewFile();
            files[i].setLastModified(1_000_000_000_000L + i * 1000L);
        }
        // files[0] is the oldest but is deleted while still in the array. The picker must skip it
        // and return files[1].
        files[0].delete();
        Method oldest = LogService.class.getDeclaredMethod("getOldLogFile", File[].class);
        oldest.setAccessible(true);
        assertEquals(files[1], oldest.invoke(new LogService(), (Object) files));
    }
}
