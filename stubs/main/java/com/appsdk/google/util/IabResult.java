// Stand-in for the billing helper's result.
package com.appsdk.google.util;

public class IabResult {
    private final boolean success;
    private final String message;

    /**
     * Takes a boolean, where the real result takes a response code.
     */
    public IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
