/*
 * Holds one tracked event for LeYouSDK.trackEvent, which passes the name and the values to the
 * channel. The constructor keeps the given map itself, so later changes to that map show through
 * getValues.
 */
package com.raldeto.sdk;

import java.util.Map;

/** A tracked event: its name and values. */
public class ReportParams {
    private String eventName;
    private Map<String, Object> values;

    public ReportParams(String eventName, Map<String, Object> values) {
        this.eventName = eventName;
        this.values = values;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
