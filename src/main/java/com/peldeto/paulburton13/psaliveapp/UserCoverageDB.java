/*
 * Keeps one coverage XML string in a SQLite file in the app's private files directory and parses
 * it into a PSALoginResponse. Unlike the lazily opened handles elsewhere, updateCoverage and
 * getCoverage close any open handle and reopen the file on every call. Each of them also creates
 * the Cover table if it is missing.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melritix.apha.uac.PSALoginResponse;

import java.io.File;

public class UserCoverageDB {
    SQLiteDatabase cover;
    String coverDB = "/Coverage.sqlite";

    public void createCoverage() {
        File f = MyApplication.getContext().getFilesDir();
        cover = SQLiteDatabase.openOrCreateDatabase(new File(f.getPath() + coverDB), null);
        cover.execSQL("CREATE TABLE IF NOT EXISTS Cover (src VARCHAR);");

    }

    public void updateCoverage(String src){
        File f = MyApplication.getContext().getFilesDir();
        // Closing first means each call works on a fresh handle and the old one is not left open.
        if (cover != null && cover.isOpen()) cover.close();
        cover = SQLiteDatabase.openOrCreateDatabase(new File(f.getPath() + coverDB), null);
        // Dropping the table leaves exactly one row after the insert.
        cover.execSQL("DROP TABLE IF EXISTS Cover");
        cover.execSQL("CREATE TABLE IF NOT EXISTS Cover (src VARCHAR);");
        cover.execSQL("INSERT INTO Cover (src) VALUES (?)", new String[]{src});
    }

    public PSALoginResponse getCoverage(){
        File f = MyApplication.getContext().getFilesDir();
        File file = new File(f.getPath() + "/Coverage.sqlite");
        if (cover != null && cover.isOpen()) cover.close();
        cover = SQLiteDatabase.openOrCreateDatabase(file, null);
        cover.execSQL("CREATE TABLE IF NOT EXISTS Cover (src VARCHAR);");

        String selectQuery = "SELECT * FROM Cover";

        Cursor cursor = cover.rawQuery(selectQuery, null);
        String toRet = "";
        if (cursor != null ) {
            if  (cursor.moveToFirst()) {
                do {
                    String src = cursor.getString(cursor.getColumnIndex("src"));
                    toRet = src;
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        // With no rows, the parser receives the empty string.
        return PSALoginResponse.ParseXMLString(toRet);
    }
}
