/*
 * Wraps two SQLite files. Login.sqlite sits in the app's internal files directory, and its User
 * table stores a saved login of checked flag, username, password and hub address. A per-user
 * approaches file on external storage holds one table per region, with rows of intersection,
 * approach, maneuver, signal group, direction and stop line. The open, create, insert and delete
 * methods close and reopen their file first. getRegions and the retrieve methods read through the
 * approaches handle already open, so openApproaches or createApproaches must come before them.
 * context must be set before any approaches call, because the file name uses the username read
 * through it.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class DBHelper extends Application {
    Context context;
    /**
     * This starting value never opens a file: each approaches method that opens one first
     * overwrites it with "/APPROACH30" plus the username plus ".sqlite".
     */
    String dbName = "/APPROACH29.sqlite";
    SQLiteDatabase login;
    public void createLogin() {
        if (login != null && login.isOpen()) login.close();
        File f = MyApplication.getContext().getFilesDir();
        File file = new File(f.getPath() + "/Login.sqlite");
        login = SQLiteDatabase.openOrCreateDatabase(file, null);
        login.execSQL("CREATE TABLE IF NOT EXISTS User (checked VARCHAR, uName VARCHAR, pWord VARCHAR, hubAddress VARCHAR);");
    }
    /**
     * Drops and recreates User before inserting, so the table holds at most this one row and a new
     * login replaces the old one; the values are bound as parameters.
     */
    public void insertUser(String checked, String uName, String pWord, String hubAddress) {
        if (login != null && login.isOpen()) login.close();
        File f = MyApplication.getContext().getFilesDir();
        File file = new File(f.getPath() + "/Login.sqlite");
        login = SQLiteDatabase.openOrCreateDatabase(file, null);
        login.execSQL("DROP TABLE IF EXISTS User");
        login.execSQL("CREATE TABLE IF NOT EXISTS User (checked VARCHAR, uName VARCHAR, pWord VARCHAR, hubAddress VARCHAR);");
        login.execSQL("INSERT INTO User (checked, uName, pWord, hubAddress) VALUES (?, ?, ?, ?)",
                new String[]{checked, uName, pWord, hubAddress});
    }
    /**
     * Drops User entirely; checkUser recreates the table empty, so after reset it returns an empty
     * list.
     */
    public void reset() {
        if (login != null && login.isOpen()) login.close();
        File f = MyApplication.getContext().getFilesDir();
        File file = new File(f.getPath() + "/Login.sqlite");
        login = SQLiteDatabase.openOrCreateDatabase(file, null);
        login.execSQL("DROP TABLE IF EXISTS User");
    }
    /**
     * Returns a flat list of four strings per row, in the order checked, uName, pWord, hubAddress.
     * Since insertUser keeps a single row, the list has either zero or four entries, and the hub
     * address sits at index 3.
     */
    public ArrayList<String> checkUser() {
        if (login != null && login.isOpen()) login.close();
        File f = MyApplication.getContext().getFilesDir();
        File file = new File(f.getPath() + "/Login.sqlite");
        login = SQLiteDatabase.openOrCreateDatabase(file, null);
        login.execSQL("CREATE TABLE IF NOT EXISTS User (checked VARCHAR, uName VARCHAR, pWord VARCHAR, hubAddress VARCHAR);");
        Cursor cursor = login.rawQuery("SELECT * FROM User", null);
        ArrayList<String> toRet = new ArrayList<String>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String checked = cursor.getString(cursor.getColumnIndex("checked"));
                    String uName = cursor.getString(cursor.getColumnIndex("uName"));
                    String pWord = cursor.getString(cursor.getColumnIndex("pWord"));
                    String hubAddress = cursor.getString(cursor.getColumnIndex("hubAddress"));
                    toRet.add(checked);
                    toRet.add(uName);
                    toRet.add(pWord);
                    toRet.add(hubAddress);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return toRet;
    }
    SQLiteDatabase approaches;
    /**
     * current goes into the SQL unchanged, so it must already be a valid table name; the retrieve
     * methods find the table only if it was created with underscores where the city name has
     * spaces.
     */
    public void createApproaches(String current) {
        if (approaches != null && approaches.isOpen()) approaches.close();
        File f = Environment.getExternalStorageDirectory();
        dbName = "/APPROACH30" + ((MyApplication)context.getApplicationContext()).getuName() + "" + ".sqlite";
        File file = new File(f.getPath() + dbName);
        approaches = SQLiteDatabase.openOrCreateDatabase(file, null);
        approaches.execSQL("CREATE TABLE IF NOT EXISTS " + current +
                "(intersection VARCHAR, approach VARCHAR, maneuver VARCHAR, signal_group VARCHAR, direction VARCHAR, stopLine VARCHAR);");
    }
    /**
     * Opens the file, inserts one row with bound values and closes it again, which leaves the
     * approaches handle closed, so a later read needs openApproaches first.
     */
    public void insertApproach(String current, String intersection, String approach, String maneuver, String signal_group, String direction, String stopLine) {
        if (approaches != null && approaches.isOpen()) approaches.close();
        File f = Environment.getExternalStorageDirectory();
        dbName = "/APPROACH30" + ((MyApplication)context.getApplicationContext()).getuName() + "" + ".sqlite";
        File file = new File(f.getPath() + dbName);
        approaches = SQLiteDatabase.openOrCreateDatabase(file, null);
        approaches.execSQL("INSERT INTO " + current + "(intersection, approach, maneuver, signal_group, direction, stopLine) VALUES (?, ?, ?, ?, ?, ?)",
                new String[]{intersection, approach, maneuver, signal_group, direction, stopLine });
        approaches.close();
    }
    /**
     * Reads the name column of sqlite_master, which lists every table and other schema object in
     * the open approaches file; each name is also printed to standard output.
     */
    public ArrayList<String> getRegions() {
        Cursor cursor = approaches.rawQuery("SELECT * FROM sqlite_master", null);
        ArrayList<String> toRet = new ArrayList<String>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    System.out.println(name);
                    toRet.add(name);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return toRet;
    }

    public void openApproaches() {
        if (approaches != null && approaches.isOpen()) approaches.close();
        File f = Environment.getExternalStorageDirectory();
        dbName = "/APPROACH30" + ((MyApplication)context.getApplicationContext()).getuName() + "" + ".sqlite";
        File file = new File(f.getPath() + dbName);
        approaches = SQLiteDatabase.openOrCreateDatabase(file, null);
    }
    /**
     * Drops a whole region table, using city as the table name without replacing spaces.
     */
    public void delete(String city){
        if (approaches != null && approaches.isOpen()) approaches.close();
        File f = Environment.getExternalStorageDirectory();
        dbName = "/APPROACH30" + ((MyApplication)context.getApplicationContext()).getuName() + "" + ".sqlite";
        File file = new File(f.getPath() + dbName);
        approaches = SQLiteDatabase.openOrCreateDatabase(file, null);
        approaches.execSQL("DROP TABLE IF EXISTS " + city);
    }
    /**
     * Returns the distinct direction values of rows whose intersection column parses to id, in
     * first-seen order. For example, rows (3,N),(3,S),(3,N),(4,E) with id 3 give [N, S]. A
     * non-numeric intersection value makes Integer.valueOf throw NumberFormatException.
     */
    public ArrayList<String> retrieveTabs(String city, int id) {
        ArrayList<String> toReturn = new ArrayList<>();
        // Spaces become underscores to form the table name, so "North Side" reads the table
        // North_Side.
        String toUse = city.replace(" ", "_");
        Cursor cursor = approaches.rawQuery("SELECT * FROM " + toUse, null);
        if(cursor != null) {
            String direction = null;
            String intersection = null;
            if (cursor.moveToFirst()) {
                do {
                    direction = cursor.getString(cursor.getColumnIndex("direction"));
                    intersection = cursor.getString(cursor.getColumnIndex("intersection"));
                    int toConvert = Integer.valueOf(intersection);
                    if (toConvert == id) {
                        if (!toReturn.contains(direction))
                            toReturn.add(direction);
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return toReturn;
    }
    /**
     * Runs the same scan as retrieveTabs but collects distinct approach ids instead of directions.
     */
    public ArrayList<String> retrieveAppId(String city, int id) {
        ArrayList<String> toReturn = new ArrayList<>();
        String toUse = city.replace(" ", "_");
        Cursor cursor = approaches.rawQuery("SELECT * FROM " + toUse, null);
        if(cursor != null) {
            String approach = null;
            if (cursor.moveToFirst()) {
                do {
                    approach = cursor.getString(cursor.getColumnIndex("approach"));
                    String intersection = cursor.getString(cursor.getColumnIndex("intersection"));
                    int toConvert = Integer.valueOf(intersection);
                    if (toConvert == id) {
                        if (!toReturn.contains(approach))
                            toReturn.add(approach);
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return toReturn;
    }
    /**
     * Builds an Intersection whose intersections map goes from intersection id to an Approach, and
     * each Approach maps an approach id to its Maneuver list. Rows of one intersection must be
     * adjacent in cursor order, because a later block that repeats an earlier id replaces that
     * id's Approach. For example, rows (5,1,L,2),(5,2,T,4),(7,1,R,6) yield {5: {1:[L/2], 2:[T/4]},
     * 7: {1:[R/6]}}, and an empty table yields an empty map.
     */
    public Intersection retrieveApproaches(String city) {
        ArrayList<Approach> approachList = new ArrayList<>();
        Intersection intersection = new Intersection();
        Approach approach = new Approach();
        SignalGroup group = new SignalGroup();
        Maneuver maneuver = new Maneuver();
        String prevIntersection = "";
        String tableName = city.replace(" ", "_");
        Cursor cursor = approaches.rawQuery("SELECT * FROM " + tableName, null);
        if(cursor != null) {
            String intersectionId = null;
            String approachId = null;
            if (cursor.moveToFirst()) {
                do {
                    intersectionId = cursor.getString(cursor.getColumnIndex("intersection"));
                    approachId = cursor.getString(cursor.getColumnIndex("approach"));
                    String man = cursor.getString(cursor.getColumnIndex("maneuver"));
                    String group1 = cursor.getString(cursor.getColumnIndex("signal_group"));
                    String direction = cursor.getString(cursor.getColumnIndex("direction"));
                    // A changed intersection id starts a fresh Approach, which is registered at
                    // once under the new id so that later rows change the stored object.
                    if(!prevIntersection.equals(intersectionId)){
                        // The size check skips the first row, where prevIntersection still holds
                        // its blank initial value that Integer.valueOf could not parse.
                        if(approach.approaches.size() > 0)
                            intersection.intersections.put(Integer.valueOf(prevIntersection), approach);
                        approach = new Approach();
                        intersection.intersections.put(Integer.valueOf(intersectionId), approach);
                        approach.approaches.put(Integer.valueOf(approachId), new ArrayList<Maneuver>());
                        maneuver.maneuver = man;
                        // signal_group must hold an integer string, because Integer.valueOf parses
                        // it here and in the branch below.
                        maneuver.group = Integer.valueOf(group1);
                        approach.approaches.get(Integer.valueOf(approachId)).add(maneuver);
                        // A fresh Maneuver is needed after each add; otherwise the next row would
                        // overwrite the object already stored in the list.
                        maneuver = new Maneuver();

                    } else {
                        // An approach id seen for the first time within the current intersection
                        // gets its own list.
                        if(approach.approaches.get(Integer.valueOf(approachId)) == null) {
                            approach.approaches.put(Integer.valueOf(approachId), new ArrayList<Maneuver>());
                        }
                        maneuver.maneuver = man;
                        maneuver.group = Integer.valueOf(group1);
                        approach.approaches.get(Integer.valueOf(approachId)).add(maneuver);
                        if(cursor.isLast())
                            intersection.intersections.put(Integer.valueOf(prevIntersection), approach);
                        maneuver = new Maneuver();
                    }
                    prevIntersection = intersectionId;
                    System.out.println(intersectionId + " " + approachId + " " + maneuver + " " + group1);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return intersection;
    }
}
