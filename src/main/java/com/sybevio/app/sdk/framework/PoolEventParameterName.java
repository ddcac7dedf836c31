/*
 * Maps event parameter names from af_ keys to fb_ keys through a static map filled once when the
 * class loads; a name without an entry has no translation.
 */
package com.sybevio.app.sdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PoolEventParameterName {
    public static final Map<String, String> mFacebookEventParameterNameMap = new HashMap<String, String>();

    static {
        mFacebookEventParameterNameMap.put("af_content_id", "fb_content_id");
        mFacebookEventParameterNameMap.put("af_currency", "fb_currency");
        mFacebookEventParameterNameMap.put("af_level", "fb_level");
    }
}
