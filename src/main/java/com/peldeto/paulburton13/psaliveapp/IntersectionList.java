/*
 * Activity that lists intersection ids as cards in ascending order, with a search box that filters
 * them by prefix. Navigation state arrives in the intent extras: ids, location, city list, user
 * name and password strings, and city. Tapping a card passes that state and the chosen id to
 * Swipe. Logout and back both send the same state to MapsActivity and finish this activity.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.melritix.apha.importAPI.Communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class IntersectionList extends Activity {
    String city;
    ArrayList<Integer> intersections = new ArrayList<>();

    Location location;

    ArrayList<String> cities = new ArrayList<>();

    private ListView listView;
    private IntersectionArrayAdapter cardArrayAdapter;


    private GoogleApiClient client;

    String uName = "";
    String pWord = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview2);
        // Sets the server host from the application before any request can be made from later
        // screens.
        Communication.ActiveHostServer = ((MyApplication)this.getApplication()).getHubAddress();
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intersections = extras.getIntegerArrayList("intersections");
            location = (Location) extras.get("location");
            cities = extras.getStringArrayList("cities");
            uName = extras.getString("uName");
            pWord = extras.getString("pWord");
            city = extras.getString("city", null);
        }

        listView = (ListView) findViewById(R.id.card_listView);
        cardArrayAdapter = new IntersectionArrayAdapter(getApplicationContext(), R.layout.list_item_card2);
        // Replaces the adapter's context with this activity.
        cardArrayAdapter.context = this;

        ArrayList<Card> toAdd = new ArrayList<>();

        // cSort is the same list object as intersections, not a copy, so sorting also reorders
        // intersections for search and for the extras passed on.
        final ArrayList<Integer> cSort = intersections;

        Collections.sort(cSort, new Comparator<Integer>() {
            @Override
            public int compare(Integer v1, Integer v2) {
                // A null on either side counts as greater. For example, [12, 3, 7] sorts to [3, 7,
                // 12].
                return (v1 != null && v2 != null) ? v1.compareTo(v2) : 1;
            }
        });

        for (int i = 0; i < intersections.size(); i++) {
            System.out.println(cSort.get(i));
            // Each card shows the id as a decimal string, so the click handler can parse it back.
            Card card = new Card(cSort.get(i).toString(), 0);
            toAdd.add(card);
        }

        // Assigning cardList directly skips add, so the superclass list stays empty; the adapter
        // still shows these cards because it reads cardList.
        cardArrayAdapter.cardList = toAdd;

        listView.setAdapter(cardArrayAdapter);
        listView.setClickable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Tells Swipe that it was opened from this list.
                pass = "list";
                listView.getItemAtPosition(position);

                String str=cardArrayAdapter.getItem(position).getLine1();  //this is the selected item

                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(IntersectionList.this, Swipe.class);
                intent.putExtra("city", city);
                intent.putExtra("cities", cities);
                intent.putExtra("location", location);
                intent.putExtra("pass", pass);
                intent.putExtra("uName", uName);
                intent.putExtra("pWord", pWord);
                intent.putExtra("intersections", intersections);
                // The card text always comes from an Integer, so it parses back to the chosen id.
                intent.putExtra("intersection", Integer.valueOf(cardArrayAdapter.getItem(position).getLine1()));
                startActivity(intent);

            }
        });

        client = new  GoogleApiClient.Builder(this)
                .addApi(AppIndex.API).build();

        SearchView searchView = (SearchView) findViewById(R.id.search);
        // Looks up the framework's inner text field of the SearchView by name, so its text and
        // hint can be shown in white.
        int searchSrcTextId = getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchEditText = (EditText) searchView.findViewById(searchSrcTextId);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(Color.WHITE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each change empties the shown cards and rebuilds them from the full id list, so
                // filters never stack.
                listView.invalidateViews();
                cardArrayAdapter.getData().clear();
                cardArrayAdapter.notifyDataSetChanged();

                // For example, "1 2" becomes "12" once spaces are removed. Id 123 matches because
                // its first two digits are "12". Id 45 does not match because "45" differs. Id 7
                // is skipped because it is shorter than the query.
                if (!s.equals("")) {
                    for (int i = 0; i < intersections.size(); i++) {
                        Card card = new Card(String.valueOf(intersections.get(i)), Color.RED);
                        s = s.replace(" ", "");
                        String toShorten = String.valueOf(intersections.get(i));
                        int endIndex = s.length();
                        // a query longer than the intersection id cannot match it
                        if (endIndex > toShorten.length()) {
                            continue;
                        }
                        String newWord = toShorten.substring(0, endIndex);
                        if (newWord.equals(s)) {
                            // add appends to both cardList and the superclass list.
                            cardArrayAdapter.add(card);
                        }
                    }
                } else {
                    // An empty query shows every id again.
                    for (int i = 0; i < intersections.size(); i++) {
                        Card card = new Card(String.valueOf(intersections.get(i)), Color.RED);
                        cardArrayAdapter.add(card);
                    }
                }
                listView.setAdapter(cardArrayAdapter);
                cardArrayAdapter.notifyDataSetChanged();
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    String pass;

    public void logout(View view) {
        // Carries the full navigation state back so the map screen can restore it, then removes
        // this activity from the stack.
        Intent i = new Intent(this, MapsActivity.class);
        i.putExtra("location", location);
        i.putExtra("intersections", intersections);
        i.putExtra("city", city);
        i.putExtra("uName", uName);
        i.putExtra("pWord", pWord);
        i.putExtra("cities", cities);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed(){
        // The default back handling runs first, then the map screen is started with the same state
        // that logout passes.
        super.onBackPressed();
        Intent i = new Intent(this, MapsActivity.class);
        i.putExtra("location", location);
        i.putExtra("intersections", intersections);
        i.putExtra("uName", uName);
        i.putExtra("city", city);
        i.putExtra("pWord", pWord);
        i.putExtra("cities", cities);
        startActivity(i);
        finish();
    }
}
