// Stand-in for the ultra analytics SDK (com.ultra.analytics.android.sdk): properties asked for
// afresh at every tracked event.
package com.ultra.analytics.android.sdk;

import org.json.JSONObject;

public interface DataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}
