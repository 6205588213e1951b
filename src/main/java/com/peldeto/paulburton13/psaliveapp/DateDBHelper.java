/*
 * Keeps region-to-date records in a Dates table. The table lives in a per-user SQLite file on
 * external storage named "/DATES1" plus the username plus ".sqlite". createDates, insertDate and
 * updateDate each set dbName and open the file, and openDates reuses a dbName already set by one
 * of them. delete and the retrieve methods work only through the dates handle that is already
 * open. context must be assigned first, because the username comes from MyApplication through it.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class DateDBHelper {
    String dbName;
    Context context;
    SQLiteDatabase dates;
    public void openDates() {
        File f = Environment.getExternalStorageDirectory();
        File file2 = new File(f.getPath() + dbName);
        dates = SQLiteDatabase.openOrCreateDatabase(file2, null);
    }
    /**
     * Removes every row for that region, not just one of them.
     */
    public void delete(String city){
        dates.execSQL("DELETE FROM Dates\n" +
                "WHERE region = ? ", new String[]{city});
    }
    public void createDates() {
        dbName = "/DATES1" + ((MyApplication) context.getApplicationContext()).getuName() + "" + ".sqlite";
        File f = Environment.getExternalStorageDirectory();
        File file2 = new File(f.getPath() + dbName);
        dates = SQLiteDatabase.openOrCreateDatabase(file2, null);
        dates.execSQL("CREATE TABLE IF NOT EXISTS Dates (region VARCHAR, time VARCHAR);");
    }
    /**
     * Appends without checking for an existing region, so one region can gain several rows;
     * updateDate instead rewrites the time on every row of that region.
     */
    public void insertDate(String region, String time) {
        dbName = "/DATES1" + ((MyApplication) context.getApplicationContext()).getuName() + "" + ".sqlite";
        File f = Environment.getExternalStorageDirectory();
        File file2 = new File(f.getPath() + dbName);
        if (dates != null) dates.close();
        dates = SQLiteDatabase.openOrCreateDatabase(file2, null);
        dates.execSQL("CREATE TABLE IF NOT EXISTS Dates (region VARCHAR, time VARCHAR);");
        dates.execSQL("INSERT INTO Dates (region, time) VALUES (?, ?)",
                new String[]{region, time});
    }

    public void updateDate(String region, String time) {
        dbName = "/DATES1" + ((MyApplication) context.getApplicationContext()).getuName() + "" + ".sqlite";
        File f = Environment.getExternalStorageDirectory();
        File file2 = new File(f.getPath() + dbName);
        if (dates != null) dates.close();
        dates = SQLiteDatabase.openOrCreateDatabase(file2, null);
        dates.execSQL("CREATE TABLE IF NOT EXISTS Dates (region VARCHAR, time VARCHAR);");
        dates.execSQL("UPDATE Dates SET time = ? WHERE REGION = ?", new String[]{time, region});
    }

    /**
     * Scans every row and keeps the last exact region match in cursor order. With no match both
     * fields stay null, which DPRegion reads as no stored date.
     */
    public Date retrieveDate(String current) {
        Date d = new Date();
        Cursor cursor = dates.rawQuery("SELECT * FROM Dates", null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String region = cursor.getString(cursor.getColumnIndex("region"));
                    if (region.equals(current)) {
                        d.setRegion(region);
                        String time = cursor.getString(cursor.getColumnIndex("time"));
                        d.setDate(time);
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return d;
    }
    /**
     * Returns region names in cursor order, duplicates included.
     */
    public ArrayList<String> retrieveRegions() {
        ArrayList<String> regionList = new ArrayList<>();
        Date d = new Date();
        Cursor cursor = dates.rawQuery("SELECT * FROM Dates", null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String region = cursor.getString(cursor.getColumnIndex("region"));
                    regionList.add(region);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return regionList;
    }
    public ArrayList<Date> retrieveDateList() {
        ArrayList<Date> dateList = new ArrayList<>();
        Date d = new Date();
        Cursor cursor = dates.rawQuery("SELECT * FROM Dates", null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String region = cursor.getString(cursor.getColumnIndex("region"));
                    d.setRegion(region);
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    d.setDate(time);
                    dateList.add(d);
                    // A new Date per row keeps list entries distinct; reusing one object would
                    // make every entry show the last row's values.
                    d = new Date();
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return dateList;
    }
}
