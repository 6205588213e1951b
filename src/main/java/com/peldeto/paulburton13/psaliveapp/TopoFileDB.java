/*
 * Stores topology XML strings keyed by city in a SQLite file at the external storage root and
 * parses them back into PSATopologyResponse objects. updateTopoMap and getTopo open the shared
 * handle lazily and create the Topology table if missing, while delete relies on an earlier call
 * having opened it.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.melritix.apha.psa.PSATopologyResponse;

import java.io.File;

public class TopoFileDB {
    SQLiteDatabase topo;
    String topoDB = "/Topo2.sqlite";

    public void createTopoMap() {
        File f = Environment.getExternalStorageDirectory();
        // Opens a new handle on every call, without checking for an open one.
        topo = SQLiteDatabase.openOrCreateDatabase(new File(f.getPath() + topoDB), null);
        topo.execSQL("CREATE TABLE IF NOT EXISTS Topology (city VARCHAR, src VARCHAR);");

    }

    public void updateTopoMap(String city, String src){
        File f = Environment.getExternalStorageDirectory();
        if (topo == null || !topo.isOpen()) topo = SQLiteDatabase.openOrCreateDatabase(new File(f.getPath() + topoDB), null);
        topo.execSQL("CREATE TABLE IF NOT EXISTS Topology (city VARCHAR, src VARCHAR);");
        // Appends without removing older rows for the city; callers wanting a single row call
        // delete first.
        topo.execSQL("INSERT INTO Topology (city, src) VALUES (?, ?)", new String[]{city, src});
    }

    public void delete(String city){
        topo.execSQL("DELETE FROM Topology\n" +
                "WHERE city = ? ", new String[]{city});

    }

    public PSATopologyResponse getTopo(String city){
        File f = Environment.getExternalStorageDirectory();
        if (topo == null || !topo.isOpen()) topo = SQLiteDatabase.openOrCreateDatabase(new File(f.getPath() + topoDB), null);
        topo.execSQL("CREATE TABLE IF NOT EXISTS Topology (city VARCHAR, src VARCHAR);");

        Cursor cursor = topo.rawQuery("SELECT src FROM Topology WHERE city = ?", new String[]{city});
        String toRet = "";
        if (cursor != null ) {
            if  (cursor.moveToFirst()) {
                do {
                    String src = cursor.getString(cursor.getColumnIndex("src"));
                    // When a city has several rows, the last one read wins.
                    toRet = src;
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        // An unknown city leaves the empty string for the parser.
        return PSATopologyResponse.ParseXMLString(toRet);
    }
}
