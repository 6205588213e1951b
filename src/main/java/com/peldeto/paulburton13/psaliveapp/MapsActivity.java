/*
 * Shows a region's intersections as red markers on a Google map and sends the user on to other
 * screens. onCreate reads the intent extras (intersection keys, city, cities, location and login)
 * and asks the map fragment for the map. onMapReady then looks up the city's object in
 * Communication.IntersectionMap, adds a marker for each key that is also in the intersections
 * extra, and fits the camera around them. The same extras go on to IntersectionList from the
 * search button, to Swipe when a marker is tapped, and to NestListActivity on back.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.uac.PSAUserCredentials;

import java.util.ArrayList;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Keys of the intersections to mark: onMapReady adds a marker only for keys found in this
     * list, and every outgoing intent passes it on.
     */
    ArrayList<Integer> intersections = new ArrayList<Integer>();
    ArrayList<String> cities = new ArrayList<>();
    private GoogleMap mMap;

    Location location;
    String uName = "";
    String pWord = "";

    Button search;

    /**
     * Region name used as the key into Communication.IntersectionMap; read from the extras with a
     * null default.
     */
    String city;
    PSARegionIntersectionObject intersectionObject;
    String pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_maps);
            search = (Button) findViewById(R.id.searchButton);
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // The map callback arrives on the main thread after onCreate returns, so the fields
            // filled from the extras below are already set when onMapReady reads them.
            mapFragment.getMapAsync(this);

            // Without extras the fields keep their starting values: empty login strings, an empty
            // intersections list and a null city.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intersections = extras.getIntegerArrayList("intersections");
                location = (Location) extras.get("location");
                cities = extras.getStringArrayList("cities");
                uName = extras.getString("uName");
                pWord = extras.getString("pWord");
                city = extras.getString("city",null);
            }

            // Hands the whole context to IntersectionList, then finishes this screen so it does
            // not stay on the back stack.
            search.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(com.peldeto.paulburton13.psaliveapp.MapsActivity.this, com.peldeto.paulburton13.psaliveapp.IntersectionList.class);
                    intent.putExtra("intersections", intersections);
                    intent.putExtra("location", location);
                    intent.putExtra("cities", cities);
                    intent.putExtra("uName", uName);
                    intent.putExtra("pWord", pWord);
                    intent.putExtra("city", city);

                    startActivity(intent);
                    finish();
                }
            });
        }
        catch(Exception e){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Exception!");
            alertDialog.setMessage(e.getMessage() + ", stack trace is " + Log.getStackTraceString(e));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    return;
                }
            });
            alertDialog.show();
        }
    }
    @Override
    public void onBackPressed() {
        // Back always leads to NestListActivity, with the cities under "key", the extra name that
        // screen reads; finish() drops this screen once the new one is started.
        super.onBackPressed();
        Intent i = new Intent(this, com.peldeto.paulburton13.psaliveapp.NestListActivity.class);

        i.putExtra("location", location);
        i.putExtra("uName", uName);
        i.putExtra("pWord", pWord);
        i.putExtra("key", cities);

        startActivity(i);
        finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            final PSAUserCredentials userCredentials = new PSAUserCredentials();
            userCredentials.Username = uName;
            userCredentials.Password = pWord;
            // If this lookup returns null the next line throws, and the catch below reports it; a
            // region with no intersections fails the same way at infoList[0].
            intersectionObject = Communication.IntersectionMap.Items.get(city);
            System.out.println(intersectionObject.ToXMLString());
            // Keys in the collection's iteration order; the background loop pairs infoList[i] with
            // checkList.get(i).
            final Object[] infoList = intersectionObject.Intersections.Items.keySet().toArray();
            // One-element arrays let the inner runnables overwrite the coordinates while the
            // variables stay final; they start at the first intersection's position.
            final double[] lat = {intersectionObject.Intersections.Items.get(infoList[0]).Location.Latitude};
            final double[] lon = {intersectionObject.Intersections.Items.get(infoList[0]).Location.Longitude};

            mMap = googleMap;

            final PSARegionTargets targets = new PSARegionTargets();
            targets.Region = city;
            final ArrayList<MarkerOptions> markers = new ArrayList<>();

            // The key scan runs off the main thread, but each map call is posted back with
            // runOnUiThread, since the map may only be used on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for(int i =0; i < infoList.length; i++) {
                        // Rebuilt from the same key set on each pass, so index i names the same
                        // key as infoList[i] while the collection does not change.
                        ArrayList<Integer> checkList = new ArrayList<>(intersectionObject.Intersections.Items.keySet());
                        if(intersections.contains(checkList.get(i))) {
                            // Copied into a final local because the posted runnable runs later,
                            // after the loop has moved on.
                            final int finalI = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lat[0] = intersectionObject.Intersections.Items.get(infoList[finalI]).Location.Latitude;
                                    lon[0] = intersectionObject.Intersections.Items.get(infoList[finalI]).Location.Longitude;
                                    final LatLng newL = new LatLng(lat[0], lon[0]);

                                    mMap.addMarker(new MarkerOptions().position(newL).title(String.valueOf(infoList[finalI])).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                                    markers.add(new MarkerOptions().position(newL));
                                }
                            });

                        }
                    }
                    // Posted from the same thread after all marker runnables, so it runs once
                    // every marker position is in the list. Example: keys 5 and 9 present in the
                    // intersections list give two positions, and the camera fits the box spanning
                    // both; with no matches the camera is left where it is.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (markers.isEmpty()) {
                                return;
                            }
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (MarkerOptions marker : markers) {
                                builder.include(marker.getPosition());
                            }
                            LatLngBounds bounds = builder.build();
                            int padding = 30; // offset from edges of the map in pixels
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                            googleMap.moveCamera(cu);
                        }
                    });
                }
            }).start();


            // Each marker's title is its intersection key as text, so Integer.valueOf turns it
            // back into the "intersection" extra for Swipe.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker clickedMarker) {
                    final String str = clickedMarker.getTitle();
                    Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(com.peldeto.paulburton13.psaliveapp.MapsActivity.this, Swipe.class);
                    pass = "map";
                    intent.putExtra("cities", cities);
                    intent.putExtra("location", location);
                    intent.putExtra("city", city);
                    intent.putExtra("pass", pass);
                    intent.putExtra("uName", uName);
                    intent.putExtra("pWord", pWord);
                    intent.putExtra("intersections", intersections);
                    intent.putExtra("intersection", Integer.valueOf(clickedMarker.getTitle()));

                    startActivity(intent);
                    // Returning false lets the map also run its default click handling, showing
                    // the title and centering on the marker.
                    return false;
                }
            });
        } catch(Exception e){
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Exception!");
                alertDialog.setMessage(e.getMessage() + ", stack trace is " + Log.getStackTraceString(e));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
                alertDialog.show();
            }
    }
}
