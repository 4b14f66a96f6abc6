// Stand-in for the ultra analytics SDK (com.ultra.analytics.android.sdk): game properties asked for
// afresh at every tracked event.
package com.ultra.analytics.android.sdk;

import org.json.JSONObject;

public interface DataGameProperties {
    JSONObject getGameProperties();
}
