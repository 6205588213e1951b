/*
 * Caches intersection topology as XML text per city in a SQLite file at the root of external
 * storage, in an Intersections table with city and src columns. Each method opens the file again
 * and creates the table if it is missing, so the methods can be called in any order. getTopo
 * parses each row's XML and returns the objects keyed by city.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.melritix.apha.psa.PSARegionIntersectionCollection;
import com.melritix.apha.psa.PSARegionIntersectionObject;

import java.io.File;

public class IntersectionMapDB {

    String iMapDB = "/iMap3.sqlite";
    SQLiteDatabase iMap;

    public void createTopoMap() {
        File sdcard = Environment.getExternalStorageDirectory();
        iMap = SQLiteDatabase.openOrCreateDatabase(new File(sdcard.getPath() + iMapDB), null);
        iMap.execSQL("CREATE TABLE IF NOT EXISTS Intersections (city VARCHAR, src VARCHAR);");
    }

    public void updateTopoMap(String city, String src) {
        File dbFile = Environment.getExternalStorageDirectory();
        // Closes any handle left open by an earlier call before the file is opened again.
        if (iMap != null && iMap.isOpen()) iMap.close();
        iMap = SQLiteDatabase.openOrCreateDatabase(new File(dbFile.getPath() + iMapDB), null);
        iMap.execSQL("CREATE TABLE IF NOT EXISTS Intersections (city VARCHAR, src VARCHAR);");
        // The values are bound as parameters rather than spliced into the SQL text, and each call
        // adds a new row.
        iMap.execSQL("INSERT INTO Intersections (city, src) VALUES (?, ?)", new String[]{city, src});
    }

    public PSARegionIntersectionCollection getTopo() {
        File dbFile = Environment.getExternalStorageDirectory();
        File testDB = new File(dbFile.getPath() + iMapDB);

        PSARegionIntersectionCollection toReturn = new PSARegionIntersectionCollection();

        if (iMap != null && iMap.isOpen()) iMap.close();
        iMap = SQLiteDatabase.openOrCreateDatabase(testDB, null);


        iMap.execSQL("CREATE TABLE IF NOT EXISTS Intersections (city VARCHAR, src VARCHAR);");
        // An empty table yields an empty collection.
        Cursor cursor = iMap.rawQuery("SELECT * FROM Intersections", null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    String src = cursor.getString(cursor.getColumnIndex("src"));
                    String city = cursor.getString(cursor.getColumnIndex("city"));

                    PSARegionIntersectionObject toAdd = PSARegionIntersectionObject.ParseXMLString(src);

                    toReturn.Items.put(city, toAdd);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return toReturn;
    }

}
