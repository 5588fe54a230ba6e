/*
 * Holds the mutable state of the film and series filter and turns it into the path part of a list
 * request. The constructor and setDefault put every field back to its default, and getUrl joins
 * the fields in a fixed order. The setters never touch the reset flag, so a caller that changes a
 * field must clear it.
 */
package com.filamingo.android.Model;

import java.util.Calendar;

/**
 * The film and series list filter. Genre and country "0" mean any; farsi "0" any, "1" dubbed,
 * "2" subtitled; order is an id of Setting.getOrderRadioList(). isReset is true while the filter
 * is at its default.
 */
public class FilterModel {
    /**
     * Every value is a string because it goes straight into the URL path.
     */
    private String genre;
    private String country;
    private String farsi;
    private String order;
    private String year_min;
    private String year_max;
    private String rate_min;
    private String rate_max;
    private boolean reset;

    public FilterModel() {
        setDefault();
    }

    public void setDefault() {
        genre = "0";
        country = "0";
        farsi = "0";
        order = "created";
        year_min = "1900";
        // The upper year bound is the calendar year at the moment setDefault runs, so a filter
        // kept across a new year keeps the old bound until it is reset.
        year_max = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        rate_min = "0";
        rate_max = "10";
        reset = true;
    }

    /**
     * The request params up to the page number, which the caller appends:
     * /genre/country/order/year_min/year_max/rate_min/rate_max/farsi/
     */
    public String getUrl() {
        // The path order differs from the field order: order comes third and farsi last. For
        // example, genre "12" and farsi "2" with the other defaults give
        // /12/0/created/1900/<current year>/0/10/2/.
        return "/" + genre + "/" + country + "/" + order + "/" + year_min + "/" + year_max + "/" + rate_min + "/" + rate_max + "/" + farsi + "/";
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFarsi() {
        return farsi;
    }

    public void setFarsi(String farsi) {
        this.farsi = farsi;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getYear_min() {
        return year_min;
    }

    public void setYear_min(String year_min) {
        this.year_min = year_min;
    }

    public String getYear_max() {
        return year_max;
    }

    public void setYear_max(String year_max) {
        this.year_max = year_max;
    }

    public String getRate_min() {
        return rate_min;
    }

    public void setRate_min(String rate_min) {
        this.rate_min = rate_min;
    }

    public String getRate_max() {
        return rate_max;
    }

    public void setRate_max(String rate_max) {
        this.rate_max = rate_max;
    }

    public boolean isReset() {
        return reset;
    }

    /**
     * This only records the flag; no field is changed, and setDefault is what actually restores
     * the values.
     */
    public void setReset(boolean reset) {
        this.reset = reset;
    }
}
