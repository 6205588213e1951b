/*
 * Shows the cities held by MyApplication as a sorted, searchable list of cards, and opens
 * NestListActivity with a city's subregion list when that city is tapped. onCreate depends on its
 * order: the extras supply the username, password and location, and those credentials go to
 * Communication.RenewServerMap only after the hub address is set. The search listener, the
 * item-click listener, onBackPressed and logout all read the cities, uName, pWord and location
 * fields set there. Each of those navigation paths starts the next activity and then finishes this
 * one.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.uac.PSAUserCredentials;
import com.melritix.util.graphics.GPSLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class CardListActivity extends Activity {
    private static final String TAG = "CardListActivity";

    private CardArrayAdapterMain cardArrayAdapter;
    private ListView listView;
    /**
     * Maps a city name to its subregion names; it stays empty unless the intent carries extras,
     * because it is loaded from MyApplication only inside that branch.
     */
    HashMap<String, ArrayList<String>> cities = new HashMap<>();
    /**
     * Both credentials default to empty strings when no extras arrive, and they are forwarded
     * unchanged to every activity started here.
     */
    String uName = "";
    String pWord = "";
    PSARegionIntersectionObject intersectionObject;
    Location location;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SearchView searchView = (SearchView) findViewById(R.id.search);
        // Looks up the framework's own id for the SearchView's text field at runtime, so that the
        // typed text and the hint can be drawn in white.
        int searchPlateIdRegion = this.getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchEditValueRegion = (EditText) searchView.findViewById(searchPlateIdRegion);
        searchEditValueRegion.setTextColor(Color.WHITE);
        searchEditValueRegion.setHintTextColor(Color.WHITE);
        // The hub address must be in Communication's static host field before RenewServerMap runs
        // further down.
        Communication.ActiveHostServer = ((MyApplication) this.getApplication()).getHubAddress();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cities = ((MyApplication) this.getApplication()).getCities();
            uName = extras.getString("uName");
            pWord = extras.getString("pWord");
            location = (Location) extras.get("location");
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                listView.invalidateViews();
                cardArrayAdapter.getData().clear();
                cardArrayAdapter.notifyDataSetChanged();
                for (int i = 0; i < cities.size(); i++) {
                    ArrayList<String> query = new ArrayList<String>();
                    query.addAll(cities.keySet());
                    Card card = new Card(query.get(i), Color.BLUE);
                    text.replace(" ", "");
                    if (query.get(i).toLowerCase().contains(text.toLowerCase())) {
                        if (!cardArrayAdapter.getData().contains(card)) {
                            cardArrayAdapter.add(card);
                        }
                    }
                }
                listView.setAdapter(cardArrayAdapter);
                cardArrayAdapter.notifyDataSetChanged();

                // Returning false leaves the SearchView to apply its default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });
        final HashMap<String, Double> map = new HashMap<String, Double>();
        ValueComparator bvc = new ValueComparator(map);
        PSAUserCredentials httpHostUserCredentials = new PSAUserCredentials();
        httpHostUserCredentials.Username = uName;
        httpHostUserCredentials.Password = pWord;
        Communication.RenewServerMap(httpHostUserCredentials);
        GPSLocation toCompare = new GPSLocation();

        toCompare.Latitude = ((MyApplication) this.getApplication()).getLatitude();
        toCompare.Longitude = ((MyApplication) this.getApplication()).getLongitude();
        listView = (ListView) findViewById(R.id.card_listView);
        listView.addHeaderView(new View(this));
        listView.addFooterView(new View(this));
        cardArrayAdapter = new CardArrayAdapterMain(getApplicationContext(), R.layout.list_item_card);
        cardArrayAdapter.context = this;
        LayoutInflater layoutInflator = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleView = layoutInflator.inflate(R.layout.list_item_card, null);

        // Sorting uses case-sensitive String.compareTo, so "Zion" comes before "aurora" because
        // uppercase letters sort first; a null on either side makes the comparator return 1.
        ArrayList sort = new ArrayList<String>(cities.keySet());
        Collections.sort(sort, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return ((o1 != null && o2 != null) ? o1.compareTo(o2) : 1);
            }
        });
        final ArrayList<String> cSort = sort;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int itemPosition, long itemId) {
                // the header view shifts every position by one
                String selectedCity = cardArrayAdapter.getItem(itemPosition - 1).getLine1();
                // The tapped city's subregion list travels as the "key" extra together with the
                // location and credentials; finishing here removes this list from the back stack.
                Intent i = new Intent(CardListActivity.this, NestListActivity.class);
                ArrayList<String> subRegions = cities.get(selectedCity);
                i.putExtra("location", location);
                i.putExtra("key", subRegions);
                i.putExtra("uName", uName);
                i.putExtra("pWord", pWord);
                startActivity(i);
                CardListActivity.this.finish();
            }
        });
        ProgressDialog dialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);

        // The initial fill uses the alphabetical order computed above; the search listener later
        // replaces it.
        for(String city : cSort) {
            Card card = new Card(city, Color.BLUE);
            cardArrayAdapter.add(card);
        }
        listView.setAdapter(cardArrayAdapter);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(CardListActivity.this, Main.class);
        i.putExtra("uName", uName);
        i.putExtra("pWord", pWord);
        i.putExtra("key", cities);
        i.putExtra("back", true);
        startActivity(i);
        CardListActivity.this.finish();
    }

    /**
     * Does the same hand-off to Main as onBackPressed, with identical extras.
     */
    public void logout(View view) {
        Intent i = new Intent(CardListActivity.this, Main.class);
        i.putExtra("uName", uName);
        i.putExtra("pWord", pWord);
        i.putExtra("key", cities);
        i.putExtra("back", true);
        startActivity(i);
        CardListActivity.this.finish();
    }

    /**
     * Shows a fixed alert whose single OK button only dismisses it.
     */
    public void search(View view) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Alert message to be shown");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Orders keys by their mapped value, largest first, and compare never returns 0. With base
     * {a=2.0, b=1.0}, compare(a, b) is -1 and compare(b, a) is 1, and equal values also give -1. A
     * key missing from base makes get return null, and unboxing that null throws
     * NullPointerException.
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
            }
        }

    }

}
