/*
 * Downloads each map entry's URL into that entry's folder, one after another on the calling
 * thread, naming the file after the URL's last path segment.
 */
package com.raldeto.util;

import android.util.Log;

import com.raldeto.king.YAPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 批量同步下载
 */
public class DownloadUtil {

    public static void batch(Map<String, String> urlToFolder, boolean showProgress) {
        String cdn = CommonUtil.getCdnUrl() + "/";
        int done = 0;
        for (Map.Entry<String, String> entry : urlToFolder.entrySet()) {
            String url = entry.getKey();
            File folder = new File(entry.getValue());
            try {
                folder.mkdirs();
                File file = new File(folder, url.substring(url.lastIndexOf("/") + 1));
                // open is evaluated before the FileOutputStream is built, so a non-200 reply
                // creates no file; any failure skips both the record and the progress count.
                FileUtil.copy(HttpUtil.open(url), new FileOutputStream(file));
            } catch (IOException e) {
                Log.e(CommonUtil.GAME_TAG, "download " + url + ": " + e);
                continue;
            }
            // Recorded paths are relative to the CDN URL plus "/", so each url must start with
            // that prefix.
            YAPlatform.context.writeDownloadContent(url.substring(cdn.length()), showProgress);
            if (showProgress) {
                YAPlatform.context.updateProgress(++done);
            }
        }
    }
}
