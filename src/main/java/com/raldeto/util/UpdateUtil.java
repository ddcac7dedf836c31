/*
 * Decides between starting the game and downloading missing resources. If the remote version is
 * not newer, it starts the game at once; otherwise it queues every must_download path from the
 * init data that neither record lists.
 */
package com.raldeto.util;

import com.raldeto.king.YAPlatform;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 检查资源更新
 */
public class UpdateUtil {

    public static void checkUpdate(int nativeVersion, int version, String downloadContent, String mustDownloadContent) {
        if (version <= nativeVersion) {
            YAPlatform.context.startGame();
            return;
        }
        // 已下载过的文件不再下载
        List<String> done = new ArrayList<String>(Arrays.asList(downloadContent.split("\n")));
        done.addAll(Arrays.asList(mustDownloadContent.split("\n")));
        JSONArray must = CommonUtil.getInitDatas().optJSONArray("must_download");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < must.length(); i++) {
            String path = must.optString(i);
            if (!done.contains(path)) {
                list.add(path);
            }
        }
        // The list is sent as its toString text: with must [a, b] and a already done, it sends
        // "[b]". An empty result still sends "[]".
        YAPlatform.context.startDownload(list.toString(), "1");
    }
}
