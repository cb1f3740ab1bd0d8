/*
 * A plain holder whose setters store values as given, with no checks, so null names or a zero
 * price pass through unchanged. Nothing is synchronized, so it should be filled on one thread
 * before being handed on.
 */
package com.meta.android.mpg.payment.model;

/**
 * The product a game asks to pay for, handed to PayDispatcher.pay. Prices are in fen; the setters
 * chain, e.g. {@code new PayInfo().setProductCode("gem100").setProductName("100钻石").setPrice(600)
 * .setCpOrderId(orderId)}.
 */
public class PayInfo {
    private String productCode;
    private String productName;
    private String cpOrderId;
    private String cpExtra;
    /**
     * Price in fen as an int, e.g. 600 for 6 yuan. It stays 0 if never set.
     */
    private int price;
    /**
     * Defaults to 1, so an order whose count is never set is for a single item.
     */
    private int productCount = 1;

    public String getProductCode() {
        return productCode;
    }

    public PayInfo setProductCode(String productCode) {
        this.productCode = productCode;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public PayInfo setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public PayInfo setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
        return this;
    }

    public String getCpExtra() {
        return cpExtra;
    }

    public PayInfo setCpExtra(String cpExtra) {
        this.cpExtra = cpExtra;
        return this;
    }

    public int getPrice() {
        return price;
    }

    public PayInfo setPrice(int price) {
        this.price = price;
        return this;
    }

    public int getProductCount() {
        return productCount;
    }

    /**
     * Zero or negative counts are not rejected here.
     */
    public PayInfo setProductCount(int productCount) {
        this.productCount = productCount;
        return this;
    }
}
