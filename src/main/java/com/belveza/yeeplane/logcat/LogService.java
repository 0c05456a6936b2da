/*
 * Records the device log to a file on external storage. On creation it starts a background thread
 * that waits up to a minute for both storage permissions and gives up silently if they never
 * arrive. With permissions granted, it kills leftover logcat processes running as the app's user,
 * builds the log directory and a timestamped file path, prunes old logs, clears the logcat buffer,
 * logs device and permission details, and then starts a logcat process writing to that file.
 * initLogDir must run before pruning and collection because they read the paths it sets. The
 * running logcat is kept in process, which onDestroy ends.
 */
package com.belveza.yeeplane.logcat;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogService extends Service {

    private static final String TAG = "LogService";
    /**
     * Set only by checkSDCardPermission and only ever switched to true, so once seen granted they
     * stay set.
     */
    boolean android_permission_WRITE_EXTERNAL_STORAGE = false;
    boolean android_permission_READ_EXTERNAL_STORAGE = false;
    private String logDirPath;
    private String logFilePath;
    private Process process;//运行logcat
    /**
     * Pruning keeps at most LOG_CNT_MAX - 1 old files, so with the new one the directory holds at
     * most five logs.
     */
    private static final int LOG_CNT_MAX = 5;

    public LogService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The polling sleep and the child-process waits happen off the main thread, where service
        // callbacks run.
        new LogCollectorThread().start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still null when permissions were never granted or exec failed, so nothing is started and
        // nothing needs ending.
        if (process != null) {
            process.destroy();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    /**
     * log采集线程
     */
    class LogCollectorThread extends Thread {

        public LogCollectorThread() {
            super("LogCollectorThread");
        }

        @Override
        public void run() {
            try {
                //最长等待一分钟
                for (int i = 0; i < 60; i++) {
                    checkSDCardPermission();
                    if (android_permission_WRITE_EXTERNAL_STORAGE &&
                            android_permission_READ_EXTERNAL_STORAGE) {
                        break;
                    }
                    Thread.sleep(1000);
                }

                // Checked again because the loop can end after 60 tries without both permissions,
                // in which case nothing is collected.
                if (android_permission_WRITE_EXTERNAL_STORAGE &&
                        android_permission_READ_EXTERNAL_STORAGE) {
                    List<String> allProcess = getAllProcess();//获得所有进程
                    List<ProcessInfo> processInfoList = getProcessInfoList(allProcess);
                    // Runs before createLogCollector so the new logcat is not killed along with
                    // the old ones.
                    killLogcatProc(processInfoList);

                    //初始化日志存放的目录，判断是否有日志文件，并且清理最老的日志文件
                    initLogDir();

                    deleteSDcardExpiredLog();

                    //清空之前的日志
                    clearLogCache();
                    initPhoneInfo();
                    //创建日志采集器
                    createLogCollector();
                }
            } catch (Exception e) {
                // Any failure, including an interrupted sleep, ends the thread after printing the
                // trace, with no retry.
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查SDCard的读写权限
     */
    private void checkSDCardPermission() {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            // Only permissions listed in the manifest appear in requestedPermissions, so a
            // permission not requested there is never reported as granted.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    boolean granted = false;
                    if (packageManager.checkPermission(permission, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                    }
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && granted) {
                        android_permission_WRITE_EXTERNAL_STORAGE = true;
                    }
                    if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && granted) {
                        android_permission_READ_EXTERNAL_STORAGE = true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取一个时间较老的文件
     */
    private File getOldLogFile(File[] allFiles) {
        // deleteSDcardExpiredLog calls this only with five or more files, so the single-file
        // branch is never reached from there.
        if (allFiles.length <= 1) {
            return allFiles[0];
        }
        long oldestFileTime = allFiles[0].lastModified();//第一个文件的修改时间
        int fileIndex = 0;
        // Keeps the index with the smallest modification time; for times 30, 10, 20 it moves to
        // index 1 at i = 1 and stays there, returning the file with time 10.
        for (int i = 1; i < allFiles.length; i++) {
            // A deleted file reports lastModified 0, so one removed on an earlier pass, the first
            // included, is passed over.
            if (!allFiles[fileIndex].exists() || oldestFileTime > allFiles[i].lastModified()) {
                if (allFiles[i].exists()) {
                    oldestFileTime = allFiles[i].lastModified();
                    fileIndex = i;
                }
            }
        }
        return allFiles[fileIndex];
    }

    /**
     * 删除SDCard里过期的日志文件
     */
    private void deleteSDcardExpiredLog() {
        File fileList = new File(logDirPath);
        if (fileList.isDirectory()) {
            File[] allFiles = fileList.listFiles();
            for (int i = 0; i < allFiles.length; i++) {
                Log.d(TAG, "file: " + allFiles[i].toString());
            }
            Log.d(TAG, "deleteSDcardExpiredLog: allFiles.length:" + allFiles.length);
            // Deletes length - LOG_CNT_MAX + 1 files: 6 files delete 2 and leave 4, while 4 files
            // give a count of zero, so nothing goes.
            if (allFiles.length >= LOG_CNT_MAX - 1) {
                for (int i = 0; i < allFiles.length - LOG_CNT_MAX + 1; i++) {
                    // The same array is searched on each pass, so an earlier deletion is passed
                    // over only through the exists checks in getOldLogFile.
                    File oldFile = getOldLogFile(allFiles);
                    Log.d(TAG, "delete file: " + fileList.toString());
                    oldFile.delete();
                }
            }
        }
    }

    /**
     * 执行日志采集到路径
     */
    public void createLogCollector() {
        List<String> proclist = new ArrayList<String>();
        proclist.add("logcat");
        proclist.add("-f");//将日志输出到文件
        proclist.add(logFilePath);//指定输出文件
        proclist.add("-v");//设置日志消息输出格式
        proclist.add("time");
        proclist.add("*:D");//详细Debug信息

        try {
            // The array form passes each argument as is, with no shell splitting; the handle is
            // kept so killLogcatProc and onDestroy can end it.
            process = Runtime.getRuntime().exec(proclist.toArray(new String[proclist.size()]));
            Log.d(TAG, "process: " + process);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 获取当前应用所属的用户
     */
    private String getAppUser(String pkName, List<ProcessInfo> processInfoList) {
        // The app's user is taken from the ps row whose name equals the package name; with no such
        // row the result is null and killLogcatProc kills nothing.
        for (ProcessInfo info : processInfoList) {
            if (info.name.equals(pkName)) {
                return info.user;
            }
        }
        return null;
    }

    /**
     * kill掉进程
     */
    private void killLogcatProc(List<ProcessInfo> processInfoList) {
        // The logcat this service started earlier is ended through its handle first.
        if (process != null) {
            process.destroy();
        }
        String appUser = getAppUser(getPackageName(), processInfoList);
        for (ProcessInfo info : processInfoList) {
            // Only logcat processes running as the app's own user are killed, which leaves other
            // users' logcat untouched.
            if (info.name.toLowerCase(Locale.getDefault()).equals("logcat")) {
                if (appUser != null && info.user.equals(appUser)) {
                    android.os.Process.killProcess(Integer.parseInt(info.pid));
                }
            }
        }
    }

    /**
     * 获取所有的进程信息
     */
    private List<ProcessInfo> getProcessInfoList(List<String> processInfoList) {
        List<ProcessInfo> list = new ArrayList<ProcessInfo>();
        //第一行是表头，跳过
        for (int i = 1; i < processInfoList.size(); i++) {
            String infoLine = processInfoList.get(i);
            // Splitting on single spaces yields empty tokens for runs of spaces, and these are
            // dropped so only real columns remain.
            String[] temp = infoLine.split(" ");
            List<String> infos = new ArrayList<String>();
            for (int j = 0; j < temp.length; j++) {
                if ("".equals(temp[j])) {
                    continue;
                }
                infos.add(temp[j]);
            }
            // Only rows with exactly nine columns are kept, read as user, pid, ppid and, in the
            // last column, name; a row with any other count is skipped.
            if (infos.size() != 9) {
                continue;
            }
            ProcessInfo processInfo = new ProcessInfo();
            processInfo.user = infos.get(0);
            processInfo.pid = infos.get(1);
            processInfo.ppid = infos.get(2);
            processInfo.name = infos.get(8);
            list.add(processInfo);
        }
        return list;
    }

    /**
     * 获取全部进程
     */
    private List<String> getAllProcess() {
        // The output is drained on a separate thread so ps cannot stall on a full pipe; the list
        // is returned once that thread has read it all. All exceptions are swallowed, so callers
        // may receive a partial or empty list.
        List<String> processList = new ArrayList<String>();
        Process ps = null;

        try {
            Runtime run = Runtime.getRuntime();
            ps = run.exec("ps");
            StreamConsumer isc;
            isc = new StreamConsumer(ps.getInputStream(), processList);
            isc.start();
            ps.waitFor();
            isc.join();
        } catch (Exception e) {
        } finally {
            try {
                // If exec threw, ps is still null, and the exception from destroy is swallowed
                // here.
                ps.destroy();
            } catch (Exception e) {
            }
        }
        return processList;
    }

    /**
     * 清空以前的缓存日志
     */
    private void clearLogCache() {
        List<String> proclist = new ArrayList<String>();
        proclist.add("logcat");
        // logcat -c empties the log buffer so the new file does not repeat entries already
        // collected.
        proclist.add("-c");
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(proclist.toArray(new String[proclist.size()]));
            // Waits for the clear to finish so that it cannot erase the device lines written next
            // by initPhoneInfo.
            proc.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                proc.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取日志目录路径和文件路径
     */
    private void initLogDir() {
        logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + File.separator +
                SystemUtil.getAppName(getApplicationContext()) + "_log";
        File file = new File(logDirPath);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        // The file name is the local time to the second plus ".log", so names sort in time order
        // and two starts within one second share a path.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss", Locale.getDefault()).format(new Date());
        String fileName = dateTime + ".log";
        logFilePath = logDirPath + File.separator + fileName;
        Log.d(TAG, "logFilePath: " + logFilePath);
    }

    /**
     * 初始化手机信息
     */
    private void initPhoneInfo() {
        // Written to the log after the clear, so these lines sit in the buffer and are among the
        // first entries the collector writes to the file.
        Log.d(TAG, "手机厂商: " + SystemUtil.getDeviceBrand());
        Log.d(TAG, "手机型号: " + SystemUtil.getSystemModel());
        Log.d(TAG, "手机当前系统语言: " + SystemUtil.getSystemLanguage());
        Log.d(TAG, "Android系统版本号: " + SystemUtil.getSystemVersion());
        Log.d(TAG, "当前APP的版本号: " + SystemUtil.getVersion(getApplicationContext()));

        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    // Every requested permission is logged with its granted state, not just the
                    // storage ones.
                    int result = packageManager.checkPermission(permission, getPackageName());
                    boolean granted = false;
                    if (result == PackageManager.PERMISSION_GRANTED)
                        granted = true;
                    Log.d(TAG, "当前权限: " + permission + "/" + granted);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * One parsed ps row; every field is kept as the raw column text.
     */
    class ProcessInfo {
        public String user;
        public String pid;
        public String ppid;
        public String name;

        @Override
        public String toString() {
            return "user=" + user + " pid=" + pid + " ppid=" + ppid + " name=" + name;
        }
    }

    /**
     * Reads a stream to its end on its own thread, adding each line to the given list, which
     * getAllProcess reads after join.
     */
    class StreamConsumer extends Thread {

        InputStream is;
        List<String> list;

        StreamConsumer(InputStream is, List<String> list) {
            this.is = is;
            this.list = list;
        }

        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    // With a null list, lines are still read to the end and then discarded.
                    if (list != null)
                        list.add(line);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
