/*
 * Records protocol acceptance as a stored string in the private "protocols" preferences file.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ProtocolPrefs {

  public static boolean hasAcceptedProtocol(Context context) {
    String preferName = "protocols";
    SharedPreferences sp = context.getSharedPreferences(preferName, Context.MODE_PRIVATE);
    String protocolsTime = sp.getString("protocolsTime", null);
    // Any stored value, even an empty string, counts as accepted; only a missing key means not
    // accepted.
    return protocolsTime != null;
  }

  public static boolean isProtocolAccepted(Context context) {
    return hasAcceptedProtocol(context);
  }

  public static void saveProtocolTime(Context context, String protocolsTime) {
    String preferName = "protocols";
    SharedPreferences sp = context.getSharedPreferences(preferName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    // Passing null removes the key, after which hasAcceptedProtocol returns false.
    editor.putString("protocolsTime", protocolsTime);
    editor.commit();
  }
}
