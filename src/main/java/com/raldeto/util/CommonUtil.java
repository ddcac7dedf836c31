/*
 * Static store of values shared across the app: a parameter map, init data, the CDN URL and
 * versions. Nothing is loaded here; each value is whatever its setter last stored, and setParams
 * must run before hasSdk or getApiUrl read the map.
 */
package com.raldeto.util;

import org.json.JSONObject;

import java.util.Map;

/**
 * 公共参数
 */
public class CommonUtil {

    public static final String GAME_TAG = "GameShell";

    private static Map<String, String> params;
    private static JSONObject initDatas;
    private static String cdnUrl;
    private static int version, nativeVersion;

    public static void setParams(Map<String, String> map) {
        params = map;
    }

    public static boolean hasSdk() {
        // Only the exact string "true" counts, so "TRUE" or a missing key gives false.
        return "true".equals(params.get("hasSdk"));
    }

    public static String getApiUrl() {
        return params.get("apiUrl");
    }

    public static String getNativeGameUrl(String gamePath) {
        return "file://" + gamePath + "/index.html";
    }

    public static void setInitDatas(JSONObject datas) {
        initDatas = datas;
    }

    public static JSONObject getInitDatas() {
        return initDatas;
    }

    public static void setCdnUrl(String url) {
        cdnUrl = url;
    }

    public static String getCdnUrl() {
        return cdnUrl;
    }

    public static void setVersion(int v) {
        version = v;
    }

    public static int getVersion() {
        return version;
    }

    public static void setNativeVersion(int v) {
        nativeVersion = v;
    }
}
