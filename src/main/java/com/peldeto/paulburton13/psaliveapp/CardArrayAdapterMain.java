/*
 * Adapter that turns Card entries into list rows for regions, colours each row by the region's
 * stored data state, and wires the row's two buttons to download, refresh or delete that region's
 * topology data. getView reads the application's hub address, region maps and region-state list,
 * then builds a CardViewHolder, sets the row's look from the matching region state, and attaches
 * click handlers that capture the row's names, database helpers and one progress dialog. The
 * download paths contact the server through the static Communication calls on worker threads. They
 * write dates, topology XML, region outlines and per-lane approach rows through the database
 * helpers, and post dialog and colour changes back with runOnUiThread. Each region is keyed two
 * ways: its display name with spaces for cityMap, the region-state list and the server map, and
 * the same name with underscores for the local stores and dbMap.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.psa.PSAIntersectionInfo;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSATopologyResponse;
import com.melritix.apha.psa.psaTopology.PSATopoLane;
import com.melritix.apha.psa.psaTopology.PSATopoSignalGroup;
import com.melritix.apha.psa.psaTopology.PSATopoSignalGroupCollection;
import com.melritix.apha.uac.PSAUserCredentials;
import com.melritix.util.graphics.Point2d;
import com.melritix.util.graphics.Point3d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This holds the data for each of the cards.
 * Allows editing of the text and colour of each of the cards
 */

public class CardArrayAdapterMain extends ArrayAdapter<Card> {
    /*
    The adapter class for the cards used in the list view
     */


    ImageButton options;
    /**
     * Chooses between the sub-region paths, which walk every name listed under the card in
     * cityMap, and the single-region paths that use the card's own name; it starts true and no
     * method of this class changes it.
     */
    Boolean deployment=true;
    /**
     * The adapter's real data: getCount and getItem read this list, not ArrayAdapter's own
     * storage, so a card reaches the list view only once it is appended here. Both add and addCard
     * append here and to the superclass.
     */
    List<Card> cardList = new ArrayList<>();
    /**
     * Positions recorded by addCard only; each entry is the result of cardList.indexOf at the
     * moment the card was added.
     */
    ArrayList<Integer> index = new ArrayList<>();
    /**
     * background, button and options are overwritten on every bind and so always point at the most
     * recently bound row. The click handlers use the viewHolder fields instead.
     */
    LinearLayout background;
    private static final String TAG = "CardArrayAdapter";
    /**
     * Context given to DBHelper, DateDBHelper, DPRegion and the dialogs; the handlers cast it to
     * Activity for runOnUiThread, so by the time a row is tapped it has to be an Activity.
     */
    Context context;
    /**
     * Like background and options, reassigned on each bind to the current row's update button; the
     * state colouring right after that assignment relies on it pointing at this row.
     */
    Button button;

    //Maps the friendly name of a region to the names of its sub-regions
    HashMap<String, ArrayList<String>> cityMap = new HashMap<>();
    /**
     * Keyed by the underscored region name; its value is passed as the second argument whenever a
     * date row is inserted or updated. It is replaced from the application object on each bind.
     */
    HashMap<String, String> dbMap = new HashMap<>();

    /**
     * One helper for the whole adapter, shared by every row; only the update-all-sub-regions paths
     * write through it, creating a region entry and storing its host and outline.
     */
    TopologyDBHelper topologyDBHelper = new TopologyDBHelper();

    /**
     * This will display all of the Cards specified in cardList
     * @param context Activity that called this function
     * @param textViewResourceId The textView resource specified from the geneated R class
     */
    public CardArrayAdapterMain(Context context, int textViewResourceId) {
        // Only the layout resource reaches ArrayAdapter; cards are supplied later through add or
        // addCard, which fill cardList.
        super(context, textViewResourceId);

    }

    /**
     * Adds a Card object to the adapter and records its position in the index list
     * @param object The card to add
     */
    public void addCard(Card object) {
        cardList.add(object);
        // indexOf returns the first equal element, so a card equal to one already present records
        // the earlier position: adding A to a list holding [A] appends 0 to index, not 1.
        index.add(cardList.indexOf(object));
        // Keeps the superclass list in step with cardList; ArrayAdapter.add also notifies the
        // attached list view by default.
        super.add(object);
    }

    /**
     * Overrides ArrayAdapter.add; unlike addCard it leaves index untouched, so index and cardList
     * differ in size once both methods are used.
     */
    public void add(Card object) {
        cardList.add(object);
        super.add(object);
    }

    /**
     * This will check if a specific string is numeric or not
     * @param str The string that will be checked
     * @return This will be true if the string is a number, otherwise false if the string is not
     */
    public static boolean isInteger(String str)
    {
        boolean isValidInteger = false;
        try
        {
            // parseInt throws NumberFormatException for null, for decimals such as "1.5" and for
            // values past the int range such as "3000000000", all of which give false; "-12"
            // parses and gives true.
            Integer.parseInt(str);

            // s is a valid integer

            isValidInteger = true;
        }
        catch (NumberFormatException ex)
        {
            // s is not an integer
        }

        return isValidInteger;
    }

    /**
     * Gets the amount of items in the list
     * @return The amount of Card items in the custom list adapter
     */
    @Override
    public int getCount() {
        // Counts cardList rather than the superclass list, so the row count follows whatever has
        // been appended here, including changes made through getData.
        return this.cardList.size();
    }

    /**
     * Gets all of the Card items in the custom list adapter
     * @return The list of Card items in the custom list adapter
     */
    public List<Card> getData()
    {
        // Returns the adapter's own list, not a copy; changes made through it alter what getCount
        // and getItem report, with no notification sent to the list view.
        return this.cardList;
    }

    /**
     * Gets the Card item at a cetain position
     * @param index The position of the Card in the cardlist
     * @return Card object at that index
     */
    public Card getItem(int index) {
        // Reads cardList directly, so a position outside 0 to getCount() minus 1 throws
        // IndexOutOfBoundsException.
        return this.cardList.get(index);
    }

    /**
     * This will return a list_item_card card given layout information specified in the XML file
     * (This is the card that will be displayed in the list view)
     *
     * @param position The position of the item within the adapter's data set of the item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @return A view corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // row is null when the list has no view to recycle; the branch below decides whether to
        // inflate a new one.
        View row = convertView;

        // Every bind overwrites the static ActiveHostServer with the hub address held by the
        // application, so its value is the one the application held at the most recent bind,
        // including when a click handler later calls Communication.
        Communication.ActiveHostServer = ((MyApplication)this.getContext().getApplicationContext()).getHubAddress();
        // The region map and the name-to-value map are reloaded on each bind; handlers capture the
        // sub-region list taken from this map at bind time, not later replacements.
        cityMap = ((MyApplication)this.getContext().getApplicationContext()).getCities();
        dbMap = ((MyApplication)this.getContext().getApplicationContext()).getMap();
        ArrayList<String> mapList = new ArrayList<>(cityMap.keySet());

        // A fresh row is inflated here; the else branch reuses a recycled row. Both then build a
        // new holder, colour the card and attach new listeners bound to this position's card.
        if (row == null) {
            // A DBHelper per bind, captured by every handler of the row for its approach-table
            // work.
            final DBHelper db = new DBHelper();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView itself adds the returned row to parent.
            row = inflater.inflate(R.layout.list_item_card, parent, false);
            final CardViewHolder viewHolder = new CardViewHolder();

            viewHolder.background = (LinearLayout) row.findViewById(R.id.inner);
            viewHolder.b = (Button) row.findViewById(R.id.region_db);
            viewHolder.options = (ImageButton) row.findViewById(R.id.options);

            // The shared fields now point at this row's views, which the state colouring below
            // uses.
            button = viewHolder.b;
            options = viewHolder.options;
            background = viewHolder.background;

            viewHolder.line1 = (TextView) row.findViewById(R.id.line1);

            // The font is loaded from assets on every new-row bind and applied to the name line.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            viewHolder.line1.setTypeface(font);

            Card card = getItem(position);
            viewHolder.line1.setText(card.getLine1());

            // A one-element array lets the anonymous handlers read the name after the underscore
            // rewrite below, since a captured local must be effectively final.
            final String city[] = {viewHolder.line1.getText().toString()};

            // Looked up by the name with spaces; it is null when the card's name is not a key in
            // cityMap, while the sub-region loops call cities.size(), so those paths need the name
            // present.
            final ArrayList<String> cities = cityMap.get(city[0]);

            final String friendlyCity = city[0];

            // From here city[0] is the underscored form, e.g. "North Side" becomes "North_Side";
            // that form keys the date, approach and topology-file stores and dbMap, while
            // friendlyCity keeps the spaces for cityMap, the region-state list and the server map.
            city[0] = city[0].replaceAll(" ","_");

            // The helper's context is set before openApproaches is called on it.
            db.context = context;
            db.openApproaches();

            final DateDBHelper dateDBHelper = new DateDBHelper();
            dateDBHelper.context = context;

            DPRegion dp = new DPRegion();
            // checkAvailable is called with the application context before the application's
            // region-state list is read below.
            dp.checkAvailable(this.context.getApplicationContext());

            ArrayList<DPRegion> dpCheck = ((MyApplication) this.context.getApplicationContext()).getDpRegions();

            DPRegion toUse = new DPRegion();

            // Picks the region-state entry whose name equals the card's spaced name; with several
            // matches the last one wins, and with none toUse stays the freshly built DPRegion.
            for(DPRegion dpRegion : dpCheck){
                if(dpRegion.name.equals(friendlyCity)){
                    toUse = dpRegion;
                }
            }

            // Four states set the look: "Up to date", "One old" and "One missing" show the options
            // button and hide the update button, on backgrounds #2E7D32, #FF9800 and #FBC02D; "No
            // data" does the reverse on #1565C0. Any other value changes nothing, so the row keeps
            // its previous look. upToDate must not be null here.
            if(toUse.upToDate.equals("Up to date")) {
                options.setVisibility(View.VISIBLE);
                button.setVisibility(View.INVISIBLE);
                background.setBackgroundColor(Color.parseColor("#2E7D32"));
            }
            else if(toUse.upToDate.equals("One old")) {
                options.setVisibility(View.VISIBLE);
                button.setVisibility(View.INVISIBLE);
                background.setBackgroundColor(Color.parseColor("#FF9800"));
            }
            else if(toUse.upToDate.equals("One missing")) {
                options.setVisibility(View.VISIBLE);
                button.setVisibility(View.INVISIBLE);
                background.setBackgroundColor(Color.parseColor("#FBC02D"));
            }
            else if(toUse.upToDate.equals("No data")) {
                // Only "No data" removes the options button from the layout with GONE; the other
                // states hide the update button with INVISIBLE, which keeps its space in the row.
                options.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                background.setBackgroundColor(Color.parseColor("#1565C0"));
            }

            // A final alias of the row so the handlers can find the inner layout again when they
            // recolour it.
            final View view = row;

            // One dialog per bind, shared by the Refresh, Remove and update handlers of this row.
            final ProgressDialog progressDialog2 = new ProgressDialog(context,
                    R.style.AppTheme_Dark_Dialog);

            viewHolder.options.setOnClickListener(new View.OnClickListener() {
                // Refresh or remove the stored topology of this region (or of all its sub-regions)
                @Override
                public void onClick(View v) {

                    // The stored date for the underscored name is read on each tap, after
                    // createDates has been called.
                    dateDBHelper.createDates();
                    final String update = dateDBHelper.retrieveDate(city[0]).date;
                    final String[] s = {update};

                    // Refresh re-downloads the stored data and Remove deletes it; the dialog is
                    // cancelable, so dismissing it leaves everything as it was.
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle("Topology Options")
                            .setMessage("Choose one")
                            .setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The card turns dark green as soon as Refresh is chosen,
                                    // before any download, and nothing in this path changes it
                                    // back.
                                    view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#2E7D32")); //dark green

                                    // With deployment set, every sub-region listed under the card
                                    // is refreshed in turn; otherwise only the card's own region
                                    // is.
                                    if (deployment) {
                                        // Network calls and database writes run on this worker
                                        // thread; each dialog change is posted to the UI thread
                                        // through the context cast to Activity.
                                        new Thread(new Runnable() {
                                            public void run() {

                                                // One pass per sub-region in list order; each pass
                                                // posts a new "Refreshing <name>" message to the
                                                // same dialog.
                                                for (int x = 0; x < cities.size(); x++) {

                                                    final int finalX = x;

                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog2.setIndeterminate(true);
                                                            progressDialog2.setCancelable(false);
                                                            progressDialog2.setMessage("Refreshing " + cities.get(finalX));
                                                            progressDialog2.show();
                                                        }
                                                    });

                                                    // Sub-region names arrive with spaces; the
                                                    // underscored form keys the local stores.
                                                    String toRemove = cities.get(x).replaceAll(" ", "_");

                                                    // The old date and approach rows go before the
                                                    // server is asked, and the new date row is written
                                                    // next, so a sub-region skipped below is left with a
                                                    // fresh date row, no approach rows and its old
                                                    // topology file.
                                                    dateDBHelper.delete(toRemove);
                                                    db.delete(toRemove);

                                                    String toInsert = cities.get(x);
                                                    String dbInsert = toInsert.replaceAll(" ", "_");

                                                    // A new date row is written from dbMap's value for
                                                    // the same underscored key.
                                                    dateDBHelper.insertDate(dbInsert, dbMap.get(dbInsert));

                                                    PSAUserCredentials c = new PSAUserCredentials();
                                                    // Credentials are read from the application again
                                                    // for each sub-region.
                                                    c.Username = String.valueOf(((MyApplication) CardArrayAdapterMain.this.getContext()).getuName());
                                                    c.Password = String.valueOf(((MyApplication) CardArrayAdapterMain.this.getContext()).getpWord());

                                                    // RenewServerMap is called before IntersectionMap is
                                                    // read, once per sub-region.
                                                    Communication.RenewServerMap(c, false, true, true, true);

                                                    // The server map is keyed by the spaced name, so the
                                                    // underscores are turned back into spaces for the
                                                    // lookup.
                                                    PSARegionIntersectionObject i = Communication.IntersectionMap.Items.get(toRemove.replaceAll("_", " "));
                                                    // A sub-region missing from the map or without
                                                    // intersections is skipped and the loop goes on with
                                                    // the next name.
                                                    if (i == null || i.Intersections.Items.size() == 0) {
                                                        continue;
                                                    }
                                                    // Only the first intersection's SCNr becomes the
                                                    // request target; which entry is first depends on
                                                    // the iteration order of Items.
                                                    String inter = String.valueOf(i.Intersections.Items.values().iterator().next().SCNr);

                                                    PSARegionTargets part = new PSARegionTargets();

                                                    part.Region = toRemove.replaceAll("_", " ");
                                                    // The SCNr travels as a string and is parsed back
                                                    // here, so the target is the same number.
                                                    part.Targets.add(Integer.valueOf(inter));

                                                    // One region with one target is requested; the
                                                    // response carries the intersections and approaches
                                                    // read in the loops below.
                                                    PSATopologyResponse t = Communication.SendPSATopologyRequest(c, part);

                                                    TopoFileDB topoFileDB = new TopoFileDB();
                                                    topoFileDB.createTopoMap();
                                                    // The stored topology file entry for the sub-region
                                                    // is deleted and then rewritten with the whole
                                                    // response as XML.
                                                    topoFileDB.delete(toRemove);

                                                    topoFileDB.updateTopoMap(toRemove, t.ToXMLString());

                                                    // createApproaches runs before any row is inserted
                                                    // for the sub-region.
                                                    db.createApproaches(toRemove);

                                                    if (i != null && i.Intersections.Items.size() > 0) {

                                                        // The intersection keys come from the server map; an
                                                        // intersection is stored only if the topology
                                                        // response also contains it.
                                                        ArrayList<Integer> keyArray = new ArrayList<>(i.Intersections.Items.keySet());

                                                        for (final int intersectionPosition : keyArray) {
                                                            // If the topology contains this intersection
                                                            if (t.Region.Intersections.Items.get(intersectionPosition) != null) {

                                                                // Every approach of the intersection yields its
                                                                // name, stored as the direction, and a stop-line
                                                                // string.
                                                                for (final int approachSCN : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.keySet()) {

                                                                    String direction = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.Name;

                                                                    String stopRegion = "";

                                                                    for (Point2d point : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.StopLineRegion.Items) {

                                                                        // Y is written as latitude and X as longitude: a
                                                                        // point with X -1.5 and Y 52.4 becomes "52.4|-1.5;",
                                                                        // and further points are appended after it.
                                                                        double latLL = point.Y;
                                                                        double lonLL = point.X;
                                                                        String latLngToSend = String.valueOf(latLL) + "|" + String.valueOf(lonLL) + ";";
                                                                        stopRegion = stopRegion + latLngToSend;
                                                                    }

                                                                    PSATopoSignalGroupCollection c2 = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.SignalGroups;

                                                                    for (PSATopoSignalGroup group : c2.Items.values()) {
                                                                        String id = String.valueOf(group.ID);

                                                                        // One approach row per lane: a signal group with
                                                                        // three lanes gives three rows that share the group
                                                                        // id, direction and stop-line string and differ only
                                                                        // in the manoeuvre image text.
                                                                        for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                                            db.insertApproach(toRemove, String.valueOf(intersectionPosition), String.valueOf(approachSCN), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The dialog closes on the UI thread once the last
                                                        // sub-region has been handled.
                                                        progressDialog2.cancel();
                                                    }
                                                });
                                            }
                                        }).start();
                                    } else {
                                        // This path is still on the UI thread, so the dialog is
                                        // shown directly before the worker starts.
                                        progressDialog2.setIndeterminate(true);
                                        progressDialog2.setCancelable(false);
                                        progressDialog2.setMessage("Refreshing " + city[0].replaceAll("_", " "));
                                        progressDialog2.show();

                                        new Thread(new Runnable() {
                                            public void run() {

                                                // Only the card's own underscored name is cleared
                                                // and rewritten in this path.
                                                dateDBHelper.delete(city[0]);
                                                db.delete(city[0]);

                                                dateDBHelper.insertDate(city[0], dbMap.get(city[0]));

                                                PSAUserCredentials c = new PSAUserCredentials();
                                                c.Username = String.valueOf(((MyApplication) CardArrayAdapterMain.this.getContext()).getuName());
                                                c.Password = String.valueOf(((MyApplication) CardArrayAdapterMain.this.getContext()).getpWord());

                                                Communication.RenewServerMap(c, false, true, true, true);

                                                // The region is looked up by its spaced name and its
                                                // first intersection's SCNr is taken as the only
                                                // target, as in the sub-region path.
                                                PSARegionIntersectionObject i = Communication.IntersectionMap.Items.get(city[0].replaceAll("_", " "));
                                                String inter = String.valueOf(i.Intersections.Items.values().iterator().next().SCNr);

                                                PSARegionTargets part = new PSARegionTargets();

                                                part.Region = city[0].replaceAll("_", " ");
                                                part.Targets.add(Integer.valueOf(inter));

                                                PSATopologyResponse t = Communication.SendPSATopologyRequest(c, part);

                                                TopoFileDB topoFileDB = new TopoFileDB();
                                                topoFileDB.createTopoMap();
                                                // The old topology file entry is removed before the
                                                // response XML is stored under the same name.
                                                topoFileDB.delete(city[0]);

                                                topoFileDB.updateTopoMap(city[0], t.ToXMLString());

                                                db.createApproaches(city[0]);

                                                // Stored rows cover only intersections present both
                                                // in the server map and in the response.
                                                if (i != null && i.Intersections.Items.size() > 0) {

                                                    ArrayList<Integer> keyArray = new ArrayList<>(i.Intersections.Items.keySet());

                                                    for (final int intersectionPosition : keyArray) {
                                                        // If the topology contains this intersection
                                                        if (t.Region.Intersections.Items.get(intersectionPosition) != null) {

                                                            for (final int approachSCN : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.keySet()) {

                                                                String direction = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.Name;

                                                                String stopRegion = "";

                                                                for (Point2d point : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.StopLineRegion.Items) {

                                                                    double latLL = point.Y;
                                                                    double lonLL = point.X;
                                                                    String latLngToSend = String.valueOf(latLL) + "|" + String.valueOf(lonLL) + ";";
                                                                    stopRegion = stopRegion + latLngToSend;
                                                                }

                                                                PSATopoSignalGroupCollection c2 = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.SignalGroups;

                                                                for (PSATopoSignalGroup group : c2.Items.values()) {
                                                                    String id = String.valueOf(group.ID);

                                                                    for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                                        // Rows in the single-region path are keyed by the
                                                                        // underscored card name.
                                                                        db.insertApproach(city[0], String.valueOf(intersectionPosition), String.valueOf(approachSCN), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Closed from the UI thread after all rows have been
                                                        // written.
                                                        progressDialog2.cancel();
                                                    }
                                                });

                                            }
                                        }).start();
                                    }

                                }
                            })
                            .setNegativeButton("Remove", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    //For removing a db file
                                    progressDialog2.setIndeterminate(true);
                                    progressDialog2.setCancelable(false);
                                    progressDialog2.setMessage("Removing from local database...");
                                    progressDialog2.show();

                                    // The options button is disabled and removed from the layout
                                    // at once, so it cannot be tapped again while removal runs.
                                    viewHolder.options.setEnabled(false);
                                    viewHolder.options.setVisibility(View.GONE);

                                    // Removal runs here on the UI thread with no worker thread;
                                    // all deletions finish before the timer below is scheduled.
                                    if (deployment){
                                        s[0] = null;

                                        // For each sub-region the date row, the topology file
                                        // entry and the approach rows are deleted under its
                                        // underscored name.
                                        for(int x = 0; x < cities.size() ; x++){

                                            String toRemove = cities.get(x).replaceAll(" ","_");

                                            dateDBHelper.delete(toRemove);

                                            TopoFileDB topoFileDB = new TopoFileDB();
                                            topoFileDB.createTopoMap();
                                            topoFileDB.delete(toRemove);

                                            db.delete(toRemove);
                                        }
                                    } else {

                                        // Single-region removal: the same three stores are cleared
                                        // for the card's own underscored name.
                                        String toRemove = city[0];

                                        dateDBHelper.delete(toRemove);

                                        db.delete(toRemove);

                                        TopoFileDB topoFileDB = new TopoFileDB();
                                        topoFileDB.createTopoMap();
                                        topoFileDB.delete(toRemove);

                                        s[0] = null;
                                    }

                                    // The timer closes the dialog 2000 ms after scheduling, so it
                                    // stays up about two seconds after the deletions end; cancel
                                    // inside the task ends the timer's thread after its one run,
                                    // and the close itself is posted to the UI thread.
                                    final java.util.Timer removeTimer = new java.util.Timer();
                                    removeTimer.schedule(
                                            new java.util.TimerTask() {
                                                @Override
                                                public void run() {
                                                    removeTimer.cancel();
                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog2.cancel();
                                                        }
                                                    });
                                                }
                                            },
                                            2000
                                    );

                                    // The card returns to the no-data look, blue with the update
                                    // button visible, matching what the "No data" state sets at
                                    // bind time.
                                    view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0"));
                                    viewHolder.b.setVisibility(View.VISIBLE);

                                }
                            })
                            .setCancelable(true)
                            .setIcon(android.R.drawable.ic_dialog_map)
                            .show();
                }
            });


            // The update button shows for "No data" cards and downloads the region's data, either
            // for the first time or after a Remove.
            viewHolder.b.setOnClickListener(new View.OnClickListener() {
                /*
                Same code as the options button, but here the database will update
                 */
                @Override
                public void onClick(View v) {

                    // s[0] holds the card's stored date: null leads to insertDate later, any other
                    // value to updateDate.
                    dateDBHelper.createDates();
                    final String update = dateDBHelper.retrieveDate(city[0]).date;
                    final String[] s = {update};

                    // With deployment set, the user confirms first and then every sub-region is
                    // downloaded; otherwise the card's own region is loaded at once.
                    if(deployment){

                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .setTitle("Topology Update")
                                .setMessage("Are you sure?")
                                .setPositiveButton("Update all sub-regions", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Prints the card's name to standard output.
                                        System.out.println(viewHolder.line1.getText());

                                        // The card switches to the stored look, options shown on
                                        // dark green, before any download; an empty sub-region
                                        // found below turns it back.
                                        viewHolder.b.setVisibility(View.INVISIBLE);

                                        viewHolder.options.setEnabled(true);
                                        viewHolder.options.setVisibility(View.VISIBLE);

                                        view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#2E7D32")); //dark green

                                        progressDialog2.setIndeterminate(true);
                                        progressDialog2.setCancelable(false);
                                        progressDialog2.setMessage("Loading Server Map");
                                        progressDialog2.show();

                                        // Worker thread for all sub-regions; progress messages and
                                        // the empty-region alert are posted to the UI thread.
                                        new Thread(new Runnable() {
                                            public void run() {

                                                for(int x = 0; x < cities.size(); x++){

                                                    final String toInsert = cities.get(x);
                                                    String dbInsert = toInsert.replaceAll(" ","_");

                                                    PSAUserCredentials c = new PSAUserCredentials();
                                                    c.Username = String.valueOf(((MyApplication)CardArrayAdapterMain.this.getContext()).getuName());
                                                    c.Password = String.valueOf(((MyApplication)CardArrayAdapterMain.this.getContext()).getpWord());

                                                    final int finalX = x;

                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog2.setMessage("Loading " + cities.get(finalX));
                                                        }
                                                    });

                                                    // The server map is renewed once per sub-region,
                                                    // before the lookup that follows.
                                                    Communication.RenewServerMap(c, false, true, true, true);

                                                    // Here the spaced sub-region name from cityMap is
                                                    // used as given to look up the server map.
                                                    PSARegionIntersectionObject i = Communication.IntersectionMap.Items.get(toInsert);

                                                    if (i != null && i.Intersections.Items.size() > 0) {
                                                        // s[0] was read for the card's own name, not the
                                                        // sub-region's, so every sub-region gets insert or
                                                        // update according to the card's date row; the date
                                                        // is written only for sub-regions that have
                                                        // intersections.
                                                        if(s[0] == null) {
                                                            dateDBHelper.insertDate(dbInsert, dbMap.get(dbInsert));
                                                        } else {
                                                            dateDBHelper.updateDate(dbInsert, dbMap.get(dbInsert));
                                                        }

                                                        Iterator<PSAIntersectionInfo> interIt = i.Intersections.Items.values().iterator();
                                                        // As in Refresh, only the first intersection's SCNr
                                                        // is requested.
                                                        String inter = String.valueOf(interIt.next().SCNr);

                                                        PSARegionTargets part = new PSARegionTargets();

                                                        part.Region = toInsert;
                                                        part.Targets.add(Integer.valueOf(inter));

                                                        PSATopologyResponse t = Communication.SendPSATopologyRequest(c, part);

                                                        TopoFileDB topoFileDB = new TopoFileDB();
                                                        topoFileDB.createTopoMap();

                                                        // This path writes the topology file without
                                                        // deleting the old entry first.
                                                        topoFileDB.updateTopoMap(dbInsert, t.ToXMLString());

                                                        // A region entry is created and then filled with the
                                                        // response's request client address and the outline
                                                        // string.
                                                        topologyDBHelper.createRegion(dbInsert);

                                                        String regionOutline = "";
                                                        String host = t.Request.ClientAddress;

                                                        // Outline vertices become the same "lat|lon;" chain
                                                        // as stop lines, with the Z coordinate dropped.
                                                        for(Point3d point3d : t.Region.Outline.Vertices.Items){
                                                            double latLL = point3d.Y;
                                                            double lonLL = point3d.X;
                                                            String latLngToSend = String.valueOf(latLL) + "|" + String.valueOf(lonLL) + ";";
                                                            regionOutline = regionOutline + latLngToSend;
                                                        }

                                                        topologyDBHelper.insertRegion(dbInsert, host, regionOutline);

                                                        // Approach rows follow the same per-lane scheme as
                                                        // Refresh, keyed by the underscored sub-region name.
                                                        db.createApproaches(dbInsert);

                                                        ArrayList<Integer> keyArray = new ArrayList<>(i.Intersections.Items.keySet());

                                                        for (final int intersectionPosition : keyArray) {
                                                            // If the topology contains this intersection
                                                            if (t.Region.Intersections.Items.get(intersectionPosition) != null) {

                                                                for (final int approachSCN : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.keySet()) {

                                                                    String direction = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.Name;

                                                                    String stopRegion = "";

                                                                    for (Point2d point : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.StopLineRegion.Items) {

                                                                        double latLL = point.Y;
                                                                        double lonLL = point.X;
                                                                        String latLngToSend = String.valueOf(latLL) + "|" + String.valueOf(lonLL) + ";";
                                                                        stopRegion = stopRegion + latLngToSend;
                                                                    }

                                                                    PSATopoSignalGroupCollection c2 = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.SignalGroups;

                                                                    for (PSATopoSignalGroup group : c2.Items.values()) {
                                                                        String id = String.valueOf(group.ID);

                                                                        for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                                            db.insertApproach(dbInsert, String.valueOf(intersectionPosition), String.valueOf(approachSCN), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    } else {

                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                // An absent or empty sub-region reverts the card to
                                                                // the no-data look and shows an alert naming it;
                                                                // sub-regions stored earlier in the loop keep their
                                                                // data, and later ones are still processed.
                                                                viewHolder.b.setVisibility(View.VISIBLE);

                                                                view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0"));

                                                                AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                                                                alertDialog.setTitle("Alert");
                                                                alertDialog.setMessage(toInsert + " is empty! ");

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

                                                // Runs after the loop, so the dialog stays up until
                                                // every sub-region has been tried.
                                                progressDialog2.cancel();

                                            }

                                        }).start();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //nothing happens
                                    }
                                })
                                .setCancelable(true)
                                .setIcon(android.R.drawable.ic_dialog_map)
                                .show();
                    }
                    else  {
                        /*
                            A progress bar is created with a message to show the Region Name
                         */
                        progressDialog2.setIndeterminate(true);
                        // Single-region update: the dialog appears before the worker starts, since
                        // this code runs on the UI thread.
                        progressDialog2.setCancelable(false);
                        progressDialog2.setMessage("Loading Server Map");
                        progressDialog2.show();

                        /*
                            The update button is hidden and the options button is shown instead
                         */
                        view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#2E7D32")); //dark green
                        viewHolder.b.setVisibility(View.INVISIBLE);


                        // options is enabled again because the Remove handler disables it.
                        viewHolder.options.setEnabled(true);
                        viewHolder.options.setVisibility(View.VISIBLE);
                        /*
                            A new thread will create or update the appropriate tables
                         */

                        new Thread(new Runnable() {
                            public void run() {
                                // The date row is written before the server is contacted, so it is
                                // written even when the region turns out to be empty.
                                if(s[0] == null) {
                                    dateDBHelper.insertDate(city[0], dbMap.get(city[0]));
                                } else {
                                    dateDBHelper.updateDate(city[0], dbMap.get(city[0]));
                                }

                                PSAUserCredentials c = new PSAUserCredentials();
                                c.Username = String.valueOf(((MyApplication)CardArrayAdapterMain.this.getContext()).getuName());
                                c.Password = String.valueOf(((MyApplication)CardArrayAdapterMain.this.getContext()).getpWord());

                                Communication.RenewServerMap(c, false, true, true, true);

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The message switches to the card's spaced name once the
                                        // server map has been renewed.
                                        progressDialog2.setMessage("Loading " + friendlyCity);
                                    }
                                });

                                // Unlike the sub-region path, the server map is read with
                                // friendlyCity, the card's text before the underscore rewrite.
                                PSARegionIntersectionObject i = Communication.IntersectionMap.Items.get(friendlyCity);

                                if (i != null && i.Intersections.Items.size() > 0) {
                                    //Creates a PSARegionTarget to be sent to the server. The server needs to know which intersection you want from which Region
                                    //follows the PSA structure for PSARegionTarget

                                    String inter = String.valueOf(i.Intersections.Items.values().iterator().next().SCNr);

                                    PSARegionTargets part = new PSARegionTargets();

                                    // The request names the region by turning underscores back
                                    // into spaces, which equals friendlyCity unless the card text
                                    // itself held underscores, e.g. "A_B" would be sent as "A B".
                                    part.Region = city[0].replaceAll("_"," ");
                                    part.Targets.add(Integer.valueOf(inter));

                                    PSATopologyResponse t = Communication.SendPSATopologyRequest(c, part);

                                    TopoFileDB topoFileDB = new TopoFileDB();
                                    topoFileDB.createTopoMap();

                                    // The response XML is stored under the underscored card name.
                                    topoFileDB.updateTopoMap(city[0], t.ToXMLString());

                                    db.createApproaches(city[0]);

                                    ArrayList<Integer> keyArray = new ArrayList<>(i.Intersections.Items.keySet());

                                    for (final int intersectionPosition : keyArray) {
                                        // If the topology contains this intersection

                                        if (t.Region.Intersections.Items.get(intersectionPosition) != null) {

                                            for (final int approachSCN : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.keySet()) {

                                                String direction = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.Name;

                                                String stopRegion = "";

                                                for (Point2d point : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.StopLineRegion.Items) {

                                                    double latLL = point.Y;
                                                    double lonLL = point.X;
                                                    String latLngToSend = String.valueOf(latLL) + "|" + String.valueOf(lonLL) + ";";
                                                    stopRegion = stopRegion + latLngToSend;
                                                }

                                                PSATopoSignalGroupCollection c2 = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.SignalGroups;

                                                for (PSATopoSignalGroup group : c2.Items.values()) {
                                                    String id = String.valueOf(group.ID);

                                                    for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                        // Rows are written per lane under the card's
                                                        // underscored name.
                                                        db.insertApproach(city[0], String.valueOf(intersectionPosition), String.valueOf(approachSCN), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // An extra thread is started only to post the revert and the
                                    // alert to the UI thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // Shows the update button again; the options button
                                                    // made visible earlier is left as it is.
                                                    viewHolder.b.setVisibility(View.VISIBLE);
                                                    view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0")); //leaves it back to the default blue

                                                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                                                    alertDialog.setTitle("Alert");
                                                    alertDialog.setMessage(friendlyCity + " is empty!");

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
                                    }).start();

                                }
                                // Called after either outcome, once the rows are written or the
                                // revert has been posted.
                                progressDialog2.cancel();

                            }
                        }).start();
                    }
                }
            });

            // The holder is stored as the row's tag; both branches replace it on every bind.
            row.setTag(viewHolder);

        }else {
            // Recycled row: the views already exist, so only lookups are needed, but a new holder,
            // new helpers and new listeners are still built so the handlers act for the card now
            // at this position.
            final DBHelper db = new DBHelper();

            final CardViewHolder viewHolder = new CardViewHolder();

            viewHolder.background = (LinearLayout) row.findViewById(R.id.inner);
            viewHolder.options = (ImageButton) row.findViewById(R.id.options);
            viewHolder.b = (Button) row.findViewById(R.id.region_db);
            button = viewHolder.b;

            options = viewHolder.options;
            background = viewHolder.background;
            viewHolder.line1 = (TextView) row.findViewById(R.id.line1);
            // The font is loaded again for the recycled row, as in the new-row branch.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            viewHolder.line1.setTypeface(font);

            Card card = getItem(position);
            viewHolder.line1.setText(card.getLine1());

            // Same name handling as the new-row branch: city[0] gets underscores, friendlyCity
            // keeps spaces, and cities is null for a name missing from cityMap.
            final String city[] = {viewHolder.line1.getText().toString()};
            final ArrayList<String> cities = cityMap.get(city[0]);
            final String friendlyCity = city[0];

            city[0] = city[0].replaceAll(" ","_");

            db.context = context;
            db.openApproaches();

            final DateDBHelper dateDBHelper = new DateDBHelper();
            dateDBHelper.context = context;
            // This branch also calls createDates at bind time, before any tap.
            dateDBHelper.createDates();

            DPRegion dp = new DPRegion();
            // checkAvailable again precedes reading the application's region-state list.
            dp.checkAvailable(this.context.getApplicationContext());

            ArrayList<DPRegion> dpCheck = ((MyApplication) this.context.getApplicationContext()).getDpRegions();

            DPRegion toUse = new DPRegion();

            // The last entry named like the card decides the state.
            for(DPRegion dpRegion : dpCheck){
                if(dpRegion.name.equals(friendlyCity)){
                    toUse = dpRegion;
                }
            }

            // If upToDate matches none of the four strings, the recycled row keeps the look of the
            // card it last showed.
            if(toUse.upToDate.equals("Up to date")) {
                options.setVisibility(View.VISIBLE);
                button.setVisibility(View.INVISIBLE);
                background.setBackgroundColor(Color.parseColor("#2E7D32"));
            }
            else if(toUse.upToDate.equals("One old")) {
                options.setVisibility(View.VISIBLE);
                button.setVisibility(View.INVISIBLE);
                background.setBackgroundColor(Color.parseColor("#FF9800"));
            }
            else if(toUse.upToDate.equals("One missing")) {
                options.setVisibility(View.VISIBLE);
                button.setVisibility(View.INVISIBLE);
                background.setBackgroundColor(Color.parseColor("#FBC02D"));
            }
            else if(toUse.upToDate.equals("No data")) {
                options.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                background.setBackgroundColor(Color.parseColor("#1565C0"));
            }

            // A new dialog per bind; the listeners set below replace those of the row's earlier
            // bind, so they use this dialog.
            final ProgressDialog progressDialog2 = new ProgressDialog(context,
                    R.style.AppTheme_Dark_Dialog);

            final View view = row;
            
            // New listeners replace the ones attached by the row's earlier bind, so taps act on
            // the current card's names and helpers.
            viewHolder.options.setOnClickListener(new View.OnClickListener() {
                // Refresh or remove the stored topology of this region (or of all its sub-regions)
                @Override
                public void onClick(View v) {

                    dateDBHelper.createDates();
                    final String update = dateDBHelper.retrieveDate(city[0]).date;
                    final String[] s = {update};

                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle("Topology Options")
                            .setMessage("Choose one")
                            .setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Green at once, before the worker starts, as in the new-row
                                    // branch.
                                    view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#2E7D32")); //dark green

                                    if (deployment) {
                                        new Thread(new Runnable() {
                                            public void run() {

                                                // Same per-sub-region refresh as the new-row branch:
                                                // clear, write a date, renew the server map, request
                                                // the first intersection, then store the XML and
                                                // per-lane rows.
                                                for (int x = 0; x < cities.size(); x++) {

                                                    final int finalX = x;

                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog2.setIndeterminate(true);
                                                            progressDialog2.setCancelable(false);
                                                            progressDialog2.setMessage("Refreshing " + cities.get(finalX));
                                                            progressDialog2.show();
                                                        }
                                                    });

                                                    String toRemove = cities.get(x).replaceAll(" ", "_");

                                                    dateDBHelper.delete(toRemove);
                                                    db.delete(toRemove);

                                                    String toInsert = cities.get(x);
                                                    String dbInsert = toInsert.replaceAll(" ", "_");

                                                    dateDBHelper.insertDate(dbInsert, dbMap.get(dbInsert));

                                                    PSAUserCredentials c = new PSAUserCredentials();
                                                    c.Username = String.valueOf(((MyApplication) CardArrayAdapterMain.this.getContext()).getuName());
                                                    c.Password = String.valueOf(((MyApplication) CardArrayAdapterMain.this.getContext()).getpWord());

                                                    Communication.RenewServerMap(c, false, true, true, true);

                                                    PSARegionIntersectionObject i = Communication.IntersectionMap.Items.get(toRemove.replaceAll("_", " "));
                                                    // Skip rule as in the new-row branch: the deletions
                                                    // and the new date row for this sub-region have
                                                    // already run.
                                                    if (i == null || i.Intersections.Items.size() == 0) {
                                                        continue;
                                                    }
                                                    String inter = String.valueOf(i.Intersections.Items.values().iterator().next().SCNr);

                                                    PSARegionTargets part = new PSARegionTargets();

                                                    part.Region = toRemove.replaceAll("_", " ");
                                                    part.Targets.add(Integer.valueOf(inter));

                                                    PSATopologyResponse t = Communication.SendPSATopologyRequest(c, part);

                                                    TopoFileDB topoFileDB = new TopoFileDB();
                                                    topoFileDB.createTopoMap();
                                                    topoFileDB.delete(toRemove);

                                                    // The topology file entry is replaced with the new
                                                    // response XML.
                                                    topoFileDB.updateTopoMap(toRemove, t.ToXMLString());

                                                    db.createApproaches(toRemove);

                                                    if (i != null && i.Intersections.Items.size() > 0) {

                                                        ArrayList<Integer> keyArray = new ArrayList<>(i.Intersections.Items.keySet());

                                                        for (final int intersectionPosition : keyArray) {
                                                            // If the topology contains this intersection
                                                            if (t.Region.Intersections.Items.get(intersectionPosition) != null) {

                                                                for (final int approachSCN : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.keySet()) {

                                                                    String direction = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.Name;

                                                                    String stopRegion = "";

                                                                    for (Point2d point : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.StopLineRegion.Items) {

                                                                        double latLL = point.Y;
                                                                        double lonLL = point.X;
                                                                        String latLngToSend = String.valueOf(latLL) + "|" + String.valueOf(lonLL) + ";";
                                                                        stopRegion = stopRegion + latLngToSend;
                                                                    }

                                                                    PSATopoSignalGroupCollection c2 = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.SignalGroups;

                                                                    for (PSATopoSignalGroup group : c2.Items.values()) {
                                                                        String id = String.valueOf(group.ID);

                                                                        for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                                            // Per-lane rows under the underscored sub-region
                                                                            // name; e.g. two signal groups with 2 and 1 lanes
                                                                            // give three rows.
                                                                            db.insertApproach(toRemove, String.valueOf(intersectionPosition), String.valueOf(approachSCN), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Closed on the UI thread after all sub-regions.
                                                        progressDialog2.cancel();
                                                    }
                                                });
                                            }
                                        }).start();
                                    } else {
                                        // Single-region refresh shows the dialog first, then
                                        // clears and reloads on a worker thread.
                                        progressDialog2.setIndeterminate(true);
                                        progressDialog2.setCancelable(false);
                                        progressDialog2.setMessage("Refreshing " + city[0].replaceAll("_", " "));
                                        progressDialog2.show();

                                        new Thread(new Runnable() {
                                            public void run() {

                                                dateDBHelper.delete(city[0]);
                                                db.delete(city[0]);

                                                dateDBHelper.insertDate(city[0], dbMap.get(city[0]));

                                                PSAUserCredentials c = new PSAUserCredentials();
                                                c.Username = String.valueOf(((MyApplication) CardArrayAdapterMain.this.getContext()).getuName());
                                                c.Password = String.valueOf(((MyApplication) CardArrayAdapterMain.this.getContext()).getpWord());

                                                Communication.RenewServerMap(c, false, true, true, true);

                                                // Looked up by the spaced name; the first
                                                // intersection's SCNr becomes the only target.
                                                PSARegionIntersectionObject i = Communication.IntersectionMap.Items.get(city[0].replaceAll("_", " "));
                                                String inter = String.valueOf(i.Intersections.Items.values().iterator().next().SCNr);

                                                PSARegionTargets part = new PSARegionTargets();

                                                part.Region = city[0].replaceAll("_", " ");
                                                part.Targets.add(Integer.valueOf(inter));

                                                PSATopologyResponse t = Communication.SendPSATopologyRequest(c, part);

                                                TopoFileDB topoFileDB = new TopoFileDB();
                                                topoFileDB.createTopoMap();
                                                topoFileDB.delete(city[0]);

                                                topoFileDB.updateTopoMap(city[0], t.ToXMLString());

                                                db.createApproaches(city[0]);

                                                if (i != null && i.Intersections.Items.size() > 0) {

                                                    ArrayList<Integer> keyArray = new ArrayList<>(i.Intersections.Items.keySet());

                                                    for (final int intersectionPosition : keyArray) {
                                                        // If the topology contains this intersection
                                                        if (t.Region.Intersections.Items.get(intersectionPosition) != null) {

                                                            for (final int approachSCN : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.keySet()) {

                                                                String direction = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.Name;

                                                                String stopRegion = "";

                                                                for (Point2d point : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.StopLineRegion.Items) {

                                                                    double latLL = point.Y;
                                                                    double lonLL = point.X;
                                                                    String latLngToSend = String.valueOf(latLL) + "|" + String.valueOf(lonLL) + ";";
                                                                    stopRegion = stopRegion + latLngToSend;
                                                                }

                                                                PSATopoSignalGroupCollection c2 = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.SignalGroups;

                                                                for (PSATopoSignalGroup group : c2.Items.values()) {
                                                                    String id = String.valueOf(group.ID);

                                                                    for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                                        // Rows are keyed by the card's underscored name.
                                                                        db.insertApproach(city[0], String.valueOf(intersectionPosition), String.valueOf(approachSCN), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog2.cancel();
                                                    }
                                                });

                                            }
                                        }).start();
                                    }

                                }
                            })
                            .setNegativeButton("Remove", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    //For removing a db file
                                    progressDialog2.setIndeterminate(true);
                                    progressDialog2.setCancelable(false);
                                    progressDialog2.setMessage("Removing from local database...");
                                    progressDialog2.show();

                                    // Removal disables and hides options for its duration, as in
                                    // the new-row branch.
                                    viewHolder.options.setEnabled(false);
                                    viewHolder.options.setVisibility(View.GONE);

                                    if (deployment){
                                        s[0] = null;

                                        // Each sub-region loses its date, approach and
                                        // topology-file entries; here the approach rows are
                                        // deleted before the topology file, the reverse of the
                                        // new-row branch.
                                        for(int x = 0; x < cities.size() ; x++){

                                            String toRemove = cities.get(x).replaceAll(" ","_");

                                            dateDBHelper.delete(toRemove);

                                            db.delete(toRemove);

                                            TopoFileDB topoFileDB = new TopoFileDB();
                                            topoFileDB.createTopoMap();
                                            topoFileDB.delete(toRemove);
                                        }
                                    } else {

                                        String toRemove = city[0];

                                        dateDBHelper.delete(toRemove);

                                        db.delete(toRemove);

                                        TopoFileDB topoFileDB = new TopoFileDB();
                                        topoFileDB.createTopoMap();
                                        topoFileDB.delete(toRemove);

                                        s[0] = null;
                                    }

                                    // Same two-second timer: the dialog closes 2000 ms later on
                                    // the UI thread and the timer then ends itself.
                                    final java.util.Timer removeTimer = new java.util.Timer();
                                    removeTimer.schedule(
                                            new java.util.TimerTask() {
                                                @Override
                                                public void run() {
                                                    removeTimer.cancel();
                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog2.cancel();
                                                        }
                                                    });
                                                }
                                            },
                                            2000
                                    );

                                    // Back to the blue no-data look with the update button shown.
                                    view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0"));
                                    viewHolder.b.setVisibility(View.VISIBLE);

                                }
                            })
                            .setCancelable(true)
                            .setIcon(android.R.drawable.ic_dialog_map)
                            .show();
                }
            });


            // Update handler for the recycled row, bound to the current card's names and helpers.
            viewHolder.b.setOnClickListener(new View.OnClickListener() {
                /*
                Same code as the options button, but here the database will update
                 */
                @Override
                public void onClick(View v) {

                    dateDBHelper.createDates();
                    // A null date means insert later, any other value means update.
                    final String update = dateDBHelper.retrieveDate(city[0]).date;
                    final String[] s = {update};

                    if(deployment){

                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .setTitle("Topology Update")
                                .setMessage("Are you sure?")
                                .setPositiveButton("Update all sub-regions", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        System.out.println(viewHolder.line1.getText());

                                        // The stored look is set first and reverted only for an
                                        // empty sub-region.
                                        viewHolder.b.setVisibility(View.INVISIBLE);

                                        viewHolder.options.setEnabled(true);
                                        viewHolder.options.setVisibility(View.VISIBLE);

                                        view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#2E7D32")); //dark green

                                        progressDialog2.setIndeterminate(true);
                                        progressDialog2.setCancelable(false);
                                        progressDialog2.setMessage("Loading Server Map");
                                        progressDialog2.show();

                                        new Thread(new Runnable() {
                                            public void run() {

                                                for(int x = 0; x < cities.size(); x++){

                                                    final String toInsert = cities.get(x);
                                                    String dbInsert = toInsert.replaceAll(" ","_");

                                                    PSAUserCredentials c = new PSAUserCredentials();
                                                    c.Username = String.valueOf(((MyApplication)CardArrayAdapterMain.this.getContext()).getuName());
                                                    c.Password = String.valueOf(((MyApplication)CardArrayAdapterMain.this.getContext()).getpWord());

                                                    final int finalX = x;

                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog2.setMessage("Loading " + cities.get(finalX));
                                                        }
                                                    });

                                                    // The server map is renewed once per sub-region
                                                    // before the lookup.
                                                    Communication.RenewServerMap(c, false, true, true, true);

                                                    PSARegionIntersectionObject i = Communication.IntersectionMap.Items.get(toInsert);

                                                    if (i != null && i.Intersections.Items.size() > 0) {
                                                        // Decided by the card's date, read for city[0], not
                                                        // by the sub-region's own date.
                                                        if(s[0] == null) {
                                                            dateDBHelper.insertDate(dbInsert, dbMap.get(dbInsert));
                                                        } else {
                                                            dateDBHelper.updateDate(dbInsert, dbMap.get(dbInsert));
                                                        }

                                                        Iterator<PSAIntersectionInfo> interIt = i.Intersections.Items.values().iterator();
                                                        String inter = String.valueOf(interIt.next().SCNr);

                                                        PSARegionTargets part = new PSARegionTargets();

                                                        part.Region = toInsert;
                                                        part.Targets.add(Integer.valueOf(inter));

                                                        PSATopologyResponse t = Communication.SendPSATopologyRequest(c, part);

                                                        TopoFileDB topoFileDB = new TopoFileDB();
                                                        topoFileDB.createTopoMap();

                                                        topoFileDB.updateTopoMap(dbInsert, t.ToXMLString());

                                                        topologyDBHelper.createRegion(dbInsert);

                                                        String regionOutline = "";
                                                        // host is the ClientAddress from the response's
                                                        // request and is stored with the outline.
                                                        String host = t.Request.ClientAddress;

                                                        // Outline as "lat|lon;" pairs: vertices with X 1.0,
                                                        // Y 2.0 and then X 3.0, Y 4.0 give
                                                        // "2.0|1.0;4.0|3.0;".
                                                        for(Point3d point3d : t.Region.Outline.Vertices.Items){
                                                            double latLL = point3d.Y;
                                                            double lonLL = point3d.X;
                                                            String latLngToSend = String.valueOf(latLL) + "|" + String.valueOf(lonLL) + ";";
                                                            regionOutline = regionOutline + latLngToSend;
                                                        }

                                                        // The region entry receives the host and the outline
                                                        // string after createRegion has run.
                                                        topologyDBHelper.insertRegion(dbInsert, host, regionOutline);

                                                        db.createApproaches(dbInsert);

                                                        ArrayList<Integer> keyArray = new ArrayList<>(i.Intersections.Items.keySet());

                                                        for (final int intersectionPosition : keyArray) {
                                                            // If the topology contains this intersection
                                                            if (t.Region.Intersections.Items.get(intersectionPosition) != null) {

                                                                for (final int approachSCN : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.keySet()) {

                                                                    String direction = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.Name;

                                                                    String stopRegion = "";

                                                                    for (Point2d point : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.StopLineRegion.Items) {

                                                                        double latLL = point.Y;
                                                                        double lonLL = point.X;
                                                                        String latLngToSend = String.valueOf(latLL) + "|" + String.valueOf(lonLL) + ";";
                                                                        stopRegion = stopRegion + latLngToSend;
                                                                    }

                                                                    PSATopoSignalGroupCollection c2 = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.SignalGroups;

                                                                    for (PSATopoSignalGroup group : c2.Items.values()) {
                                                                        String id = String.valueOf(group.ID);

                                                                        for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                                            db.insertApproach(dbInsert, String.valueOf(intersectionPosition), String.valueOf(approachSCN), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    } else {

                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                // Empty sub-region: revert to blue with the update
                                                                // button and show the alert; the loop then moves on.
                                                                viewHolder.b.setVisibility(View.VISIBLE);

                                                                view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0"));

                                                                AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                                                                alertDialog.setTitle("Alert");
                                                                alertDialog.setMessage(toInsert + " is empty!");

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

                                                // Closed once the loop ends.
                                                progressDialog2.cancel();

                                            }

                                        }).start();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //nothing happens
                                    }
                                })
                                .setCancelable(true)
                                .setIcon(android.R.drawable.ic_dialog_map)
                                .show();
                    }
                    else  {
                        /*
                            A progress bar is created with a message to show the Region Name
                         */
                        progressDialog2.setIndeterminate(true);
                        // Single-region update for the recycled row: dialog first, then the UI
                        // flips to the stored look.
                        progressDialog2.setCancelable(false);
                        progressDialog2.setMessage("Loading Server Map");
                        progressDialog2.show();

                        /*
                            The update button is hidden and the options button is shown instead
                         */
                        view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#2E7D32")); //dark green
                        viewHolder.b.setVisibility(View.INVISIBLE);


                        viewHolder.options.setEnabled(true);
                        viewHolder.options.setVisibility(View.VISIBLE);
                        /*
                            A new thread will create or update the appropriate tables
                         */

                        new Thread(new Runnable() {
                            public void run() {
                                // The date row is written before the lookup, so it exists even if
                                // the region proves empty.
                                if(s[0] == null) {
                                    dateDBHelper.insertDate(city[0], dbMap.get(city[0]));
                                } else {
                                    dateDBHelper.updateDate(city[0], dbMap.get(city[0]));
                                }

                                PSAUserCredentials c = new PSAUserCredentials();
                                c.Username = String.valueOf(((MyApplication)CardArrayAdapterMain.this.getContext()).getuName());
                                c.Password = String.valueOf(((MyApplication)CardArrayAdapterMain.this.getContext()).getpWord());

                                Communication.RenewServerMap(c, false, true, true, true);

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog2.setMessage("Loading " + friendlyCity);
                                    }
                                });

                                // Looked up with friendlyCity, the text with spaces.
                                PSARegionIntersectionObject i = Communication.IntersectionMap.Items.get(friendlyCity);

                                if (i != null && i.Intersections.Items.size() > 0) {
                                    //Creates a PSARegionTarget to be sent to the server. The server needs to know which intersection you want from which Region
                                    //follows the PSA structure for PSARegionTarget

                                    String inter = String.valueOf(i.Intersections.Items.values().iterator().next().SCNr);

                                    PSARegionTargets part = new PSARegionTargets();

                                    part.Region = city[0].replaceAll("_"," ");
                                    part.Targets.add(Integer.valueOf(inter));

                                    PSATopologyResponse t = Communication.SendPSATopologyRequest(c, part);

                                    TopoFileDB topoFileDB = new TopoFileDB();
                                    topoFileDB.createTopoMap();

                                    // Topology XML stored under the underscored name without
                                    // deleting first.
                                    topoFileDB.updateTopoMap(city[0], t.ToXMLString());

                                    db.createApproaches(city[0]);

                                    ArrayList<Integer> keyArray = new ArrayList<>(i.Intersections.Items.keySet());

                                    for (final int intersectionPosition : keyArray) {
                                        // If the topology contains this intersection

                                        if (t.Region.Intersections.Items.get(intersectionPosition) != null) {

                                            for (final int approachSCN : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.keySet()) {

                                                String direction = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.Name;

                                                String stopRegion = "";

                                                for (Point2d point : t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.StopLineRegion.Items) {

                                                    double latLL = point.Y;
                                                    double lonLL = point.X;
                                                    String latLngToSend = String.valueOf(latLL) + "|" + String.valueOf(lonLL) + ";";
                                                    stopRegion = stopRegion + latLngToSend;
                                                }

                                                PSATopoSignalGroupCollection c2 = t.Region.Intersections.Items.get(intersectionPosition).Approaches.Items.get(approachSCN).Approach.SignalGroups;

                                                for (PSATopoSignalGroup group : c2.Items.values()) {
                                                    String id = String.valueOf(group.ID);

                                                    for (PSATopoLane lane : group.Lanes.Items.values()) {
                                                        db.insertApproach(city[0], String.valueOf(intersectionPosition), String.valueOf(approachSCN), lane.ManeuverImage.toString(), id, direction, stopRegion);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Extra thread that only posts the revert and the alert.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    viewHolder.b.setVisibility(View.VISIBLE);
                                                    view.findViewById(R.id.inner).setBackgroundColor(Color.parseColor("#1565C0")); //leaves it back to the default blue

                                                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                                                    alertDialog.setTitle("Alert");
                                                    alertDialog.setMessage(friendlyCity + " is empty!");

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
                                    }).start();

                                }
                                // Closes the dialog after either outcome.
                                progressDialog2.cancel();

                            }
                        }).start();
                    }
                }
            });

            // Tag replaced with this bind's holder.
            row.setTag(viewHolder);
        }

        // Returns the inflated or recycled row, now bound to the card at position.
        return row;
    }


    /**
     * The viewHolder class, that holds the views of a card row.
     */
    static class CardViewHolder {
        // The region name shown on the card
        TextView line1;

        /**
         * Update button found by R.id.region_db; visible in the "No data" look and after a Remove
         * or an empty download.
         */
        Button b;
        /**
         * Inner layout whose background colour shows the region's state.
         */
        LinearLayout background;
        /**
         * Options button opening the Refresh and Remove dialog; hidden with GONE for "No data" and
         * during removal.
         */
        ImageButton options;

    } // End of Viewholder class
}
