/*
 * Shows the approaches of one intersection as swipeable pages with a title strip. onCreate copies
 * the navigation extras into fields, then a worker thread loads approach data through DBHelper and
 * posts each view change to the UI thread. On success it builds one fragment per tab and binds the
 * pager and indicator; otherwise it shows an alert whose OK button returns to IntersectionList.
 * The same extras are handed on to whichever screen opens next, and the pass extra chooses where
 * Back leads.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSATopologyResponse;
import com.melritix.apha.uac.PSAUserCredentials;
import com.melritix.util.time.TimeSpan;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Swipe extends FragmentActivity {
    ArrayList<Integer> intersections = new ArrayList<>();
    ArrayList<String> cities = new ArrayList<>();
    Location location;
    /**
     * Selected intersection id; 0 when the extra is missing.
     */
    public int intersection;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.swipe);

        // city must arrive in these extras: the worker thread calls city.replace on it.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            intersection = extras.getInt("intersection", 0);
            // Bundle.getIntegerArrayList returns null when the key is absent, replacing the empty
            // default list.
            intersections = extras.getIntegerArrayList("intersections");
            location = (Location) extras.get("location");
            cities = extras.getStringArrayList("cities");
            uName = extras.getString("uName");
            pWord = extras.getString("pWord");
            // Chooses the Back destination in onBackPressed; stays null when not supplied.
            pass = extras.getString("pass");
            city = extras.getString("city");

        }

        Communication.ActiveHostServer = ((MyApplication) getApplication()).getHubAddress();
        PSAUserCredentials userCredentials = new PSAUserCredentials();
        userCredentials.Username = uName;
        userCredentials.Password = pWord;
        TimeSpan timeOut = new TimeSpan(0, 0, 2, 0, 0);
        PSARegionTargets mTargets = new PSARegionTargets();
        // Targets hold only the selected intersection, scoped to the city region.
        mTargets.Targets.add(intersection);
        mTargets.Region = city;

        // Created here on the UI thread with the activity as context; the worker only shows it
        // through runOnUiThread.
        final ProgressDialog progressDialog = new ProgressDialog(Swipe.this,
                R.style.AppTheme_Dark_Dialog);

        // Database reads run on this thread so onCreate returns without waiting on them.
        Thread t = new Thread(new Runnable() {
            public void run() {

                // Posted, not awaited: the worker goes on loading while the UI thread shows the
                // dialog.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                    }
                });

                db = new DBHelper();
                // The context must be set before openApproaches is called.
                db.context = getApplicationContext();
                db.openApproaches();
                db.getRegions();
                // The lookup key uses underscores for spaces, e.g. "New York" becomes "New_York";
                // the later tab and id reads pass the city unchanged.
                final Intersection inter = db.retrieveApproaches(city.replace(" ", "_"));



                // A null result counts as missing topology and leads to the failure alert below.
                if(inter != null){

                    // tabs and approachIds are read separately; getFragments pairs them by index,
                    // so they must line up entry for entry.
                    tabs = db.retrieveTabs(city, intersection);
                    approachIds = db.retrieveAppId(city, intersection);

                    // Fragments are built on the worker; only attaching the adapter happens on the
                    // UI thread.
                    final List<Fragment> fragments = getFragments();

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);

                            final ViewPager pager = (ViewPager)findViewById(R.id.viewpager);
                            pager.setAdapter(pageAdapter);

                            //bind the title indicator to the adapter
                            TitlePageIndicator titleIndicator = (TitlePageIndicator)findViewById(R.id.titles);
                            titleIndicator.setFooterColor(Color.parseColor("#263238"));
                            // The indicator draws its titles from the adapter's getPageTitle.
                            titleIndicator.setViewPager(pager);
                        }
                    });



                }
                else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog alertDialog = new AlertDialog.Builder(Swipe.this).create();
                            alertDialog.setTitle("Alert");
                            alertDialog.setMessage("Couldn't retrieve topology data! Try again later.");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Reopens the list with the extras this screen
                                            // received, except pass.
                                            Intent i = new Intent(Swipe.this, IntersectionList.class);
                                            i.putExtra("location", location);
                                            i.putExtra("intersections", intersections);
                                            i.putExtra("city", city);
                                            i.putExtra("uName", uName);
                                            i.putExtra("pWord", pWord);
                                            i.putExtra("intersection", intersection);
                                            i.putExtra("cities", cities);
                                            startActivity(i);
                                        }
                                    });
                            alertDialog.show();
                        }
                    });
                }

                // Checking inter keeps this alert from following the failure alert, since tabs
                // stays an empty list when no topology was found.
                if(inter != null && tabs.size() < 1){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog alertDialog = new AlertDialog.Builder(Swipe.this).create();
                            alertDialog.setTitle("Alert");
                            alertDialog.setMessage("No approach data! Try again later.");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(Swipe.this, IntersectionList.class);
                                            i.putExtra("location", location);
                                            i.putExtra("intersections", intersections);
                                            i.putExtra("city", city);
                                            i.putExtra("uName", uName);
                                            i.putExtra("pWord", pWord);
                                            i.putExtra("intersection", intersection);
                                            i.putExtra("cities", cities);
                                            startActivity(i);
                                        }
                                    });
                            alertDialog.show();
                        }
                    });
                }



                // Reached on every path, so the dialog closes whether pages, the failure alert or
                // the no-approach alert follow.
                progressDialog.dismiss();

            }
        });
        t.start();

    }

    MyPageAdapter pageAdapter;
    /**
     * Builds one MyFragment per tab, giving each its page index and approach id. approachIds needs
     * at least as many entries as tabs, each a decimal integer string, or get or Integer.valueOf
     * throws.
     */
    private List<Fragment> getFragments(){
        List<Fragment> fList = new ArrayList<>();

        for(int i = 0; i < tabs.size(); i++){
            String s;
            s = tabs.get(i) + " " + String.valueOf(i);
            int approach = Integer.valueOf(approachIds.get(i));
            fList.add(MyFragment.newInstance(city, topologyResponse, i,intersection, approach, uName,pWord));
        }

        return fList;
    }

    /**
     * Serves the prebuilt fragments by position but takes count and titles from the outer tabs
     * list, so that list and the fragment list must hold the same number of entries.
     */
    class MyPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        /**
         * Titles are the tab names in upper case, e.g. "north" gives "NORTH".
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return tabs.get(position).toUpperCase();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }

    /**
     * Start empty and are filled on the worker thread before the adapter exists.
     */
    ArrayList<String> tabs = new ArrayList<>();
    ArrayList<String> approachIds= new ArrayList<>();

    String uName ="";
    String pWord ="";
    String pass;

    public String city;
    PSATopologyResponse topologyResponse;
    DBHelper db;

    /**
     * Routes Back by pass: "list" reopens IntersectionList, and any other non-null value reopens
     * MapsActivity, both with the extras this screen holds.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(pass == null) return; // opened by DetailView: Back only closes it
        if(pass.equals("list")) {
            super.onBackPressed();
            Intent i = new Intent(Swipe.this, IntersectionList.class);
            i.putExtra("location", location);
            i.putExtra("intersections", intersections);
            i.putExtra("city", city);
            i.putExtra("uName", uName);
            i.putExtra("pWord", pWord);
            i.putExtra("intersection", intersection);
            i.putExtra("cities", cities);
            startActivity(i);
        }
        else{
            super.onBackPressed();
            Intent i = new Intent(Swipe.this, MapsActivity.class);
            i.putExtra("location", location);
            i.putExtra("intersections", intersections);
            i.putExtra("city", city);
            i.putExtra("uName", uName);
            i.putExtra("pWord", pWord);
            i.putExtra("intersection", intersection);
            i.putExtra("cities", cities);
            startActivity(i);
        }
        // Finishing after startActivity keeps this screen out of the back stack behind the
        // reopened one.
        finish();
    }

}
