/*
 * Carries one cart entry in memory: each private field has a setter that stores its argument
 * unchanged and a getter that returns it, with no checks or derived values. The fields match the
 * fourteen columns ShoppingList.createRow writes. The bulb id is an int here but a String there,
 * so moving an entry between them needs a conversion.
 */
package com.tellaza.ecohatchery.databasemanager;

public class ShoppingListDataSet {

    /**
     * Model Class for Cart Items
     *
     */
    private String sShopFixtureType;
    private String sShopBulbStyle;
    private String sShopBaseType;
    private String sShopFeatures;
    /**
     * Wattage and usage are floats, matching the float columns ShoppingList.createRow writes.
     */
    private float sShopWatt;
    private float sShopUsage;
    /**
     * Quantity is an int; ShoppingList.deleteEmptyData treats a stored quantity of 0 as an empty
     * row.
     */
    private int sShopBulbQuantity;
    private String sShopLocation;
    /**
     * Money and savings values are floats, so sums over many entries can pick up float rounding.
     */
    private float fShopInvestmentValue;
    private float fShopTotalBulbCost;
    private int iShopBulbID;
    private float iShopLifetimeSavings;
    private float iShopEnergySavings;
    private float iShopco2Savings;

    /**
     * Unset numeric fields read as 0 and unset strings as null, since nothing here assigns
     * defaults.
     */
    public void setShopBulbID(int iShopBulbID) {
        this.iShopBulbID = iShopBulbID;
    }

    public void setShopFixturetype(String fixturetype) {
        this.sShopFixtureType = fixturetype;
    }

    public void setShopBulb_Style(String bulb_Style) {
        this.sShopBulbStyle = bulb_Style;
    }

    public void setShopBase_type(String base_type) {
        this.sShopBaseType = base_type;
    }

    public void setShopFeatures(String features) {
        this.sShopFeatures = features;
    }

    public void setShopWatt(float watt) {
        this.sShopWatt = watt;
    }

    public void setShopUsage(float usage) {
        this.sShopUsage = usage;
    }

    public void setShopBulbQuantity(int bulbquantity) {
        this.sShopBulbQuantity = bulbquantity;
    }

    public void setShopLocation(String sLocation) {
        this.sShopLocation = sLocation;
    }

    public void setShopInvestmentValue(float investmentValue) {
        this.fShopInvestmentValue = investmentValue;
    }

    public void setShopTotalBulbCost(float totalbulbCost) {
        this.fShopTotalBulbCost = totalbulbCost;
    }

    public void setShopLifetimeSavings(float LifetimeSavings) {
        this.iShopLifetimeSavings = LifetimeSavings;
    }

    public void setShopEnergySavings(float EnergySavings) {
        this.iShopEnergySavings = EnergySavings;
    }

    public void setShopco2Savings(float Co2Savings) {
        this.iShopco2Savings = Co2Savings;
    }

    public int getShopBulbID() {
        return iShopBulbID;
    }

    public String getShopFixturetype() {
        return sShopFixtureType;
    }

    public String getShopBulb_Style() {
        return sShopBulbStyle;
    }

    public String getShopBase_type() {
        return sShopBaseType;
    }

    public String getShopFeatures() {
        return sShopFeatures;
    }

    public float getShopWatt() {
        return sShopWatt;
    }

    public float getShopUsage() {
        return sShopUsage;
    }

    public int getShopBulbQuantity() {
        return sShopBulbQuantity;
    }

    public String getShopLocation() {
        return sShopLocation;
    }

    public float getShopInvestmentValue() {
        return fShopInvestmentValue;
    }

    public float getShopTotalBulbCost() {
        return fShopTotalBulbCost;
    }

    public float getShopLifetimeSavings() {
        return iShopLifetimeSavings;
    }

    public float getShopEnergySavings() {
        return iShopEnergySavings;
    }

    public float getShopco2Savings() {
        return iShopco2Savings;
    }

}
