// Stand-in for Twitter Kit 3 (com.twitter.sdk.android.core.Logger): where the kit writes its log.
package com.twitter.sdk.android.core;

public interface Logger {
    void d(String tag, String text);
}
