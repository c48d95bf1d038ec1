/*
 * Stand-in for the web cache library ren.yale.android.cachewebviewlib, which is not served:
 * only the cache type the app picks.
 */
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    NORMAL
}
