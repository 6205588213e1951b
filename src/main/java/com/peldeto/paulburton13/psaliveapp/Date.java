/*
 * Holds a region name and its date string, as read from the Dates table by DateDBHelper.
 */
package com.peldeto.paulburton13.psaliveapp;

public class Date {
    String region;
    String date;

    public void setRegion(String r) {
        region = r;
    }

    public void setDate(String d) {
        date = d;
    }

    public String getDate() {
        return date;
    }

    public String getRegion() {
        return region;
    }
}
