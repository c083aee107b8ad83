/*
 * Plain holder with one getter and setter per field. Setters store the value unchanged, with no
 * trimming, format check or null check, so the class itself never rejects an incomplete or
 * malformed address, phone number or e-mail.
 */
package com.tellaza.ecohatchery.databasemanager;

/**
 * Shipping address, phone number and e-mail entered on the purchase screens, kept as typed. Unset fields read null.
 */
public class PurchaseDataset {

    private String firstName;
    private String lastName;
    private String address;
    private String city;
    private String state;
    /**
     * Kept as text, so a zip code with leading zeros keeps them.
     */
    private String zipcode;
    /**
     * Kept as text, so separators and a leading plus stay exactly as typed.
     */
    private String phoneNumber;
    private String emailId;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getEmailId() {
        return emailId;
    }

}
