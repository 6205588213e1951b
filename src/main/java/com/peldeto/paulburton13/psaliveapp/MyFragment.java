/*
 * Builds the signal display for one approach of one intersection. onCreateView reads the
 * approach's lanes and signal groups through DBHelper, works out which movements those lanes
 * allow, and adds one arrow and one detail text per movement. A worker thread then calls
 * returnDisplay, which asks the hub through Communication for the intersection's predictions and
 * maps each phase serving the approach to its lanes. On the UI thread that map becomes four
 * parallel lists of time, phase, colour and confidence, and a timer thread counts them down each
 * second, fetching again when a countdown reaches zero. onDestroyView stops that timer, and the
 * static uName and pWord set by newInstance are the credentials returnDisplay sends.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.prediction.psa.PSAPredictionIntersection;
import com.melritix.apha.prediction.psa.PSAPredictionPhase;
import com.melritix.apha.prediction.psa.PSAPredictionRegion;
import com.melritix.apha.psa.PSAPredictionsResponse;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSATopologyResponse;
import com.melritix.apha.uac.PSAUserCredentials;
import com.melritix.util.time.TimeOperations;
import com.melritix.util.time.TimeSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

/**
 * Keeps the state of the current view in fields: lane counts, the loaded approach data, the signal
 * groups and the timer thread, all set up again by each onCreateView.
 */
public class MyFragment extends Fragment implements Serializable {
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    /**
     * Number of lanes of this approach per movement, keyed by straight, left, right and
     * left_right_straight. A combined lane counts toward each movement it allows, so a
     * right_straight lane adds one to both right and straight. The tick shows the value for an
     * arrow's movement as Count.
     */
    HashMap<String,Integer> laneCount = new HashMap<>();
    /**
     * Header text: first the intersection number, later replaced by returnDisplay with id,
     * timestamp and preemption, or with a no-data notice.
     */
    TextView tv;
    /**
     * Read by returnDisplay to build the credentials sent with every prediction request.
     */
    static String uName = "";
    static String pWord= "";
    /**
     * Created and opened in onCreateView, where it loads the approach data into inter.
     */
    DBHelper db;
    /**
     * Approach data for the region; returnDisplay reads the shown intersection's lane list from it
     * again for each matching phase.
     */
    Intersection inter;
    /**
     * Its id and maneuvers are filled in onCreateView from the chosen approach.
     */
    ApproachObject app = new ApproachObject();
    /**
     * Signal group of each lane of the approach, in the order returnManeuvers gives the lanes;
     * returnDisplay keeps only phases found here and pairs the two lists by position.
     */
    ArrayList<Integer> signalGroup;
    /**
     * Countdown thread, created only once predictions for this approach arrive; onDestroyView
     * interrupts it and clears the field.
     */
    Thread timer;
    /**
     * Message, position, approach and intersection travel in the arguments bundle, which is why the
     * capacity is 4. u and p go into static fields shared by every instance, so the latest call
     * decides them for all fragments.
     */
    public static final MyFragment newInstance(String message, PSATopologyResponse t, int position,int intersection,int approach, String u, String p) {

        /**
         * @return a new instance of this fragment, adding the parameters into a bundle,
         * and setting them as arguments.
         */

        MyFragment f = new MyFragment();
        Bundle bdl = new Bundle(4);
        uName = u;
        pWord = p;
        bdl.putString(EXTRA_MESSAGE, message);
        bdl.putInt("position", position);
        bdl.putInt("approach",approach);
        bdl.putInt("intersection", intersection);
        f.setArguments((bdl));
        return f;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The counts are reset each time the view is built, so a rebuilt view does not add to
        // earlier totals. Only these four keys exist, and the tick reads laneCount with an arrow's
        // movement name, which is always one of them.
        laneCount.put("straight",0);
        laneCount.put("left",0);
        laneCount.put("right",0);
        laneCount.put("left_right_straight",0);


        // The region name: it becomes the Region of the prediction target and, with spaces turned
        // into underscores, the key for the stored approaches.
        final String message = getArguments().getString(EXTRA_MESSAGE);
        final int position = getArguments().getInt("position");
        final int intersection = getArguments().getInt("intersection");

        final View v = inflater.inflate(R.layout.my_fragment, container, false);
        // Communication is pointed at the hub address held by the application before any request
        // is made.
        Communication.ActiveHostServer = ((MyApplication) getActivity().getApplication()).getHubAddress();
        db = new DBHelper();
        db.context = getContext();
        db.openApproaches();



        db.getRegions();
        int approach = getArguments().getInt("approach");
        String uName = ((MyApplication) getActivity().getApplication()).getuName();
        String pWord = ((MyApplication) getActivity().getApplication()).getuName();
        PSAUserCredentials userCredentials = new PSAUserCredentials();
        userCredentials.Username = uName;
        userCredentials.Password = pWord;
        PSARegionTargets mTargets = new PSARegionTargets();
        mTargets.Targets.add(intersection);
        mTargets.Region = message;
        Communication.ActiveHostServer = ((MyApplication) getActivity().getApplication()).getHubAddress();
        // Region names are looked up with underscores for spaces, so a name such as 'Main Street'
        // is read as 'Main_Street'.
        inter = db.retrieveApproaches(message.replace(" ", "_"));
        app.id=approach;
        // The intersection and approach from the arguments index the loaded data as given.
        app.maneuvers = inter.intersections.get(intersection).approaches.get(approach);
        // signalGroup and laneList come from the same approach, which is what lets returnDisplay
        // match lane j to group j.
        signalGroup = inter.intersections.get(intersection).returnGroups(approach);
        String finalText= "";
        ArrayList<String> laneList = inter.intersections.get(intersection).returnManeuvers(approach);
        LinearLayout linearLayout1 = (LinearLayout) v.findViewById(R.id.linear_layout);
        LinearLayout detailLayout = (LinearLayout) v.findViewById(R.id.details);


        DoubleImageView image = new DoubleImageView(this.getActivity().getApplicationContext());

        ArrayList<DoubleImageView> toAdd = new ArrayList<>();
        ArrayList<String> index = new ArrayList<>();
        ArrayList<TextView> txtViews = new ArrayList<>();
        tv = (TextView) v.findViewById( R.id.intersection);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        tv.setTypeface(font);
        // Until the first answer arrives, the header shows just the intersection number.
        tv.setText(String.valueOf(intersection));
        // Each lane gets an arrow image in toAdd with its kind at the same position in index, so
        // the two lists stay parallel. Left lanes go to the front, right lanes to the back, and
        // straight or combined lanes are slotted in between; index is what the code after the loop
        // uses to decide which arrows to show.
        for(String lane: laneList){
            TextView text = new TextView(getContext());
            finalText+= lane;
            finalText+= " ";
            DoubleImageView image2 = new DoubleImageView(getContext());
            text.setMaxHeight(40);
            text.setMaxWidth(40);
            text.setText("0:14");
            // Lane names are compared in lower case, so 'Left' matches as well; a name that
            // matches none of the cases below adds nothing to the lists or counts.
            if(lane.toLowerCase().equals("left")){
                image2.setRightDrawableResource(R.drawable.right);
                toAdd.add(0,image2);
                index.add(0, "left");
                int lC = laneCount.get("left");
                laneCount.put("left",++lC);

            }
            // With an empty list front and back are the same place; otherwise a right lane is
            // appended after everything already there.
            if(lane.toLowerCase().equals("right")){
                image2.setRightDrawableResource(R.drawable.right2);
                int rC = laneCount.get("right");
                laneCount.put("right",++rC);
                if(toAdd.size() > 0){
                    toAdd.add(image2);
                    index.add("right");

                }else{
                    toAdd.add(0,image2);
                    index.add(0,"right");


                }


            }

            // A straight lane goes before the first straight, right_straight or right entry, after
            // any left or left_straight ones, and other kinds are stepped over. Example: index
            // [left, right] stops at position 1, giving [left, straight, right]. With no such
            // entry the loop runs to the end and the lane is appended; break straightLane leaves
            // the whole labelled if, so a placed lane skips that append.
            straightLane:
            if(lane.toLowerCase().equals("straight")){

                image2.setRightDrawableResource(R.drawable.up);
                int sC = laneCount.get("straight");
                laneCount.put("straight",++sC);
                int count = 0;
                if(toAdd.size()!= 0){
                    do{
                        if(count >= toAdd.size()){
                            break straightLane;
                        }
                        if(index.get(count).equals("left")){
                            count++;
                        }else if(index.get(count).equals("left_straight")) {
                            count++;
                        }
                        else {
                            if(index.get(count).equals("straight")){
                                toAdd.add(count,image2);
                                index.add(count,"straight");
                                break straightLane;
                            }
                            if(index.get(count).equals("right_straight")){
                                toAdd.add(count,image2);
                                index.add(count,"straight");
                                break straightLane;


                            }
                            if(index.get(count).equals("right")){
                                toAdd.add(count,image2);
                                index.add(count,"straight");
                                break straightLane;

                            }
                            count++;

                        }
                    }while(count != toAdd.size());
                    toAdd.add(count,image2);
                    index.add(count,"straight");

                }
                else{
                    toAdd.add(image2);
                    index.add("straight");
                }
            }
            // A right_straight lane steps over left, left_straight, straight and any other kind
            // and goes just before the first plain right, so [left, straight, right] becomes
            // [left, straight, right_straight, right]; with no right it is appended. It counts
            // toward both right and straight.
            rightStraightLane:
            if(lane.toLowerCase().equals("right_straight")){
                image2.setRightDrawableResource(R.drawable.straightright);
                int rC = laneCount.get("right");
                laneCount.put("right",++rC);
                int sC = laneCount.get("straight");
                laneCount.put("straight",++sC);
                int count = 0;
                if(toAdd.size()!= 0){
                    do{
                        if(count >= toAdd.size()){
                            break rightStraightLane;
                        }
                        if(index.get(count).equals("left")){
                            count++;
                        }else if(index.get(count).equals("left_straight")) {
                            count++;
                        }
                        else if(index.get(count).equals("straight")){

                            count++;

                        }
                        else if(index.get(count).equals("right")) {

                            toAdd.add(count, image2);
                            index.add(count, "right_straight");
                            break rightStraightLane;
                        }
                        else {
                            count++;
                        }
                    }while(count != toAdd.size());
                    toAdd.add(count,image2);
                    index.add(count, "right_straight");

                }
                else{
                    toAdd.add(image2);
                    index.add("right_straight");
                }
            }
            // A left_straight lane steps only over plain left entries and goes before the first
            // left_straight, straight, right_straight or right, so [left, straight] becomes [left,
            // left_straight, straight]; any other kind is stepped over, and with no match the lane
            // is appended.
            leftStraightLane:
            if(lane.toLowerCase().equals("left_straight")){
                image2.setRightDrawableResource(R.drawable.straighteft);
                int count = 0;
                int lC = laneCount.get("left");
                laneCount.put("left",++lC);
                int sC = laneCount.get("straight");
                laneCount.put("straight",++sC);
                if(toAdd.size()!= 0){
                    do{
                        if(count >= toAdd.size()){
                            break leftStraightLane;
                        }
                        if(index.get(count).equals("left")){
                            count++;

                        }
                        else{
                            if(index.get(count).equals("left_straight")){
                                toAdd.add(count,image2);
                                index.add(count,"left_straight");
                                break leftStraightLane;
                            }
                            if(index.get(count).equals("straight")){
                                toAdd.add(count,image2);
                                index.add(count,"left_straight");
                                break leftStraightLane;
                            }
                            if(index.get(count).equals("right_straight")){
                                toAdd.add(count,image2);
                                index.add(count,"left_straight");
                                break leftStraightLane;


                            }
                            if(index.get(count).equals("right")){
                                toAdd.add(count,image2);
                                index.add(count,"left_straight");
                                break leftStraightLane;

                            }
                            count++;

                        }
                    }while(count != toAdd.size());
                    toAdd.add(count,image2);
                    index.add(count, "left_straight");

                }
                else{
                    toAdd.add(image2);
                    index.add("left_straight");
                }
            }
            // Lanes allowing all three movements keep their own count and are always appended;
            // they get their own arrow below.
            if(lane.toLowerCase().equals("left_right_straight")){
                image2.setRightDrawableResource(R.drawable.left_right_straight);
                int fC = laneCount.get("left_right_straight");
                laneCount.put("left_right_straight",++fC);

                toAdd.add(image2);
                index.add("left_right_straight");
            }
            // Both spellings of a left-and-right lane are recorded in index as left_right and
            // count toward left and right; they get a separate left arrow and right arrow below.
            if(lane.toLowerCase().equals("left_right")){
                image2.setRightDrawableResource(R.drawable.left_right_straight);
                int lC = laneCount.get("left");
                laneCount.put("left",++lC);
                int rC = laneCount.get("right");
                laneCount.put("right",++rC);
                toAdd.add(image2);
                index.add("left_right");
            }
            if(lane.toLowerCase().equals("right_left")){
                image2.setRightDrawableResource(R.drawable.left_right_straight);
                int lC = laneCount.get("left");
                laneCount.put("left",++lC);
                int rC = laneCount.get("right");
                laneCount.put("right",++rC);
                toAdd.add(image2);
                index.add("left_right");
            }

            text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);



        }
        // One arrow goes into linearLayout1 and one text into detailLayout per movement present,
        // with the movement's name added to nextIndex, so child c of each layout and
        // nextIndex.get(c) belong together, as the tick assumes. Combined lanes add every movement
        // they allow: index [left_straight, right] yields left, straight and right arrows. With
        // left_right and right lanes both present, nextIndex names right twice and both arrows
        // show the same phase.
        ArrayList<String> nextIndex = new ArrayList<>();
        if(index.contains("left")||index.contains("left_straight")){
                final DoubleImageView condense = new DoubleImageView(getContext());
                condense.setRightDrawableResource(R.drawable.right);
            if(condense.getParent()!= null) {
                ((ViewGroup) condense.getParent()).removeView(condense);
            }
            linearLayout1.addView(condense);
            final TextView t = new TextView(getContext());
            detailLayout.addView(t);
            nextIndex.add("left");

        }
        if(index.contains("left_right")){
            final DoubleImageView condense = new DoubleImageView(getContext());
            condense.setRightDrawableResource(R.drawable.right);
            if(condense.getParent()!= null) {
                ((ViewGroup) condense.getParent()).removeView(condense);
            }
            linearLayout1.addView(condense);
            final TextView t = new TextView(getContext());
            detailLayout.addView(t);
            nextIndex.add("left");
            final DoubleImageView condense1 = new DoubleImageView(getContext());
            condense1.setRightDrawableResource(R.drawable.right2);
            if(condense1.getParent()!= null) {
                ((ViewGroup) condense1.getParent()).removeView(condense1);
            }
            linearLayout1.addView(condense1);
            final TextView t1 = new TextView(getContext());
            detailLayout.addView(t1);
            nextIndex.add("right");

        }
        if(index.contains("right_left")){
            final DoubleImageView condense = new DoubleImageView(getContext());
            condense.setRightDrawableResource(R.drawable.right);
            if(condense.getParent()!= null) {
                ((ViewGroup) condense.getParent()).removeView(condense);
            }
            linearLayout1.addView(condense);
            final TextView t = new TextView(getContext());
            detailLayout.addView(t);
            nextIndex.add("left");
            final DoubleImageView condense1 = new DoubleImageView(getContext());
            condense1.setRightDrawableResource(R.drawable.right2);
            if(condense1.getParent()!= null) {
                ((ViewGroup) condense1.getParent()).removeView(condense1);
            }
            linearLayout1.addView(condense1);
            final TextView t1 = new TextView(getContext());
            detailLayout.addView(t1);
            nextIndex.add("right");

        }
        // Straight arrows come after the left and left_right ones, so the order is left, straight,
        // right, then left_right_straight.
        if(index.contains("straight")||index.contains("left_straight")||index.contains("right_straight")){
            final DoubleImageView condense = new DoubleImageView(getContext());
            condense.setRightDrawableResource(R.drawable.up);
            if(condense.getParent()!= null) {
                ((ViewGroup) condense.getParent()).removeView(condense);
            }
            linearLayout1.addView(condense);
            final TextView t = new TextView(getContext());
            detailLayout.addView(t);
            nextIndex.add("straight");

        }
        if(index.contains("right")||index.contains("right_straight")){
            final DoubleImageView condense = new DoubleImageView(getContext());
            condense.setRightDrawableResource(R.drawable.right2);
            if(condense.getParent()!= null) {
                ((ViewGroup) condense.getParent()).removeView(condense);
            }
            linearLayout1.addView(condense);
            final TextView t = new TextView(getContext());
            detailLayout.addView(t);
            nextIndex.add("right");
        }
        if(index.contains("left_right_straight")){
            final DoubleImageView condense = new DoubleImageView(getContext());
            condense.setRightDrawableResource(R.drawable.left_right_straight);
            if(condense.getParent()!= null) {
                ((ViewGroup) condense.getParent()).removeView(condense);
            }
            linearLayout1.addView(condense);
            final TextView t = new TextView(getContext());
            detailLayout.addView(t);
            nextIndex.add("left_right_straight");

        }
        // Predictions are fetched on a worker thread, so the UI thread never waits on the network.
        // The arrows are filled in on the UI thread once the answer is in, unless the view has
        // been destroyed meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // returnDisplay blocks until the hub answers, which is why it runs here and not on
                // the UI thread. The one-element array lets the timer swap in a new map later
                // while the captured variable stays final.
                final HashMap<phaseTime,ArrayList<String>>[] toDisplay = new HashMap[]{returnDisplay(message,intersection,approach)};
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once this view is destroyed or rebuilt, getView no longer returns v, so
                        // an answer for an old view is dropped and no timer is started for it.
                        if (getView() != v) return;
                        // Arrows are counted once here; every tick walks this many children,
                        // reading nextIndex at the same positions.
                        int childcount = linearLayout1.getChildCount();

                        int i = 0;
                        // Four iterators over the same unchanged key set visit the keys in the
                        // same order, so entry i of vls, ps, cs and conf all describe one phase.
                        // values() walks the map in that order too, which phaseFor and the tick
                        // rely on.
                        Iterator[] displayIterator = new Iterator[]{toDisplay[0].keySet().iterator()};
                        Iterator[] displayIterator2 = new Iterator[]{toDisplay[0].keySet().iterator()};
                        Iterator[] displayIterator3 = new Iterator[]{toDisplay[0].keySet().iterator()};
                        Iterator[] displayIterator4 = new Iterator[]{toDisplay[0].keySet().iterator()};

                        ArrayList<Integer> vls = new ArrayList<>();
                        ArrayList<Integer> ps = new ArrayList<>();
                        ArrayList<String> cs = new ArrayList<>();
                        ArrayList<Integer> conf = new ArrayList<>();


                        while(displayIterator[0].hasNext()){
                            vls.add(((phaseTime) displayIterator[0].next()).getTime());
                            ps.add(((phaseTime) displayIterator2[0].next()).getPhase());
                            cs.add(((phaseTime) displayIterator3[0].next()).getColor());
                            conf.add((((phaseTime) displayIterator4[0].next()).getConfidence()));

                        }
                        // Each list sits in a one-element array so the tick can replace all four
                        // with rebuilt lists while the captured variables stay final.
                        final ArrayList<Integer>[] fVal = new ArrayList[]{vls};
                        final ArrayList<Integer>[] fPhase = new ArrayList[]{ps};
                        final ArrayList<String>[] fColor = new ArrayList[]{cs};
                        final ArrayList<Integer>[] fConf = new ArrayList[]{conf};
                        int approachNumber = approach;
                        // With no phase serving this approach the timer is not started, and every
                        // arrow gets a fixed no-data text instead.
                        if(fVal[0].size()> 0) {
                            // Counts the displayed times down every second and fetches new predictions when one reaches zero.
                            timer = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while (!Thread.interrupted())
                                        try {
                                            Thread.sleep(1000);
                                            // Once a countdown has reached zero, the new predictions are
                                            // fetched here, off the UI thread, for the tick below.
                                            final HashMap<phaseTime,ArrayList<String>> fresh = getActivity() != null && fVal[0].contains(0) ? returnDisplay(message,intersection,approachNumber) : null;
                                            if (getActivity() != null) {
                                                // Views may only be changed on the UI thread, so each tick's
                                                // updates are posted there. The next tick waits for this one,
                                                // so it reads the lists as this one left them.
                                                final CountDownLatch ticked = new CountDownLatch(1);
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        for (int c = 0; c < childcount; c++) {
                                                            // Each arrow shows the first phase that has a lane of
                                                            // its movement; count is that phase's position in the
                                                            // four parallel lists.
                                                            String match = (nextIndex.get(c).toLowerCase());
                                                            int count = phaseFor(toDisplay[0], match);
                                                            if(count >= 0) {
                                                                // When the value being shown reaches zero, the
                                                                // predictions fetched for this tick replace the
                                                                // map, all four parallel lists are rebuilt
                                                                // together, and the arrow's phase is looked up
                                                                // in the new lists.
                                                                if(fVal[0].get(count) == 0){
                                                                    // fresh is not null here: a zero at this position
                                                                    // means fVal held a zero when the timer thread
                                                                    // checked, since only these UI runnables change fVal
                                                                    // and the latch keeps each from overlapping that
                                                                    // check. Arrows later in the same tick read the new
                                                                    // lists.
                                                                    HashMap<phaseTime,ArrayList<String>> tD = fresh;
                                                                    toDisplay[0] = tD;
                                                                    Iterator[] d = new Iterator[]{tD.keySet().iterator()};
                                                                    Iterator[] d2 = new Iterator[]{tD.keySet().iterator()};
                                                                    Iterator[] d3 = new Iterator[]{tD.keySet().iterator()};
                                                                    Iterator[] d4 = new Iterator[]{tD.keySet().iterator()};
                                                                    ArrayList<Integer> vls = new ArrayList<>();
                                                                    ArrayList<Integer> ps = new ArrayList<>();
                                                                    ArrayList<String> cs = new ArrayList<>();
                                                                    ArrayList<Integer> conf = new ArrayList<>();
                                                                    while(d[0].hasNext()){
                                                                        vls.add(((phaseTime) d[0].next()).getTime());
                                                                        ps.add(((phaseTime) d2[0].next()).getPhase());
                                                                        cs.add(((phaseTime) d3[0].next()).getColor());
                                                                        conf.add((((phaseTime) d4[0].next()).getConfidence()));

                                                                    }
                                                                    fVal[0] = vls;
                                                                    fPhase[0] = ps;
                                                                    fColor[0] = cs;
                                                                    fConf[0] = conf;
                                                                    count = phaseFor(tD, match);
                                                                    // If the new answer has no phase for this movement,
                                                                    // the arrow keeps its last text.
                                                                    if(count < 0) continue;
                                                                }
                                                                // Count shows how many lanes of the approach allow
                                                                // this movement.
                                                                int no = laneCount.get(match);
                                                                // values() of the same map lists the lanes in the
                                                                // order the parallel lists were built, so
                                                                // vl.get(count) holds the lanes of the phase at
                                                                // count.
                                                                ArrayList<ArrayList<String>> vl = new ArrayList<>(toDisplay[0].values());
                                                                int phase = fPhase[0].get(count);
                                                                int confidence = fConf[0].get(count);


                                                                // The arrow is updated once per lane of that phase
                                                                // matching the movement, each time with the same
                                                                // values. Matching is by substring, so 'left' also
                                                                // takes a left_straight lane and 'straight' a
                                                                // left_right_straight one.
                                                                for (String s : vl.get(count)) {
                                                                    if (s.toLowerCase().contains(match)) {
                                                                        final DoubleImageView t = (DoubleImageView) linearLayout1.getChildAt(c);
                                                                        final TextView det = (TextView) detailLayout.getChildAt(c);
                                                                        det.setWidth(t.getMeasuredWidth());
                                                                        det.setTextColor(Color.WHITE);
                                                                        det.setTextSize(14);
                                                                        // Only the colour name Green gives the green hue;
                                                                        // any other colour name shows red.
                                                                        if (fColor[0].get(count).equals("Green")) {
                                                                            t.setHue(Color.parseColor("#00E676"));
                                                                            det.setText("Phase: " + String.valueOf(phase)
                                                                                    + "\nConfidence: " + String.valueOf(confidence)
                                                                                    + "\nCount: " + String.valueOf(no));
                                                                            // The value is shown before this tick's decrement: a
                                                                            // phase that arrives with 5 shows 5, 4, 3, 2, 1 on
                                                                            // successive ticks, and on the next tick it reads 0,
                                                                            // so the fresh answer replaces it before anything is
                                                                            // shown.
                                                                            t.setText( fVal[0].get(count)+"");
                                                                            if(fVal[0].get(count) < 0){
                                                                                System.out.println("Hey");
                                                                            }
                                                                        } else {
                                                                            t.setHue(Color.parseColor("#D50000"));
                                                                            det.setText("Phase: " + String.valueOf(phase)
                                                                                    + "\nConfidence: " + String.valueOf(confidence)
                                                                                    + "\nCount: " + String.valueOf(no));
                                                                            t.setText( fVal[0].get(count) +"");
                                                                            if(fVal[0].get(count) < 0){

                                                                                System.out.println("Hey");
                                                                            }
                                                                        }
                                                                    }


                                                                }
                                                            }
                                                        }
                                                        // Every phase's countdown drops by one each second.
                                                        for (int k = 0; k < fVal[0].size(); k++) {
                                                            fVal[0].set(k, fVal[0].get(k) - 1);
                                                        }
                                                        // Releases the timer thread only after all of this
                                                        // tick's view and list changes are made.
                                                        ticked.countDown();
                                                    }
                                                });
                                                // Waiting here keeps ticks from piling up on the UI
                                                // thread and means the next zero check reads the
                                                // list this tick decremented.
                                                ticked.await();
                                            }
                                        } catch (InterruptedException e) {
                                            // An interrupt from onDestroyView, caught in sleep or
                                            // await, ends the thread; returnDisplay keeps the flag
                                            // set when it is interrupted, so await throws at once.
                                            return;
                                        }
                                }
                            });
                            timer.start();
                        }else{
                            System.out.println(ps.size());
                            // Every arrow turns green and its detail, given a fixed width of 500,
                            // reads No data for phase, confidence and count.
                            for (int c = 0; c < childcount; c++) {

                                final DoubleImageView t = (DoubleImageView) linearLayout1.getChildAt(c);
                                final TextView det = (TextView) detailLayout.getChildAt(c);
                                det.setWidth(500);
                                det.setTextColor(Color.WHITE);
                                det.setTextSize(14);

                                t.setHue(Color.parseColor("#00E676"));
                                det.setText("Phase: No data" + "\nConfidence: No data"+ "\nCount: No data");


                            }
                        }
                    }
                });
            }
        }).start();

        return v;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers views that got no predictions, or were destroyed before the answer
        // came, since no timer is created for them.
        if (timer != null) {
            timer.interrupt();
            timer = null;
        }
    }
    /** The position, in the display map's order, of the first phase with a lane of the movement; -1 if none. */
    static int phaseFor(HashMap<phaseTime,ArrayList<String>> display, String match){
        // k counts entries in values() order, the order the parallel lists were built in, so the
        // result indexes them directly. Example: if values() yields [[straight], [left_straight,
        // left]] and match is 'left', the first list has no match and the result is 1. An empty
        // map gives -1.
        int k = 0;
        for(ArrayList<String> lanes : display.values()){
            for(String s : lanes){
                if(s.toLowerCase().contains(match)) return k;
            }
            k++;
        }
        return -1;
    }

    /**
     * Returns each phase of the intersection that drives a lane of this approach, keyed by a
     * phaseTime holding its number, current bulb colour and the time and confidence of its first
     * predicted change, and mapped to the lanes of that phase. A phase with no predicted changes
     * is left out, since the entry is only made inside the loop over changes; an interrupted wait
     * or no matching phase gives an empty map.
     */
    public HashMap<phaseTime,ArrayList<String>> returnDisplay(String message, int intersection, int approach){
        HashMap<phaseTime,ArrayList<String>> toDisplay = new HashMap<>();
        ArrayList<phaseTime> toInsert = new ArrayList<>();

        PSAUserCredentials userCredentials = new PSAUserCredentials();
        // Uses the static credentials from newInstance, not the ones onCreateView reads from the
        // application.
        userCredentials.Username = uName;
        userCredentials.Password = pWord;

        TimeSpan span = new TimeSpan(0,0, 2,0,0);


        PSARegionTargets mTargets = new PSARegionTargets();
        mTargets.Targets.add(intersection);
        mTargets.Region = message;
        final PSAPredictionsResponse[] resp = new PSAPredictionsResponse[1];


        // The request runs on its own thread and is joined at once, so the calling thread blocks
        // for the whole request; both callers are worker threads.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                resp[0] = Communication.GetPredictions(mTargets, userCredentials, true, true, false);

            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            // The timer was stopped while it waited: it keeps the interrupt and ends without the answer.
            Thread.currentThread().interrupt();
            return toDisplay;
        }
        // Regions are visited in sorted name order, and each posts a header to tv. Posted
        // runnables run in the order posted, so with several regions the last one in that order
        // sets the header that stays.
        ArrayList<String> rList = new ArrayList<String>(resp[0].Data.Data.Items.keySet());
        Collections.sort(rList);
        for (String region : rList) {
            // A region without this intersection posts the no-data notice instead of a header.
            if(resp[0].Data.Data.Items.get(region).Intersections.Items.get(intersection)!=null) {
                String stamp = TimeOperations.GetTimeString(resp[0].Data.Data.Items.get(region).Intersections.Items.get(intersection).TSPrediction);
                long preemption = resp[0].Data.Data.Items.get(region).Intersections.Items.get(intersection).Preemption;

                // returnDisplay runs on worker threads, and views may only be changed on the UI thread.
                tv.post(new Runnable() {
                    @Override
                    public void run() {
                        tv.setText("ID: " + String.valueOf(intersection)+ " | Timestamp: " + stamp.toString() + " | Preemption: "+ preemption);
                    }
                });
                PSAPredictionRegion cRegion = resp[0].Data.Data.Items.get(region);
                ArrayList<Integer> sList = new ArrayList<Integer>(cRegion.Intersections.Items.keySet());
                Collections.sort(sList);
                // Intersection numbers are walked in order, but only the requested one is read.
                for (int scNr : sList) {
                    if (scNr == intersection) {
                        PSAPredictionIntersection cIntersection = cRegion.Intersections.Items.get(scNr);

                        Boolean showPredictiveStates = true;


                        StringBuilder sb = new StringBuilder();

                        ArrayList<Integer> pList = new ArrayList<Integer>(cIntersection.Phases.Items.keySet());
                        Collections.sort(pList);
                        phaseTime pT;
                        // Phases are walked by number and each change list by its sorted keys, so
                        // the first change read is the one with the lowest key.
                        for (int pNr : pList) {
                            PSAPredictionPhase cPhase = cIntersection.Phases.Items.get(pNr);
                            ArrayList<Integer> cList = new ArrayList<Integer>(cPhase.PredictiveChanges.Items.keySet());
                            Collections.sort(cList);
                            // pT is put into the map only inside the change loop, on the pass that
                            // finds its time at -1.
                            pT = new phaseTime();
                            pT.setPhase(pNr);
                            pT.setColor(cPhase.BulbColor.name() + "");
                            int dispCount = 0;
                            ArrayList<String> laneList;
                            // signalGroup holds one entry per lane, so a phase driving two lanes
                            // matches twice; the -1 check makes its entry once, from the first
                            // match, as long as that time is not -1.
                            for (int sig : signalGroup) {
                                if (sig == pNr) {

                                    laneList = inter.intersections.get(intersection).returnManeuvers(approach);


                                    for (int i = 0; i < cList.size(); i++) {
                                        // Only the first change in key order sets pT's time and
                                        // confidence and creates the map entry, before the key
                                        // goes into the map; every change, that one included, is
                                        // also added to toInsert.
                                        if(pT.getTime() == -1){
                                            pT.setTime(cPhase.PredictiveChanges.Items.get(cList.get(i)).TimeToChange);
                                            pT.setConfidence(cPhase.PredictiveChanges.Items.get(cList.get(i)).Confidence);
                                            // Each entry gets the lanes of this phase: signalGroup
                                            // holds each lane's group in the order of laneList.
                                            toDisplay.put(pT,new ArrayList<String>());
                                            for(int j = 0; j < laneList.size(); j++) {
                                                if(signalGroup.get(j) == pNr) toDisplay.get(pT).add(laneList.get(j));
                                            }


                                        }
                                        phaseTime p = new phaseTime();
                                        p.setTime(cPhase.PredictiveChanges.Items.get(cList.get(i)).TimeToChange);
                                        p.setConfidence(cPhase.PredictiveChanges.Items.get(cList.get(i)).Confidence);
                                        p.setColor((cPhase.PredictiveChanges.Items.get(cList.get(i)).BulbColor.name()));
                                        p.setPhase(pNr);
                                        toInsert.add(p);
                                        if (i > 0)
                                            sb.append(",");

                                        if (showPredictiveStates) {
                                        }

                                    }

                                }
                                dispCount++;
                            }

                        }
                    }
                }
            }else{
                // Posted for every region lacking this intersection, so it and the headers of
                // other regions replace one another in posting order.
                tv.post(new Runnable() {
                    @Override
                    public void run() {
                        tv.setText("No Prediction Data Recieved");
                    }
                });
            }
        }
        // The map's iteration order, not phase order, decides the order the display lists use.
        return toDisplay;
    }
}
