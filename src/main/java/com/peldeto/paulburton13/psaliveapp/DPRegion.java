/*
 * Labels each city in MyApplication's city map by how fresh its data is. It compares each
 * subregion's date stored in the Dates database with the date that the application's map holds for
 * that subregion. The labelled DPRegion list then goes back to MyApplication, and its entries
 * carry only a name and a label.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class DPRegion {
    String name;
    String upToDate;
    HashMap<String, ArrayList<String>> cityMap = new HashMap<>();
    HashMap<String, String> dbMap = new HashMap<>();
    public void checkAvailable(Context context) {
        cityMap = ((MyApplication)context.getApplicationContext()).getCities();
        dbMap = ((MyApplication)context.getApplicationContext()).getMap();
        int count = 0;
        int fakeCount = 0;
        ArrayList<DPRegion> toReturn = new ArrayList<>();
        DBHelper db = new DBHelper();
        db.context = context;
        db.openApproaches();
        DateDBHelper dateDBHelper = new DateDBHelper();
        dateDBHelper.context = context;
        dateDBHelper.createDates();
        ArrayList<String> cities = new ArrayList<>(((MyApplication)context.getApplicationContext()).getCities().keySet());
        for(String city : cities) {
            DPRegion dp = new DPRegion();
            dp.name = city;
            count = 0;
            fakeCount = 0;
            ArrayList<String> subCity = cityMap.get(city);
            String c;
            String compare;
            // Spaces become underscores to match the Dates region keys; a subregion with no stored
            // date adds to neither count.
            for(String s : subCity) {
                c = s.replace(" ", "_");
                compare = dateDBHelper.retrieveDate(c).date;
                if(compare != null) {
                    if (compare.equals(dbMap.get(c))) {
                        count++;
                    } else {
                        fakeCount++;
                    }
                }
            }
            // With three subregions, three matches give Up to date and three stored-but-different
            // dates give One old. Otherwise any match gives One missing, and none gives No data.
            // An empty subregion list counts as Up to date.
            if(count == subCity.size())
                dp.upToDate = "Up to date";
            else if(fakeCount == subCity.size())
                dp.upToDate = "One old";
            else if(count > 0)
                dp.upToDate = "One missing";
            else
                dp.upToDate = "No data";
            toReturn.add(dp);
            dp = new DPRegion();
        }
        ((MyApplication)context.getApplicationContext()).setDpRegions(toReturn);
    }
}
