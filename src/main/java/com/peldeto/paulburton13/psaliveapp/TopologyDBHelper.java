/*
 * Saves region outlines in a SQLite file at the external storage root and rebuilds them as
 * PSARegionOutline objects. Each outline is stored as text. retrieveOutline walks that text one
 * character at a time, turning each pair into a Point3d in a VertexList3d. retrieveOutline does
 * not open the database, so createRegion or insertRegion must have run first.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.melritix.apha.psa.PSARegionOutline;
import com.melritix.util.graphics.Point3d;
import com.melritix.util.graphics.VertexList3d;

import java.io.File;

public class TopologyDBHelper {
    SQLiteDatabase regionOutlines;
    String regionDB = "/Regions3.sqlite";

    public void createRegion(String name) {
        File f = Environment.getExternalStorageDirectory();
        // Opens a new handle each call and creates the table if missing.
        regionOutlines = SQLiteDatabase.openOrCreateDatabase(new File(f.getPath() + regionDB), null);
        regionOutlines.execSQL("CREATE TABLE IF NOT EXISTS Outlines (name VARCHAR, outline VARCHAR);");
    }

    public void insertRegion(String name, String host, String outline){
        if (regionOutlines == null || !regionOutlines.isOpen()) {
            File f = Environment.getExternalStorageDirectory();
            regionOutlines = SQLiteDatabase.openOrCreateDatabase(new File(f.getPath() + regionDB), null);
        }
        regionOutlines.execSQL("CREATE TABLE IF NOT EXISTS Outlines (name VARCHAR, outline VARCHAR);");
        regionOutlines.execSQL("INSERT INTO Outlines (name, outline) VALUES (?, ?)", new String[]{name, outline});
    }

    public PSARegionOutline retrieveOutline(String city){

        String selectQuery = "SELECT * FROM Outlines WHERE name = ?";

        PSARegionOutline toReturn = new PSARegionOutline();
        Cursor cursor = regionOutlines.rawQuery(selectQuery, new String[]{city});

        if (cursor != null ) {
            if  (cursor.moveToFirst()) {
                do {
                    String region = cursor.getString(cursor.getColumnIndex("name"));
                    String outline = cursor.getString(cursor.getColumnIndex("outline"));
                    String val = "";
                    Point3d p = new Point3d();
                    VertexList3d toAdd= new VertexList3d();

                    // Outline is stored as "y|x;y|x;..." pairs
                    for(int i = 0; i < outline.length(); i++){

                        // Digits accumulate in val until a separator closes the current number.
                        String currentChar = outline.substring(i, i+1);
                        // Example: "1.5|2.5;3|4;" yields points (X 2.5, Y 1.5) and (X 4, Y 3). An
                        // empty or non-numeric val makes Double.valueOf throw
                        // NumberFormatException.
                        if(currentChar.equals("|")){
                            double y = Double.valueOf(val).doubleValue();
                            p.Y = y;
                            val = "";
                        }
                        else if (currentChar.equals(";")){
                            double x = Double.valueOf(val).doubleValue();
                            p.X = x;
                            p.Z = 0;

                            toAdd.Items.add(p);
                            // A fresh Point3d keeps the next pair from changing the one just
                            // added.
                            p = new Point3d();
                            val = "";
                        }
                        else {
                            val += currentChar;
                        }
                    }

                    PSARegionOutline newOutline = new PSARegionOutline();
                    // Underscores in the stored name become spaces, e.g. "New_York" gives "New
                    // York".
                    newOutline.Region = region.replace("_", " ");
                    newOutline.Outline.Vertices = toAdd;
                    // With several matching rows the last wins; with none, the empty outline made
                    // above is returned.
                    toReturn = newOutline;

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return toReturn;
    }
}
