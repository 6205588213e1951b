/*
 * Holds app-wide state in the Application object: a static context set when the process starts,
 * and plain fields for the hub address, login, location, coordinates and lookup maps that
 * activities read and write through getters and setters. Screens reach it by casting
 * getApplication(), as NestListActivity does for the hub address and coordinates.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends Application {
    private static Context context;

    private HashMap<String, ArrayList<String>> cities = new HashMap<>();
    private HashMap<String, String> dbMap = new HashMap<>();
    private ArrayList<DPRegion> dpRegions = new ArrayList<>();
    private Location location;
    private String hubAddress;
    private String uName;
    private String pWord;
    /**
     * Boxed Doubles, so the coordinates stay null until their setters are called.
     */
    private Double longitude;
    private Double latitude;

    public void onCreate() {
        super.onCreate();
        // Kept static so code without a Context can call getContext(); before this runs it returns
        // null.
        MyApplication.context = this;

    }

    public static Context getContext() {
        return MyApplication.context;
    }

    /**
     * Setters keep the caller's object itself, so later changes to that list or map show through
     * the getters.
     */
    public void setDpRegions(ArrayList<DPRegion> regions)
    {
        dpRegions = regions;
    }

    public ArrayList<DPRegion> getDpRegions()
    {
        return dpRegions;
    }

    public void setCities(HashMap<String, ArrayList<String>> citiesMap)
    {
        cities = citiesMap;
    }

    public HashMap<String, ArrayList<String>> getCities()
    {
        return cities;
    }

    public void setMap(HashMap<String, String> map)
    {
        dbMap = map;
    }

    public HashMap<String, String> getMap()
    {
        return dbMap;
    }

    public void setLocation(Location value)
    {
        location = value;
    }

    public Location getLocation()
    {
        return location;
    }

    public void setHubAddress(String value)
    {
        hubAddress = value;
    }

    public String getHubAddress()
    {
        return hubAddress;
    }

    public void setUname(String name)
    {
        uName = name;
    }

    public void setpWord(String p)
    {
        pWord = p;
    }

    public String getuName() { return uName; }

    public String getpWord() { return pWord; }

    public void setLatitude(Double lat){latitude = lat;}

    public Double getLatitude(){ return latitude; }

    public Double getLongitude(){ return longitude; }

    public void setLongitude(Double lon){longitude = lon;}
}
