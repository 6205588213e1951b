/*
 * Shows live countdowns for the signals of the next intersection ahead of the device. GPS fixes
 * (onLocationChanged), the panel button (buttonMove, which calls startUp) and locationClick send
 * position and heading to GetNextIntersection, then load that intersection's approach from db into
 * inter, approach and signalGroup. getPredictions fetches phase predictions and matches each phase
 * to the approach's lanes through signalGroup, filling toDisplay with maneuver words and toInsert
 * with predicted changes. startSignals and loop then reveal the Straight, Right and Left arcs and
 * run one countdown thread per maneuver; a finished countdown triggers a new prediction request.
 * Worker threads and the UI thread share plain fields and one-element flag arrays, and views are
 * only touched through runOnUiThread. A Timer appends position and intersection to a daily log
 * file every five seconds.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.prediction.psa.PSAPredictionIntersection;
import com.melritix.apha.prediction.psa.PSAPredictionObject;
import com.melritix.apha.prediction.psa.PSAPredictionPhase;
import com.melritix.apha.prediction.psa.PSAPredictionRegion;
import com.melritix.apha.psa.PSAGeoReferencedSample;
import com.melritix.apha.psa.PSANextIntersection;
import com.melritix.apha.psa.PSANextIntersectionResponse;
import com.melritix.apha.psa.PSAPredictionsResponse;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSATopologyResponse;
import com.melritix.apha.uac.PSALoginRequest;
import com.melritix.apha.uac.PSAUserCredentials;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.time.TimeSpan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own LocationListener: onCreate and startUp register it for GPS_PROVIDER updates, and
 * onDestroy removes it, so every fix arrives in onLocationChanged on this instance.
 */
public class Main extends AppCompatActivity implements LocationListener
{
    private GoogleApiClient client;

    /**
     * Text under the loader rings; initiateLoader and the no-data path show it, startSignals hides
     * it, and the no-data path fills it with a message while the panel is open.
     */
    TextView launch;
    /**
     * Loader rings driven by initiateLoader; startSignals and the no-data paths empty it with
     * deleteAll so old waves stop drawing.
     */
    DecoView arcView;
    /**
     * Countdown arcs: startSignals and loop pair arcView1 with left, arcView2 with straight and
     * arcView3 with right, matching the Left, Straight and Right maneuver words.
     */
    DecoView arcView1;
    DecoView arcView2;
    DecoView arcView3;
    /**
     * Opens CardListActivity with exactly the same extras as the regions menu button.
     */
    ImageButton direct_region;
    Button newLocation;
    /**
     * left, straight and right show the seconds remaining for each maneuver; title shows the
     * current intersection number or a status message; gpsText shows GPS on or off.
     */
    TextView left, straight, right, title, gpsText;
    /**
     * arrow belongs to the straight movement, rightArrow to right and leftArrow to left; each is
     * shown or hidden together with its arc and text.
     */
    ImageView arrow, rightArrow, leftArrow;
    /**
     * Floating action menu, made visible with the panel and hidden when the collapse animation
     * ends.
     */
    View menu;
    Typeface typeface;
    /**
     * Panel that buttonMove and onBackPressed reveal and collapse with a circular animation.
     */
    View cd;
    /**
     * Container of the title, revealed by startSignals and hidden by removeSignals and when the
     * panel collapses.
     */
    View ti;
    /**
     * Button that toggles the panel; its background and icon switch to a cancel look while open
     * and back to the default look while collapsed.
     */
    ImageButton img_animation;
    /**
     * Screen density read in onCreate, used to turn dp offsets into pixels.
     */
    float pixelDensity;
    /**
     * Index of the series most recently added by createDataSeries1 or refresh; each call
     * overwrites it, so it only refers to the last DecoView touched.
     */
    private int      mSeries1Index;
    private final float mSeriesMax = 50f;
    /**
     * Its context must be set before openApproaches in onCreate; afterwards it serves the region
     * list and approach data by region name.
     */
    DBHelper db = new DBHelper();
    Communication c;
    /**
     * Alpha animation played on the panel when its reveal starts.
     */
    Animation alphaAnimation;
    /**
     * At most one loader ticking thread is kept here; a new initiateLoader call interrupts the old
     * one before replacing it.
     */
    Thread loadThread = null;
    /**
     * Read on every loader tick: true queues another fill-and-empty wave, false sweeps all five
     * rings to zero and sets done.
     */
    boolean loader = true;
    /**
     * Flips on every buttonMove call or back press and selects which of the two button movements
     * runs next.
     */
    boolean flag = true;
    boolean done = false;
    /**
     * Region data from MyApplication, handed to CardListActivity as the key extra; it stays empty
     * when the intent carries no extras.
     */
    HashMap<String, ArrayList<String>> cities = new HashMap<>();
    /**
     * Region names from db in underscore form; onLocationChanged accepts a server region only if
     * it appears here after its spaces become underscores, so a region sent as A B must be stored
     * as A_B.
     */
    ArrayList<String> cityCheck = new ArrayList<>();
    /**
     * Running duration for the staggered circular reveals, raised by 500 ms per view;
     * removeSignals resets it to 1000 and startSignals to 0.
     */
    int timeToLaunch = 500;
    int timeToFinish = 1000;
    ArrayList<Intersection> topo = new ArrayList<>();
    /**
     * Arcs whose countdown reached its end, appended by the countdown threads started in loop.
     */
    ArrayList<DecoView> toRestart = new ArrayList<>();
    /**
     * One-element arrays let the anonymous threads and runnables write these flags. restarted is
     * cleared by loop and set whenever predictions are discarded; while it is set, countdown ticks
     * stop changing their text.
     */
    final Boolean[] restarted = {false};
    /**
     * Countdown threads started by loop; getPredictions interrupts all of them when it restarts
     * the display, so two rounds never write to the same text views.
     */
    ArrayList<Thread> threads = new ArrayList<>();
    /**
     * Set once startSignals has been started from a getPredictions timer tick or response; it ends
     * every one-second toStart loop.
     */
    final Boolean[] threadFlag = {false};
    /**
     * Set when predictions are discarded or when the first display started empty; the next
     * prediction response with data restarts the display only while it is set.
     */
    final Boolean[] refreshFlag = {false};
    /**
     * Predicted changes from the latest getPredictions response, in phase order; startSignals
     * receives this same list, so clearing it also empties the list that loop was given.
     */
    final ArrayList<phaseTime> toInsert = new ArrayList<>();
    /**
     * SC number of the intersection last acted on; 0 means none, so any found intersection with a
     * nonzero number counts as a change.
     */
    int previousIntersection = 0;
    /**
     * Intersection and approach from the latest next-intersection response; currentIntersection is
     * 0 after an empty response and -1 before the first one.
     */
    int currentIntersection = -1;
    int currentApproach = -1;
    /**
     * Credentials come from the intent extras and go with every request; currentRegion holds
     * spaces in place of underscores once an approach lookup has run.
     */
    String uName, pWord, currentHost="", currentRegion="";
    PSATopologyResponse topologyResponse;
    /**
     * Signal group per lane of the current approach, in the same order as returnManeuvers;
     * getPredictions matches phases to lanes by this shared index. It keeps its previous value
     * when the database lacks the intersection.
     */
    ArrayList<Integer> signalGroup;
    /**
     * A single object reused for every lookup; id and maneuvers are overwritten in place.
     */
    ApproachObject approach = new ApproachObject();
    /**
     * Maps each predicted phase to the maneuver words of the lanes it controls; written under the
     * Main.this lock by the prediction thread and read by startSignals and loop.
     */
    HashMap<phaseTime, ArrayList<String>> toDisplay = new HashMap<phaseTime, ArrayList<String>>();
    /**
     * Approach data for the current region; null until the first successful lookup, and that
     * nullness chooses the first-lookup branch in locationClick and onLocationChanged.
     */
    Intersection inter;
    /**
     * Position sent with each next-intersection request; onLocationChanged overwrites it with each
     * processed fix and the first locationClick sets a fixed point.
     */
    GPSLocation location1 = new GPSLocation();
    /**
     * Makes the fixed point apply on the first locationClick only.
     */
    int locToggle = 0;
    /**
     * Filled by fillLocations with fixed points.
     */
    ArrayList<GPSLocation> locations = new ArrayList<GPSLocation>();
    int locationCounter = 0;
    LocationManager  locationManager;
    String displayString = "";
    /**
     * Holds startUp's result from the last panel reveal.
     */
    boolean keepGoing = false;
    /**
     * True while the panel is collapsed; each toggle in buttonMove and onBackPressed flips it.
     */
    boolean panelCollapsed = true;
    /**
     * Heading sent with requests, in the form computed by onLocationChanged; startUp and the first
     * locationClick set it to 0.
     */
    double bearing = 0;
    /**
     * When false, onLocationChanged only records the raw fix in toPass; standStillToggle flips it.
     */
    boolean standStill = true;
    /**
     * Most recent raw fix, passed to CardListActivity; null until the first update arrives, when
     * the region buttons fall back to MyApplication's location.
     */
    Location toPass;
    /**
     * Fix from the previous processed update, used for the 2 m movement test and as the position
     * written to the log.
     */
    Location previousLoc;
    /**
     * Set by startUp so that disabling GPS afterwards opens the location settings screen.
     */
    boolean check = false;
    /**
     * Kept so onDestroy can unregister the same listener instance.
     */
    GpsStatus.Listener gpsListener;
    /**
     * Current log timer; startUp cancels the old one before scheduling another, and onDestroy
     * cancels it.
     */
    Timer logTimer;
    /**
     * The only title repaint thread kept running; each replacement interrupts the previous one
     * first.
     */
    Thread titleThread;

    /**
     * Shows the loader: adds five rings to arcView and starts a thread that posts a wave to the UI
     * thread once a second. Each call adds five more series, which stay until something calls
     * arcView.deleteAll.
     */
    public void initiateLoader()
    {
        launch.setVisibility(View.VISIBLE);

        assert arcView != null;
        SeriesItem seriesItem1, seriesItem2, seriesItem3, seriesItem4, seriesItem;
        // Every ring starts empty and hidden; insets of 0, 32, 64, 96 and 128 nest them inside one
        // another.
        seriesItem1 = new SeriesItem.Builder(Color.parseColor("#B9F6CA"))
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .setLineWidth(10f)
                .setInterpolator(new OvershootInterpolator())
                .build();

        seriesItem2 = new SeriesItem.Builder(Color.parseColor("#69F0AE"))
                .setRange(0, 100, 0)
                .setSpinClockwise(true)
                .setInterpolator(new OvershootInterpolator())
                .setInitialVisibility(false)
                .setLineWidth(10f)
                .setInset(new PointF(32f, 32f))
                .build();

        seriesItem3 = new SeriesItem.Builder(Color.parseColor("#00E676"))
                .setRange(0, 100, 0)
                .setSpinClockwise(true)
                .setInterpolator(new OvershootInterpolator())
                .setInitialVisibility(false)
                .setLineWidth(10f)
                .setInset(new PointF(96f, 96f))
                .build();

        seriesItem = new SeriesItem.Builder(Color.parseColor("#00C853"))
                .setRange(0, 100, 0)
                .setSpinClockwise(true)
                .setInterpolator(new OvershootInterpolator())
                .setInitialVisibility(false)
                .setLineWidth(10f)
                .setInset(new PointF(64f, 64f))
                .build();

        seriesItem4 = new SeriesItem.Builder(Color.parseColor("#4CAF50"))
                .setRange(0, 100, 0)
                .setSpinClockwise(true)
                .setInterpolator(new OvershootInterpolator())
                .setInitialVisibility(false)
                .setLineWidth(10f)
                .setInset(new PointF(128f, 128f))
                .build();

        // Added so the indices run from the ring without inset to the one with inset 128, which
        // makes each wave sweep inward in 250 ms steps.
        final int seriesIndex = arcView.addSeries(seriesItem1);
        final int series1Index = arcView.addSeries(seriesItem2);
        final int series2Index = arcView.addSeries(seriesItem);
        final int series3Index = arcView.addSeries(seriesItem3);
        final int series4Index = arcView.addSeries(seriesItem4);

        // Reveals the hidden rings after one second, over two seconds.
        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(1000)
                .setDuration(2000)
                .build());

        // Wave offset in ms, kept in an array so the UI runnable can raise it by 3500 per tick.
        final int[] delayCounter = {0};
        final Animation an = new RotateAnimation(0.0f, 360.0f, arcView.getPivotX(), arcView.getPivotY());
        an.setDuration(1000);
        an.setRepeatCount(0);
        an.setRepeatMode(Animation.REVERSE);
        an.setFillAfter(true);

        // Stops a previous loader thread so two threads never queue waves onto the same rings.
        if (loadThread != null) loadThread.interrupt();
        loadThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The try sits inside the loop, and an interrupt ends the loop either at this
                // check or through the catch below.
                while(!Thread.interrupted())
                {
                    try
                    {
                        // Sleeping first means the first wave is posted one second after the
                        // thread starts.
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(loader)
                                {
                                    // Trace for a tick with offset 0: ring 0 fills at 0 ms and
                                    // empties at 2000, ring 1 at 250 and 2250, and so on to ring 4
                                    // at 1000 and 3000; the next tick's wave starts 3500 ms later.
                                    arcView.addEvent(new DecoEvent.Builder(100).setIndex(seriesIndex).setDelay(delayCounter[0]).build());
                                    arcView.addEvent(new DecoEvent.Builder(0).setIndex(seriesIndex).setDelay(delayCounter[0]+2000).build());
                                    arcView.addEvent(new DecoEvent.Builder(100).setIndex(series1Index).setDelay(delayCounter[0]+250).build());
                                    arcView.addEvent(new DecoEvent.Builder(0).setIndex(series1Index).setDelay(delayCounter[0]+2250).build());
                                    arcView.addEvent(new DecoEvent.Builder(100).setIndex(series2Index).setDelay(delayCounter[0]+500).build());
                                    arcView.addEvent(new DecoEvent.Builder(0).setIndex(series2Index).setDelay(delayCounter[0]+2500).build());
                                    arcView.addEvent(new DecoEvent.Builder(100).setIndex(series3Index).setDelay(delayCounter[0]+750).build());
                                    arcView.addEvent(new DecoEvent.Builder(0).setIndex(series3Index).setDelay(delayCounter[0]+2750).build());
                                    arcView.addEvent(new DecoEvent.Builder(100).setIndex(series4Index).setDelay(delayCounter[0]+1000).build());
                                    arcView.addEvent(new DecoEvent.Builder(0).setIndex(series4Index).setDelay(delayCounter[0]+3000).build());
                                    delayCounter[0]+=3500;
                                }
                                else
                                {
                                    // Empties all rings in a 250 ms stagger; the thread keeps
                                    // running, so this repeats each second until it is
                                    // interrupted.
                                    arcView.addEvent(new DecoEvent.Builder(0).setIndex(seriesIndex).setDelay(0).build());
                                    arcView.addEvent(new DecoEvent.Builder(0).setIndex(series1Index).setDelay(250).build());
                                    arcView.addEvent(new DecoEvent.Builder(0).setIndex(series2Index).setDelay(500).build());
                                    arcView.addEvent(new DecoEvent.Builder(0).setIndex(series3Index).setDelay(750).build());
                                    arcView.addEvent(new DecoEvent.Builder(0).setIndex(series4Index).setDelay(1000).build());
                                    done = true;
                                }
                            }
                        });
                    }
                    catch (InterruptedException ex)
                    {
                        break;
                    }
                }
            }
        });

        loadThread.start();

    }

    /**
     * Appends four fixed coordinates to locations; each call adds another four, with no check for
     * duplicates.
     */
    public void fillLocations()
    {
        GPSLocation location, location1, location2, location3;
        location = new GPSLocation();
        location1 = new GPSLocation();
        location2 = new GPSLocation();
        location3 = new GPSLocation();

        location.Latitude = 45.524858;
        location.Longitude = -122.695127;
        locations.add(location);

        location1.Latitude = 45.522937;
        location1.Longitude = -122.6846;
        locations.add(location1);

        location2.Latitude = 45.522917;
        location2.Longitude = -122.684541;
        locations.add(location2);

        location3.Latitude = 45.522934;
        location3.Longitude = -122.683571;
        locations.add(location3);

    }

    /**
     * Builds the screen, registers for GPS status and location updates, reads the credentials and
     * wires the two region buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // db needs its context before openApproaches can open the approach data.
        db.context = this;

        db.openApproaches();
        cityCheck = db.getRegions();

        fillLocations();
        // Applies the slide animations to this activity's entry.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_main);

        gpsText = (TextView) findViewById(R.id.gpsText);

        // Initial label from the system location setting; the GPS status listener and the provider
        // callbacks keep it current afterwards.
        if(isLocationEnabled(Main.this))
        {
            gpsText.setText("GPS: On");
        }
        else
        {
            gpsText.setText("GPS: Off");
        }

        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Everything below, including every view lookup other than gpsText, runs only with
        // fine-location permission; without it the other view fields stay null.
        if (ActivityCompat.checkSelfPermission(Main.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            // Only the started and stopped events change the label; every other GPS status event
            // is ignored.
            lm.addGpsStatusListener(gpsListener =
                    new GpsStatus.Listener()
                    {
                        public void onGpsStatusChanged(int event)
                        {
                            switch (event)
                            {
                                case GpsStatus.GPS_EVENT_STARTED:
                                    gpsText.setText("GPS: On");
                                    break;
                                case GpsStatus.GPS_EVENT_STOPPED:
                                    gpsText.setText("GPS: Off");
                                    break;
                            }
                        }
                    });

            // GPS updates at least 250 ms and 1 m apart, delivered to onLocationChanged.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 250, 1, this);

            Boolean Back = false;
            Bundle extras = getIntent().getExtras();
            // Without extras, cities stays empty and both credentials stay null.
            if (extras != null)
            {
                cities = ((MyApplication) this.getApplication()).getCities();
                uName = extras.getString("uName");
                pWord = extras.getString("pWord");
                Back = extras.getBoolean("back");
            }

            direct_region = (ImageButton) findViewById(R.id.direct_region);
            menu = findViewById(R.id.material_design_android_floating_action_menu);
            arcView = (DecoView) findViewById(R.id.dynamicArcView);
            alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_anim);
            cd = findViewById(R.id.clocks);
            ti = findViewById(R.id.title);
            img_animation = (ImageButton) findViewById(R.id.launchTwitterAnimation);
            pixelDensity = getResources().getDisplayMetrics().density;

            arcView1 = (DecoView) findViewById(R.id.dynamicArcView1);
            arcView2 = (DecoView) findViewById(R.id.dynamicArcView2);
            arcView3 = (DecoView) findViewById(R.id.dynamicArcView3);
            arrow = (ImageView) findViewById(R.id.arrow);
            rightArrow = (ImageView) findViewById(R.id.arrow2);
            leftArrow = (ImageView) findViewById(R.id.arrow1);
            left = (TextView) findViewById(R.id.leftText);
            straight = (TextView) findViewById(R.id.straightText);
            right = (TextView) findViewById(R.id.rightText);
            title = (TextView) findViewById(R.id.streetName);

            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            Typeface font2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            left.setTypeface(font);
            straight.setTypeface(font);
            right.setTypeface(font);
            launch = (TextView) findViewById(R.id.launch);
            launch.setTypeface(font);
            title.setTypeface(font2);

            c = new Communication();
            PSAPredictionObject sPredictions = new PSAPredictionObject();

            PSALoginRequest lR = new PSALoginRequest();
            lR.Username = uName;
            lR.Password = pWord;
            Method[] listeners = new Method[1];
            listeners[0] = null;

            // Stores the hub address from MyApplication in Communication's static ActiveHostServer
            // before any request from this activity.
            Communication.ActiveHostServer = ((MyApplication) this.getApplication()).getHubAddress();

            client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
            newLocation = (Button) findViewById(R.id.newLocation);

            FloatingActionButton regions = (FloatingActionButton) findViewById(R.id.material_design_floating_action_menu_regions);
            assert regions != null;

            // Prefers the latest GPS fix and falls back to the location stored in MyApplication
            // before the first update arrives.
            regions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (toPass != null)
                    {
                        Intent intent = new Intent(Main.this, CardListActivity.class);
                        intent.putExtra("location", toPass);
                        intent.putExtra("key", cities);
                        intent.putExtra("uName", uName);
                        intent.putExtra("pWord", pWord);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(Main.this, CardListActivity.class);
                        intent.putExtra("location", ((MyApplication) getApplication()).getLocation());
                        intent.putExtra("key", cities);
                        intent.putExtra("uName", uName);
                        intent.putExtra("pWord", pWord);
                        startActivity(intent);
                    }
                }
            });

            // Same behaviour and extras as the regions menu button.
            direct_region.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (toPass != null)
                    {
                        Intent intent = new Intent(Main.this, CardListActivity.class);
                        intent.putExtra("location", toPass);
                        intent.putExtra("key", cities);
                        intent.putExtra("uName", uName);
                        intent.putExtra("pWord", pWord);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(Main.this, CardListActivity.class);
                        intent.putExtra("location", ((MyApplication) getApplication()).getLocation());
                        intent.putExtra("key", cities);
                        intent.putExtra("uName", uName);
                        intent.putExtra("pWord", pWord);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Hides the title container, the three countdown texts and the three arcs in a staggered
     * sequence, hides the arrows at once, and leaves timeToLaunch at 1000. Circular reveal needs
     * API 21, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void removeSignals()
    {
        ArrayList<DecoView> d = new ArrayList<>();
        d.add(arcView3);
        d.add(arcView2);
        d.add(arcView1);

        ArrayList<TextView> t = new ArrayList<>();
        t.add(left);
        t.add(straight);
        t.add(right);

        // Runs once, for the title container only.
        for(int i = 0; i < 1; i++)
        {
            View myView = ti;

            int cx = myView.getMeasuredWidth() / 2;
            int cy = myView.getMeasuredHeight() / 2;

            // get the final radius for the clipping circle
            int finalRadius = Math.max(myView.getWidth(), myView.getHeight()) / 2;

            // create the animator for this view (the start radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);

            // Animator durations must not be negative, so a negative value falls back to 1 ms.
            if (timeToLaunch >= 0)
            {
                anim.setDuration(timeToLaunch);
            }
            else
            {
                anim.setDuration(1);
            }

            // Trace from a starting value T: title T, texts T+500, T+1000 and T+1500, after which
            // the counter holds T+2000.
            timeToLaunch+=500;

            // make the view invisible
            myView.setVisibility(View.INVISIBLE);

            // start the animation
            anim.start();

            arrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
            leftArrow.setVisibility(View.INVISIBLE);
        }
        // Each text's animation runs 500 ms longer than the one before it.
        for(TextView tV: t)
        {
            View myView = tV;

            int cx = myView.getMeasuredWidth() / 2;
            int cy = myView.getMeasuredHeight() / 2;

            // get the final radius for the clipping circle
            int finalRadius = Math.max(myView.getWidth(), myView.getHeight()) / 2;

            // create the animator for this view (the start radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);

            if (timeToLaunch >= 0)
            {
                anim.setDuration(timeToLaunch);
            }
            else
            {
                anim.setDuration(1);
            }

            timeToLaunch+=500;

            // make the view invisible
            myView.setVisibility(View.INVISIBLE);

            // start the animation
            anim.start();
        }

        // With the counter at T+2000, this leaves T+500, so the arcs get T+500, T+1000 and T+1500,
        // matching the three texts.
        timeToLaunch -= 1500;

        for(DecoView dV: d)
        {
            // Empties each arc before it is hidden.
            dV.executeReset();

            View myView = dV;

            int cx = myView.getMeasuredWidth() / 2;
            int cy = myView.getMeasuredHeight() / 2;

            // get the final radius for the clipping circle
            int finalRadius = Math.max(myView.getWidth(), myView.getHeight()) / 2;

            // create the animator for this view (the start radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);

            if (timeToLaunch >= 0)
            {
                anim.setDuration(timeToLaunch);
            }
            else
            {
                anim.setDuration(1);
            }

            timeToLaunch+=500;

            // make the view invisible
            myView.setVisibility(View.INVISIBLE);

            // start the animation
            anim.start();
        }

        // Resets the counter whatever value the sequence left behind.
        timeToLaunch = 1000;
    }

    /**
     * Replaces the loader with the countdown display: decides from toDisplay which of straight,
     * right and left to show, hides and empties the rest, schedules their reveal on the title's
     * next layout pass, and hands time on to loop. Synchronized on the activity, the same lock the
     * prediction thread takes for toDisplay and toInsert.
     */
    public synchronized void startSignals(ArrayList<phaseTime> time, Boolean first)
    {
        // Stops the loader thread and removes its rings first, so no further waves land on
        // arcView.
        if (loadThread != null) loadThread.interrupt();
        arcView.deleteAll();
        launch.setVisibility(View.INVISIBLE);
        ArrayList<DecoView> d = new ArrayList<>();
        ArrayList<TextView> t = new ArrayList<>();

        // Every maneuver word of every phase is joined into one string.
        Iterator itr = toDisplay.values().iterator();
        String total = "";
            while (itr.hasNext())
            {
                ArrayList<String> element = (ArrayList<String>) itr.next();
                for(String i: element)
                {
                    total += i;
                    System.out.println(total);
                }
            }

        // Substring tests on the joined text: values Straight and Right give StraightRight, which
        // shows straight and right and hides left.
        if(total.contains("Straight"))
        {
            // Each arrow is paired with its movement the same way in clear and removeSignals.
            arrow.setVisibility(View.VISIBLE);
            d.add(arcView2);
            t.add(straight);
        }
        else
        {
            arrow.setVisibility(View.INVISIBLE);
            arcView2.setVisibility(View.INVISIBLE);
            arcView2.deleteAll();
            straight.setVisibility(View.INVISIBLE);
        }

        if(total.contains("Right"))
        {
            rightArrow.setVisibility(View.VISIBLE);
            d.add(arcView3);
            t.add(right);
        }
        else
        {
            rightArrow.setVisibility(View.INVISIBLE);
            arcView3.setVisibility(View.INVISIBLE);
            arcView3.deleteAll();
            right.setVisibility(View.INVISIBLE);
        }

        if(total.contains("Left"))
        {
            leftArrow.setVisibility(View.VISIBLE);
            d.add(arcView1);
            t.add(left);
        }
        else
        {
            leftArrow.setVisibility(View.INVISIBLE);
            arcView1.deleteAll();
            arcView1.setVisibility(View.INVISIBLE);
            left.setVisibility(View.INVISIBLE);
        }

        for(int i = 0; i < 1; i++)
        {
            final View myView = ti;
            // A one-shot listener; removing itself first keeps later layout passes from replaying
            // the reveal.
            myView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    v.removeOnLayoutChangeListener(this);
                    // get the center for the clipping circle
                    int cx = myView.getMeasuredWidth() / 2;
                    int cy = myView.getMeasuredHeight() / 2;

                    // get the final radius for the clipping circle
                    int finalRadius = Math.max(myView.getWidth(), myView.getHeight()) / 2;

                    // create the animator for this view (the start radius is zero)
                    Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);

                    // Reads timeToLaunch when the layout pass arrives; with the 0 set below still
                    // in place, the title reveal takes 0 ms.
                    anim.setDuration(timeToLaunch);

                    timeToLaunch+=500;

                    // make the view visible and start the animation
                    myView.setVisibility(View.VISIBLE);

                    // start the animation
                    anim.start();


                    // Only the texts chosen above are revealed.
                    for(TextView tV: t)
                    {
                        View myView = tV;

                        cx = myView.getMeasuredWidth() / 2;
                        cy = myView.getMeasuredHeight() / 2;

                        // get the final radius for the clipping circle
                        finalRadius = Math.max(myView.getWidth(), myView.getHeight()) / 2;

                        // create the animator for this view (the start radius is zero)
                        anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);

                        anim.setDuration(timeToLaunch);

                        timeToLaunch+=500;

                        // make the view visible
                        myView.setVisibility(View.VISIBLE);

                        // start the animation
                        anim.start();
                    }

                    // Example with timeToLaunch 0 and two texts: title 0 ms, texts 500 and 1000
                    // ms, counter 1500, back to 0 here, so the first arc takes 0 ms and the second
                    // 500 ms.
                    timeToLaunch -= 1500;

                    for(DecoView dV: d)
                    {
                        View myView = dV;

                        cx = myView.getMeasuredWidth()/2;
                        cy = myView.getMeasuredHeight()/2;

                        // get the final radius for the clipping circle
                        finalRadius = Math.max(myView.getWidth(), myView.getHeight()) / 2;

                        // create the animator for this view (the start radius is zero)
                        anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);

                        // A zero or negative value falls back to 0 ms, since Animator durations
                        // must not be negative.
                        if (timeToLaunch > 0)
                        {
                            anim.setDuration(timeToLaunch);
                        }
                        else
                        {
                            anim.setDuration(0);
                        }

                        timeToLaunch+=500;

                        // make the view visible and start the animation
                        myView.setVisibility(View.VISIBLE);

                        // start the animation
                        anim.start();
                    }
                }
            });
        }

        // Set before the listener fires, so its reveal sequence starts at 0 ms.
        timeToFinish = 1000;
        timeToLaunch = 0;
        // The countdowns start now, without waiting for the reveal to run.
        loop(time, first);
    }

    /**
     * Turns each maneuver in toDisplay into its own countdown: one arc series and one ticking
     * thread per maneuver. time is read only to decide whether a finished countdown may request
     * fresh predictions.
     */
    public synchronized void loop(final ArrayList<phaseTime> time, Boolean first)
    {
        // Countdown ticks update their text only while this stays false.
        restarted[0] = false;

        ArrayList<phaseTime> d = new ArrayList<>();

        ArrayList<TextView> t = new ArrayList<>();
        t.add(left);
        t.add(straight);
        t.add(right);

        Iterator itr = toDisplay.values().iterator();
        // Both iterators walk the same HashMap in step, so element is always k's value.
        Iterator itr2 = toDisplay.entrySet().iterator();
        while (itr.hasNext())
        {
            ArrayList<String> element = (ArrayList<String>) itr.next();
            Map.Entry<phaseTime, ArrayList<String> > k = (Map.Entry) itr2.next();

            phaseTime key = k.getKey();
            for(String i: element)
            {
                // A fresh copy of the phase's time, phase and color for each arc, so entries for
                // different arcs never share one object.
                phaseTime toAdd = new phaseTime();
                toAdd.setTime(key.getTime());
                toAdd.setPhase(key.getPhase());
                toAdd.setColor(key.getColor());
                // A word naming several directions yields one entry per direction; after each
                // match toAdd is replaced so the next direction gets a new object.
                if(i.contains("Straight"))
                {
                    toAdd.setView(arcView2);
                    toAdd.setText(straight);
                    d.add(toAdd);

                    toAdd = new phaseTime();
                    toAdd.setTime(key.getTime());
                    toAdd.setPhase(key.getPhase());
                    toAdd.setColor(key.getColor());
                }
                if(i.contains("Right"))
                {
                    toAdd.setView(arcView3);
                    toAdd.setText(right);
                    d.add(toAdd);

                    toAdd = new phaseTime();
                    toAdd.setTime(key.getTime());
                    toAdd.setPhase(key.getPhase());
                    toAdd.setColor(key.getColor());
                }
                if(i.contains("Left"))
                {
                    toAdd.setView(arcView1);
                    toAdd.setText(left);
                    d.add(toAdd);

                    toAdd = new phaseTime();
                    toAdd.setTime(key.getTime());
                    toAdd.setPhase(key.getPhase());
                    toAdd.setColor(key.getColor());
                }
            }
        }

        System.out.println(d.size());
        for(final phaseTime dV: d)
        {
            // Draws the arc: a grey track plus a red or green series timed to the predicted
            // seconds.
            createDataSeries1(dV.getView(), dV.getTime(), 100, dV.getColor());
            // The shown count starts 2 below the predicted time, so 12 shows 10. Times of 2 or
            // less show 0; a time of 1 gives -1, so the first tick already asks for new
            // predictions, while 0 or less never moves.
            final int[] startDown = {dV.getTime()-2};
            if(startDown[0] >= 0)
            {
                dV.getText().setText(String.valueOf(startDown[0]));
            }
            else
            {
                dV.getText().setText("0");
            }

            final int[] counter = {0};
            final Thread finalThread = new Thread();
            Thread timer = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // One tick per second; the thread ends only when interrupted.
                            while(!isInterrupted())
                            {
                                Thread.sleep(1000);
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        System.out.println();
                                        // Trace for time 3: the text shows 1, the ticks show 1
                                        // then 0, the value reaches -1, and the next tick requests
                                        // new predictions.
                                        if (startDown[0] == -1)
                                        {
                                            // time is the toInsert list, which this branch clears;
                                            // so the first countdown to finish triggers one
                                            // refresh, and the others, or later ticks, do nothing
                                            // until new predictions refill it.
                                            if (counter[0] < time.size())
                                            {
                                                // Freezes every other countdown's text until loop
                                                // runs again.
                                                restarted[0] = true;

                                                //remove all predictions
                                                synchronized (Main.this)
                                                {
                                                    toDisplay.clear();
                                                    toInsert.clear();
                                                }
                                                refreshFlag[0] = true;
                                                toRestart.add(dV.getView());
                                                getPredictions(dV.getView(), finalThread);
                                                counter[0] = 0;
                                            }
                                        }
                                        else
                                        {
                                            if (!restarted[0])
                                            {
                                                if (startDown[0] >= 0)
                                                {
                                                    dV.getText().setText(String.valueOf(startDown[0]));
                                                    startDown[0]--;
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        catch (InterruptedException ex)
                        {

                        }
                    }
                };

            timer.start();

            // Kept so a later prediction response can interrupt it.
            threads.add(timer);
        }
    }

    /**
     * Adds a full grey track and a colored series to v, then runs update on the colored one. Each
     * call adds two more series to v; startSignals, clear and the no-data path remove them with
     * deleteAll.
     */
    private void createDataSeries1(DecoView v, int time, int position, String color)
    {
        // The track starts full and hidden; the 100 ms event below reveals it at 100.
        SeriesItem seriesItem1 = new SeriesItem.Builder(Color.parseColor("#78909C"))
                .setRange(0, 100, 100)
                .setLineWidth(32f)
                .addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_OUTER, Color.parseColor(
                        "#22000000"), 0.4f))
                .setInitialVisibility(false)
                .build();

        mSeries1Index = v.addSeries(seriesItem1);
        v.addEvent(new DecoEvent.Builder(100).setIndex(mSeries1Index).setDuration(100).build());

        SeriesItem seriesItem2;
        // Any color name containing an uppercase R draws red; every other name draws green.
        if(color.contains("R"))
        {
              seriesItem2 = new SeriesItem.Builder(Color.parseColor("#E53935"))
                    .setRange(0, 100, 100)
                    .setLineWidth(32f)
                    .addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_OUTER, Color.parseColor(
                            "#22000000"), 0.4f))
                    .setInitialVisibility(false)
                    .build();

            mSeries1Index = v.addSeries(seriesItem2);
        }
        else
        {
            seriesItem2 = new SeriesItem.Builder(Color.parseColor("#00E676"))
                    .setRange(0, 100, 100)
                    .setLineWidth(32f)
                    .addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_OUTER, Color.parseColor(
                            "#22000000"), 0.4f))
                    .setInitialVisibility(false)
                    .build();

            mSeries1Index = v.addSeries(seriesItem2);
        }

        // position is 100 and the series starts at 100, so the first timed event leaves the arc
        // full for the whole countdown before the color change.
        update(time, position, v, mSeries1Index);
    }

    /**
     * Adds an orange series that starts empty and runs update on it with a one-second duration
     * toward 0.
     */
    private void refresh(DecoView v)
    {
        SeriesItem seriesItem1 = new SeriesItem.Builder(Color.parseColor("#FFFF8800"))
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .build();

        mSeries1Index = v.addSeries(seriesItem1);
        update(1, 0, v, mSeries1Index);
    }

    /**
     * Queues three events on one series: move to position over time seconds, change to light green
     * once that ends, then fill to 100 two seconds after it ends. Trace for time 12: move over
     * 12000 ms, color change from 12000 ms for 1000 ms, refill at 14000 ms over 500 ms.
     */
    private void update(int time, int position, DecoView v, int index)
    {
        Random rand = new Random();
        int  n = rand.nextInt(50);


        v.addEvent(new DecoEvent.Builder(position)
                .setIndex(index)
                .setDuration(time*1000)
                .build());

        v.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_COLOR_CHANGE, Color.parseColor("#66BB6A"))
                .setIndex(index)
                .setDelay(time*1000)
                .setDuration(1000)
                .build());

        v.addEvent(new DecoEvent.Builder(100).setDelay(time*1000+2000).setIndex(index).setDuration(500).build());
    }

    /**
     * Asks for the next intersection from location1 and bearing on a worker thread. With inter
     * still null it only loads the intersection's approach data; once inter is set, an
     * intersection change also discards old predictions, replaces the title thread and requests
     * new predictions, and an empty response resets to no intersection.
     */
    public void locationClick(View view)
    {
        // Only the first click replaces location1 with a fixed point and a heading of 0; later
        // clicks send whatever location1 holds then.
        if(locToggle == 0)
        {
            location1.Latitude = 45.534555;
            location1.Longitude = -122.862085;
            bearing = 0;
            locToggle++;
        }

        final PSAUserCredentials userCredentials = new PSAUserCredentials();
        userCredentials.Username = uName;
        userCredentials.Password = pWord;

        if (inter == null)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    PSAGeoReferencedSample sample = new PSAGeoReferencedSample();
                    sample.Location = location1;
                    sample.Heading = bearing;
                    final PSANextIntersectionResponse response = LocalCommunication.GetNextIntersection(sample, userCredentials);
                    System.out.println(response.ToXMLString());

                    if (response.NextIntersections.Items.size() > 0)
                    {
                        // Only the first entry the map yields is used; any further intersections
                        // in the response are ignored.
                        PSANextIntersection n = response.NextIntersections.Items.values().iterator().next();

                        currentIntersection = n.SCNr;
                        currentApproach = n.ApproachNr;
                        currentRegion = n.Region;
                        currentHost = n.TargetHost;
                        inter = db.retrieveApproaches(currentRegion);
                        // From here currentRegion holds spaces, the form getPredictions sends as
                        // the region.
                        currentRegion = currentRegion.replace("_", " ");
                        final PSARegionTargets targets = new PSARegionTargets();
                        targets.Region = n.Region;
                        targets.Targets.add(currentIntersection);

                        // The UI reset is posted to the UI thread while this worker carries on
                        // with the database lookup.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        clear();
                                        title.setText("Loading topology...");
                                    }
                                });
                            }
                        }).start();

                        inter = db.retrieveApproaches(currentRegion);

                        // Without the intersection in the data, approach and signalGroup keep
                        // their earlier values.
                        if (inter.intersections.get(currentIntersection) != null)
                        {
                            approach.id = currentApproach;
                            approach.maneuvers = inter.intersections.get(currentIntersection).approaches.get(currentApproach);
                            signalGroup = inter.intersections.get(currentIntersection).returnGroups(currentApproach);
                        }
                    }
                }
            }).start();
        }
        else
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    PSAGeoReferencedSample sample = new PSAGeoReferencedSample();
                    sample.Location = location1;
                    sample.Heading = bearing;
                    final PSANextIntersectionResponse response = LocalCommunication.GetNextIntersection(sample, userCredentials);
                    System.out.println(response.ToXMLString());

                    if (response.NextIntersections.Items.size() > 0)
                    {
                        PSANextIntersection n = response.NextIntersections.Items.values().iterator().next();

                        if (n != null && inter != null)
                        {
                            System.out.println(n.ApproachNr);

                            currentIntersection = n.SCNr;
                            currentApproach = n.ApproachNr;
                            currentRegion = n.Region;
                            currentHost = n.TargetHost;

                            inter = db.retrieveApproaches(currentRegion);
                            currentRegion = currentRegion.replace("_", " ");

                            if (inter.intersections.get(currentIntersection) != null)
                            {
                                approach.id = currentApproach;
                                approach.maneuvers = inter.intersections.get(currentIntersection).approaches.get(currentApproach);
                                signalGroup = inter.intersections.get(currentIntersection).returnGroups(currentApproach);
                            }

                            // Predictions restart only when the intersection number changes;
                            // repeated clicks at the same intersection just refresh the lookups.
                            if (currentIntersection != previousIntersection)
                            {
                                // Freezes the running countdowns until the new predictions are
                                // shown.
                                restarted[0] = true;

                                //remove all predictions
                                synchronized (Main.this)
                                {
                                    toDisplay.clear();
                                    toInsert.clear();
                                }
                                // Lets the coming response restart the display even after the
                                // first startSignals has already set threadFlag.
                                refreshFlag[0] = true;

                                // Repaints the title every second from the latest
                                // currentIntersection, until the next title thread replaces it.
                                Thread setNewTitle = new Thread()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            while(!isInterrupted())
                                            {
                                                Thread.sleep(1000);
                                                runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        displayString = String.valueOf(currentIntersection);

                                                        if(currentIntersection > 0)
                                                        {
                                                            title.setText(displayString);
                                                        }
                                                        else
                                                        {
                                                            title.setText("No upcoming signals");
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        catch (InterruptedException ex)
                                        {

                                        }
                                    }
                                };

                                if (titleThread != null) titleThread.interrupt();
                                titleThread = setNewTitle;
                                setNewTitle.start();

                                getPredictions(null, null);
                            }

                            // Recorded after the check so the next click compares against this
                            // intersection.
                            previousIntersection = currentIntersection;
                        }
                    }
                    else
                    {
                        // Resetting both to 0 makes the next non-empty response count as a change.
                        currentIntersection = 0;
                        previousIntersection = 0;

                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        clear();
                                        title.setText("No upcoming signals");
                                        launch.setText("");
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }).start();
        }
    }

    /**
     * Empties the three countdown arcs and hides their texts and arrows; the title, the loader and
     * the panel are left as they are.
     */
    public void clear()
    {
        arcView1.deleteAll();
        arcView2.deleteAll();
        arcView3.deleteAll();
        left.setVisibility(View.INVISIBLE);
        straight.setVisibility(View.INVISIBLE);
        right.setVisibility(View.INVISIBLE);
        arrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
        leftArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches predictions for currentIntersection on one thread and starts a one-second ticker on
     * another. The fetch fills toDisplay with each phase's maneuver words and toInsert with its
     * predicted changes, then posts the result handling to the UI thread; the ticker starts the
     * first display if no response has done so yet.
     */
    public void getPredictions(final DecoView view, final Thread thread)
    {
        TimeSpan span = new TimeSpan(0, 0, 2, 0, 0);
        final PSAUserCredentials userCredentials = new PSAUserCredentials();
        userCredentials.Username = uName;
        userCredentials.Password = pWord;
        Thread predictions = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final TimeSpan span = new TimeSpan(0, 0, 2, 0, 0);

                // currentIntersection and currentRegion are read when the thread runs, so a change
                // between the call and the run sends the newer values.
                final PSARegionTargets mTargets = new PSARegionTargets();
                {
                    mTargets.Targets.add(currentIntersection);
                    mTargets.Region = currentRegion;
                }
                final PSAPredictionsResponse resp = Communication.GetPredictions(mTargets, userCredentials, true, true, false);
                System.out.println(resp.ToXMLString());

                // An error message or an empty data map skips all result handling below; only the
                // ticker thread can still act.
                if(resp.ErrorMsg.length() <= 0 && resp.Data.Data.Items.size() != 0)
                {
                    // Regions, intersections and phases are walked in sorted key order, so
                    // toInsert lists changes by phase number, then by change key.
                    ArrayList<String> rList = new ArrayList<String>(resp.Data.Data.Items.keySet());
                    Collections.sort(rList);
                    for (String region : rList)
                    {
                        PSAPredictionRegion cRegion = resp.Data.Data.Items.get(region);
                        ArrayList<Integer> sList = new ArrayList<Integer>(cRegion.Intersections.Items.keySet());
                        Collections.sort(sList);

                        for (int scNr : sList)
                        {
                            PSAPredictionIntersection cIntersection = cRegion.Intersections.Items.get(scNr);
                            Boolean showPredictiveStates = true;

                            StringBuilder sb = new StringBuilder();

                            System.out.println("SC-" + cIntersection.SCNr);
                            ArrayList<Integer> pList = new ArrayList<Integer>(cIntersection.Phases.Items.keySet());
                            Collections.sort(pList);
                            for (int pNr : pList)
                            {
                                PSAPredictionPhase cPhase = cIntersection.Phases.Items.get(pNr);
                                System.out.print(", p" + pNr + ":" + cPhase.BulbColor.name() + " (");
                                ArrayList<Integer> cList = new ArrayList<Integer>(cPhase.PredictiveChanges.Items.keySet());
                                Collections.sort(cList);

                                // One entry per phase, even when none of the approach's lanes use
                                // it; such a phase keeps an empty word list and adds no countdown
                                // in loop.
                                phaseTime pT = new phaseTime();
                                pT.setPhase(pNr);
                                pT.setColor(cPhase.BulbColor.name());

                                synchronized (Main.this) { toDisplay.put(pT, new ArrayList<>()); }
                                // signalGroup holds each lane's group in the order of the lanes, so
                                // the phase gets the maneuvers of its own lanes. Its predicted
                                // changes are queued once per such lane.
                                for(int j = 0; signalGroup != null && inter.intersections.get(currentIntersection) != null && j < signalGroup.size(); j++)
                                {
                                    // signalGroup holds Integer objects; comparing with the int
                                    // pNr unboxes, so the test is by value.
                                    if(signalGroup.get(j) == pNr)
                                    {
                                        synchronized (Main.this) { toDisplay.get(pT).add(inter.intersections.get(currentIntersection).returnManeuvers(currentApproach).get(j)); }

                                        for (int i = 0; i < cList.size(); i++)
                                        {
                                            // The phase keeps the time of its first predicted
                                            // change in key order; later changes only go to
                                            // toInsert.
                                            if(pT.getTime() == -1)
                                            {
                                                pT.setTime(cPhase.PredictiveChanges.Items.get(cList.get(i)).TimeToChange);
                                            }

                                            // Each predicted change becomes its own toInsert entry
                                            // with its time and bulb color; its phase number is
                                            // not set.
                                            phaseTime p = new phaseTime();
                                            p.setTime(cPhase.PredictiveChanges.Items.get(cList.get(i)).TimeToChange);
                                            p.setColor(cPhase.PredictiveChanges.Items.get(cList.get(i)).BulbColor.name());

                                            System.out.println(cPhase.PhaseNr);
                                            synchronized (Main.this) { toInsert.add(p); }
                                            System.out.println(cPhase.PredictiveChanges.Items.get(cList.get(i)).TimeToChange);
                                            if (i > 0)
                                                sb.append(",");
                                            if (showPredictiveStates)
                                            {
                                            }
                                        }
                                    }
                                }

                                System.out.println(")");
                            }
                        }
                    }

                    // Result handling touches views, so it is posted to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {

                                    // The first lookup from startUp leaves refreshFlag false, so
                                    // that first display is started by the toStart tick below, not
                                    // here, unless the tick ran before any data arrived.
                                    // Interrupting the old countdown threads before
                                    // startSignals keeps two rounds from writing to the same text
                                    // views.
                                    if(refreshFlag[0] && toInsert.size() != 0)
                                    {
                                        for(Thread t : threads)
                                        {
                                            t.interrupt();
                                        }

                                        startSignals(toInsert, false);
                                        threadFlag[0] = true;
                                        refreshFlag[0] = false;
                                    }
                                    else if(toInsert.size() == 0)
                                    {
                                        if (loadThread != null) loadThread.interrupt();
                                        arcView.deleteAll();
                                        launch.setVisibility(View.VISIBLE);
                                        arcView1.deleteAll();
                                        arcView2.deleteAll();
                                        arcView3.deleteAll();
                                        right.setVisibility(View.INVISIBLE);
                                        straight.setVisibility(View.INVISIBLE);
                                        left.setVisibility(View.INVISIBLE);
                                        arrow.setVisibility(View.INVISIBLE);
                                        rightArrow.setVisibility(View.INVISIBLE);
                                        leftArrow.setVisibility(View.INVISIBLE);

                                        // panelCollapsed is true while the panel is collapsed, so the "No
                                        // data" message is only set while the panel is open.
                                        if(panelCollapsed)
                                        {
                                        }
                                        else
                                        {
                                            // Shows the no-data text and the title container; when
                                            // the intersection is 0, the title reads No upcoming
                                            // signals and the text is cleared again.
                                            launch.setText("No data for this intersection");
                                            ti.setVisibility(View.VISIBLE);

                                            if(inter.intersections.get(currentIntersection) != null)
                                            {
                                                displayString = String.valueOf(currentIntersection);
                                            }
                                            else if(currentIntersection == 0)
                                            {
                                                title.setText("No upcoming signals");
                                                launch.setText("");
                                            }

                                            displayString = "";
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    // Nothing is posted on an empty or failed response, and refreshFlag keeps its
                    // value for the next request.
                    System.out.println("Empty");
                }

            }


        });

        predictions.start();

        Thread toStart = new Thread(new Runnable() {
            @Override
            public void run() {
                // The catch is inside the loop, so an interrupt is absorbed and ticking
                // continues until threadFlag is set.
                while (!Thread.interrupted() && !threadFlag[0]) {
                    try
                    {
                        Thread.sleep(1000);

                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // threadFlag is only ever set to true, so this path calls
                                // startSignals once per activity instance. Threads started by
                                // later getPredictions calls end without ticking.
                                if(!threadFlag[0])
                                {
                                    // The one-second tick does not wait for the predictions
                                    // thread. If the response arrives later, startSignals runs
                                    // with whatever toInsert holds at that moment, which may be
                                    // nothing; the response then starts the display.
                                    startSignals(toInsert, true);
                                    threadFlag[0] = true;
                                    if (toInsert.size() == 0)
                                    {
                                        refreshFlag[0] = true;
                                    }
                                }
                            }
                        });
                    }
                    catch (InterruptedException ex)
                    {

                    }
                }
            }
        });

        toStart.start();
    }

    /**
     * When flag is true, starts MainActivity and finishes this one, yet the rest of the method
     * still runs here: it flips flag and opens or closes the panel the way buttonMove does, but
     * without calling startUp when the reveal ends.
     */
    @Override
    public void onBackPressed()
    {
        final int x, y;
        final View view = findViewById(R.id.main);

        if(flag)
        {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            // finish returns at once, so the loader and the animations below still start on this
            // activity.
            finish();

            // Starts the loader, as buttonMove does on the same flag state.
            initiateLoader();

            ResizeAnimation ran = new ResizeAnimation(view,img_animation.getWidth(), img_animation.getHeight(), img_animation.getWidth()/2, img_animation.getWidth()/2);
            ran.setDuration(500);

            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Landscape only: slides the root view right and down over 500 ms.
                ObjectAnimator moverY = ObjectAnimator.ofFloat(view, "translationY", 0, view.getBottom()/2+view.getMeasuredHeight()/10);
                moverY.setDuration(500);

                ObjectAnimator moverX = ObjectAnimator.ofFloat(view, "translationX", 0, view.getRight()/2+350);
                moverX.setDuration(500);
                moverX.start();
                moverY.start();
            }
            else
            {
                ObjectAnimator moverY = ObjectAnimator.ofFloat(view, "translationY", 0, view.getBottom()/2+200);
                moverY.setDuration(500);
            }

            flag = false;
        }
        else
        {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Slides the view back to its resting place over 500 ms.
                ObjectAnimator moverY = ObjectAnimator.ofFloat(view, "translationY", view.getBottom()/2+200+64, 0);
                moverY.setDuration(500);

                ObjectAnimator moverX = ObjectAnimator.ofFloat(view, "translationX", view.getRight()/2+64, 0);
                moverX.setDuration(500);

                ResizeAnimation ran = new ResizeAnimation(view,img_animation.getWidth(), img_animation.getHeight(), img_animation.getWidth()*2, img_animation.getWidth()*2);
                ran.setDuration(500);

                moverX.start();
                moverY.start();
            }
            else
            {
                ObjectAnimator moverY = ObjectAnimator.ofFloat(view, "translationY", view.getBottom()/2+200+64, 0);
                moverY.setDuration(500);

                ResizeAnimation ran = new ResizeAnimation(view, img_animation.getWidth(), img_animation.getHeight(), img_animation.getWidth()*2, img_animation.getWidth()*2);
                ran.setDuration(500);
            }


            flag = true;
        }

        x = cd.getLeft() - (int) (28f * pixelDensity + 16f * pixelDensity);
        y = cd.getTop();

        // get the final radius for the clipping cir  cle
        int finalRadius = (int) Math.hypot(cd.getWidth(), cd.getHeight());

        // panelCollapsed is true while the panel is collapsed, so this press opens it and the other branch
        // closes it.
        if(panelCollapsed)
        {
            // Cancel look while the panel is open.
            img_animation.setBackgroundResource(R.drawable.rounded_cancel_button);
            img_animation.setImageResource(R.mipmap.image_cancel);
            // Fixes the panel's layout height to its current measured height.
            RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) cd.getLayoutParams();
            parameters.height = cd.getHeight();
            cd.setLayoutParams(parameters);

            int cx = cd.getWidth()/2;
            int cy = cd.getHeight()/2;

            // get the final radius for the clipping cir  cle


            int finalRadiusActual = Math.max(cd.getWidth(), cd.getHeight());

            // create the animator for this view (the start radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(cd, cx, cy, 0, finalRadiusActual);
            // Reveal from the panel's centre out to its larger side, so a 300 by 400 panel grows
            // to radius 400 over 500 ms.
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(500);

            // The panel and menu are made visible before the reveal starts.
            cd.setVisibility(View.VISIBLE);
            menu.setVisibility(View.VISIBLE);
            anim.start();

            // onAnimationStart fades the panel in with alphaAnimation.
            anim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {
                    cd.setVisibility(View.VISIBLE);
                    cd.startAnimation(alphaAnimation);
                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {
                }
            });

            panelCollapsed = false;
        }
        else
        {
            img_animation.setBackgroundResource(R.drawable.rounded_button);
            img_animation.setImageResource(R.mipmap.pbut_small);

            // The shrink is centred on the panel's position plus half its size and starts from its
            // diagonal, 500 for a 300 by 400 panel, down to 0.
            float x3 = cd.getX()+cd.getWidth()/2;
            float y3 = cd.getY()+cd.getHeight()/2;
            Animator anim = ViewAnimationUtils.createCircularReveal(cd, Math.round(x3), Math.round(y3), finalRadius, 0);
            anim.setDuration(500);

            anim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {

                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    // Once the shrink ends, the panel leaves the layout and the loader text, title
                    // and menu are hidden.
                    cd.setVisibility(View.GONE);
                    launch.setVisibility(View.INVISIBLE);
                    ti.setVisibility(View.INVISIBLE);
                    menu.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {
                }
            });

            anim.start();

            panelCollapsed = true;

            // Hides the countdown views as the panel closes.
            removeSignals();
        }
    }

    /**
     * Flips standStill, switching onLocationChanged between full processing and only recording the
     * fix.
     */
    public void standStillToggle(View view)
    {
        if(standStill)
        {
            standStill=false;
        }
        else
        {
            standStill = true;
        }
    }

    /**
     * Click handler for the panel button: on the flag-true state it starts the loader, then it
     * moves the button and opens or closes the panel. When the opening reveal ends it calls
     * startUp to begin tracking; closing hides the panel and the countdowns.
     */
    public void buttonMove(View view)
    {
        final int x, y;

        if(flag)
        {
            initiateLoader();

            ResizeAnimation ran = new ResizeAnimation(view,img_animation.getWidth(), img_animation.getHeight(), img_animation.getWidth()/2, img_animation.getWidth()/2);
            ran.setDuration(500);

            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                ObjectAnimator moverY = ObjectAnimator.ofFloat(view, "translationY", 0, view.getBottom()/2+view.getMeasuredHeight()/10);
                moverY.setDuration(500);

                ObjectAnimator moverX = ObjectAnimator.ofFloat(view, "translationX", 0, view.getRight()/2+350);
                moverX.setDuration(500);
                moverX.start();
                moverY.start();
            }
            else
            {
                ObjectAnimator moverY = ObjectAnimator.ofFloat(view, "translationY", 0, view.getBottom()/2+200);
                moverY.setDuration(500);
            }

            flag = false;
        }
        else
        {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                ObjectAnimator moverY = ObjectAnimator.ofFloat(view, "translationY", view.getBottom()/2+200+64, 0);
                moverY.setDuration(500);

                ObjectAnimator moverX = ObjectAnimator.ofFloat(view, "translationX", view.getRight()/2+64, 0);
                moverX.setDuration(500);

                ResizeAnimation ran = new ResizeAnimation(view,img_animation.getWidth(), img_animation.getHeight(), img_animation.getWidth()*2, img_animation.getWidth()*2);
                ran.setDuration(500);

                moverX.start();
                moverY.start();
            }
            else
            {
                ObjectAnimator moverY = ObjectAnimator.ofFloat(view, "translationY", view.getBottom()/2+200+64, 0);
                moverY.setDuration(500);

                ResizeAnimation ran = new ResizeAnimation(view, img_animation.getWidth(), img_animation.getHeight(), img_animation.getWidth()*2, img_animation.getWidth()*2);
                ran.setDuration(500);
            }


            flag = true;
        }

        x = cd.getLeft() - (int) (28f * pixelDensity + 16f * pixelDensity);
        y = cd.getTop();

        // get the final radius for the clipping cir  cle
        int finalRadius = (int) Math.hypot(cd.getWidth(), cd.getHeight());

        if(panelCollapsed)
        {
            img_animation.setBackgroundResource(R.drawable.rounded_cancel_button);
            img_animation.setImageResource(R.mipmap.image_cancel);
            RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) cd.getLayoutParams();
            parameters.height = cd.getHeight();
            cd.setLayoutParams(parameters);

            int cx = cd.getWidth()/2;
            int cy = cd.getHeight()/2;

            // get the final radius for the clipping cir  cle


            int finalRadiusActual = Math.max(cd.getWidth(), cd.getHeight());

            // create the animator for this view (the start radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(cd, cx, cy, 0, finalRadiusActual);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(500);

            cd.setVisibility(View.VISIBLE);
            menu.setVisibility(View.VISIBLE);
            anim.start();

            anim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {
                    cd.setVisibility(View.VISIBLE);
                    cd.startAnimation(alphaAnimation);
                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
                    anim.setDuration(1);

                    // startUp begins location updates, the next-intersection lookup and the log
                    // timer; a false result stops the loader and shows the no-signals title.
                    keepGoing = startUp();

                    if(!keepGoing)
                    {
                        launch.setVisibility(View.INVISIBLE);
                        if (loadThread != null) loadThread.interrupt();
                        arcView.deleteAll();
                        ti.setVisibility(View.VISIBLE);
                        title.setText("No upcoming signals");
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {
                }
            });

            // Set as soon as the reveal starts rather than when it ends, so a second press during
            // the 500 ms animation takes the closing branch.
            panelCollapsed = false;
        }
        else
        {
            img_animation.setBackgroundResource(R.drawable.rounded_button);
            img_animation.setImageResource(R.mipmap.pbut_small);

            float x3 = cd.getX()+cd.getWidth()/2;
            float y3 = cd.getY() + cd.getHeight()/2;
            Animator anim = ViewAnimationUtils.createCircularReveal(cd, Math.round(x3), Math.round(y3), finalRadius, 0);
            anim.setDuration(500);

            anim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {

                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    cd.setVisibility(View.GONE);
                    launch.setVisibility(View.INVISIBLE);
                    ti.setVisibility(View.INVISIBLE);
                    menu.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {
                }
            });

            anim.start();

            panelCollapsed = true;

            // Same teardown of the countdown views as a back press.
            removeSignals();
        }
    }

    /**
     * Reports whether the device's location setting is on, not whether this app holds location
     * permission.
     */
    public static boolean isLocationEnabled(Context context)
    {

        // From KitKat on, the location mode decides: any mode other than off counts as enabled,
        // and a missing setting counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int locationMode = 0;
            try
            {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            }
            catch (Settings.SettingNotFoundException e)
            {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        }
        else
        {
            // Earlier versions list the allowed providers as text; an empty or null list means
            // off.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Registers for GPS updates, looks up the next intersection from the position stored in
     * MyApplication on a worker thread, and starts the five-second log timer. When an intersection
     * is found it loads the approach data, replaces the title thread and requests predictions.
     */
    public boolean startUp()
    {
        //start location listener
        check = true;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Repeats the 250 ms and 1 m GPS request from onCreate, with this activity as listener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 250, 1, this);

        final PSAUserCredentials userCredentials = new PSAUserCredentials();
        userCredentials.Username = uName;
        userCredentials.Password = pWord;
        // A one-element array so the worker thread can write the result.
        final boolean[] toReturn = {false};

        new Thread(new Runnable()
        {
            @Override
            public void run()
        {
            PSAGeoReferencedSample sample = new PSAGeoReferencedSample();
            GPSLocation location1 = new GPSLocation();
            // Either fine or coarse permission lets the lookup run; without both, toReturn stays
            // false.
            if((ActivityCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED))
            {
                // Uses the position held by MyApplication rather than a fresh fix, with a heading
                // of 0.
                location1.Latitude = ((MyApplication) getApplication()).getLatitude();
                location1.Longitude = ((MyApplication) getApplication()).getLongitude();
                bearing = 0;

                sample.Location = location1;
                sample.Heading = bearing;
                // This lookup goes through Communication, while locationClick and
                // onLocationChanged use LocalCommunication.
                final PSANextIntersectionResponse response = Communication.GetNextIntersection(sample, userCredentials);
                System.out.println(response);

                if(response.NextIntersections.Items.size() != 0)
                {
                    PSANextIntersection n = response.NextIntersections.Items.values().iterator().next();
                    if (n != null)
                    {
                        System.out.println(n.ApproachNr);

                        currentIntersection = n.SCNr;
                        currentApproach = n.ApproachNr;
                        currentRegion = n.Region;
                        currentHost = n.TargetHost;

                        inter = db.retrieveApproaches(currentRegion);

                        currentRegion = currentRegion.replace("_", " ");
                        final PSARegionTargets targets = new PSARegionTargets();
                        targets.Region = currentRegion;
                        targets.Targets.add(currentIntersection);

                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        clear();
                                        title.setText("Loading topology...");
                                    }
                                });
                            }
                        }).start();

                        if (inter.intersections.get(currentIntersection) != null)
                        {
                            approach.id = currentApproach;
                            approach.maneuvers = inter.intersections.get(currentIntersection).approaches.get(currentApproach);
                            signalGroup = inter.intersections.get(currentIntersection).returnGroups(currentApproach);
                        }

                        // Repaints the title once a second with the current intersection number
                        // whenever it is positive; zero or below leaves the title as it was.
                        Thread uI = new Thread()
                        {
                            @Override
                            public void run()
                            {

                                try
                                {
                                    while(!isInterrupted())
                                    {
                                        Thread.sleep(1000);
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {

                                                if (currentIntersection > 0)
                                                {
                                                    if (inter.intersections.get(currentIntersection) != null) {
                                                        displayString = String.valueOf(currentIntersection);
                                                        title.setText(displayString);
                                                    } else {
                                                        title.setText(String.valueOf(currentIntersection));
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                catch (InterruptedException ex)
                                {

                                }

                            }
                        };

                        // Interrupts any previous title thread so only this one repaints.
                        if (titleThread != null) titleThread.interrupt();
                        titleThread = uI;
                        uI.start();
                        getPredictions(null, null);
                    }
                    else
                    {
                        System.out.println("n is null");
                    }
                    // Any non-empty response counts as success, even when its first entry is null.
                    toReturn[0] = true;
                }
                else
                {
                    toReturn[0] = false;
                }
            }
            }
        }).start();

        if (logTimer != null) logTimer.cancel();
        Timer  timer = new Timer ();
        logTimer = timer;
        TimerTask task = new UpdateLog();
        // Appends a log line every 5000 ms, starting at once. Each call to startUp cancels the
        // previous Timer and creates another with its own schedule.
        timer.schedule  (task, 0, 5000);


        return toReturn[0];
    }

    /**
     * Returns to MainActivity and closes this one; onDestroy then releases the listeners and
     * threads.
     */
    public void logout(View view)
    {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Unregisters the location and GPS status callbacks and stops the loader thread, the log timer
     * and the title thread before the activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        lm.removeUpdates(this);
        if (gpsListener != null) lm.removeGpsStatusListener(gpsListener);
        if (loadThread != null) loadThread.interrupt();
        if (logTimer != null) logTimer.cancel();
        if (titleThread != null) titleThread.interrupt();
        super.onDestroy();
    }


    // Will be called whenever there is a change in the location
    @Override
    public void onLocationChanged(Location location)
    {
        // toPass is updated for every fix, even when standStill is false.
        toPass = location;

        if(standStill)
        {
            String s = "New Latitude: " + location.getLatitude() + "\n" + "New Longitude: " + location.getLongitude();

            location1.Latitude = location.getLatitude();
            location1.Longitude = location.getLongitude();

            double distance;
            distance = 0;

            // Distance is measured from the previous processed fix; with none, it stays 0 and no
            // lookup runs.
            if(previousLoc != null)
            {
                distance = location.distanceTo(previousLoc);
            }

            bearing = location.getBearing();

            // Turns the compass bearing, clockwise from north, into an angle counterclockwise from
            // east, above -180 and up to 180: 0 gives 90, 90 gives 0, 180 gives 270 then -90, and
            // 270 gives 180. A fix without a bearing reads 0 and so gives 90.
            bearing = (450-bearing)%360;

            if(bearing > 180)
            {
                bearing = bearing-360;
            }
            // Only fixes more than 2 m from the previous one trigger a lookup; since previousLoc
            // moves with every fix, steady steps of 1.5 m never do.
            if(distance > 2.0)
            {
                final PSAUserCredentials userCredentials = new PSAUserCredentials();
                userCredentials.Username = uName;
                userCredentials.Password = pWord;

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // With inter set, a full update runs; without it, the branch below only
                        // loads approach data, and the next qualifying fix normally counts as a
                        // change because previousIntersection was not updated.
                        if (inter != null)
                        {
                            PSAGeoReferencedSample sample = new PSAGeoReferencedSample();
                            sample.Location = location1;
                            sample.Heading = bearing;
                            final PSANextIntersectionResponse response = LocalCommunication.GetNextIntersection(sample, userCredentials);
                            if (response.NextIntersections.Items.size() != 0)
                            {
                                // Only the first entry the map yields is used.
                                PSANextIntersection n = response.NextIntersections.Items.values().iterator().next();
                                System.out.println(n.ApproachNr);

                                currentIntersection = n.SCNr;
                                currentApproach = n.ApproachNr;
                                currentRegion = n.Region;
                                currentHost = n.TargetHost;

                                //if matching region
                                if(cityCheck.contains(currentRegion.replace(" ", "_")))
                                {

                                    inter = db.retrieveApproaches(currentRegion);
                                    currentRegion = currentRegion.replace("_", " ");
                                    if (inter.intersections.get(currentIntersection) != null)
                                    {
                                        approach.id = currentApproach;
                                        approach.maneuvers = inter.intersections.get(currentIntersection).approaches.get(currentApproach);
                                        signalGroup = inter.intersections.get(currentIntersection).returnGroups(currentApproach);
                                    }

                                    // Shows the loading title when the database lacks this
                                    // intersection; approach and signalGroup then keep their
                                    // earlier values.
                                    if (inter.intersections.get(currentIntersection) == null)
                                    {
                                        final PSARegionTargets targets = new PSARegionTargets();
                                        targets.Region = n.Region;
                                        targets.Targets.add(currentIntersection);

                                        new Thread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        title.setText("Loading topology...");
                                                    }
                                                });
                                            }
                                        }).start();
                                    }

                                    // Only an intersection change discards predictions and
                                    // restarts the display.
                                    if (currentIntersection != previousIntersection)
                                    {
                                        restarted[0] = true;

                                        //remove all predictions
                                        synchronized (Main.this)
                                        {
                                            toDisplay.clear();
                                            toInsert.clear();
                                        }
                                        refreshFlag[0] = true;

                                        // Repaints the title once a second from whatever
                                        // currentIntersection holds at that moment. Each
                                        // intersection change interrupts the previous one of
                                        // these threads before starting this one.
                                        Thread uI = new Thread()
                                        {
                                            @Override
                                            public void run()
                                            {

                                                try
                                                {
                                                    while(!isInterrupted())
                                                    {
                                                        Thread.sleep(1000);
                                                        runOnUiThread(new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {

                                                                if (currentIntersection > 0)
                                                                {
                                                                    if (inter.intersections.get(currentIntersection) != null) {
                                                                        displayString = String.valueOf(currentIntersection);
                                                                        title.setText(displayString);
                                                                    } else {
                                                                        title.setText(String.valueOf(currentIntersection));
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                                catch (InterruptedException ex)
                                                {

                                                }

                                            }
                                        };

                                        if (titleThread != null) titleThread.interrupt();
                                        titleThread = uI;
                                        uI.start();
                                        getPredictions(null, null);
                                    }
                                }
                                else
                                {
                                    // Region not in the database: the user is asked to refresh the
                                    // region, while currentIntersection still changes and is
                                    // recorded below.
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            AlertDialog alertDialog = new AlertDialog.Builder(Main.this).create();
                                            alertDialog.setTitle("Alert");
                                            alertDialog.setMessage("No topology found, refresh the region and try again!");
                                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    dialog.dismiss();
                                                }
                                            });
                                            alertDialog.show();
                                        }
                                    });
                                }
                                // Recorded even when the region was not found, so coming back to a
                                // known region at the same intersection does not count as a
                                // change.
                                previousIntersection = currentIntersection;
                            }
                            else
                            {
                                // No upcoming intersection: both numbers drop to 0 so the next one
                                // found counts as a change.
                                currentIntersection = 0;
                                previousIntersection = 0;

                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                title.setText("No upcoming signals");
                                                clear();
                                            }
                                        });
                                    }
                                }).start();
                            }
                        }
                        else
                        {
                            // First lookup: sets the current intersection and loads approach data,
                            // but neither requests predictions nor updates previousIntersection.
                            PSAGeoReferencedSample sample = new PSAGeoReferencedSample();
                            sample.Location = location1;
                            sample.Heading = bearing;
                            final PSANextIntersectionResponse response = LocalCommunication.GetNextIntersection(sample, userCredentials);
                            System.out.println(response.ToXMLString());

                            if (response.NextIntersections.Items.size() > 0)
                            {
                                PSANextIntersection n = response.NextIntersections.Items.values().iterator().next();

                                currentIntersection = n.SCNr;
                                currentApproach = n.ApproachNr;
                                currentRegion = n.Region;
                                currentHost = n.TargetHost;

                                if(cityCheck.contains(currentRegion.replace(" ", "_")))
                                {
                                    inter = db.retrieveApproaches(currentRegion);
                                    currentRegion = currentRegion.replace("_", " ");
                                    final PSARegionTargets targets = new PSARegionTargets();
                                    targets.Region = n.Region;
                                    targets.Targets.add(currentIntersection);

                                    new Thread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    title.setText("Loading topology...");
                                                }
                                            });
                                        }
                                    }).start();

                                    if (inter.intersections.get(currentIntersection) != null)
                                    {
                                        approach.id = currentApproach;
                                        approach.maneuvers = inter.intersections.get(currentIntersection).approaches.get(currentApproach);
                                        signalGroup = inter.intersections.get(currentIntersection).returnGroups(currentApproach);
                                    }
                                }
                                else
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            AlertDialog alertDialog = new AlertDialog.Builder(Main.this).create();
                                            alertDialog.setTitle("Alert");
                                            alertDialog.setMessage("No topology found, refresh the region and try again!");
                                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    dialog.dismiss();
                                                }
                                            });
                                            alertDialog.show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }).start();
            }

            // Remembered for the next distance test and for appendLog.
            previousLoc = location;
        }
    }

    /**
     * Opens the location settings screen only after startUp has run; the toast and the label
     * change happen every time.
     */
    @Override
    public void onProviderDisabled(String provider)
    {
        if(check)
        {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }

        Toast.makeText(getBaseContext(), "Gps is turned off!!", Toast.LENGTH_SHORT).show();
        gpsText.setText("GPS: Off");
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        Toast.makeText(getBaseContext(), "Gps is turned on!!", Toast.LENGTH_SHORT).show();
        gpsText.setText("GPS: On");
    }

    /**
     * Provider status changes are ignored; the GPS status listener from onCreate tracks start and
     * stop.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    /**
     * Appends one record to a per-user, per-day file in external storage:
     * time;latitude;longitude;bearing; followed by host;region;intersection;approach when an
     * intersection is current. Runs on the log Timer's thread and reads fields that other threads
     * write.
     */
    public void appendLog(String time)
    {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months count from 0, hence the +1; months below 10 get a leading zero.
        int month = c.get(Calendar.MONTH);
        month += 1;
        String mon = "";
        if(month < 10)
        {
            mon = ("" + "0" + String.valueOf(month));
        }
        else
        {
            mon = (String.valueOf(month));
        }

        int day = c.get(Calendar.DAY_OF_MONTH);
        // The day is not padded, so month 3 and day 5 add 035 after the year.
        String s = String.valueOf(year) + mon + String.valueOf(day);

        File path = Environment.getExternalStorageDirectory();
        // One file per user name and day; every record of the same day goes to the same file.
        File file = new File(path.getPath() + "/PSALog_" +uName+"_"+s+".txt");

        if(!path.exists())
        {
            path.mkdirs();
        }

        try
        {
            if (!file.exists())
            {
                file.createNewFile();
            }

            // Opened in append mode so earlier records stay.
            FileOutputStream fOut = new FileOutputStream(file, true);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            // Before the first processed fix nothing is written, though the file is still created.
            if(previousLoc !=null)
            {
                String initialData = time + ";" + previousLoc.getLatitude() + ";" + previousLoc.getLongitude() + ";" + bearing + ";";

                // Without a current intersection, the record ends after the bearing field.
                if(currentIntersection > 0)
                {
                    initialData = initialData + currentHost + ";" + currentRegion + ";" + String.valueOf(currentIntersection) + ";" + String.valueOf(currentApproach)+ "\n";
                }
                else
                {
                    initialData = initialData + "\n";
                }
                myOutWriter.append(initialData);
            }

            myOutWriter.close();
            fOut.flush();
            fOut.close();
        } catch (IOException e)
        {
            // A failed write is logged and that record is dropped; the timer keeps running.
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Timer task for startUp's schedule; it passes the fixed text 5000 as each record's first
     * field.
     */
    class UpdateLog extends TimerTask
    {
        public void run()
        {
            appendLog("5000");
        }
    }

}
