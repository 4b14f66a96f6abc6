/*
 * Gathers device and app facts for the game as plain strings: channel package name, device model,
 * OS version, language, MAC, IMEI, IMSI, Android ID, CPU info, version name and code, and a
 * battery level pushed in from outside. Many getters read currentActivity and catch exceptions, so
 * a failure gives an empty string; nothing in this class sets currentActivity, so callers must set
 * it first. CheckPermission checks one entry of a small permission table and requests it when
 * missing.
 */
package com.games.HZ.SDK;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Locale;

public class SDKInfo {
    //一个记录打包渠道相关的枚举
    enum E_ChannelName
    {
        YingYongBao,
        HuaWei,
        YouKu,
        Qihoo360,
        MuZhiWan,
        m4399ex,
        Normal
    }
    public static Activity currentActivity;
    public static Context  currentContext;

    /**
     * Indexed by CheckPermission; it holds one entry, so only index 0 is valid and any other index
     * throws.
     */
    private static String[] permissions = {Manifest.permission.RECORD_AUDIO};

    /**
     * Starts as Normal, which makes GetPackageName report the running package.
     */
    private static E_ChannelName channelName = E_ChannelName.Normal;

    public static E_ChannelName GetChannelName(){
        return channelName;
    }
    public static void SetChannelName(E_ChannelName name){
        // Once m4399ex is set it stays for the rest of the process: setting m4399ex and then
        // HuaWei leaves m4399ex.
        if(channelName!= E_ChannelName.m4399ex)//作为4399ex渠道，不能更改渠道
        {
            channelName = name;
        }
    }

    public final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;


    /**
     * 根据渠道返回包名
     * @return
     */
    public static String GetPackageName() {
        try {
            String name;
            // Channels without a case, Normal included, report the running activity's package; a
            // null activity is caught and gives an empty string.
            switch (channelName) {
                case HuaWei:
                    name =  "com.yingxiong.dfzj.huaweiex";
                    break;
                case YouKu:
                    name =  "com.yingxiong.dfzj.youku";
                    break;
                case YingYongBao:
                    name =  "com.tencent.tmgp.txdf";
                    break;
                case m4399ex:
                    name =  "com.yingxiong.dfzj.m4399.ex";
                    break;
                default:
                    name =  currentActivity.getPackageName();
                    break;
            }
            return name;
        } catch (Exception e) {
        }
        return "";
    }

    public static String GetDeviceInfo() {
        try {
            return getMac();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String GetDeviceModel() {
        try {
            return android.os.Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static String GetMacAddress(){
        return GetDeviceInfo();
    }
    public static String GetDeviceIMEI() {
        String imei = "";
        try {
            // A missing permission or a null activity ends in the catch and gives an empty string;
            // the telephony call itself may also return null.
            TelephonyManager tm = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;

    }

    public static String GetDeviceIMSI() {
        String imsi="";
        try {
            TelephonyManager tm = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }


    public static String GetDeviceOSVersion() {
        try {
            return android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String GetDevicePerformanceInfo() {
        try {
            return readCPUinfo();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取电池当前电量
     */
    private static int s_batteryLevel = 0;
    public static void SetBatteryLevel(int scale){
        // Stored as given; clamping happens in GetBatteryLevel.
        s_batteryLevel = scale;
    }
    public static int GetBatteryLevel()
     {
         // Clamped to 0..100 on read: -5 gives 0, 150 gives 100, 57 stays 57.
         if(s_batteryLevel < 0){
            return 0;
         }else if(s_batteryLevel > 100) {
            return 100;
         }
         return s_batteryLevel;
    }


    /**
     * 读取cpu信息
     *
     * @return
     */
    public static String readCPUinfo() {
        ProcessBuilder cmd;
        String result = "";

        InputStream in = null;
        try {
            // Runs cat on /proc/cpuinfo and collects its whole standard output.
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            in = process.getInputStream();
            byte[] re = new byte[1024];
            int len;
            // Chunks are appended in order until read returns -1 at the end of the stream.
            while ((len = in.read(re)) != -1) {
                result = result + new String(re, 0, len);
            }
        } catch (IOException ex) {
            // On an IOException, whatever was read so far is returned, which may be empty.
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    public static  String GetCurSystemLanguage() 
    {
        Locale locale = currentActivity.getResources().getConfiguration().locale;
        // Joins language and country with a dash: en and US give "en-US", and a locale without a
        // country gives "en-".
        return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
    }

    /**
     * 获取游戏版本号
     * 与AndroidManifest文件中versionName规定版本对应
     * @return
     */
    public static String GetGameVersion(){
        PackageManager pm = currentActivity.getPackageManager();

        try {
            // Looks up this app's own package with no extra flags, so only the basic fields are
            // filled.
            PackageInfo info = pm.getPackageInfo(currentActivity.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String GetVersionCode(){
        PackageManager pm = currentActivity.getPackageManager();

        try {
            PackageInfo info = pm.getPackageInfo(currentActivity.getPackageName(), 0);
            // The integer version code is returned as a decimal string.
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

	public static String getMac(){
	    String macSerial = "";
	    String str = "";
	    try {
	        // First reads the wlan0 address file through a shell cat.
	        Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
	        InputStreamReader ir = new InputStreamReader(pp.getInputStream());
	        LineNumberReader input = new LineNumberReader(ir);

	        // Only the first line is used, trimmed of spaces; an empty output leaves macSerial
	        // empty.
	        for (; null != str;) {
	            str = input.readLine();
	            if (str != null) {
	                macSerial = str.trim();// 去空格
	                break;
	            }
	        }
	        input.close();
	        pp.destroy();
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    // Falls back to eth0: a file holding "aa:bb:cc:dd:ee:ff\n" gives "AA:BB:CC:DD:EE:FF",
	    // because substring cuts it to 17 characters. A shorter file throws, and the empty
	    // macSerial is returned.
	    if(macSerial==null||"".equals(macSerial))
	     {
            try {
                return loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                
                e.printStackTrace();
            }
	     }
	    return macSerial;
	}


	public static String loadFileAsString(String fileName) throws Exception {
		FileReader reader = new FileReader(fileName);
		// The whole file is read through loadReaderAsString before the reader is closed.
		String text = loadReaderAsString(reader);
		reader.close();
		return text;
	}

	public static String loadReaderAsString(Reader reader) throws Exception {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		// The loop stops only when read returns -1; a zero-length read keeps it going.
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		return builder.toString();
	}

    public static boolean CheckPermission(int i){
        boolean permissionFlag = false;
        // Below Android 6 there are no runtime permissions, so the permission counts as granted
        // without a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            permissionFlag = true;

        if (!permissionFlag && permissions.length > 0) {
            if (ContextCompat.checkSelfPermission(currentContext, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {

                // Asks for the permission and returns false at once; the answer arrives later in
                // the activity's permission callback with request code 124.
                ActivityCompat.requestPermissions(currentActivity,
                        new String[]{ permissions[i] },
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

                return false;
            }
        }

        // Reached when the permission is already granted or on Android versions before 6.
        return true;
    }

    //Android Id 设备号，出厂不修改基本不变
    public static String GetAndroidID(){
        String strAndroidID = "";
        try {
            // Any exception, such as a null activity, leaves the empty default.
            strAndroidID = Settings.Secure.getString(currentActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);//获得ANDROID_ID
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAndroidID;
    }
}
