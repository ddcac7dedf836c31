/*
 * Process-wide string settings shared through one static map. A key that was never set reads as
 * null, and setting a key again replaces its earlier value.
 */
package com.sybevio.app.sdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PoolSdkConfig {
    private static Map<String, String> configs = new HashMap<String, String>();

    public static String getConfigByKey(String key) {
        return configs.get(key);
    }

    public static void setConfigByKey(String key, String value) {
        configs.put(key, value);
    }
}
