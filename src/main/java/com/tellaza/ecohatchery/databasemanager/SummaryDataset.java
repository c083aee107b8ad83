/*
 * Holds the user's current lookup choices as plain fields with pass-through setters and getters,
 * no checks and no derived values. Renovation.getDataInfo calls getters of these names on
 * GlobalDataStore.summeryDataSet. It parses the wattage text as a float and compares the features
 * text to Dimmable and 3-way.
 */
package com.tellaza.ecohatchery.databasemanager;

public class SummaryDataset {

    /**
     * Model Class to store input Data
     *
     */
    private String sInputFixtureType;
    private String sInputBulbStyle;
    private String sInputBaseType;
    /**
     * Compared ignoring case; anything other than the two known feature words, null included,
     * means neither dimmable nor three-way in that lookup.
     */
    private String sInputFeatures;
    private String sInputUsage;
    private String sInputBulbQuantity;
    /**
     * Must parse as a float, such as 60 or 7.5, or Renovation.getDataInfo returns null. It is kept
     * apart from inputWatts, and neither setter updates the other.
     */
    private String sInputWatt;
    private String sInputLocation;
    /**
     * Int positions default to 0 until set; nothing here ties them to the matching text fields.
     */
    private int sfixturepos;
    private int sbulbtypepos;
    private int sbasetypepos;
    /**
     * Like the wattage, quantity is held both here as an int and as text in sInputBulbQuantity,
     * each with its own setter.
     */
    private int quantity;
    private int inputWatts;

    public void setInputFixturetype(String fixturetype) {
        this.sInputFixtureType = fixturetype;
    }

    public void setInputBulb_Style(String bulb_Style) {
        this.sInputBulbStyle = bulb_Style;
    }

    public void setInputBase_type(String base_type) {
        this.sInputBaseType = base_type;
    }

    public void setInputFeatures(String features) {
        this.sInputFeatures = features;
    }

    public void setInputWatt(String watt) {
        this.sInputWatt = watt;
    }

    public void setInputUsage(String usage) {
        this.sInputUsage = usage;
    }

    public void setInputBulbQuantity(String bulbquantity) {
        this.sInputBulbQuantity = bulbquantity;
    }

    public void setInputLocation(String location) {
        this.sInputLocation = location;
    }

    public void setFixturePos(int fixturepos) {
        this.sfixturepos = fixturepos;
    }

    public void setBulbTypePos(int bulbtypepos) {
        this.sbulbtypepos = bulbtypepos;
    }

    public void setBaseTypePos(int basetypepos) {
        this.sbasetypepos = basetypepos;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setWatts(int iInputWatts) {
        this.inputWatts = iInputWatts;
    }

    public String getInputFixturetype() {
        return sInputFixtureType;
    }

    public int getFixturePos() {
        return sfixturepos;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getWatts() {
        return inputWatts;
    }

    public int getBulbTypePos() {
        return sbulbtypepos;
    }

    public int getBaseTypePos() {
        return sbasetypepos;
    }

    public String getInputBulb_Style() {
        return sInputBulbStyle;
    }

    public String getInputBase_type() {
        return sInputBaseType;
    }

    public String getInputFeatures() {
        return sInputFeatures;
    }

    public String getInputWatt() {
        return sInputWatt;
    }

    public String getInputUsage() {
        return sInputUsage;
    }

    public String getInputBulbQuantity() {
        return sInputBulbQuantity;
    }

    public String getInputLocation() {
        return sInputLocation;
    }

}
