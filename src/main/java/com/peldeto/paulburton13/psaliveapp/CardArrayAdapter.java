/*
 * A list adapter whose rows each stand for one region label. When a row is drawn, its colour and
 * buttons are set by comparing the dates stored by DateDBHelper with the dates MyApplication
 * supplies in dbMap. Click handlers then download topology through Communication on worker
 * threads. The topology is stored in three places: the XML in TopoFileDB, the region outline in
 * topologyDBHelper, and one approach row per lane in DBHelper. Remove deletes the stored date,
 * approaches and topology file. LoadTopologyForIP repeats the download against a connection picked
 * by a host the user types. The adapter keeps its own cardList, so getCount and getItem depend on
 * cards arriving through add or addCard.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.importAPI.PSAConnectionTargetsCollection;
import com.melritix.apha.psa.PSACoverageInfoRequest;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.apha.psa.PSATopologyRequest;
import com.melritix.apha.psa.PSATopologyResponse;
import com.melritix.apha.psa.psaTopology.PSATopoLane;
import com.melritix.apha.psa.psaTopology.PSATopoSignalGroup;
import com.melritix.apha.psa.psaTopology.PSATopoSignalGroupCollection;
import com.melritix.apha.uac.PSAUserCredentials;
import com.melritix.util.graphics.Point2d;
import com.melritix.util.http.HTTPSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter for Card rows. It holds a second list of cards beside the one ArrayAdapter keeps, and
 * the overridden getCount and getItem read only that second list.
 */
public class CardArrayAdapter extends ArrayAdapter<Card> {

    private static final String TAG = "CardArrayAdapter";


    /**
     * The constructor passes its context only to the superclass and never sets this field. Every
     * dialog, database helper and runOnUiThread call below reads this field, and the UI-thread
     * calls cast it to Activity.
     */
    Context context;
    /**
     * Shared across all rows: each getView call overwrites this with the current row's inner
     * layout. It only points at the right row while that call runs.
     */
    LinearLayout background;
    /**
     * Like background, this is overwritten with the current row's region button on each bind. Only
     * the single-region status branch of the first layout path reads it.
     */
    Button button;
    /**
     * Picks between two modes. When true, a card label is a group whose member cities come from
     * cityMap, and status, refresh and remove all work on those members. When false, the label
     * itself is the stored key.
     */
    Boolean deployment = true;
    /**
     * Backing list read by getCount, getItem and getData. It stays in step with the superclass
     * list only because add and addCard append to both.
     */
    List<Card> cardList = new ArrayList<Card>();
    /**
     * Positions recorded by addCard. The code uses indexOf, which returns the first equal element,
     * so adding an equal card twice records the earlier position both times. For example, cards A,
     * B, A give 0, 1, 0.
     */
    ArrayList<Integer> index = new ArrayList<Integer>();
    /**
     * Maps a card label, spaces kept, to its member city names, also with spaces. getView replaces
     * it from MyApplication on every bind.
     */
    HashMap<String, ArrayList<String>> cityMap = new HashMap<String, ArrayList<String>>();
    /**
     * Maps an underscore-form region name to the date string that counts as current. getView
     * replaces it from MyApplication on every bind, and it is compared with the dates DateDBHelper
     * has stored.
     */
    HashMap<String, String> dbMap = new HashMap<String, String>();

    /**
     * One helper shared by all rows. Only the update flows use it, to create and fill the region
     * outline entry after a topology download.
     */
    TopologyDBHelper topologyDBHelper = new TopologyDBHelper();


    /**
     * The resource id goes straight to ArrayAdapter. Nothing is added here, so the adapter starts
     * with an empty cardList and a count of zero.
     */
    public CardArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public void add(Card object) {
        cardList.add(object);
        super.add(object);
    }

    /**
     * Same as add, but also records the card's position in index. Because indexOf runs after the
     * append, a new card gets its own position unless an equal card is already in the list.
     */
    public void addCard(Card object) {
        cardList.add(object);
        index.add(cardList.indexOf(object));
        super.add(object);
    }


    /**
     * Returns true when Integer.parseInt accepts the text and false when it throws
     * NumberFormatException. That includes null, empty text, spaces, decimals and values outside
     * int range: "42" and "-7" pass, but "2147483648" and " 42" fail. getView uses it to tell
     * numeric labels from region names.
     */
    public static boolean isInteger(String s) {
        boolean isValidInteger = false;
        try
        {
            Integer.parseInt(s);

            // s is a valid integer

            isValidInteger = true;
        }
        catch (NumberFormatException ex)
        {
            // s is not an integer
        }

        return isValidInteger;
    }

    @Override
    public int getCount() {
        return this.cardList.size();
    }

    /**
     * Returns the live backing list, not a copy. Changes made through it reach getCount and
     * getItem but not the superclass list.
     */
    public List<Card> getData(){
        return cardList;
    }

    @Override
    public Card getItem(int index) {
        return this.cardList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    final CardViewHolder viewHolder;
    // The active host server is a static value on Communication. Setting it on each bind means
    // every network call the listeners make later uses the hub address the application holds at
    // that moment.
    Communication.ActiveHostServer = ((MyApplication) getContext().getApplicationContext()).getHubAddress();
        // Both maps are re-read on every bind, so a row reflects the application's current city
        // groups and current dates whenever it is redrawn.
        cityMap = ((MyApplication) getContext().getApplicationContext()).getCities();
        dbMap = ((MyApplication) getContext().getApplicationContext()).getMap();
        new ArrayList<>(cityMap.keySet());


        if (row == null) {
        // A new DBHelper is created for each bind and captured by the listeners. Approach deletes
        // and inserts for this row go through this instance.
        final DBHelper db = new DBHelper();

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated with the parent for layout parameters but not attached. The adapter
        // returns it and the list view attaches it.
        row = inflater.inflate(R.layout.list_item_card, parent, false);
        viewHolder = new CardViewHolder();
        viewHolder.background = (LinearLayout) row.findViewById(R.id.inner);
        viewHolder.regionButton = (Button) row.findViewById(R.id.region_db);
        viewHolder.options = (ImageButton) row.findViewById(R.id.options);

        button = viewHolder.regionButton;
        background = viewHolder.background;
        // Every bind starts from the #1565C0 background. The status checks below replace it only
        // when stored dates match or differ, so a row with nothing stored keeps this colour.
        background.setBackgroundColor(Color.parseColor("#1565C0"));

        viewHolder.line1 = (TextView) row.findViewById(R.id.line1);
        // The font is read from the app's assets on each bind and applied to the label.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(),"fonts/RobotoCondensed-Regular.ttf");
        viewHolder.line1.setTypeface(font);
        Card card = getItem(position);
        viewHolder.line1.setText(card.getLine1());

        // A one-slot array lets the label be rewritten to underscore form below while the
        // anonymous listeners, which need a final variable, still see that rewritten value.
        final String[] cityHolder = new String[]{(String) viewHolder.line1.getText()};
        // Numeric labels lose the region button and keep the options button. Other labels lose the
        // options button. The checks that follow can turn either one back on.
        if (isInteger(cityHolder[0])) {
            viewHolder.regionButton.setEnabled(false);
            viewHolder.regionButton.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.options.setEnabled(false);
            viewHolder.options.setVisibility(View.GONE);
        }
        // The lookup uses the label with spaces, before the underscore rewrite. A label that is
        // not a key in cityMap gives null, which turns off the deployment checks below.
        ArrayList<String> cities = cityMap.get(cityHolder[0]);
        final String friendlyCity = cityHolder[0];
        // From here on, the underscore form is the key for DateDBHelper, dbMap, TopoFileDB and
        // DBHelper. For example, "New York" becomes "New_York".
        cityHolder[0] = cityHolder[0].replaceAll(" ", "_");

        db.context = context;
        // The approaches store is opened before any listener may delete from it or insert into it
        // for this row.
        db.openApproaches();
        final DateDBHelper dateDBHelper = new DateDBHelper();
        dateDBHelper.context = context;
        // The dates store is created or opened first, so that retrieveRegions and retrieveDate can
        // read the stored region names and their dates.
        dateDBHelper.createDates();
        ArrayList<String> regions = dateDBHelper.retrieveRegions();

        //builds regions options buttons
        if (regions.contains(cityHolder[0])) {
            viewHolder.options.setEnabled(true);
            viewHolder.options.setVisibility(View.VISIBLE);

        } else if (cities != null) {
            for (String cCheck: cities) {
                if (regions.contains(cCheck)){
                    viewHolder.options.setEnabled(true);
                    viewHolder.options.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            background.setBackgroundColor(Color.parseColor("#1565C0"));

            viewHolder.regionButton.setEnabled(true);
            viewHolder.regionButton.setVisibility(View.VISIBLE);
        }
        // Writes every stored region and date to standard output on each bind. Nothing else in
        // this method uses the list.
        for (Date d : dateDBHelper.retrieveDateList()) {
            System.out.println(d.region+" "+d.date);
        }
        // The label's stored date, or null when nothing is stored. It sits in a one-slot array so
        // that Remove can set it to null and a later Update then sees no row and inserts instead
        // of updating.
        final String[] dateHolder = new String[] {dateDBHelper.retrieveDate(cityHolder[0]).date};
        final String dbValue = dbMap.get(cityHolder[0]);
        // In deployment mode the row colour summarizes the label's member cities, not the label
        // itself. This branch needs a cityMap entry for the label, so it is skipped when cities
        // is null.
        if (deployment && cities != null) {
            // count holds members whose stored date equals dbMap's date, and fakeCount holds
            // members whose stored date differs. Members with no stored date add to neither. With
            // 3 members where 2 match and 1 differs, the row gets #FBC02D. If all 3 match it gets
            // #2E7D32, and if all 3 differ it gets #FF9800. If none is stored, the row keeps
            // #1565C0. An empty member list matches 0 == 0 and gets #2E7D32.
            int count = 0;
            int fakeCount = 0;
            for (String c :cities) {
                c = c.replace(" ", "_");
                String compare = dateDBHelper.retrieveDate(c).date;
                if (compare!=null) {
                    if (compare.equals(dbMap.get(c)))
                        count++;
                    else
                        fakeCount++;
                }
            }
            if (count == cities.size()) {
                viewHolder.regionButton.setVisibility(View.INVISIBLE);
                background.setBackgroundColor(Color.parseColor("#2E7D32"));
            }
            else if (fakeCount == cities.size()) {
                viewHolder.regionButton.setVisibility(View.INVISIBLE);
                background.setBackgroundColor(Color.parseColor("#FF9800"));
            }
            else if (count>0)
                background.setBackgroundColor(Color.parseColor("#FBC02D"));
        }
        else if (!deployment) {
            //check if the entry is in the database
            if (dateHolder[0] != null) {
                //up to date
                if (dateHolder[0].equals(dbMap.get(cityHolder[0]))) {
                    button.setVisibility(View.INVISIBLE);
                    background.setBackgroundColor(Color.parseColor("#2E7D32"));
                }
                //not up to date
                else {
                    button.setVisibility(View.INVISIBLE);
                    background.setBackgroundColor(Color.parseColor("#FBC02D"));
                }
            }
            //not in database
            else {
                viewHolder.options.setVisibility(View.GONE);
            }
        }



        // One progress dialog per bind, shared by the Refresh, Remove and Update handlers of this
        // row.
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.AppTheme_Dark_Dialog);
        // A final copy of row, because row is reassigned at inflation and so cannot be captured by
        // the anonymous listeners directly.
        final View view = row;
        // The options button opens a dialog with two actions. Refresh downloads stored topology
        // again, and Remove deletes it from the local stores.
        viewHolder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(context)
                        .setTitle("Topology Options")
                        .setMessage("Choose one")
                        .setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The row turns #2E7D32 as soon as Refresh is chosen, before any
                                // download has finished.
                                view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#2E7D32"));
                                if (deployment) {
                                    // In group mode, one worker thread refreshes the member cities
                                    // one after another. Network and database work must stay off
                                    // the UI thread. Only the progress dialog updates go back to
                                    // it through runOnUiThread.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            for (int x=0; x<cities.size();x++) {
                                            final int finalX = x;
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.setIndeterminate(true);
                                                    progressDialog.setCancelable(false);
                                                    progressDialog.setMessage("Refreshing " + cities.get(finalX));
                                                    progressDialog.show();
                                                }
                                            });

                                                String toRemove = cities.get(x);
                                                toRemove = toRemove.replaceAll(" ", "_");
                                                // The old date and approach rows are deleted before
                                                // new ones are inserted, so a refresh does not leave
                                                // duplicates for the city.
                                                dateDBHelper.delete(toRemove);

                                                db.delete(toRemove);


                                                String toInsert = cities.get(x);
                                                toInsert = toInsert.replaceAll(" ", "_");
                                                // The city's date is set to dbMap's current value
                                                // before the download. A city skipped below still
                                                // ends up with that date row.
                                                dateDBHelper.insertDate(toInsert,dbMap.get(toInsert));

                                                PSAUserCredentials credentials = new PSAUserCredentials();
                                            credentials.Username = String.valueOf(((MyApplication) getContext()).getuName());
                                            credentials.Password = String.valueOf(((MyApplication) getContext()).getpWord());
                                            // Renewing the server map rebuilds
                                            // Communication.IntersectionMap, which the lookup on
                                            // the next line reads. That is why this call must come
                                            // first.
                                            Communication.RenewServerMap(credentials, false, true, true, true);

                                            // IntersectionMap is keyed by names with spaces, so
                                            // underscores are turned back into spaces. "New_York"
                                            // becomes "New York", but so would an underscore that
                                            // was part of the original name.
                                            PSARegionIntersectionObject intersectionObject = Communication.IntersectionMap.Items.get(toRemove.replaceAll("_", " "));
                                            // A city with no intersection entry, or with an empty
                                            // one, skips its download and approach rows, and the
                                            // loop moves on to the next city.
                                            if (intersectionObject == null || intersectionObject.Intersections.Items.size() == 0) continue;


                                            // Only the first intersection's SCNr is sent as the
                                            // request target. Which one is first depends on the
                                            // iteration order of the intersections map.
                                            String inter = String.valueOf(intersectionObject.Intersections.Items.values().iterator().next().SCNr);
                                            PSARegionTargets targets = new PSARegionTargets();
                                            targets.Region = toRemove.replaceAll("_", " ");
                                            targets.Targets.add(Integer.valueOf(inter));

                                            // The response XML replaces this city's topology file.
                                            // delete runs before updateTopoMap so that the old
                                            // entry is cleared first.
                                            PSATopologyResponse topologyResponse = Communication.SendPSATopologyRequest(credentials, targets);
                                           TopoFileDB topoFileDB = new TopoFileDB();
                                           topoFileDB.createTopoMap();
                                           topoFileDB.delete(toRemove);
                                           topoFileDB.updateTopoMap(toRemove, topologyResponse.ToXMLString());
                                                // The approaches table for this city is created
                                                // before the loop inserts rows into it.
                                                db.createApproaches(toRemove);


                                            if (intersectionObject != null && intersectionObject.Intersections.Items.size() > 0) {


                                                // The intersection ids are copied from the server
                                                // map. Any id that the topology response has no
                                                // entry for is skipped without a row.
                                                ArrayList<Integer> intersectionList = new ArrayList<>(intersectionObject.Intersections.Items.keySet());
                                                for (int i : intersectionList) {

                                                    if (topologyResponse.Region.Intersections.Items.get(i)!=null) {

                                                        for (int app : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.keySet()) {
                                                            String direction = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.Name;
                                                            //get actual stop liner region points from topology object and adds to string
                                                            String stopRegion = "";
                                                            // Stop-line points are joined as "y|x;" with Y
                                                            // first. Points (x=10, y=20) and (x=11, y=21) give
                                                            // "20.0|10.0;21.0|11.0;".
                                                            for (Point2d point : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.StopLineRegion.Items) {
                                                                double y = point.Y;
                                                                double px = point.X;
                                                                stopRegion = stopRegion + String.valueOf(y) + "|" + String.valueOf(px) + ";";
                                                            }

                                                            PSATopoSignalGroupCollection signalGroupCollection = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.SignalGroups;
                                                            // One approach row is written per lane in each
                                                            // signal group, and each row repeats the approach's
                                                            // direction and stop-line string. Two groups with 3
                                                            // and 1 lanes give 4 rows for that approach.
                                                            for (PSATopoSignalGroup group : signalGroupCollection.Items.values()) {
                                                                String id = String.valueOf(group.ID);
                                                                for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                                    db.insertApproach(toRemove, String.valueOf(i), String.valueOf(app), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                                }
                                                            }
                                                        }

                                                    }

                                                }
                                            }
                                            }
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.cancel();
                                                }
                                            });

                                        }
                                    }).start();
                                } else {
                                    // In single-region mode the dialog is set up and shown on the
                                    // UI thread before the worker thread starts, and it is closed
                                    // at the end of the thread.
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("Refreshing " + cityHolder[0].replaceAll("_", " "));
                                    progressDialog.show();

                                    new Thread(new Runnable() {
                                        public void run() {
                                            // Same order as the per-city refresh: delete the old
                                            // date and approaches, insert the current date, renew
                                            // the server map, download, then rewrite the topology
                                            // file and approaches.
                                            dateDBHelper.delete(cityHolder[0]);
                                            db.delete(cityHolder[0]);
                                            dateDBHelper.insertDate(cityHolder[0], dbMap.get(cityHolder[0]));
                                            PSAUserCredentials credentials = new PSAUserCredentials();
                                            credentials.Username = String.valueOf(((MyApplication) getContext()).getuName());
                                            credentials.Password = String.valueOf(((MyApplication) getContext()).getpWord());
                                            Communication.RenewServerMap(credentials, false, true, true, true);

                                            // As in group mode, the stored underscore key is
                                            // turned back into spaces for the server map lookup.
                                            PSARegionIntersectionObject intersectionObject = Communication.IntersectionMap.Items.get(cityHolder[0].replaceAll("_", " "));

                                            // Only the first intersection's SCNr is sent, the same
                                            // as in the group refresh.
                                            String inter = String.valueOf(intersectionObject.Intersections.Items.values().iterator().next().SCNr);
                                            PSARegionTargets targets = new PSARegionTargets();
                                            targets.Region = cityHolder[0].replaceAll("_", " ");
                                            targets.Targets.add(Integer.valueOf(inter));

                                            PSATopologyResponse topologyResponse = Communication.SendPSATopologyRequest(credentials, targets);
                                            TopoFileDB topoFileDB = new TopoFileDB();
                                            topoFileDB.createTopoMap();
                                            topoFileDB.delete(cityHolder[0]);
                                            topoFileDB.updateTopoMap(cityHolder[0], topologyResponse.ToXMLString());
                                            db.createApproaches(cityHolder[0]);


                                            // Approach rows are written only for ids present in
                                            // both the server map and the response.
                                            if (intersectionObject != null && intersectionObject.Intersections.Items.size() > 0) {


                                                ArrayList<Integer> intersectionList = new ArrayList<>(intersectionObject.Intersections.Items.keySet());
                                                for (int i : intersectionList) {

                                                    if (topologyResponse.Region.Intersections.Items.get(i)!=null) {

                                                        for (int app : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.keySet()) {
                                                            String direction = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.Name;
                                                            //get actual stop liner region points from topology object and adds to string
                                                            String stopRegion = "";
                                                            for (Point2d point : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.StopLineRegion.Items) {
                                                                double y = point.Y;
                                                                double x = point.X;
                                                                stopRegion = stopRegion + String.valueOf(y) + "|" + String.valueOf(x) + ";";
                                                            }

                                                            PSATopoSignalGroupCollection signalGroupCollection = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.SignalGroups;
                                                            for (PSATopoSignalGroup group : signalGroupCollection.Items.values()) {
                                                                String id = String.valueOf(group.ID);
                                                                for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                                    db.insertApproach(cityHolder[0], String.valueOf(i), String.valueOf(app), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                                }
                                                            }
                                                        }

                                                    }

                                                }
                                            }
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Closes the dialog from the UI thread after the
                                                    // refresh is done.
                                                    progressDialog.cancel();
                                                }
                                            });

                                        }
                                    }).start();
                                }
                            }
                        })
                        .setNegativeButton("Remove", new DialogInterface.OnClickListener() {
                            // Remove does its deletes on the UI thread. It clears the stored date,
                            // the approaches and the topology file for each member city, or for
                            // the single label, and then sets dateHolder to null.
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Removing from local database...");
                                progressDialog.show();
                                viewHolder.options.setEnabled(false);
                                viewHolder.options.setVisibility(View.GONE);
                                if (deployment) {
                                    // Setting the label's date to null makes a later Update from
                                    // this row call insertDate instead of updateDate.
                                    dateHolder[0] = null;
                                    for (int x=0;x<cities.size();x++) {
                                        String toRemove = cities.get(x);
                                        toRemove = toRemove.replaceAll(" ", "_");
                                        dateDBHelper.delete(toRemove);
                                        db.delete(toRemove);
                                       TopoFileDB topoFileDB = new TopoFileDB();
                                       topoFileDB.createTopoMap();
                                       topoFileDB.delete(toRemove);
                                }
                                }
                                else {
                                    String toRemove = cityHolder[0];
                                    dateDBHelper.delete(toRemove);
                                    db.delete(toRemove);
                                    TopoFileDB topoFileDB = new TopoFileDB();
                                    topoFileDB.createTopoMap();
                                    topoFileDB.delete(cityHolder[0]);

                                    dateHolder[0] = null;
                                }
                                // The progress dialog stays up for 2000 ms and is then closed on
                                // the UI thread. timer.cancel inside the task stops the timer's
                                // thread after this single run.
                                final Timer timer = new Timer();
                                timer.schedule(
                                        new TimerTask() {
                                            @Override
                                            public void run() {
                                                timer.cancel();
                                                ((Activity)context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog.cancel();
                                                    }
                                                });

                                            }
                                        },
                                        2000
                                );
                                // The row goes back to #1565C0 and the region button returns, so
                                // the row can be updated again.
                                view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0"));
                                viewHolder.regionButton.setVisibility(View.VISIBLE);
                            }
                        })

                        .setCancelable(true)
                        .setIcon(android.R.drawable.ic_dialog_map)
                        .show();
            }
        });
        // The region button opens a confirmation dialog. From it the user can download this
        // sub-region's topology through the default connection, or choose a host to use instead.
        viewHolder.regionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The label is read with spaces at click time. It is the key for IntersectionMap
                // and the region name sent to the server.
                final String subregionName = viewHolder.line1.getText().toString();
                new AlertDialog.Builder(context)
                        .setTitle("Topology Update")
                        .setMessage("Are you sure?")

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.

                        .setPositiveButton("Update sub-region " + viewHolder.line1.getText(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int which) {
                                // The row switches to the finished look before the download
                                // starts. The empty-subregion branch below switches it back.
                                viewHolder.regionButton.setVisibility(View.INVISIBLE);
                                viewHolder.options.setEnabled(true);
                                viewHolder.options.setVisibility(View.VISIBLE);
                                view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#2E7D32"));
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Loading " + subregionName + "...");
                                progressDialog.show();

                                new Thread(new Runnable() {
                                    public void run() {

                                        // The underscore form is the key for the date, topology
                                        // file, region and approach stores.
                                        String toInsert = subregionName.replaceAll(" ", "_");

                                        PSAUserCredentials credentials = new PSAUserCredentials();
                                        credentials.Username = String.valueOf(((MyApplication)getContext()).getuName());
                                        credentials.Password = String.valueOf(((MyApplication)getContext()).getpWord());
                                        Communication.RenewServerMap(credentials, false, true, true, true);

                                        // Renewing and then looking up the server map decides
                                        // whether the sub-region has any intersections. Nothing is
                                        // written when it has none.
                                        PSARegionIntersectionObject intersectionObject = Communication.IntersectionMap.Items.get(subregionName);
                                        if (intersectionObject!=null && intersectionObject.Intersections.Items.size()>0) {
                                            // A null stored date means there is no row yet: the
                                            // label was never loaded, or was removed since this
                                            // bind. So a new row is inserted. Otherwise the
                                            // existing row is updated to dbMap's value.
                                            if (dateHolder[0] == null) {
                                                dateDBHelper.insertDate(toInsert,dbMap.get(toInsert));
                                            } else {
                                                dateDBHelper.updateDate(toInsert,dbMap.get(toInsert));
                                            }


                                            // As in Refresh, only the first intersection's SCNr is
                                            // sent as the target.
                                            String inter = String.valueOf(intersectionObject.Intersections.Items.values().iterator().next().SCNr);
                                            PSARegionTargets targets = new PSARegionTargets();
                                            targets.Region = subregionName;
                                            targets.Targets.add(Integer.valueOf(inter));


                                            PSATopologyResponse topologyResponse = Communication.SendPSATopologyRequest(credentials, targets);
                                            TopoFileDB topoFileDB = new TopoFileDB();
                                            topoFileDB.createTopoMap();
                                            // The topology XML is written under the underscore
                                            // key. The outline and approach rows below use the
                                            // same key.
                                            topoFileDB.updateTopoMap(toInsert,topologyResponse.ToXMLString());
                                            topologyDBHelper.createRegion(toInsert);


                                            String region = "";

                                            // The region id saved with the outline is the client
                                            // address echoed in the response's request.
                                            String region_ID = topologyResponse.Request.ClientAddress;
                                            // Outline vertices are joined as "y|x;" with Y first,
                                            // the same format as the stop-line strings. Vertices
                                            // (x=1, y=2), (x=3, y=4) give "2.0|1.0;4.0|3.0;".
                                            for (int q=0; q<topologyResponse.Region.Outline.Vertices.Items.size();q++){
                                                double y = topologyResponse.Region.Outline.Vertices.Items.get(q).Y;
                                                double x = topologyResponse.Region.Outline.Vertices.Items.get(q).X;
                                                region = region + String.valueOf(y) + "|" + String.valueOf(x) + ";";
                                            }

                                            // Stored under the underscore key, like the topo file
                                            // and approach rows: the offline lookup reads it so.
                                            topologyDBHelper.insertRegion(toInsert, region_ID, region);
                                            db.createApproaches(toInsert);


                                            // One row per lane for each approach of each
                                            // intersection that appears in both the server map and
                                            // the response, as in Refresh.
                                            ArrayList<Integer> intersectionList = new ArrayList<>(intersectionObject.Intersections.Items.keySet());
                                            for (int i: intersectionList) {
                                                if (topologyResponse.Region.Intersections.Items.get(i)!=null) {
                                                    for (int app : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.keySet()) {
                                                        String direction = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.Name;
                                                        String stopRegion = "";
                                                        for (Point2d point : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.StopLineRegion.Items) {
                                                            double y = point.Y;
                                                            double x = point.X;
                                                            stopRegion = stopRegion + String.valueOf(y) + "|" + String.valueOf(x) + ";";
                                                        }

                                                        PSATopoSignalGroupCollection signalGroupCollection = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.SignalGroups;
                                                        for (PSATopoSignalGroup group : signalGroupCollection.Items.values()) {
                                                            String id = String.valueOf(group.ID);
                                                            for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                                db.insertApproach(toInsert, String.valueOf(i), String.valueOf(app), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                        else {
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    viewHolder.regionButton.setVisibility(View.VISIBLE);
                                                    view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0"));
                                                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                                    alertDialog.setTitle("Alert");
                                                    alertDialog.setMessage(subregionName + " is empty! ");
                                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                    alertDialog.show();
                                                }
                                            });
                                        }
                                        // The progress dialog is closed on both paths, success and
                                        // empty sub-region.
                                        progressDialog.cancel();
                                    }
                                }).start();
                            }
                        })

                        .setNeutralButton("Specify host IP", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The insert flag is worked out when the button is clicked, so a
                                // Remove done earlier on this row turns the later load into an
                                // insert.
                                LoadTopologyForIP(subregionName, viewHolder, db, dateDBHelper, dateHolder[0] == null);
                            }
                        })

                        .setCancelable(true)
                        .setIcon(android.R.drawable.ic_dialog_map)
                        .show();
            }
        });
        row.setTag(viewHolder);
    } else {

    final DBHelper db = new DBHelper();

    viewHolder = new CardViewHolder();
        viewHolder.background = (LinearLayout) row.findViewById(R.id.inner);
        viewHolder.options = (ImageButton) row.findViewById(R.id.options);
        viewHolder.regionButton = (Button) row.findViewById(R.id.region_db);

        button = viewHolder.regionButton;
        background = viewHolder.background;
        background.setBackgroundColor(Color.parseColor("#1565C0"));

        viewHolder.line1 = (TextView) row.findViewById(R.id.line1);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(),"fonts/RobotoCondensed-Regular.ttf");
        viewHolder.line1.setTypeface(font);
        Card card = getItem(position);
        viewHolder.line1.setText(card.getLine1());

        final String[] cityHolder = new String[]{(String) viewHolder.line1.getText()};
        if (isInteger(cityHolder[0])) {
        viewHolder.regionButton.setEnabled(false);
        viewHolder.regionButton.setVisibility(View.INVISIBLE);
    } else {
        viewHolder.options.setEnabled(false);
        viewHolder.options.setVisibility(View.GONE);
    }
        // As in the first branch, a label missing from cityMap gives null, which skips the group
        // status checks.
        ArrayList<String> cities = cityMap.get(cityHolder[0]);
        final String friendlyCity = cityHolder[0];
        cityHolder[0] = cityHolder[0].replaceAll(" ", "_");

        db.context = context;
        db.openApproaches();
        final DateDBHelper dateDBHelper = new DateDBHelper();
        dateDBHelper.context = context;
        dateDBHelper.createDates();
        ArrayList<String> regions = dateDBHelper.retrieveRegions();

        //builds regions options buttons
        if (regions.contains(cityHolder[0])) {
            viewHolder.options.setEnabled(true);
            viewHolder.options.setVisibility(View.VISIBLE);

        } else if (cities != null) {
            for (String cCheck: cities) {
                if (regions.contains(cCheck)){
                    viewHolder.options.setEnabled(true);
                    viewHolder.options.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            background.setBackgroundColor(Color.parseColor("#1565C0"));

            viewHolder.regionButton.setEnabled(true);
            viewHolder.regionButton.setVisibility(View.VISIBLE);
        }
        for (Date d : dateDBHelper.retrieveDateList()) {
            System.out.println(d.region+" "+d.date);
        }
        final String[] dateHolder = new String[] {dateDBHelper.retrieveDate(cityHolder[0]).date};
        final String dbValue = dbMap.get(cityHolder[0]);
        // The same count and fakeCount scheme as above, applied to this position's member cities.
        if (deployment && cities != null) {
            int count = 0;
            int fakeCount = 0;
            for (String c :cities) {
                c = c.replace(" ", "_");
                String compare = dateDBHelper.retrieveDate(c).date;
                if (compare!=null) {
                    if (compare.equals(dbMap.get(c)))
                        count++;
                    else
                        fakeCount++;
                }
            }
            if (count == cities.size()) {
                viewHolder.regionButton.setVisibility(View.INVISIBLE);
                background.setBackgroundColor(Color.parseColor("#2E7D32"));
            }
            else if (fakeCount == cities.size()) {
                viewHolder.regionButton.setVisibility(View.INVISIBLE);
                background.setBackgroundColor(Color.parseColor("#FF9800"));
            }
            else if (count>0)
                background.setBackgroundColor(Color.parseColor("#FBC02D"));
        }
        else if (!deployment) {
            //check if the entry is in the database
            if (dateHolder[0] != null) {
                //up to date
                if (dateHolder[0].equals(dbMap.get(cityHolder[0]))) {
                    // This branch reaches the region button through the holder. It is the same
                    // view the shared button field points at during this call.
                    viewHolder.regionButton.setVisibility(View.INVISIBLE);
                    background.setBackgroundColor(Color.parseColor("#2E7D32"));
                }
                //not up to date
                else {
                    viewHolder.regionButton.setVisibility(View.INVISIBLE);
                    background.setBackgroundColor(Color.parseColor("#FBC02D"));
                }
            }
            //not in database
            else {
                viewHolder.options.setVisibility(View.GONE);
            }
        }



        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.AppTheme_Dark_Dialog);
        final View view = row;
        // The options dialog here matches the first branch: Refresh downloads again, and Remove
        // deletes from the local stores.
        viewHolder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(context)
                        .setTitle("Topology Options")
                        .setMessage("Choose one")
                        .setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#2E7D32"));
                                if (deployment) {
                                    // One worker thread refreshes each member city in order, with
                                    // the same steps and skips as in the first branch.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            for (int x=0; x<cities.size();x++) {
                                            final int finalX = x;
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.setIndeterminate(true);
                                                    progressDialog.setCancelable(false);
                                                    progressDialog.setMessage("Refreshing " + cities.get(finalX));
                                                    progressDialog.show();
                                                }
                                            });

                                                String toRemove = cities.get(x);
                                                toRemove = toRemove.replaceAll(" ", "_");
                                                dateDBHelper.delete(toRemove);

                                                db.delete(toRemove);


                                                String toInsert = cities.get(x);
                                                toInsert = toInsert.replaceAll(" ", "_");
                                                dateDBHelper.insertDate(toInsert,dbMap.get(toInsert));

                                                PSAUserCredentials credentials = new PSAUserCredentials();
                                            credentials.Username = String.valueOf(((MyApplication) getContext()).getuName());
                                            credentials.Password = String.valueOf(((MyApplication) getContext()).getpWord());
                                            // Renewing must come before the IntersectionMap lookup
                                            // that follows.
                                            Communication.RenewServerMap(credentials, false, true, true, true);

                                            PSARegionIntersectionObject intersectionObject = Communication.IntersectionMap.Items.get(toRemove.replaceAll("_", " "));
                                            // Cities with no intersections skip their download,
                                            // but keep the date row inserted just above.
                                            if (intersectionObject == null || intersectionObject.Intersections.Items.size() == 0) continue;


                                            String inter = String.valueOf(intersectionObject.Intersections.Items.values().iterator().next().SCNr);
                                            PSARegionTargets targets = new PSARegionTargets();
                                            targets.Region = toRemove.replaceAll("_", " ");
                                            targets.Targets.add(Integer.valueOf(inter));

                                            PSATopologyResponse topologyResponse = Communication.SendPSATopologyRequest(credentials, targets);
                                           TopoFileDB topoFileDB = new TopoFileDB();
                                           topoFileDB.createTopoMap();
                                           topoFileDB.delete(toRemove);
                                           topoFileDB.updateTopoMap(toRemove,topologyResponse.ToXMLString());
                                                db.createApproaches(toRemove);


                                            if (intersectionObject != null && intersectionObject.Intersections.Items.size() > 0) {


                                                ArrayList<Integer> intersectionList = new ArrayList<>(intersectionObject.Intersections.Items.keySet());
                                                for (int i : intersectionList) {

                                                    if (topologyResponse.Region.Intersections.Items.get(i)!=null) {

                                                        for (int app : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.keySet()) {
                                                            String direction = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.Name;
                                                            //get actual stop liner region points from topology object and adds to string
                                                            String stopRegion = "";
                                                            // Stop-line points are joined as "y|x;" with Y
                                                            // first.
                                                            for (Point2d point : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.StopLineRegion.Items) {
                                                                double y = point.Y;
                                                                double px = point.X;
                                                                stopRegion = stopRegion + String.valueOf(y) + "|" + String.valueOf(px) + ";";
                                                            }

                                                            PSATopoSignalGroupCollection signalGroupCollection = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.SignalGroups;
                                                            for (PSATopoSignalGroup group : signalGroupCollection.Items.values()) {
                                                                String id = String.valueOf(group.ID);
                                                                // One approach row per lane, under the underscore
                                                                // city key.
                                                                for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                                    db.insertApproach(toRemove, String.valueOf(i), String.valueOf(app), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                                }
                                                            }
                                                        }

                                                    }

                                                }
                                            }
                                            }
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.cancel();
                                                }
                                            });

                                        }
                                    }).start();
                                } else {
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("Refreshing " + cityHolder[0].replaceAll("_", " "));
                                    progressDialog.show();

                                    // Single-region refresh on a worker thread. The order is
                                    // delete, insert date, renew, download, store.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            dateDBHelper.delete(cityHolder[0]);
                                            db.delete(cityHolder[0]);
                                            dateDBHelper.insertDate(cityHolder[0], dbMap.get(cityHolder[0]));
                                            PSAUserCredentials credentials = new PSAUserCredentials();
                                            credentials.Username = String.valueOf(((MyApplication) getContext()).getuName());
                                            credentials.Password = String.valueOf(((MyApplication) getContext()).getpWord());
                                            Communication.RenewServerMap(credentials, false, true, true, true);

                                            PSARegionIntersectionObject intersectionObject = Communication.IntersectionMap.Items.get(cityHolder[0].replaceAll("_", " "));

                                            String inter = String.valueOf(intersectionObject.Intersections.Items.values().iterator().next().SCNr);
                                            PSARegionTargets targets = new PSARegionTargets();
                                            targets.Region = cityHolder[0].replaceAll("_", " ");
                                            targets.Targets.add(Integer.valueOf(inter));

                                            PSATopologyResponse topologyResponse = Communication.SendPSATopologyRequest(credentials, targets);
                                          TopoFileDB  topoFileDB = new TopoFileDB();
                                          topoFileDB.createTopoMap();
                                          topoFileDB.delete(cityHolder[0]);
                                          topoFileDB.updateTopoMap(cityHolder[0],topologyResponse.ToXMLString());
                                          db.createApproaches(cityHolder[0]);


                                            if (intersectionObject != null && intersectionObject.Intersections.Items.size() > 0) {


                                                ArrayList<Integer> intersectionList = new ArrayList<>(intersectionObject.Intersections.Items.keySet());
                                                for (int i : intersectionList) {

                                                    if (topologyResponse.Region.Intersections.Items.get(i)!=null) {

                                                        for (int app : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.keySet()) {
                                                            String direction = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.Name;
                                                            //get actual stop liner region points from topology object and adds to string
                                                            String stopRegion = "";
                                                            for (Point2d point : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.StopLineRegion.Items) {
                                                                double y = point.Y;
                                                                double x = point.X;
                                                                stopRegion = stopRegion + String.valueOf(y) + "|" + String.valueOf(x) + ";";
                                                            }

                                                            PSATopoSignalGroupCollection signalGroupCollection = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.SignalGroups;
                                                            for (PSATopoSignalGroup group : signalGroupCollection.Items.values()) {
                                                                String id = String.valueOf(group.ID);
                                                                for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                                    db.insertApproach(cityHolder[0], String.valueOf(i), String.valueOf(app), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                                }
                                                            }
                                                        }

                                                    }

                                                }
                                            }
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.cancel();
                                                }
                                            });

                                        }
                                    }).start();
                                }
                            }
                        })
                        .setNegativeButton("Remove", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Removing from local database...");
                                progressDialog.show();
                                viewHolder.options.setEnabled(false);
                                viewHolder.options.setVisibility(View.GONE);
                                // Group-mode remove runs for every member city. Single mode
                                // removes only the label's own key. Both set dateHolder to null
                                // afterwards.
                                if (deployment) {
                                    dateHolder[0] = null;
                                    for (int x=0;x<cities.size();x++) {
                                        String toRemove = cities.get(x);
                                        toRemove = toRemove.replaceAll(" ", "_");
                                        dateDBHelper.delete(toRemove);
                                        db.delete(toRemove);
                                        TopoFileDB topoFileDB = new TopoFileDB();
                                        topoFileDB.createTopoMap();
                                        topoFileDB.delete(toRemove);
                                    }
                                }
                                else {
                                    String toRemove = cityHolder[0];
                                    dateDBHelper.delete(toRemove);
                                    db.delete(toRemove);
                                    TopoFileDB topoFileDB = new TopoFileDB();
                                    topoFileDB.createTopoMap();
                                    topoFileDB.delete(toRemove);
                                    dateHolder[0] = null;
                                }
                                // The 2000 ms delay before closing the dialog works the same as in
                                // the first branch.
                                final Timer timer = new Timer();
                                timer.schedule(
                                        new TimerTask() {
                                            @Override
                                            public void run() {
                                                timer.cancel();
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog.cancel();
                                                    }
                                                });

                                            }
                                        },
                                        2000
                                );
                                view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0"));
                                viewHolder.regionButton.setVisibility(View.VISIBLE);
                            }
                        })

                        .setCancelable(true)
                        .setIcon(android.R.drawable.ic_dialog_map)
                        .show();
            }
        });
        // The region button dialog here also offers Update and Specify host IP, plus a Cancel
        // button.
        viewHolder.regionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String subregionName = viewHolder.line1.getText().toString();
                new AlertDialog.Builder(context)
                        .setTitle("Topology Update")
                        .setMessage("Are you sure?")

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.

                        .setPositiveButton("Update sub-region " + viewHolder.line1.getText(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int which) {
                                viewHolder.regionButton.setVisibility(View.INVISIBLE);
                                viewHolder.options.setEnabled(true);
                                viewHolder.options.setVisibility(View.VISIBLE);
                                view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#2E7D32"));
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Loading " + subregionName + "...");
                                progressDialog.show();

                                new Thread(new Runnable() {
                                    public void run() {

                                        String toInsert = subregionName.replaceAll(" ", "_");

                                        PSAUserCredentials credentials = new PSAUserCredentials();
                                        credentials.Username = String.valueOf(((MyApplication)getContext()).getuName());
                                        credentials.Password = String.valueOf(((MyApplication)getContext()).getpWord());
                                        // The renewed server map decides below whether the
                                        // sub-region has intersections to load.
                                        Communication.RenewServerMap(credentials, false, true, true, true);

                                        PSARegionIntersectionObject intersectionObject = Communication.IntersectionMap.Items.get(subregionName);
                                        if (intersectionObject!=null && intersectionObject.Intersections.Items.size()>0) {
                                            // Insert or update, chosen by whether a stored date
                                            // existed when this row was bound or was removed
                                            // since.
                                            if (dateHolder[0] == null) {
                                                dateDBHelper.insertDate(toInsert,dbMap.get(toInsert));
                                            } else {
                                                dateDBHelper.updateDate(toInsert,dbMap.get(toInsert));
                                            }


                                            String inter = String.valueOf(intersectionObject.Intersections.Items.values().iterator().next().SCNr);
                                            PSARegionTargets targets = new PSARegionTargets();
                                            targets.Region = subregionName;
                                            targets.Targets.add(Integer.valueOf(inter));


                                            PSATopologyResponse topologyResponse = Communication.SendPSATopologyRequest(credentials, targets);
                                           TopoFileDB topoFileDB = new TopoFileDB();
                                           topoFileDB.createTopoMap();
                                           topoFileDB.updateTopoMap(toInsert,topologyResponse.ToXMLString());
                                            topologyDBHelper.createRegion(toInsert);


                                            String region = "";

                                            // The region id comes from the client address in the
                                            // response's request, as in the first branch.
                                            String region_ID = topologyResponse.Request.ClientAddress;
                                            for (int q=0; q<topologyResponse.Region.Outline.Vertices.Items.size();q++){
                                                double y = topologyResponse.Region.Outline.Vertices.Items.get(q).Y;
                                                double x = topologyResponse.Region.Outline.Vertices.Items.get(q).X;
                                                region = region + String.valueOf(y) + "|" + String.valueOf(x) + ";";
                                            }

                                            topologyDBHelper.insertRegion(toInsert, region_ID, region);
                                            db.createApproaches(toInsert);


                                            ArrayList<Integer> intersectionList = new ArrayList<>(intersectionObject.Intersections.Items.keySet());
                                            for (int i: intersectionList) {
                                                if (topologyResponse.Region.Intersections.Items.get(i)!=null) {
                                                    for (int app : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.keySet()) {
                                                        String direction = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.Name;
                                                        String stopRegion = "";
                                                        for (Point2d point : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.StopLineRegion.Items) {
                                                            double y = point.Y;
                                                            double x = point.X;
                                                            stopRegion = stopRegion + String.valueOf(y) + "|" + String.valueOf(x) + ";";
                                                        }

                                                        PSATopoSignalGroupCollection signalGroupCollection = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.SignalGroups;
                                                        for (PSATopoSignalGroup group : signalGroupCollection.Items.values()) {
                                                            String id = String.valueOf(group.ID);
                                                            for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                                db.insertApproach(toInsert, String.valueOf(i), String.valueOf(app), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                        else {
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    viewHolder.regionButton.setVisibility(View.VISIBLE);
                                                    view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0"));
                                                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                                    alertDialog.setTitle("Alert");
                                                    alertDialog.setMessage(subregionName + " is empty! ");
                                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                    alertDialog.show();
                                                }
                                            });
                                        }
                                        progressDialog.cancel();
                                    }
                                }).start();
                            }
                        })

                        .setNeutralButton("Specify host IP", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                LoadTopologyForIP(subregionName, viewHolder, db, dateDBHelper, dateHolder[0] == null);
                            }
                        })

                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setCancelable(true)
                        .setIcon(android.R.drawable.ic_dialog_map)
                        .show();
            }
    });
        row.setTag(viewHolder);
    }
        // Returns the inflated or recycled row, now holding this position's label, status colour
        // and listeners.
        return row;
}
    private void LoadTopologyForIP(final String subregionName, final CardViewHolder viewHolder, final DBHelper db, final DateDBHelper dateDBHelper, final Boolean insert) {
        // inflate the prompt layout
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the view becomes the content of an AlertDialog.
        View promptView = inflater.inflate(R.layout.prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set the prompt view on the dialog builder
        alertDialogBuilder.setView(promptView);

        TextView title = (TextView) promptView.findViewById(R.id.promptTitle);
        title.setText("Update topology for subregion " + subregionName);

        final EditText input = (EditText) promptView
                .findViewById(R.id.promptInput);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Each OK press creates its own progress dialog, closed at the end
                                // of the worker thread or right away when the input is empty.
                                final ProgressDialog progressDialog = new ProgressDialog(context, R.style.AppTheme_Dark_Dialog);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Loading " + subregionName + "...");
                                progressDialog.show();
                                // The row is shown as loaded before the work begins. Every failure
                                // path below sets it back to #1565C0 and shows the region button
                                // again.
                                viewHolder.regionButton.setVisibility(View.INVISIBLE);
                                viewHolder.options.setEnabled(true);
                                viewHolder.options.setVisibility(View.VISIBLE);
                                viewHolder.background.setBackgroundColor(Color.parseColor("#2E7D32"));
                                // An empty host stops here without starting a thread. This already
                                // runs on the UI thread, so runOnUiThread runs the block at once.
                                if (input.getText().toString().isEmpty()) {
                                    ((Activity)context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            viewHolder.regionButton.setVisibility(View.VISIBLE);
                                            viewHolder.background.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0"));
                                            progressDialog.cancel();
                                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                            alertDialog.setTitle("Alert");
                                            alertDialog.setMessage("IP address was empty.");
                                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            alertDialog.show();
                                        }
                                    });
                                }
                                else {
                                    new Thread(new Runnable() {
                                        public void run() {

                                            // Everything on this thread sits inside one try, so a
                                            // failed lookup, a failed request or a parse problem
                                            // ends in the exception alert rather than stopping the
                                            // thread unreported.
                                            try {
                                                String toInsert = subregionName.replaceAll(" ", "_");

                                                PSAUserCredentials credentials = new PSAUserCredentials();
                                                credentials.Username = String.valueOf(((MyApplication) getContext()).getuName());
                                                credentials.Password = String.valueOf(((MyApplication) getContext()).getpWord());
                                                Communication.RenewServerMap(credentials, false, true, true, true);

                                                PSARegionIntersectionObject intersectionObject = Communication.IntersectionMap.Items.get(subregionName);
                                                if (intersectionObject!=null && intersectionObject.Intersections.Items.size() > 0) {
                                                    // The flag comes from the caller: true when the row
                                                    // had no stored date at click time, so a new date
                                                    // row is inserted instead of updated.
                                                    if (insert) {
                                                        dateDBHelper.insertDate(toInsert, dbMap.get(toInsert));

                                                    } else {
                                                        dateDBHelper.updateDate(toInsert, dbMap.get(toInsert));
                                                    }
                                                    String inter = String.valueOf(intersectionObject.Intersections.Items.values().iterator().next().SCNr);
                                                    PSARegionTargets targets = new PSARegionTargets();
                                                    targets.Region = subregionName;
                                                    // Unlike the other flows, which send a single SCNr,
                                                    // every intersection id from the server map goes in
                                                    // the target list here.
                                                    targets.Targets.addAll(intersectionObject.Intersections.Items.keySet());

                                                    // The request carries the active session code, the
                                                    // Assignment filter, grouping by signal, MaxResults
                                                    // of -1 and the region name. Its parameter string is
                                                    // appended to the connection URL below.
                                                    PSATopologyRequest request = new PSATopologyRequest();
                                                    request.SessionCode = Communication.ActiveSessionCode;
                                                    request.FilterType = PSACoverageInfoRequest.FilterTypes.Assignment;
                                                    request.GroupBySignal = true;
                                                    request.MaxResults = -1;
                                                    request.Region = subregionName;

                                                    // The region targets are keyed by region name. That
                                                    // collection is what GetPSAConnections takes to
                                                    // return the connections for these targets.
                                                    PSARegionTargetsCollection regionTargetsCollection = new PSARegionTargetsCollection();
                                                    regionTargetsCollection.Items.put(targets.Region, targets);

                                                    // The connections are keyed by host URL, so the
                                                    // lookup below uses the typed host IP.
                                                    PSAConnectionTargetsCollection connections = Communication.GetPSAConnections(credentials, PSATopologyRequest.DefaultServiceName, regionTargetsCollection, false);

                                                    final String path = new StringBuilder().append(connections.Items.get("http://" + input.getText().toString()).Connection.toString(true, true, true)).append(request.ToParameterString()).toString();
                                                    // The raw response text is fetched directly. A null
                                                    // result leads to the null-response alert below, not
                                                    // to a parse.
                                                    final String responseString = HTTPSender.GetWebContent(path);

                                                    if (responseString != null) {
                                                        // A response that does not parse yields null, and
                                                        // the alert then shows both the path and the raw
                                                        // text.
                                                        PSATopologyResponse topologyResponse = PSATopologyResponse.ParseXMLString(responseString);

                                                        if (topologyResponse != null) {

                                                            // The success path stores the data the same way the
                                                            // Update button does: topology XML, region outline
                                                            // with the client address as id, and one approach
                                                            // row per lane.
                                                            TopoFileDB topoFileDB = new TopoFileDB();
                                                            topoFileDB.createTopoMap();
                                                            topoFileDB.updateTopoMap(toInsert, topologyResponse.ToXMLString());
                                                            topologyDBHelper.createRegion(toInsert);

                                                            String region = "";

                                                            String region_ID = topologyResponse.Request.ClientAddress;
                                                            // Vertices are joined as "y|x;" with Y first. Three
                                                            // vertices give three "y|x;" pairs in list order.
                                                            for (int q = 0; q < topologyResponse.Region.Outline.Vertices.Items.size(); q++) {
                                                                double y = topologyResponse.Region.Outline.Vertices.Items.get(q).Y;
                                                                double x = topologyResponse.Region.Outline.Vertices.Items.get(q).X;
                                                                region = region + String.valueOf(y) + "|" + String.valueOf(x) + ";";
                                                            }

                                                            topologyDBHelper.insertRegion(toInsert, region_ID, region);

                                                            db.createApproaches(toInsert);

                                                            // Rows are written only for server-map ids that the
                                                            // parsed response also contains.
                                                            ArrayList<Integer> intersectionList = new ArrayList<>(intersectionObject.Intersections.Items.keySet());
                                                            for (int i : intersectionList) {
                                                                if (topologyResponse.Region.Intersections.Items.get(i) != null) {
                                                                    for (int app : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.keySet()) {
                                                                        String direction = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.Name;
                                                                        String stopRegion = "";
                                                                        for (Point2d point : topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.StopLineRegion.Items) {
                                                                            double y = point.Y;
                                                                            double x = point.X;
                                                                            stopRegion = stopRegion + String.valueOf(y) + "|" + String.valueOf(x) + ";";
                                                                        }

                                                                        PSATopoSignalGroupCollection signalGroupCollection = topologyResponse.Region.Intersections.Items.get(i).Approaches.Items.get(app).Approach.SignalGroups;
                                                                        for (PSATopoSignalGroup group : signalGroupCollection.Items.values()) {
                                                                            String id = String.valueOf(group.ID);
                                                                            for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                                                db.insertApproach(toInsert, String.valueOf(i), String.valueOf(app), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    viewHolder.regionButton.setVisibility(View.VISIBLE);
                                                                    viewHolder.background.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0"));
                                                                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                                                    alertDialog.setTitle("Alert");
                                                                    alertDialog.setMessage("Null topology response for path " + path + "(Response string was: " + responseString + ")");
                                                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                                            new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                    alertDialog.show();
                                                                }
                                                            });

                                                        }
                                                    } else {
                                                        ((Activity)context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                viewHolder.regionButton.setVisibility(View.VISIBLE);
                                                                viewHolder.background.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0"));
                                                                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                                                alertDialog.setTitle("Alert");
                                                                alertDialog.setMessage("Null topology response for path " + path);
                                                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.dismiss();
                                                                            }
                                                                        });
                                                                alertDialog.show();
                                                            }
                                                        });

                                                    }
                                                } else {
                                                    ((Activity)context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            viewHolder.regionButton.setVisibility(View.VISIBLE);
                                                            viewHolder.background.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0"));
                                                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                                            alertDialog.setTitle("Alert");
                                                            alertDialog.setMessage(subregionName + " is empty! ");
                                                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                            alertDialog.show();
                                                        }
                                                    });
                                                }
                                            }
                                            catch (final Exception e) {
                                                ((Activity)context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        viewHolder.regionButton.setVisibility(View.VISIBLE);
                                                        viewHolder.background.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0"));
                                                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                                        alertDialog.setTitle("Alert");
                                                        alertDialog.setMessage("Exception: (" + (input == null ? "Input was null" : input.getText() == null ? "InputText was null" : input.getText().toString() == null ? "InputTextString was null" : input.getText().toString()) + e.getMessage() + " (" + e.getStackTrace() + "), ");
                                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                        alertDialog.show();
                                                    }
                                                });
                                            }
                                            // The dialog is closed after every path through the
                                            // try and catch. It is the progress dialog created for
                                            // this OK press.
                                            progressDialog.cancel();
                                        }
                                    }).start();
                                }
                            }
                        })
                .create().show();
    }
    /**
     * Holds the four views of one card row. getView builds a new holder on every bind, and the
     * listeners capture it so they can change that row's buttons and colour.
     */
    static class CardViewHolder
{
    LinearLayout background;
    TextView line1;
    Button regionButton;
    ImageButton options;
}
}
