/*
 * Lists region names as cards that a search box can filter; tapping a region loads its
 * intersections from the hub and opens MapsActivity on them. onCreate sets the hub address in
 * Communication, reads the city list and login from the intent, sorts the list and fills the card
 * adapter, and the search listener rebuilds the cards from that same list on each change. A tap
 * first checks the region against the local database, then refreshes the server map on a
 * background thread, sends a topology request and starts MapsActivity; each failure path shows a
 * dialog and re-enables the list. Back and logout both return to CardListActivity.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.psa.PSAIntersectionInfoCollection;
import com.melritix.apha.psa.PSARegionIntersectionCollection;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.uac.PSAUserCredentials;
import com.melritix.util.graphics.GPSLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NestListActivity extends Activity {

    private static final String TAG = "CardListActivity";

    private CardArrayAdapter cardArrayAdapter;
    private ListView listView;
    ArrayList<String> cities = new ArrayList<>();
    ArrayList<String> newCities = new ArrayList<>();
    PSARegionIntersectionObject intersectionObject;
    String uName = "";
    String pWord = "";
    Location location;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        SearchView searchView = (SearchView) findViewById(R.id.search);
        // The text field inside the SearchView is found through its platform resource name, looked
        // up at run time, so its text and hint can be coloured white.
        int searchSrcTextId = getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchEditText = (EditText) searchView
                .findViewById(searchSrcTextId);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(Color.WHITE);

        // READ SERVER INFORMATION
        Communication.ActiveHostServer = ((MyApplication) getApplication()).getHubAddress();

        //GET MESSEGES
        Bundle extras = getIntent().getExtras();
        // Without extras the city list and login strings stay empty; "key" is the name
        // MapsActivity uses for the cities when it sends the user back here.
        if (extras != null) {
            cities = extras.getStringArrayList("key");
            uName = extras.getString("uName");
            pWord = extras.getString("pWord");
            location = (Location) extras.get("location");
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each change clears the adapter and re-adds every city whose lowercase name
                // contains the lowercase query. Example: typing "nor" keeps a city named "North
                // Hill" and drops the rest; an empty query matches every city and restores the
                // full list.
                listView.invalidateViews();
                cardArrayAdapter.getData().clear();
                cardArrayAdapter.notifyDataSetChanged();
                for(int i=0; i<cities.size();i++) {
                    Card card = new Card(cities.get(i), Color.BLUE);
                    s.replace(" ", "");
                    if (cities.get(i).toLowerCase().contains(s.toLowerCase())) {
                        if(!cardArrayAdapter.getData().contains(card)) {
                            cardArrayAdapter.add(card);
                        }
                    }
                }
                listView.setAdapter(cardArrayAdapter);
                cardArrayAdapter.notifyDataSetChanged();

                // Returning false leaves the default handling of the query to the SearchView.
                return false;
            }
        });

        final HashMap<String, Double> map = new HashMap<>();
        ValueComparator bvc =  new ValueComparator(map);
        TreeMap<String,Double> sorted_map = new TreeMap<>(bvc);

        // Captured by the tap handler below and sent with the server refresh and the topology
        // request.
        final PSAUserCredentials userCredentials = new PSAUserCredentials();
        userCredentials.Username = uName;
        userCredentials.Password = pWord;

        GPSLocation toCompare = new GPSLocation();
        toCompare.Latitude = ((MyApplication) getApplication()).getLatitude();
        toCompare.Longitude = ((MyApplication) getApplication()).getLongitude();
        listView = (ListView) findViewById(R.id.card_listView);

        // The empty header and footer shift adapter positions by one, which is why the tap handler
        // reads item itemPosition - 1: tapping the first card gives position 1 and item 0.
        listView.addHeaderView(new View(this));
        listView.addFooterView(new View(this));

        cardArrayAdapter = new CardArrayAdapter(getApplicationContext(), R.layout.list_item_card);
        cardArrayAdapter.deployment = false;
        cardArrayAdapter.context = this;

        LayoutInflater layoutInflator = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View cardView = layoutInflator.inflate(R.layout.list_item_card, null);
        Button b = (Button)cardView.findViewById( R.id.region_db);

        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Toast.makeText(getApplicationContext(), "Hey", Toast.LENGTH_SHORT).show();
            }
        });

        // cSort is the same list object as cities, not a copy, so the sort below also reorders
        // cities and every cities extra passed on later.
        final ArrayList<String> cSort = cities;

        // Names compare alphabetically; when either one is null the comparator answers 1.
        Collections.sort(cSort, new Comparator<String>() {
            public int compare(String v1, String v2) {
                if (v1 == null || v2 == null) {
                    return 1;
                }
                return v1.compareTo(v2);
            }});

        // One dialog is reused across taps; each error dialog below also cancels it and re-enables
        // the list.
        final ProgressDialog progressDialog2 = new ProgressDialog(NestListActivity.this,
                R.style.AppTheme_Dark_Dialog);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int itemPosition, long itemId) {
                try {
                    // Disabling the list first keeps a second tap from starting another load while
                    // this one runs.
                    listView.setEnabled(false);
                    progressDialog2.setIndeterminate(true);
                    progressDialog2.setCancelable(false);
                    progressDialog2.setMessage("Loading...");
                    progressDialog2.show();
                    // The card's name is found in the sorted list to get its index; the + 1 here
                    // is undone by each pos - 1 below.
                    final int pos = cSort.indexOf(cardArrayAdapter.getItem(itemPosition - 1).getLine1()) + 1;

                    // The local database decides whether the region can be opened at all: only
                    // names it lists go on to the server.
                    DBHelper db = new DBHelper();
                    db.context = getApplicationContext();
                    db.openApproaches();
                    ArrayList<String> available = db.getRegions();

                    UserCoverageDB userCoverageDB = new UserCoverageDB();
                    userCoverageDB.createCoverage();

                    // pos - 1 is the tapped card's place in the sorted list, also when the search
                    // filters the cards. Local region names store spaces as underscores, so the
                    // name is converted before the check.
                    if (available.contains(cSort.get(pos - 1).replace(" ", "_"))) {
                        // Server work runs off the main thread; the alerts it may show are posted
                        // back with runOnUiThread.
                        new Thread(new Runnable() {
                            public void run() {
                                PSARegionIntersectionCollection c;
                                // Refreshes Communication.IntersectionMap from the hub, which the
                                // next line reads.
                                Communication.RenewServerMap(userCredentials, false,
                                        true, true, true);
                                c = Communication.IntersectionMap;
                                // An empty map after the refresh means the hub holds no regions,
                                // handled by the last else below.
                                if(c.Items.size() > 0) {
                                    intersectionObject = c.Items.get(cSort.get(pos - 1));
                                    // A missing region or one without intersections gets the alert
                                    // instead, so MapsActivity, which reads the first
                                    // intersection, is started only with at least one.
                                    if (intersectionObject != null && !intersectionObject.Intersections.Items.isEmpty()) {
                                        intersectionObject = c.Items.get(cSort.get(pos - 1));
                                        final PSARegionTargets regionTargets = new PSARegionTargets();
                                        regionTargets.Region = cSort.get(pos - 1);
                                        PSAIntersectionInfoCollection infoCollection = intersectionObject.Intersections;
                                        // The topology request targets only the first intersection
                                        // key in iteration order.
                                        regionTargets.Targets.add(intersectionObject.Intersections.Items.keySet().iterator().next());
                                        Communication.SendPSATopologyRequest(userCredentials, regionTargets);
                                        String selectedCity = cSort.get(pos - 1);
                                        System.out.println(intersectionObject.ToXMLString());
                                        // All of the region's keys become the intersections extra,
                                        // so MapsActivity marks every intersection of the region.
                                        ArrayList<Integer> checkList = new ArrayList<>(infoCollection.Items.keySet());
                                        UserCoverageDB userCoverageDB = new UserCoverageDB();
                                        userCoverageDB.createCoverage();

                                        ArrayList<Integer> intersections = new ArrayList<Integer>();
                                        // Copied into an ArrayList<Integer>, which goes into the
                                        // intent as a Serializable extra that MapsActivity reads
                                        // back with getIntegerArrayList.
                                        for(int i: checkList){
                                            intersections.add(i);
                                        }

                                        Intent intent = new Intent(NestListActivity.this, com.peldeto.paulburton13.psaliveapp.MapsActivity.class);
                                        intent.putExtra("intersections", intersections);
                                        intent.putExtra("location", location);
                                        intent.putExtra("cities", cities);
                                        intent.putExtra("uName", uName);
                                        intent.putExtra("pWord", pWord);
                                        // MapsActivity uses this name as the key into
                                        // Communication.IntersectionMap, the same map read here.
                                        intent.putExtra("city", selectedCity);

                                        progressDialog2.dismiss();
                                        startActivity(intent);
                                        // This screen is finished; MapsActivity recreates it on
                                        // back with the cities and login.
                                        finish();


                                    } else {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                AlertDialog alertDialog = new AlertDialog.Builder(NestListActivity.this).create();
                                                alertDialog.setTitle("Alert");
                                                alertDialog.setMessage("PSARegionIntersectionObject is null!");
                                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        return;
                                                    }
                                                });
                                                alertDialog.show();
                                                listView.setEnabled(true);
                                                progressDialog2.cancel();
                                            }
                                        });
                                    }
                                } else {
                                    // The message names the active hub address so the user can see
                                    // which server returned no regions.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            AlertDialog alertDialog = new AlertDialog.Builder(NestListActivity.this).create();
                                            alertDialog.setTitle("Alert");
                                            alertDialog.setMessage("Empty! " + "Make sure you have regions added on the hub (" + Communication.ActiveHostServer + ")");
                                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    return;
                                                }
                                            });
                                            alertDialog.show();
                                            listView.setEnabled(true);
                                            progressDialog2.cancel();
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        // Reached when the tapped region's name is not in the local database.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(NestListActivity.this).create();
                                alertDialog.setTitle("Empty!");
                                alertDialog.setMessage("You have no topology for this area, load the region and try again!");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        return;
                                    }
                                });
                                alertDialog.show();
                                listView.setEnabled(true);
                                progressDialog2.cancel();
                            }
                        });
                    }
                }
                catch(Exception e) {
                    {
                        AlertDialog alertDialog = new AlertDialog.Builder(NestListActivity.this).create();
                        alertDialog.setTitle("Exception!");
                        alertDialog.setMessage(e.getMessage() + ", stack trace is " + Log.getStackTraceString(e));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                return;
                            }
                        });
                        alertDialog.show();
                        listView.setEnabled(true);
                        progressDialog2.cancel();
                    }
                }
            }
        });

        // Cards are added in sorted order, so adapter item k matches cSort index k until a search
        // changes the cards.
        for(String city:cSort){
                Card card = new Card(city, Color.BLUE);
                cardArrayAdapter.add(card);
        }

        listView.setAdapter(cardArrayAdapter);
    }
    /**
     * Back does not call super; it opens CardListActivity with the login and cities, then finishes
     * this screen.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent(this, com.peldeto.paulburton13.psaliveapp.CardListActivity.class);

        i.putExtra("uName", uName);
        i.putExtra("pWord", pWord);
        i.putExtra("key", cities);

        startActivity(i);
        finish();
    }
    /**
     * Does the same as back; the View parameter lets a layout click attribute call it.
     */
    public void logout(View view){

        Intent i = new Intent(this, com.peldeto.paulburton13.psaliveapp.CardListActivity.class);

        i.putExtra("uName", uName);
        i.putExtra("pWord", pWord);
        i.putExtra("key", cities);

        startActivity(i);
        finish();
    }
    /**
     * Shows a fixed alert with one OK button; like logout it takes a View so a layout click can
     * call it.
     */
    public void search(View view){
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Alert message to be shown");
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                return;
            }
        });
        alertDialog.show();
    }

    /**
     * Orders keys by their values in the given map, largest first. Example: with a→2.0 and b→1.0,
     * compare(a, b) is -1, so a sorts first; equal values also give -1. A key missing from the map
     * makes get return null, and unboxing it throws.
     */
    class ValueComparator implements Comparator<String> {

        Map<String, Double> base;
        public ValueComparator(Map<String, Double> base) {
            this.base = base;
        }

        // Note: this comparator imposes orderings that are inconsistent with equals.
        public int compare(String a, String b) {
            if (base.get(a) >= base.get(b)) {
                return -1;
            } else {
                return 1;
            } // returning 0 would merge keys
        }

    }
}
