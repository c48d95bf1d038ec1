package com.dortabex.Util;

import android.content.Context;

import com.dortabex.api.response.UrlData;

import java.io.File;
import java.util.ArrayList;

public class BaseConstants {

    /**用於記住Host動態取得的MJ URL, 之後呼叫api皆需用此URL (保持api穩定度, 每次都從最後一次的可用MJ再重新開始打api)*/
    public static UrlData mUrlData = new UrlData();

    /**所有取回的mjUrls清單的runTime index*/
    public static String mMjOrder = "01";

    /**v2 ver 有群組包網的SortResult會傳回mUrlOrder*/
    public static String mUrlOrder = "01";

    /**
     * 直接跟API取得的domains. 產生Domain物件
     */
    public static class API {
        /**
         * MJ 多Domain
         */
        public static String[] MULTI_MJ_URLS = new String[]{
                "http://app1.mj-host-a.example:9090",
                "http://app2.mj-host-b.example:9090",
                "http://app3.mj-host-c.example:9090",
                "http://app4.mj-host-d.example:9090"
        };

        /**<pre>
         * 測試域名不會存在DNS, 用於偵測目前Device 是否有連網,
         * 僅在第一次call api時使用,
         * 如此第一次call api失敗, 可省下呼叫其他需用到外網的物件或api
         * Ex : RPS api, evaluate Service, Ping
         * </pre>
         */
        public static String DUMMY_URL = "http://www.dummy.com";

        /**
         * Kept mutable and non-final in the same way as the MJ list, so callers can replace it at
         * runtime.
         */
        public static String ExportDns_URL = "https://your-account-idhttp1.dns.wangsu.com/";

    }

    public static class ErrorCode {
        /**
         * <pre>
         * 指不可用各種網路問題, 如 :
         * No Internet
         * Airport Mode
         * Airplane mode
         * Hotspots don't provide Internet access
         * No Service / Limited service
         * Weak Signal
         * E.T.C
         * <pre/>
         */
        public static final int ErrorCode_Network_Error = 1;

        /**
         * 封包檢查機制失敗 , 功能類似 WebNonPass, 但漏洞更少
         */
        public static final int ErrorCode_Network_Unstable = 2;

        /**
         * Codes are grouped by hundreds: 1xx for MJ, 2xx for the rented website, 3xx for payment
         * and 500 for Android-side errors.
         */
        public static final int ErrorCode_MJ_Error = 101;
        public static final int ErrorCode_MJ_NotRegion = 102;
        public static final int ErrorCode_MJ_TimeOut = 103;
        public static final int ErrorCode_RentWebsite_Error = 201;
        public static final int ErrorCode_RentWebsite_TimeOut = 202;
        public static final int ErrorCode_Payment_Null = 301;
        public static final int ErrorCode_AndroidError = 500;

        /**伺服器返回狀態是 < 200 之類, 即沒有網路等原因*/
        public static final int HTTP_NO_NETWORK = 440;

        /**當網頁開啟失敗, API並沒有提供任何有用的導向URL*/
        public static final int HTTP_NO_MAIN_URL = 441;

        /**當網頁開啟失敗, 並非這裡試圖使用的主要URL, LOAD到一半失敗, 連結至其他不重要資源失敗 , 例如javascripts*/
        public static final int HTTP_NO_CRITICAL_RESOURCE = 442;

        /**
         * 網頁載入超過60秒
         */
        public static final int WEB_LoadingOver60s = 443;

    }

    public static class TimeSetting {

        /**<pre>
         * 定期備份SharePreference的週期
         * 即 3秒檢查一次有無新資料需要備份, 如有則寫入文件
         * </pre>*/
        public static final long REGULAR_BACKUP_DURATION = 3000;

        /**<pre>
         * 操作分頁Error畫面的延遲, 目的是為了讓loading label 能順暢顯示(避免畫面閃爍)
         * </pre>*/
        public static final long ERROR_LAYOUT_DELAY_DURATION = 300;

        /**
         * Values in this class are milliseconds unless stated otherwise, for example 1000 is one
         * second.
         */
        public static final int LoadingDelay = 1000;

        /**
         * 30 * 1000 = 30000 ms; kept as an int so it can be passed to timeout setters that take
         * int milliseconds.
         */
        public static final int NETWORK_REQUEST_TIMEOUT_30s = (30 * 1000);
        public static final int NETWORK_REQUEST_TIMEOUT_3s = (3 * 1000);

        /**<pre>
         * 回首頁計數器，鎖住超連結而限制多次點選造成多次退出APP disButtonClick
         * 在此毫秒數內若再次點選首頁 就會擋住請求 且不影響webview 的back event
         * </pre>
         */
        public static final long BACK_KEY_DELAY = 500;

        /**若Web 發生錯誤, 按 refresh 按鈕 鎖住一段時間(5s), 不斷重試
         * 反映到ProgressBar, 與SwipeToRefresh
         */
        public static final int ERRORREFALSH_LOCKTIME = 5000;

        /**
         * 60000 ms is the same 60 seconds that WEB_LoadingOver60s reports.
         */
        public static final int WebTimeover = 60000;

        /**
         * <pre>
         * seconds to check if disable full speed mode
         * </pre>
         */
        public static final int MAX_WAKE_LOCK_KEEP_DURATION = 30 * 1000;

        /**
         * 上次檢查背景進程時間
         */
        public static final long DETECT_ACTIVE_BG_PROCESS_DURATION = 600000;

        /**
         * 定期刷新域名清單的週期
         */
        public static long REGULAR_REFRESH_DOMAIN_LIST_DURATION = (12 * 60 * 60 * 1000);

        /**
         * 尤其是用在核心域名, 試圖盡量取得IP
         */
        public static final long SORTING_DNS_CHECK_INTERVAL = 500;

        /**<pre>
         * 應用在登入, 建立, loadMainUrl 時, 作為防連點, 如果希望點了之前禁止再點要開到 0.5, 不受到內容影響 , 如 : myclick()
         * 應用在demo進出 ,secondClick(i)
         * </pre>
         */
        public static final int clickSpaceTime = 2;

        /**【ERROR, WIFI沒資料】 repeatCount = 10 (避免過多) ,  超過autoRoutes清單無作用
         * 【RESLOAD DEC】第二次reload(幾乎是error為主), resload遞減, 若=0則改autoroutes
         */
        public static final long Routes_level1 = 3000;
        /**
         * Second retry step, 5000 ms, which is longer than the 3000 ms of level 1.
         */
        public static final long Routes_level2 = 5000;

        /**
         * 延遲評估網址, 畫面動畫可能比較延遲, 以避免動畫中做網址評估影響效能
         * 首頁評估處理優次將放在最後(wabview 稍微有可操作即可評估)
         */
        public static int DOMAIN_EVALUATE_DELAY = (5 * 60 * 1000);
    }

    /**
     * 破功關鍵字 ，可做動態控制換遊戲了
     *
     * */
    public static class Keyword {
        //要破功的關鍵字
        public static String AllPassWebKeyword = "chunk-vendors";

        /**
         * Second keyword checked for the same AllPass behaviour as AllPassWebKeyword.
         */
        public static String AllPassWebKeyword2 = "thriveGame";

        /**
         * File name of a web resource; these strings are not final so they can be changed at
         * runtime.
         */
        public static String EVALUATE_MAINTAIN_WEB_RES_FILE_NAME = "myConfig.js";

        public static String Payment_Keyword = "payments";

        /**
         * 按鈕顏色的關鍵字
         */
        public static String BtnColor_Keyword = "adv_color";

        /**
         * 按鈕的option
         */
        public static ArrayList<String> keywords = new ArrayList<>();

        /**
         * 按鈕顏色的關鍵字
         */
        public static String[] btnColor = new String[0];
    }

    public static class AppInfo {

        /**
         * 限制開啟 DevTool 除錯的觸發詞
         */
        public static int MAX_CRASH_TORRENT_COUNT = 2;
        /**
         * Runtime counter compared against MAX_CRASH_TORRENT_COUNT; it starts at 0 on every
         * process start.
         */
        public static int CRASH_TORRENT_COUNT = 0;

        public static int AppOpenCount = 0;

        /**
         * <pre>
         * 目前套用修補檔的版號
         * </pre>
         */
        public static String APP_PATCHVERSION = "";

        /**
         * Set to true only by DebugUtil after the click gesture, and it is never reset in this
         * code.
         */
        public static boolean IS_DEBUG_ENABLED = false;

        public static Boolean WebContentsOpen = true;

        public static boolean IS_USE_NEW_FOOT_LAYOUT = true;

        /**<pre>
         * max navigate url history count
         * </pre>
         */
        public static int MAX_NAV_URL_HIST_COUNT = 5;

        /**<pre>
         * A-CDN flag
         * 判斷是否能直接取CDN domain
         * </pre>
         */
        public static Boolean mIsCDNUsable = true;

        /***<pre>
         * A-CDN flag
         * 判斷是否第一次ping CDNdomain
         * </pre>
         */
        public static Boolean CDNFIRSTPING = true;

        /**
         * 第一次開啟APP, 第二次開啟才重置Webview (API ver >= N)
         */
        public static final int CLEAR_CACHEWEBVIEW_REOPEN_COUNT = 2;

        /**
         * 開啟APP時，背景網頁的透明進度高於 ( >= ), 這%前, 不移除Briefing Screen Layout
         * 如 , 90% 會等，完成性比較高, 但是秒開體驗降低
         * 如 , 60% 會等，完成性較低, 但是開的很順，秒開體驗升高
         */
        public static final int WEBVIEW_MINIMUM_VISIBLE_PROGRESS = 95;

        /**
         * Number of clicks that must land inside one buffer window to turn debug on, and also the
         * buffer's maximum size.
         */
        public static final int ENABLE_CLICK_COUNT = 5;

    }

    public static class PreloadFile {

        /**
         * <pre>
         * 套件已內建在assets
         * </pre>
         */
        public static String assetsFile = "dist.zip";

        /**
         * <pre>
         * 預處理APP設定檔
         * <br/>例 : api url
         * </pre>
         */
        public static String appConfig = "appConfig.txt";

        /**
         * <pre>
         * 首頁 html 檔名
         * </pre>
         */
        public static String indexHtml = "index.html";

        /**
         * <pre>
         * download 回來的包, 待解壓縮到dist下
         * this is copy path from [<style_name>.zip]
         * </pre>
         */
        public static String downloadResource = "dist/appResource.zip";

        /**
         * <pre>
         * 資源路徑 from webview
         * </pre>
         */
        public static String dist = "dist/";

        /**
         * <pre>
         * 補丁檔網址
         * </pre>
         */
        public static String appPatchUrl = "";

        /**
         * <pre>
         * patch 錯誤清單
         * </pre>
         */
        public static ArrayList<String> downloadErrorList = new ArrayList<>();

        /**
         * <pre>
         * 資源路徑 from device
         * </pre>
         */
        public static File preloadFilePath;

        /**
         * Must be called before preloadFilePath is read, otherwise the path stays null.
         * getExternalFilesDir can return null when storage is unavailable; the app's own files
         * folder is used then.
         */
        public static void init(Context context) {
            File filesDir = context.getExternalFilesDir(null);
            preloadFilePath = new File((filesDir != null ? filesDir : context.getFilesDir()) + File.separator + "preload-res");
        }
    }

    public static class Network {
        /**
         * Sentinel values for "no IP" and "no page"; compare against these constants rather than
         * literals.
         */
        public static final String IPnull = "0.0.0.0";
        public static final String ErrorWeb = "about:blank";
    }
}
