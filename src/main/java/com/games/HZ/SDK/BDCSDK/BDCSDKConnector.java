/*
 * Connects game code to RecordSDK for event recording. Init stores the activity and context,
 * replaces blank channel values from SDKConnector, starts RecordSDK and registers a listener that
 * caches the latest ServerBean as text. RecordAction turns a JSON object into a string map, adds
 * the event id and name, and passes it to RecordSDK. GetBDCValue returns whatever text the
 * listener cached last. The lifecycle and permission methods pass host activity callbacks on to
 * the RecordSDK singleton.
 */
package com.games.HZ.SDK.BDCSDK;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.games.HZ.SDK.SDKConnector;
import com.google.gson.Gson;
import com.yingxiong.bean.ServerBean;
import com.yingxiong.common.ConfigSDK;
import com.yingxiong.recordsdk.RecordSDK;

import java.util.HashMap;
import java.util.Map;

public class BDCSDKConnector {
    private static String oaid;

    private static Activity mActivity;
    private static Context mContext;
    /**
     * Written only by the ServerBean listener. It starts empty rather than null, so GetBDCValue
     * returns a non-null string even before the first callback.
     */
    private static String serverBeanStr = "";

    public static void Init(Activity activity, Context context) {
        mActivity = activity;
        mContext = context;
        String channelCode = SDKConnector.GetChannelCode();
        String channelName = SDKConnector.GetSDKChannelName();
        String appChannelId = SDKConnector.GetAppChannelID();
        //处理一些特殊情况

        if (channelCode == null || channelCode.equals("")) {
            // A null or empty channel code becomes "0" before it reaches RecordSDK.init. The
            // channel name and app channel id below follow the same rule.
            channelCode = "0";
        }

        if (channelName == null || channelName.equals("")) {
            channelName = "0";
        }

        if (appChannelId == null || appChannelId.equals("")) {
            appChannelId = "0";
        }

        CheckOaid();

        // 初始化一下
        RecordSDK.getInstance().init(BDCSDKConnector.mActivity,
                channelName, channelCode, appChannelId);

        // 接收serverBean 数据回调
        RecordSDK.getInstance().setOnServerBeanListener(new RecordSDK.OnServerBeanListener() {
            @Override
            public void onChange(ServerBean serverBean) {
                if (serverBean != null) {
                    // A null bean is ignored, so the text cached earlier stays in place and is not
                    // cleared.
                    serverBeanStr = serverBean.toString();
                }
            }
        });

        // 依次是：
        // 1、游戏的appid;
        // 2、渠道的code;
        // 3、渠道的名字;
        Map<String, String> map = new HashMap();
        // Holds the normalized channel values, with the role, server, user and role key entries
        // all fixed to "0".
        map.put("app_channel_id", appChannelId);
        map.put("channel_id", channelCode);
        map.put("channel_name", channelName);
        map.put("role_id", "0");
        map.put("server_id", "0");
        map.put("user_id", "0");
        map.put("role_key", "0");
        Log.e("========>", map.toString());
    }

    public static void RecordAction(String eventName, String eventId, String json) {
        CheckOaid();
        // Malformed or empty JSON gives an empty map, so the event is still recorded with only
        // event_id and event_name. Those two keys are put after parsing, so they overwrite any
        // same-named keys in the JSON.
        Map<String, String> map = GetMapByJsonString(json);
        map.put("event_id", eventId);
        map.put("event_name", eventName);
        RecordSDK.getInstance().toRecordAction(map);
        //调试日志
        Log.e("========>", map.toString());
    }

    public static void RecordUserInfoAction(String json){
    }

    public static void RecordCommonValue(String json) {
        Map<String, String> map = GetMapByJsonString(json);
        map.put("app_channel_id", SDKConnector.GetAppChannelID());
        map.put("channel_id", SDKConnector.GetChannelCode());
        map.put("channel_name", SDKConnector.GetSDKChannelName());
    }

    /**
     * 更新广告 json
     *
     * @param json 广告 json 内容
     */
    public static void RecordAdJson(String json) {
        RecordSDK.getInstance().updataAdsJson(json);
    }

    /**
     * Gson parses into a raw HashMap. If it throws, the assignment never runs and the initial
     * empty map is returned. Values keep Gson's own types instead of being turned into strings, so
     * a JSON number arrives as a Double despite the declared type.
     */
    private static Map<String, String> GetMapByJsonString(String json) {
        Map<String, String> map = new HashMap();

        try {
            map = (new Gson()).fromJson(json, map.getClass());
        } catch (Exception e) {
        }

        // Gson 对空输入返回 null
        if (map == null) {
            map = new HashMap();
        }

        return map;
    }

    /**
     * 获取设备ID
     */
    public static String GetDeviceId(){
        String mInfocode = ConfigSDK.instance().getDeviceId();
        Log.e("BDC GET DEVICE ID========>", mInfocode);
        return mInfocode;
    }

    /**
     * 检查sdkoaid, 里面是否有值。如果有就设置进去
     */
    static void CheckOaid() {
        if (oaid == null || oaid.isEmpty()) {
            // 获取oaid - 项目团队自行补充
            if (oaid != null && !oaid.isEmpty()) {
                Log.e("BDC GET OAID========>", oaid);
                // 刷新oaid
                RecordSDK.getInstance().updataOaid(oaid);
            }
        }
    }

    /**
     * 获取 serverBean 数据
     */
    public static String GetBDCValue() {
        Log.e("BDC GET serverBean========>", serverBeanStr);
        return  serverBeanStr;
    }

    public static void onPause(){
        RecordSDK.getInstance().onPause();
    }
    public static void onResume(){
        RecordSDK.getInstance().onResume();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only the request code is passed on; the permission names and grant results go no
        // further.
        RecordSDK.getInstance().onRequestPermissionsResult(requestCode);
    }
}
