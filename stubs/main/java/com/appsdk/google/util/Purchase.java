// Stand-in for the billing helper's purchase.
package com.appsdk.google.util;

public class Purchase {
    private final String sku;
    private final String originalJson;
    private final String signature;

    /**
     * Takes the sku directly. The real purchase parses it from the JSON.
     */
    public Purchase(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
