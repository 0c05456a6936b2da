/*
 * Start screen that sends the user to a control screen chosen from the phone's current Wi-Fi IP
 * address. onCreate saves a default language, builds the buttons, logs internal storage size and
 * shows the version. It asks for permissions twice: a broad set through EasyPermissions with code
 * 0, and the storage pair directly with code 1. Only the code 1 result changes the flow: full
 * grant creates the media folder, any refusal finishes the screen. onClick uses intToIp to map
 * subnet prefixes to MainFHActivity, MainFPVActivity, ControlActivity and the help and arrange
 * screens.
 */
package com.belveza.yeeplane.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpv.MainFPVActivity;
import com.belveza.yeeplane.activity.fpvHT.ControlActivity;
import com.belveza.yeeplane.activity.fpvHT.activity.HTFPVHelpActivity;
import com.belveza.yeeplane.activity.fpvHT.util.FileUtil;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;
import com.runtop.other.SharedPreferenceUtils;
import com.runtop.ui.RtBaseActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

//拍照拍摄的主页
public class HomeActivity extends RtBaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private final static String TAG = "zsr";
    private LinearLayout farui_btn_start,farui_btn_set,farui_btn_help;
    private WifiManager wifiManager;
    //软件版本
    TextView farui_tv_version;
    ImageView iv_arrange_action;

    @Override
    public void OnServiceConnected() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved before super.onCreate, so the choice is stored before base-class setup runs; any
        // country other than CN, including an empty one, gets "en".
        String cn = getResources().getConfiguration().locale.getCountry();
        Log.d("getConfiguration", "able: " +cn);

        if(cn.equals("CN")){
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(),"zh");
        }else{
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(),"en");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        IntView();
        bindEvent();

        //获取手机内存数据
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();//每一个block占用的字节数
        long totalBlocks = stat.getBlockCountLong();//手机内部存储空间总的block 的数目
        long availableBlocks = stat.getAvailableBlocksLong();//可用的空间block的数目
        // Total uses decimal units and available uses binary units, and both are truncated by
        // integer division. Example: blockSize 4096 with 15,625,000 total blocks gives
        // 64,000,000,000 bytes, logged as 64G; 262,144 free blocks give 1,073,741,824 bytes,
        // logged as 1024M.
        String totalMemory = (totalBlocks * blockSize)/1000/1000/1000 +"";   //字节 转为G
        String availableMemory = (availableBlocks * blockSize) / 1024/1024+"";  //可用内存  字节转为M
        Log.d("Manager","手机内部存储空间: "+totalMemory+"G"  +", 可用内存："+availableMemory+"M");

        // Taken from the application context, so the manager is not tied to this activity's
        // lifetime.
        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        farui_tv_version.setText("v"+getVersion());

        SoundPlayUtils.init(this);

        //动态权限申请
        String[] perms = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                Manifest.permission.READ_LOGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WAKE_LOCK,
        };

        //检查当前是否已取得所需权限
        if (EasyPermissions.hasPermissions(this, perms)) {
            Log.i(TAG, "已获取权限");
        } else {//未获取，则申请
            // Results for request code 0 are passed by onRequestPermissionsResult to
            // EasyPermissions, whose callbacks here only log.
            EasyPermissions.requestPermissions(this, "必要的权限", 0, perms);
        }

        // Runs whatever the EasyPermissions outcome, so the two storage permissions can be asked
        // for in both requests.
        requestPermission();

    }

    private String getVersion() {
        PackageManager manager = this.getApplicationContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed while it runs, so not-found is treated as
            // impossible rather than returned as null.
            throw new AssertionError();
        }
    }


    public void IntView(){
        farui_btn_start = (LinearLayout)findViewById(R.id.farui_btn_start);
        farui_btn_set = (LinearLayout)findViewById(R.id.farui_btn_set);
        farui_btn_help = (LinearLayout)findViewById(R.id.farui_btn_help);
        farui_tv_version = (TextView)findViewById(R.id.farui_tv_version);
        iv_arrange_action = (ImageView)findViewById(R.id.arrange_action);
    }

    public void bindEvent(){
        farui_btn_start.setOnClickListener(this);
        farui_btn_set.setOnClickListener(this);
        farui_btn_help.setOnClickListener(this);
        iv_arrange_action.setOnClickListener(this);
    }


    /**
     * Reloaded on every onStart, so a ring setting changed on another screen takes effect when the
     * user comes back.
     */
    boolean isRing;
    @Override
    protected void onStart() {
        super.onStart();

        isRing = SaveData.getRing();
    }

    @Override
    public void onClick(View v) {
        Log.d("test", "onClick");
        switch (v.getId()){
            case R.id.farui_btn_start:
                playVoice();
                // Default target when Wi-Fi is off or the IP matches none of the prefixes below.
                Intent intent = new Intent(this, MainActivity.class);
                if (wifiManager.isWifiEnabled()) {

                    WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                    String ip = intToIp(wifiinfo.getIpAddress());
                    Log.d("test", "ip = "+ip);
                    // The checks run in order and the first match wins. "192.168.1." needs its
                    // trailing dot, so 192.168.10.x and 192.168.51.x do not reach MainFPVActivity;
                    // a null IP keeps MainActivity.
                    if (ip != null && ip.contains("172.16.")) {
                        intent = new Intent(this, MainFHActivity.class);
                        intent.putExtra("FH", true);
                    } else if (ip != null && ip.startsWith("192.168.1.")) {
                        intent = new Intent(this, MainFPVActivity.class);
                        intent.putExtra("FPV", true);
                    }
                    else if (ip != null && ip.contains("192.168.51")) {
                        intent = new Intent(this, ControlActivity.class);
                        intent.putExtra("HT-FPV", true);
                    }
                }
                // Copied into a final local so the anonymous Runnable can capture it; the launch
                // waits 500 ms after the click sound is started.
                final Intent nextScreen = intent;
                farui_btn_start.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(nextScreen);
                    }
                }, 500);
                break;
            case R.id.farui_btn_help:
                // Unlike the start button, this does not check isWifiEnabled; an address int of 0
                // makes intToIp fall back to the interface scan, and any 192.168.51 address found
                // there still selects the HT help.
                WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                String ip = intToIp(wifiinfo.getIpAddress());
                Log.d("test", "ip = "+ ip);
                if (ip != null && ip.contains("192.168.51")) {
                    Intent myIntent = new Intent(this, HTFPVHelpActivity.class);
                    startActivity(myIntent);
                } else {
                    startActivity(new Intent(this, HelpActivity.class));
                }

                break;
            case R.id.arrange_action:
                String ipString = intToIp(wifiManager.getConnectionInfo().getIpAddress());
                Log.d("test", "ip = "+ ipString);
                // Only the 192.168.1.x network has an arrange screen; on any other address the
                // click does nothing.
                if (ipString != null && ipString.startsWith("192.168.1.")) {
                    Intent myIntent = new Intent(this, ArrangeActionActivity.class);
                    myIntent.putExtra("FPV", true);
                    startActivity(myIntent);
                }
                break;
            case R.id.farui_btn_set:
                Intent sintent = new Intent(this, SettingActivity.class);
                // An SSID containing "FH" sets FH true. Otherwise FH starts false and, while Wi-Fi
                // is on, becomes true for every IP except those containing "192.168.99", including
                // a null IP.
                if (wifiManager.getConnectionInfo().getSSID().contains("FH")) {
                    sintent.putExtra("FH", true);

                } else  {
                    sintent.putExtra("FH", false);
                    if (wifiManager.isWifiEnabled()) {

                        WifiInfo wifiinfo1 = wifiManager.getConnectionInfo();
                        String ip1 = intToIp(wifiinfo1.getIpAddress());
                        Log.d("test", "ip = "+ip1);
                        if (ip1 != null && ip1.contains("192.168.99")) {
                            sintent.putExtra("FH", false);
                        } else {
                            sintent.putExtra("FH", true);
                        }

                    }
                }
                startActivity(sintent);

                break;

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * WifiInfo stores the IPv4 address with the first octet in the lowest byte, so shifts of 8, 16
     * and 24 give the other octets; for example 0x0101A8C0 gives 192.168.1.1. A value of 0 falls
     * back to getLocalIpAddress.
     */
    public String intToIp(int i) {
        if (i == 0) {
            String ipString = getLocalIpAddress();
            return ipString;
        } else {
            return(i & 0xFF)+ "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) +"." + (i >> 24 & 0xFF);
        }
    }

    /**
     * Returns the first address, IPv4 or IPv6, of any interface that is neither loopback nor
     * link-local, in enumeration order; returns null when none is found or a SocketException
     * occurs.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private void playVoice(){
        if (isRing){
            SoundPlayUtils.play(4);
        }
    }

    static final int RequestPermission = 1;

    /**
     * Asks, with request code 1, only for the storage permissions not yet granted. When none are
     * missing, or below Android M where permissions are granted at install, the media folder is
     * created at once.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> list = new ArrayList<>();
            String[] permissions;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
            }

            for (String str : permissions) {
                if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    list.add(str);
                }
            }
            // An empty list means everything is already granted, so no dialog is shown and the
            // folder is created directly.
            if (!list.isEmpty()) {
                requestPermissions(list.toArray(new String[list.size()]), RequestPermission);
            } else {
                FileUtil.checkAndCreateFolder();
            }
        } else {
            FileUtil.checkAndCreateFolder();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        // Code 1 is the storage request from requestPermission; refusing any item closes the home
        // screen without creating the folder.
        switch (requestCode) {
            case RequestPermission:
                if (verifyPermissions(grantResults)) {
                    FileUtil.checkAndCreateFolder();
                } else {
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Returns true only when every entry is PERMISSION_GRANTED; an empty array also gives true.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    //请求权限成功时的回调

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i(TAG, "获取成功的权限" + perms);
    }

    //请求失败时的回调
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i(TAG, "获取失败的权限" + perms);
    }


}
