// Stand-in for the Kuaishou (Kwai) ad-attribution SDK (com.kwai.monitor.log.TurboConfig): the app
// values given to TurboAgent.init.
package com.kwai.monitor.log;

import android.content.Context;

/**
 * The builder copies its four values into package-visible fields that TurboAgent.init reads;
 * setters never called leave null or false.
 */
public class TurboConfig {

    final String appId;
    final String appName;
    final String appChannel;
    final boolean enableDebug;

    private TurboConfig(TurboConfigBuilder builder) {
        appId = builder.appId;
        appName = builder.appName;
        appChannel = builder.appChannel;
        enableDebug = builder.enableDebug;
    }

    public static class TurboConfigBuilder {
        private String appId;
        private String appName;
        private String appChannel;
        private boolean enableDebug;

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public TurboConfigBuilder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enableDebug) {
            this.enableDebug = enableDebug;
            return this;
        }

        public TurboConfig build() {
            return new TurboConfig(this);
        }
    }
}
