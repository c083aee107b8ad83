/*
 * Holds the three values as strings without parsing them, so a caller has to convert qty and
 * discount itself and must cope with text that is null or not a number.
 */
package com.tellaza.ecohatchery.databasemanager;

/**
 * One item of the shipping answer: quantity, product code and discount, as strings exactly as sent.
 */
public class DiscountDataSet {

    private String qty;
    private String code;
    private String discount;

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getQty() {
        return qty;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscount() {
        return discount;
    }

}
