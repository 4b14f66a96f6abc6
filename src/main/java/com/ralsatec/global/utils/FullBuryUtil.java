/*
 * Collects tracking events and sends them to a fixed HTTPS endpoint. buryPoints stamps the event
 * JSON with a time. If BusinessManager allows uploads, realtimeParams merges user, role, device
 * and game fields into a copy, encrypts it with AES-GCM and Base64-encodes it. doUpload then gzips
 * that text and POSTs it on a TaskExecutor thread. A failure at any stage leaves an empty or null
 * value, so nothing is sent and the caller gets no exception.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ralsatec.global.business.BusinessManager;
import com.ralsatec.global.domain.RoleInfo;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.jsbridge.TaskExecutor;
import com.ralsatec.global.widget.fancybuttons.DeviceIdProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class FullBuryUtil {

    public static final String STR_FULL_BURY_URL = "https://data-track.example/track/android/data";
    /**
     * aes加密key
     */
    public static final String BURY_POINT_AES_KEY = "REPLACE_WITH_KEY";

    /**
     * These strings are JSON key names, not values; they are non-final, so reassigning one renames
     * that key in every later payload.
     */
    public static String sTime = "time";
    public static String sUserId = "userId";
    public static String sLoginName = "loginName";

    //角色信息
    public static String sRoleId = "roleId";
    public static String sRoleName = "roleName";
    public static String sRoleLevel = "roleLevel";
    public static String sServerId = "serverId";
    public static String sServerName = "serverName";

    private static String TAG = "hgsdk.fbu";
    private static final String ALGORITHM = "AES/GCM/NoPadding";
    private static final int TAG_LENGTH_BIT = 128;
    private static final int IV_LENGTH_BYTE = 12;
    /**
     * Gives each thread its own Cipher, because one Cipher instance holds init state and cannot be
     * shared by concurrent encrypt calls.
     */
    private static ThreadLocal<Cipher> cipherWrapper = new ThreadLocal<Cipher>();

    /**
     * 上传实时数据
     */
    public static void buryPoints(Context ctx, JSONObject params) {
        // A null event is dropped before it gets a timestamp.
        if (params == null) return;
        try {
            // Overwrites any caller-supplied "time" key with epoch milliseconds; a JSONException
            // is ignored and the event still goes on.
            params.put(sTime, System.currentTimeMillis());
        } catch (JSONException e) {
        }

        // Checked after the timestamp is added, so the caller's object is changed even when
        // uploading is switched off.
        if (!BusinessManager.getInstance().shouldUploadLogcat()) return; // Control whether to collect log switch

        // Merging and encryption run on the caller's thread; only the network work is handed to
        // TaskExecutor.
        String realtimeParams = realtimeParams(ctx, params.toString());
        FullBuryUtil.doUpload(realtimeParams);
    }

    /**
     * gizp压缩数据
     *
     * @param unGzipStr 需要压缩的数据
     * @return 压缩后的数据
     */
    public static byte[] compressForGzip(String unGzipStr) {
        // Empty input yields null, which doUpload treats as nothing to send.
        if (TextUtils.isEmpty(unGzipStr)) {
            return null;
        }
        byte[] result = null;
        ByteArrayOutputStream out = null;
        GZIPOutputStream gzipOut = null;
        try {
            out = new ByteArrayOutputStream();
            gzipOut = new GZIPOutputStream(out);
            gzipOut.write(unGzipStr.getBytes("UTF-8"));
            // The gzip stream must be closed before toByteArray so the deflate data and gzip
            // trailer are flushed into the buffer; reading earlier gives a truncated stream.
            gzipOut.close();
            result = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void doUpload(final String data) {
        try {
            Logger.d(TAG, "du");
            // realtimeParams returns an empty string on any failure, so a failed encryption ends
            // here and no request is made.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            //使用线程池
            TaskExecutor.getInstance().execute(() -> {
                try {
                    URL url = new URL(STR_FULL_BURY_URL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // The body is the gzip of the Base64 ciphertext text, which is why this header
                    // is set.
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    // 设置超时时间
                    connection.setReadTimeout(20 * 1000);
                    connection.setConnectTimeout(20 * 1000);
                    //设置请求type
                    connection.setRequestMethod("POST");
                    //允许输入流
                    connection.setDoInput(true);
                    //表示向服务器写数据
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    //获得输出流，向服务器写入数据
                    byte[] out = compressForGzip(data);
                    // If compression fails, the task returns before any stream is opened, so no
                    // request reaches the server.
                    if (out == null) {
                        return;
                    }
                    // Calling getOutputStream opens the connection implicitly, so all request
                    // properties must be set before this line.
                    OutputStream outputStream = connection.getOutputStream(); //已经调用connect了
                    outputStream.write(out);
                    outputStream.flush();
                    outputStream.close();
                    // 获取响应码
                    int status = connection.getResponseCode();
                    Log.d(TAG, "du rsp:" + status);
                    // Any status other than 200 is only logged, with no retry; on 200 the response
                    // body is read line by line just for logging.
                    if (status == 200) {
                        // 获取响应
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            Logger.d(TAG, "du...return msg: " + line);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "du IOException");
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "du Exception");
            e.printStackTrace();
        }
    }

    /**
     * 全埋点参数加密
     *
     * @param plainText the text for encrypt
     * @param key       the key for encrypt
     * @return the encrypted value
     */
    private static String encrypt(byte[] plainText, byte[] key) {
        // A key shorter than 16 bytes gives an empty string, which skips the upload. A longer key
        // that is not 16, 24 or 32 bytes passes this check, but AES rejects it in init, and the
        // catch below also returns an empty string.
        if (key.length < 16) {
            Logger.e(TAG, "du...key length must be longer than 16 bytes");
            return "";
        }
        try {
            // A fresh random 12-byte IV for every call, since GCM must never reuse an IV with the
            // same key.
            byte[] IV = new byte[IV_LENGTH_BYTE];
            SecureRandom random = new SecureRandom();
            random.nextBytes(IV);

            Cipher cipher = getCipher();
            // Below API 19 the cipher is never initialised, so doFinal throws and the method
            // returns an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_LENGTH_BIT, IV));
            // GCM appends its 128-bit tag, so 100 plaintext bytes give 116 bytes here.
            byte[] cipherText = cipher.doFinal(plainText);
            // layout: IV length (1 byte) | IV | cipher text
            ByteBuffer byteBuffer = ByteBuffer.allocate(1 + IV.length + cipherText.length);
            // The leading length byte (12) lets a reader split the IV from the ciphertext without
            // knowing IV_LENGTH_BYTE.
            byteBuffer.put((byte) IV.length);
            byteBuffer.put(IV);
            byteBuffer.put(cipherText);
            // NO_WRAP keeps the Base64 text on a single line with no inserted newlines.
            return Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * get the cipher from thread local, the cipher are thread local because
     * we will enc/dec in concurrent
     *
     * @return
     */
    private static Cipher getCipher() {
        Cipher cipher = cipherWrapper.get();
        // Created lazily, once per thread, and reused by every later call on that thread.
        if (cipher == null) {
            try {
                cipher = Cipher.getInstance(ALGORITHM);
            } catch (Exception e) {
                // Rethrown unchecked; encrypt catches it as an Exception and returns an empty
                // string.
                throw new IllegalStateException("could not get cipher instance", e);
            }
            cipherWrapper.set(cipher);
            cipher = cipherWrapper.get();
        }

        return cipher;
    }

    private static String realtimeParams(Context ctx, String params) {
        try {
            JSONObject json = addBuryCommonParams(ctx, params);
            // If addBuryCommonParams returned null, toString throws here, and the catch turns that
            // into an empty string.
            return encrypt(json.toString().getBytes(), BURY_POINT_AES_KEY.getBytes());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * addBuryCommonParams
     *
     * @return JSONObject 添加了通用参数后的params
     */
    private static JSONObject addBuryCommonParams(Context ctx, String params) {
        try {
            JSONObject json;
            // Parsing the string gives a new object, so the common fields never appear in the
            // caller's JSONObject.
            json = new JSONObject(params);

            UserInfo currentUser = Global.getInstance().getLoginResult();
            // With no logged-in user, empty strings are written so the payload always carries the
            // same keys.
            if (currentUser != null) {
                json.put(sUserId, currentUser.getSuid());
                json.put(sLoginName, currentUser.getUsername());
            } else {
                json.put(sUserId, "");
                json.put(sLoginName, "");
            }

            RoleInfo curRoleInfo = Global.getInstance().getRoleInfoResult();
            // Role fields follow the same rule: actual values when a role is known, otherwise
            // empty strings.
            if (curRoleInfo != null) {
                json.put(sRoleId, curRoleInfo.getRoleId());
                json.put(sRoleName, curRoleInfo.getRoleName());
                json.put(sRoleLevel, curRoleInfo.getRoleLevel());
                json.put(sServerId, curRoleInfo.getServerId());
                json.put(sServerName, curRoleInfo.getServerName());
            } else {
                json.put(sRoleId, "");
                json.put(sRoleName, "");
                json.put(sRoleLevel, "");
                json.put(sServerId, "");
                json.put(sServerName, "");
            }

            json.put("appkey", "hgsdk");
            json.put("deviceId", DeviceIdProvider.getDeviceId(ctx));
            json.put("pkgName", DeviceIdProvider.getPackageName(ctx));
            json.put("hgsdkVersionCode", 450);
            json.put("hgsdkVersionName", "4.5.0");

            json.put("system", "Android");
            // Device identifiers come from DeviceIdProvider on each call; none are cached here.
            json.put("imei", DeviceIdProvider.getImei(ctx));
            json.put("androidId", DeviceIdProvider.getAndroidId(ctx));
            json.put("imsi", DeviceIdProvider.getImsi(ctx));
            json.put("lang", DeviceIdProvider.getLanguage(ctx));

            json.put("osVersionCode", String.valueOf(Build.VERSION.SDK_INT));
            json.put("osVersionName", String.valueOf(Build.VERSION.RELEASE));
            json.put("deviceName", Build.MODEL);
            json.put("screenHeight", DeviceIdProvider.getScreenHeight(ctx));
            json.put("screenWidth", DeviceIdProvider.getScreenWidth(ctx));
            // The network type is sent as a string, not a number.
            json.put("netType", String.valueOf(NetworkUtils.getNetworkType(ctx)));
            json.put("isEmulator", DeviceIdProvider.isEmulator());

            json.put("productCode", Global.getInstance().getProductCode());
            json.put("projectId", Global.getInstance().getProjectId());
            json.put("gameId", Global.getInstance().getGameId());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
