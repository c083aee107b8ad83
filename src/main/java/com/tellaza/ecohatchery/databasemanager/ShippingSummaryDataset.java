/*
 * Holds the figures of one order summary, shipping cost, sales tax, subtotal, total discount and
 * total, along with a cart ID and rCode, all as strings. Each setter stores its argument as given
 * and each getter returns it, with no parsing, checks or defaults, so any field not yet set reads
 * as null.
 */
package com.tellaza.ecohatchery.databasemanager;

public class ShippingSummaryDataset {

    private String sShippingCost;
    private String sSalesTax;
    private String sSubtotal;
    private String sTotalDiscount;
    private String sTotal;
    private String sCartID;
    private String rCode;

    public void setShippingCost(String sShippingCost) {
        this.sShippingCost = sShippingCost;
    }

    public void setSalesTax(String sSalesTax) {
        this.sSalesTax = sSalesTax;
    }

    public void setSubtotal(String sSubtotal) {
        this.sSubtotal = sSubtotal;
    }

    public void setTotalDiscount(String sTotalDiscount) {
        this.sTotalDiscount = sTotalDiscount;
    }

    public void setTotal(String sTotal) {
        this.sTotal = sTotal;
    }

    public void setCartID(String sCartID) {
        this.sCartID = sCartID;
    }

    public void setRCode(String rCode) {
        this.rCode = rCode;
    }

    public String getShippingCost() {
        return sShippingCost;
    }

    public String getSalesTax() {
        return sSalesTax;
    }

    public String getSubtotal() {
        return sSubtotal;
    }

    public String getTotalDiscount() {
        return sTotalDiscount;
    }

    public String getTotal() {
        return sTotal;
    }

    public String getCartID() {
        return sCartID;
    }

    public String getRCode() {
        return rCode;
    }

}
