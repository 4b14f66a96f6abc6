package com.ralsatec.global.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.ralsatec.global.constants.CacheKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置文件类，用于生成，读取用户登录信息
 *
 */
public class ConfigUtil {
	/**
	 * Log tag for this class's own output. The preferences file name below is a separate constant.
	 */
	public static final String TAG = "HGSDK";
	private static final String DEF_SHARED_FILE 	= "HGSDK";
	/**
	 * Relative path. The SD-card methods resolve it under
	 * Environment.getExternalStorageDirectory().
	 */
	private static final String DEF_SD_CONFIG 		= "/" + CacheKeys.Prefix.prefix + "/data/sharedpref";

	public static final String SAVE_SUID_KEY 		= "g";
	public static final String SAVE_LOGIN_SUID_KEY	= "loginsuid";
	public static final String SAVE_THIRD_DISPLAY_NAME	= "tdname";		//第三方昵称
	public static final String SAVE_LINE_TOKEN = "linetoken";

	/**
	 * Cached on the first call to getSharedPreferences. Any Context passed after that is ignored.
	 */
	private static SharedPreferences sp = null;

	/**
	 * check if permission valid
	 * @param context
	 * @param permission
	 * @return
	 */
	public static boolean checkPermission(Context context, String permission){
		boolean result = false;
		try {
			PackageManager pm = context.getPackageManager();
			if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission, context.getPackageName())) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 *
	 * 检查是否有读取短信的权限
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean checkPermission_ReceiveSMS(Context ctx){
		return checkPermission(ctx,"android.permission.RECEIVE_SMS");
	}

	/**
	 *
	 * 检查是否有常规短信权限
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean checkPermission_SendSMS(Context ctx){
		return checkPermission(ctx,"android.permission.SEND_SMS");
	}

	public static void clear(Context ctx, String appId){
		// Writes an empty string rather than removing the key, so the key stays present and reads
		// back as an encrypted "". The int flags are reset to 0 the same way.
		writeConfig2SharedPreferences(ctx,SAVE_SUID_KEY+appId, "");
		writeConfig2SharedPreferences(ctx,"ispay", 0);
		writeConfig2SharedPreferences(ctx,"isPoint", 0);
	}

	public static void clearLineToken(Context ctx, String appId) {
		writeConfig2SharedPreferences(ctx, SAVE_LINE_TOKEN + appId, "");
	}

	public static void clearLoginSuid(Context ctx, String appId){
		writeConfig2SharedPreferences(ctx, SAVE_LOGIN_SUID_KEY+appId, "");
	}

	/**
	 * A null or empty name returns every stored entry. Otherwise only keys that start with name
	 * are copied. Values come back as stored: string values are still in their encrypted form.
	 */
	public static Map<String,?> getConfig(Context context, String name) {
		Map<String, ?> all = getSharedPreferences(context).getAll();
		if (name==null || name.length()<1) return all;
		Map<String,Object> map = new HashMap<String, Object>();
		for (String key : all.keySet()){
			if (key.startsWith(name))
				map.put(key, all.get(key));
		}
		return map;
	}

	public static String getLineToken(Context ctx, String appId) {
		return readConfigFromSharedPreferences(ctx, SAVE_LINE_TOKEN + appId);
	}

	public static String getLoginSuid(Context ctx, String appId){
		return readConfigFromSharedPreferences(ctx, SAVE_LOGIN_SUID_KEY+appId);
	}

	public static SharedPreferences getSharedPreferences(Context context){
		// Lazily opens the private "HGSDK" preferences file. Later calls return the same instance.
		if (sp==null){
			sp = context.getSharedPreferences(DEF_SHARED_FILE, Context.MODE_PRIVATE);
		}
		return sp;
	}

	public static String getSuid(Context ctx, String appId){
		return readConfigFromSharedPreferences(ctx, SAVE_SUID_KEY+appId);
	}

	//第三方昵称
	public static String getThirdDisplayName(Context ctx, String appId){
		return readConfigFromSharedPreferences(ctx, SAVE_THIRD_DISPLAY_NAME+appId);
	}

	/**
	 * 用于获取在AndroidManifest.xml中定义的meta-data数据项值
	 * @param context
	 * @param key 数据项名
	 * @return 获取的meta-data数据项值，如果没有定义，则返回null
	 */
	public static String get_metaData(Context context , String key) {
		String metaData = null;
		try{
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai!=null && ai.metaData!=null){
				metaData = ai.metaData.getString(key);
			}
		}catch (Exception e) {
			Log.d(TAG, "read "+key+" error!");
			e.printStackTrace();
		}
		return metaData;
	}

	/**
	 * 用于获取在AndroidManifest.xml中定义的meta-data数据项值
	 * @param context
	 * @param key 数据项名
	 * @return 获取的meta-data数据项值，如果没有定义，则返回0
	 */
	public static int get_metaData_int(Context context , String key) {
		int metaData = 0;
		try{
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai!=null && ai.metaData!=null){
				metaData = ai.metaData.getInt(key);
			}
		}catch (Exception e) {
			Log.d(TAG, "read "+key+" error!");
			e.printStackTrace();
		}
		return metaData;
	}

	/**
	 * read config file from the default path
	 * the method is for normal usage of readConfigFromSDCard(context, path, key)
	 *
	 * @param key
	 * @return
	 */
	public static String readConfigFromSDCard(Context context, String key){
		return readConfigFromSDCard(context, DEF_SD_CONFIG, key);
	}

	/**
	 * read config value from sdcard
	 *
	 * @param key
	 * @param path
	 * @return config value for the given key of specific path, return null for the key not found
	 */
	public static synchronized String readConfigFromSDCard(Context context, String path, String key){
		String ret = null;
		// Each key maps to a file named by the MD5 of its bytes. Only regular, readable files
		// under 2 MiB (2 * 1024 * 1024 bytes) are read.
		File def = new File(Environment.getExternalStorageDirectory(),path);
		File ff = new File(def, CryptoHelper.md5(key.getBytes()));
		if(ff.exists() && ff.isFile() && ff.canRead() && ff.length()<1024*1024*2){
			try (InputStream is = new FileInputStream(ff)) {
				int len = (int)ff.length();
				byte[] buf = new byte[len];
				// A single read may return fewer bytes than the file length, so the buffer is
				// trimmed to what was actually read.
				int rlen = is.read(buf, 0, len);
				if (rlen != len){
					byte[] t = new byte[rlen];
					System.arraycopy(buf, 0, t, 0, rlen);
					buf = t;
				}
				String content = new String(buf);
				// The key is also the input to decryptWithSign, so a value can only be read back
				// under the exact key it was written with. Any failure leaves ret null.
				content = new String(CryptoHelper.decryptWithSign(content, key));
                ret = content;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Returns def when the key is missing or when reading throws.
	 */
	public static synchronized int readConfigFromSharedPreferences(Context context, String key, int def){
		int ret;
		try{
			SharedPreferences sp = getSharedPreferences(context);
			ret = sp.getInt(key, def);
		}catch(Exception e){e.printStackTrace();ret=def;}
		return ret;
	}

	public static synchronized String readConfigFromSharedPreferences(Context context, String key){
		String ret=null;
		try{
			SharedPreferences sp = getSharedPreferences(context);
			// String values are stored encrypted with their own key. Renaming a key or building it
			// differently makes old values unreadable. A missing key or a failed decryption gives
			// null.
			String svalue = sp.getString(key, null);
			if (svalue==null) ret = null;
			else ret = CryptoHelper.decryptWithSign(svalue, key);
		}catch(Exception e){
			e.printStackTrace();
			ret=null;
		}
		return ret;
	}

	public static synchronized boolean removeConfigFromSharedPreferences(Context context, String key){
		boolean ret;
		try{
			SharedPreferences sp = getSharedPreferences(context);
			Editor editor = sp.edit();
			editor = editor.remove(key);
			ret = editor.commit();
		}catch(Exception e){
			e.printStackTrace();
			ret=false;
		}
		return ret;
	}

	/**
	 * Stores the same suid under both the suid key and the login-suid key.
	 */
	public static void saveConfigInfo(Context ctx, String appId, String suid){
		writeConfig2SharedPreferences(ctx, SAVE_SUID_KEY+appId, suid);
		saveLoginSuid(ctx, appId, suid);
	}

	public static void saveLineToken(Context ctx, String appId, String lineToken) {
		writeConfig2SharedPreferences(ctx, SAVE_LINE_TOKEN + appId, lineToken);
	}

	public static void saveLoginSuid(Context ctx, String appId, String suid){
		writeConfig2SharedPreferences(ctx, SAVE_LOGIN_SUID_KEY+appId, suid);
	}

	// 保存昵称
	public static void saveThirdDisplayName(Context ctx, String appId, String suid){
		writeConfig2SharedPreferences(ctx,SAVE_THIRD_DISPLAY_NAME+appId, suid);
	}

	/**
	 * Returns def for null or unparsable input. For example, "12a" gives def, and "42" gives 42.
	 */
	public static int str2int(final String s, final int def){
		if (s==null) return def;
		int r = def;
		try {r = Integer.parseInt(s);}catch (Exception e) {}
		return r;
	}

	public static boolean writeConfig2SDCard(Context context, String key, String value){
		return writeConfig2SDCard(context, DEF_SD_CONFIG, key, value);
	}

	/**
	 * write key/value into android sdcard file, in case of the key is exists then it's value will be
	 * overwrited; a null value only deletes the existing file
	 *
	 * @param key		: the config key for this config
	 * @param value	: the config value of key to store into sdcard
 	 * @return
	 */
	public static synchronized boolean writeConfig2SDCard(Context context, String path, String key, String value){
		// Writing requires external storage in the "mounted" state. A plain file sitting at the
		// directory path is deleted so that the directory can be created.
		if (!"mounted".equals(Environment.getExternalStorageState())) return false;
		File def = new File(Environment.getExternalStorageDirectory(),path);
		if (def.isFile() && !def.delete()) return false;
		if ((!def.exists() || def.isFile()) && !def.mkdirs()) return false;
		File ff = new File(def, CryptoHelper.md5(key.getBytes()));
		// The old file is removed before writing. A write that then fails leaves no file for this
		// key.
		if (ff.exists()){
			ff.delete();
		}
		// A null value deletes the entry only and reports success.
		if (value==null) return true;
		try (OutputStream os = new FileOutputStream(ff)) {
			os.write((CryptoHelper.encryptWithSign(value, key)).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * write key/value into SharedPreferences
	 *
	 * @param context : the page context
	 * @param key		: the config key for this config
	 * @param value	: the config value of key to store into SharedPreferences
	 * @return
	 */
	public static synchronized boolean writeConfig2SharedPreferences(Context context, String key, int value){
		boolean ret=false;
		try{
			SharedPreferences sp = getSharedPreferences(context);
			Editor editor = sp.edit();
			editor = editor.putInt(key, value);
			ret = editor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * write key/value into SharedPreferences
	 *
	 * @param context : the page context
	 * @param key		: the config key for this config
	 * @param value	: the config value of key to store into SharedPreferences
	 * @return
	 */
	public static synchronized boolean writeConfig2SharedPreferences(Context context, String key, String value){
		boolean ret=false;
		try{
			SharedPreferences sp = getSharedPreferences(context);
			// A null value removes the key. The method returns false when the key was absent, or
			// when any step throws.
			if (value!=null){
				Editor editor = sp.edit();
				editor = editor.putString(key, CryptoHelper.encryptWithSign(value, key));
				ret = editor.commit();
			}else{
				if (sp.contains(key)){
					Editor editor = sp.edit();
					editor = editor.remove(key);
					ret = editor.commit();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

}
