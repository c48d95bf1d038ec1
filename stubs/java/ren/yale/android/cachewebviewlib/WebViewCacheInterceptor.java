/*
 * Stand-in for the web cache library ren.yale.android.cachewebviewlib, which is not served:
 * only the Builder the app calls, holding the settings WebViewCacheInterceptorInst.init reads.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;

public class WebViewCacheInterceptor {

    public static class Builder {
        final Context mContext;
        CacheType mCacheType = CacheType.NORMAL;
        boolean mDebug;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCacheType(CacheType cacheType) {
            mCacheType = cacheType;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }
    }
}
