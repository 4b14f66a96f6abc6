/*
 * Builds the list of agreement entries (user, privacy, and optionally rule) from the URLs held in
 * Global and delivers it to listeners on the main thread. When the config flag is not yet set,
 * fetchProtocols first runs InitManager, copies the three URLs from the returned ControlConfig
 * into Global, and only then builds the list; otherwise it builds straight from Global.
 * showProtocol and getProtocolUrl rebuild the same list to find a URL by its id and open it in a
 * dialog.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.R;
import com.ralsatec.global.domain.ControlConfig;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.global.GlobalSwitches;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.http.InitManager;
import com.ralsatec.global.listener.IProtocolListener;
import com.ralsatec.global.ui.dialog.ProtocolsDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtocolHelper {

  /**
   * Each entry is a map with "p_key_id", "p_key_url" and a localized "p_key_name". The user and
   * privacy entries are always present, even with empty URLs, while the rule entry is added only
   * when Global's rule URL is non-empty.
   */
  private static List<Map<String, String>> buildProtocolList(Context context) {
    // user agreement
    String userAgreementUrl = Global.getInstance().getUserAgrUrl();
    // personal privacy
    String privacyUrl = Global.getInstance().getPrivacyAgrUrl();
    // rule agreement
    String ruleUrl = Global.getInstance().getRuleAgrUrl();

    List<Map<String, String>> list = new ArrayList<>();
    Map<String, String> map = new HashMap<>();
    map.put("p_key_id", "p_type_user");
    map.put("p_key_url", userAgreementUrl);
    map.put("p_key_name", context.getString(ResUtils.id(context, R.string.hg_str_user_agreement)));
    list.add(map);

    map = new HashMap<>();
    map.put("p_key_id", "p_type_privacy");
    map.put("p_key_url", privacyUrl);
    map.put("p_key_name", context.getString(ResUtils.id(context, R.string.hg_str_personnel_agreement)));
    list.add(map);

    if (!TextUtils.isEmpty(Global.getInstance().getRuleAgrUrl())) {
      map = new HashMap<>();
      map.put("p_key_id", "p_type_rule");
      map.put("p_key_url", ruleUrl);
      map.put("p_key_name", context.getString(ResUtils.id(context, R.string.hg_str_rule_agreement)));
      list.add(map);
    }

    return list;
  }

  private static void showProtocolDialog(final Activity activity, String url) {
    DialogManager.showDialog(activity, ProtocolsDialog.class,
        DialogManager.createParams().add("protocol_url", url));
  }

  private static void notifyListener(IProtocolListener listener, List protocols) {
    if (listener != null) {
      listener.onResult(protocols);
    }
  }

  private static void dispatchResult(final Context context,
      final IProtocolListener listener, final List protocols) {
    // Posts to the main thread, so listeners get results there whichever thread delivered the
    // config.
    CommonUtils.runOnMainThread(context, () -> notifyListener(listener, protocols));
  }

  public static void fetchProtocols(final Context context, final IProtocolListener listener) {
    // Without a listener there is nobody to receive the result, so the init request is skipped as
    // well.
    if (listener == null) {
      return;
    }
    List list = null;

    if (!GlobalSwitches.isFlagSet(GlobalSwitches.InitFlagType.Config)) { // need to request server
      try {
        InitManager.getInstance().init(context, new DomainCallback<ControlConfig>() {
          @Override
          public void onSuccess(final ControlConfig controlConfig, boolean fromLocal) {

            // Stays null when the config is null, so the listener then receives null, just as on
            // error.
            List protocols = null;

            if (controlConfig != null) {
              // update global
              Global global = Global.getInstance();
              global.setUserAgrUrl(controlConfig.getUserAgrUrl());
              global.setPrivacyAgrUrl(controlConfig.getPrivacyAgrUrl());
              global.setRuleAgrUrl(controlConfig.getRuleAgrUrl());
              // build protocols
              protocols = buildProtocolList(context);
            }
            // dispatch result
            dispatchResult(context, listener, protocols);
          }

          @Override
          public void onError(int code, String message) {
              dispatchResult(context, listener, null);
          }

          @Override
          public ControlConfig createModel() {
            return new ControlConfig();
          }
        });
        // The callback owns delivery from here; falling through would notify the listener a second
        // time.
        return;
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      list = buildProtocolList(context);
    }

    // Reached with the built list when the flag is set, or with null when InitManager.init threw.
    dispatchResult(context, listener, list);
  }

  public static boolean showProtocol(final Activity activity, String id) {
    // Example: id "p_type_rule" with no rule URL in Global finds no entry, yields "", and returns
    // false without showing a dialog.
    final String url = getProtocolUrl(activity, id);
    if (TextUtils.isEmpty(url)) {
      Logger.e("hgsdk.pu", "url is empty");
      return false;
    }
    CommonUtils.runOnMainThread(activity, () -> showProtocolDialog(activity, url));
    return true;
  }

  public static String getProtocolUrl(Context context, String id) {

    List<Map<String, String>> list = buildProtocolList(context);

    for (Map<String, String> protocol : list) {
      // Every entry sets "p_key_id", so this get does not return null; ids other than the three
      // known ones fall through to "".
      if (protocol.get("p_key_id").equals(id)) {
        return protocol.get("p_key_url");
      }
    }
    return "";
  }
}
