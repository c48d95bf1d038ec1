/*
 * File helpers: delete a path, read a whole file as UTF-8 text, guess a MIME type from the name,
 * and download a list of URLs into the preload directory. The download makes blocking OkHttp
 * calls, so it has to run off the main thread. It adds failed URLs to the shared downloadErrorList
 * and saves that list as JSON in preferences. It then posts the ReCheckUpload stage finish through
 * the main-thread handler.
 */
package com.dortabex.Util.File;

import com.dortabex.Main.LaunchManager;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.LogUtil;
import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.Util.Utils;
import com.dortabex.Util.ViewUtil;
import com.dortabex.api.Client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class FileUtil {

    public static Boolean deleteFile(String path) {
        // Returns false, not an exception, when the file is missing or can't be removed.
        return new File(path).delete();
    }

    public static String readTXT(File file) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // A read error is only printed, and the bytes read so far are still returned, so a missing
        // file yields "".
        try (InputStream is = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String getMimeType(File file) {
        // Goes by the name's extension only, and returns null when the extension is unknown.
        return URLConnection.guessContentTypeFromName(file.getName());
    }

    /**
     * 逐一下載到預載目錄 (preloadFilePath + 網址路徑), 失敗的網址記入 downloadErrorList 並存入 sp,
     * 全部完成後在主線程通知 ReCheckUpload
     */
    public static void downloadFile(ArrayList<String> urls) {
        for (String url : urls) {
            try {
                File file = new File(BaseConstants.PreloadFile.preloadFilePath + new URL(url).getPath());
                try (Response response = Client.get_30s().newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Folders are created only after a successful response, so a failed URL
                    // creates no directories.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(response.body().bytes());
                    }
                }
                LogUtil.i("fileDownload ok = " + url);
            } catch (IOException | IllegalArgumentException e) {
                LogUtil.i("fileDownload error = " + url + ", " + e);
                // Only appended here, never cleared, so failures from earlier runs stay in the
                // list.
                BaseConstants.PreloadFile.downloadErrorList.add(url);
            }
        }
        // Saved once after the loop, even when nothing failed.
        SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_PATCHERRORLIST, Utils.toJson(BaseConstants.PreloadFile.downloadErrorList));
        ViewUtil.sHandler.post(() -> LaunchManager.getInstance().notifyFinish(LaunchManager.stageFinish.ReCheckUpload));
    }
}
