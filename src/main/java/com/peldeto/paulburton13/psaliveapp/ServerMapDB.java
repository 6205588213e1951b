/*
 * Keeps one server-map XML string in a SQLite file at the external storage root and parses it back
 * into a PSAServerMapResponse. Each method lazily opens the shared handle when it is null or
 * closed and creates the Server table if missing, so they can be called in any order.
 * updateServerMap rewrites the table to a single row, and getMap reads that row back.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.melritix.apha.serverMap.PSAServerMapResponse;

import java.io.File;

public class ServerMapDB {
    SQLiteDatabase server;
    /**
     * Appended to the external storage path, so it needs the leading slash.
     */
    String serverDB = "/Server.sqlite";

    public void createServerMap() {
        File f = Environment.getExternalStorageDirectory();
        if (server == null || !server.isOpen())
            server = SQLiteDatabase.openOrCreateDatabase(new File(f.getPath() + serverDB), null);
        server.execSQL("CREATE TABLE IF NOT EXISTS Server (src VARCHAR);");

    }

    public void updateServerMap(String src){
        File f = Environment.getExternalStorageDirectory();
        if (server == null || !server.isOpen())
            server = SQLiteDatabase.openOrCreateDatabase(new File(f.getPath() + serverDB), null);
        // Dropping first leaves exactly one row after the insert.
        server.execSQL("DROP TABLE IF EXISTS Server");
        server.execSQL("CREATE TABLE IF NOT EXISTS Server (src VARCHAR);");
        server.execSQL("INSERT INTO Server (src) VALUES (?)", new String[]{src});
    }

    public PSAServerMapResponse getMap(){
        File f = Environment.getExternalStorageDirectory();
        File file = new File(f.getPath() + "/Server.sqlite");
        if (server == null || !server.isOpen())
            server = SQLiteDatabase.openOrCreateDatabase(file, null);
        server.execSQL("CREATE TABLE IF NOT EXISTS Server (src VARCHAR);");

        String selectQuery = "SELECT * FROM Server";

        Cursor cursor = server.rawQuery(selectQuery, null);
        String toRet = "";
        if (cursor != null ) {
            if  (cursor.moveToFirst()) {
                do {
                    String src = cursor.getString(cursor.getColumnIndex("src"));
                    // Keeps the last row read; an empty table leaves the empty string for the
                    // parser.
                    toRet = src;
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return PSAServerMapResponse.ParseXMLString(toRet);
    }

}
