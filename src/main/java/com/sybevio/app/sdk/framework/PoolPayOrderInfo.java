package com.sybevio.app.sdk.framework;

/** An order created by the pool server; products is the JSON text of its sku map. */
public class PoolPayOrderInfo {
    private String queryId;
    private String postAmount;
    private String other;
    private String products;

    PoolPayOrderInfo(String queryId, String postAmount, String other, String products) {
        this.queryId = queryId;
        this.postAmount = postAmount;
        this.other = other;
        this.products = products;
    }

    public String getQueryId() { return queryId; }
    public String getPostAmount() { return postAmount; }
    public String getOther() { return other; }
    public String getProducts() { return products; }
}
