package com.dortabex.Util;

/**
 * Extends BaseConstants so the nested groups can also be reached through Constants, while adding
 * the site-level switches.
 */
public class Constants extends BaseConstants {

    /**
     * <pre>
     * 是否全部放行 (AllPass)
     * </pre>
     */
    public static Boolean WebAllPass = false;

    /**
     * <pre>
     * 是否為麻將館
     * 代理站 false / 麻將官網 true
     * </pre>
     */
    public static String IS_RENT_SITE = "false";

    /**
     * <pre>
     * 是否隱藏footbar
     * </pre>
     */
    public static Boolean IS_FORCE_HIDE_FOOT = false;

    /**
     * <pre>
     * true 走predefine 路線 , 讀 "FORCE_DIRECT_URL" 欄位為主要連接URL
     * </pre>
     */
    public static boolean IS_FORCE_LAUNCH_TO_LOAD_URL = false;

    /**
     * <pre>
     * 強制被導向之URL
     * </pre>
     */
    public static String FORCE_DIRECT_URL = "";
}
