/*
 * Collects a context and string params through a builder and freezes them into a config object.
 * build first applies defaults: a 10-second timeout and, when no directory is set, the disk cache
 * directory with a trailing separator. It then copies the builder's context and params.
 */
package com.ralsatec.global.http;

import android.content.Context;

import com.ralsatec.global.utils.PathUtils;
import com.ralsatec.global.utils.Preconditions;
import com.ralsatec.global.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Only the context and the params map are kept; the timeout and directory worked out by the
 * builder are not.
 */
public final class CacheConfig {

    final Map<String, String> params = new HashMap<>();
    final Context context;
    private CacheConfig(Builder builder) {
        this.context = builder.context;
        // putAll copies the entries, so later changes to the builder's map do not reach this
        // config.
        params.putAll(builder.params);
    }

    public static class Builder {
        final Map<String, String> params = new HashMap<>();
        Context context;
        int timeout;
        String directory;

        /**
         * @param context 用于生成对应的缓存目录
         */
        public Builder(Context context) {
            this.context = Preconditions.checkNotNull(context, "mContext");
        }

        private void applyDefaults() {
            timeout = 10 * 1000;
            if (StringUtils.isEmpty(directory)) {
                directory = PathUtils.getDiskCacheDir(context)
                        + File.separator;
            }
        }


        public CacheConfig build() {
            applyDefaults();
            return new CacheConfig(this);
        }
    }

}
