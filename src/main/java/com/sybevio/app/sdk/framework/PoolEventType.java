/*
 * Maps af_ event type names to Facebook app event names through a static map filled once when the
 * class loads; a type without an entry has no translation.
 */
package com.sybevio.app.sdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PoolEventType {
    public static final Map<String, String> mFacebookEventTypeMap = new HashMap<String, String>();

    static {
        mFacebookEventTypeMap.put("af_initiate_checkout", "fb_mobile_initiated_checkout");
        mFacebookEventTypeMap.put("af_registration", "fb_mobile_complete_registration");
        mFacebookEventTypeMap.put("af_lead", "Lead");
        mFacebookEventTypeMap.put("af_level_achieved", "fb_mobile_level_achieved");
        // Differs from af_level_achieved above by one letter and maps to a different name, so the
        // two keys must not be confused.
        mFacebookEventTypeMap.put("af_level_achieve", "fb_mobile_achievement_unlocked");
        mFacebookEventTypeMap.put("af_login", "fb_mobile_login");
    }
}
