/*
 * Reads and writes the app's private files and copies bundled assets out to storage. Every byte
 * transfer goes through copy, which closes both streams it is given, so callers pass freshly
 * opened streams and must not reuse them.
 */
package com.raldeto.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用私有文件读写
 */
public class FileUtil {

    // 读 key=value 格式的文件
    public static Map<String, String> readFile(Context context, String name) {
        Map<String, String> map = new HashMap<String, String>();
        // A missing file reads as "" and yields an empty map. Lines with no "=", or that start
        // with it, are skipped, and only the first "=" splits: "a = b=c" maps a to "b=c". A
        // repeated key keeps its last value.
        for (String line : readFileContent(context, name).split("\n")) {
            int i = line.indexOf('=');
            if (i > 0) {
                map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
        }
        return map;
    }

    // 文件不存在时返回 ""
    public static String readFileContent(Context context, String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(context.openFileInput(name), out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Any read failure, not only a missing file, also returns "".
            return "";
        }
    }

    public static void writeFile(Context context, String name, String text, int mode) {
        try (OutputStream out = context.openFileOutput(name, mode)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(CommonUtil.GAME_TAG, "writeFile " + name + ": " + e);
        }
    }

    // 递归复制 assets 目录，list 为空即是文件
    public static void copyAssets(Context context, String assetDir, String destPath) {
        try {
            String[] names = context.getAssets().list(assetDir);
            if (names.length == 0) {
                copy(context.getAssets().open(assetDir), new FileOutputStream(destPath));
                return;
            }
            new File(destPath).mkdirs();
            for (String name : names) {
                copyAssets(context, assetDir + "/" + name, destPath + "/" + name);
            }
        } catch (IOException e) {
            Log.e(CommonUtil.GAME_TAG, "copyAssets " + assetDir + ": " + e);
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Both streams close, out first and then in, even when a read or write throws.
        try (in; out) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }
}
