/*
 * Plain holder with one getter and setter pair per field and no checks of any kind. Each setter
 * stores exactly what it is given, including null or an empty string, and each getter returns that
 * value unchanged, so deciding what counts as a usable image URL or link is up to the code that
 * reads it.
 */
package com.tellaza.ecohatchery.databasemanager;

/**
 * Banner details of the saved zip code as the server sends them: promo code, no_buy_now flag, banner and info image URLs and the four info links. Unset fields read null.
 */
public class BannerDataSet {

    /**
     * No field is checked for format; a URL or link is held as sent, valid or not.
     */
    private String promoCode;
    private String noBuyNow;
    private String bannerImageURL;
    private String infoImageURL;
    /**
     * The four links are independent, so any one of them can be set while the others stay null.
     */
    private String link1;
    private String link2;
    private String link3;
    private String link4;

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setNoBuyNow(String noBuyNow) {
        this.noBuyNow = noBuyNow;
    }

    public String getNoBuyNow() {
        return noBuyNow;
    }

    public void setBannerImageURL(String bannerImageURL) {
        this.bannerImageURL = bannerImageURL;
    }

    public String getBannerImageURL() {
        return bannerImageURL;
    }

    public void setInfoImageURL(String infoImageURL) {
        this.infoImageURL = infoImageURL;
    }

    public String getInfoImageURL() {
        return infoImageURL;
    }

    public void setLink1(String link1) {
        this.link1 = link1;
    }

    public String getLink1() {
        return link1;
    }

    public void setLink2(String link2) {
        this.link2 = link2;
    }

    public String getLink2() {
        return link2;
    }

    public void setLink3(String link3) {
        this.link3 = link3;
    }

    public String getLink3() {
        return link3;
    }

    public void setLink4(String link4) {
        this.link4 = link4;
    }

    public String getLink4() {
        return link4;
    }

}
