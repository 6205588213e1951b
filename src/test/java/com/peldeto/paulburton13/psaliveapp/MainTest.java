package com.peldeto.paulburton13.psaliveapp;

import static com.peldeto.paulburton13.psaliveapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;
import com.melritix.apha.prediction.psa.PSAPredictionPhase;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Main, the countdown screen: the next intersection's signals, the test location, the GPS state and the drive log. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private Intent toMain;

    @Before
    public void setUp() throws Exception {
        setUpHost();
        toMain = logIn();
        downloadDeployment(toMain);
    }

    @Test
    public void panelShowsTheNextIntersectionsCountdownWhichFollowsItsPredictions() throws Exception {
        fix(LocationManager.NETWORK_PROVIDER, 45.534555, -122.862085);
        final Main main = start(Main.class, new Intent(toMain));
        fix(LocationManager.GPS_PROVIDER, 45.534555, -122.862085);
        main.findViewById(R.id.launchTwitterAnimation).performClick();
        final TextView street = (TextView) main.findViewById(R.id.streetName);
        final TextView straight = (TextView) main.findViewById(R.id.straightText);
        final TextView left = (TextView) main.findViewById(R.id.leftText);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return street.getText().toString().equals("101") && left.getText().length() > 0; }
        });

        // approach 1 of SC 101: the straight and right lanes run on phase 2, the left lane on phase 5
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PSAPredictionPhase through = phase(101, 2);
                PSAPredictionPhase turn = phase(101, 5);
                return follows(straight, through) && follows(left, turn)
                        && seconds(straight) == seconds((TextView) main.findViewById(R.id.rightText))
                        && arcColour(through) == newestColour((DecoView) main.findViewById(R.id.dynamicArcView2))
                        && arcColour(turn) == newestColour((DecoView) main.findViewById(R.id.dynamicArcView1));
            }
        });

        // it counts down, and at zero the predictions are fetched again: a new round of countdowns starts
        // (the arcs' series may be deleted on the way, when two expiring countdowns both ask again)
        final TextView first = seconds(straight) <= seconds(left) ? straight : left;
        final int shown = seconds(first);
        final int rounds = main.threads.size();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return seconds(first) != shown; }
        });
        assertTrue(seconds(first) == shown - 1 || shown <= 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return main.threads.size() > rounds; }
        }, shown * 1000L + 8000);

        // the drive log gets a line every 5 s
        final File log = new File(Environment.getExternalStorageDirectory(), "/PSALog_" + USER + "_" + logDate() + ".txt");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception { return log.exists() && new String(Files.readAllBytes(log.toPath())).contains(";Portland West;101;1\n"); }
        });
        assertTrue(new String(Files.readAllBytes(log.toPath())).startsWith("5000;45.534555;-122.862085;"));

        // past the last signal, the record without an intersection ends its line too
        fix(LocationManager.GPS_PROVIDER, 45.62, -122.70);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception { return Pattern.compile("(?m)^5000;45\\.62;-122\\.7;[^;\n]*;\n").matcher(new String(Files.readAllBytes(log.toPath()))).find(); }
        });
    }

    @Test
    public void testLocationAndGpsFixesFindTheNextIntersectionUnlessFrozen() {
        final Main main = start(Main.class, new Intent(toMain));
        final TextView street = (TextView) main.findViewById(R.id.streetName);
        final TextView straight = (TextView) main.findViewById(R.id.straightText);
        // the first click loads the topology, the next one looks the fixed test point up in the local files
        main.findViewById(R.id.newLocation).performClick();
        run(1000);
        main.findViewById(R.id.newLocation).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return street.getText().toString().equals("101") && straight.getText().length() > 0; }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return follows(straight, phase(101, 2)); }
        }, 5000);
        // one round of countdowns runs: a thread for each of approach 1's four lane movements
        run(2000);
        int alive = 0;
        for (Thread countdown : main.threads) { if (countdown.isAlive()) alive++; }
        assertEquals(4, alive);

        // frozen, fixes far from any signal change nothing; a fix there once unfrozen finds no signal ahead
        fix(LocationManager.GPS_PROVIDER, 45.534555, -122.862085);
        run(1000);
        main.standStillToggle(null);
        fix(LocationManager.GPS_PROVIDER, 45.60, -122.70);
        run(1000);
        fix(LocationManager.GPS_PROVIDER, 45.61, -122.70);
        run(2000);
        assertEquals("101", street.getText().toString());

        main.standStillToggle(null);
        fix(LocationManager.GPS_PROVIDER, 45.62, -122.70);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return street.getText().toString().equals("No upcoming signals"); }
        });
    }

    @Test
    public void gpsTextLogoutAndBack() {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        Main main = start(Main.class, new Intent(toMain));
        assertEquals("GPS: Off", ((TextView) main.findViewById(R.id.gpsText)).getText().toString());
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        main = start(Main.class, new Intent(toMain));
        assertEquals("GPS: On", ((TextView) main.findViewById(R.id.gpsText)).getText().toString());

        main.logout(null);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main = start(Main.class, new Intent(toMain));
        main.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aClosedMainNoLongerTakesFixes() {
        ActivityController<Main> screen = Robolectric.buildActivity(Main.class, new Intent(toMain).setClass(RuntimeEnvironment.getApplication(), Main.class)).setup();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(screen.get()));
        screen.destroy();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(screen.get()));
    }

    private static void fix(String provider, double latitude, double longitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    /** The countdown shows the phase's next change, less the 2 s the app takes off, give or take 2 s. */
    private static boolean follows(TextView countdown, PSAPredictionPhase phase) {
        return Math.abs(seconds(countdown) - (firstChange(phase) - 2)) <= 2;
    }

    private static int firstChange(PSAPredictionPhase phase) {
        return phase.PredictiveChanges.Items.get(Collections.min(phase.PredictiveChanges.Items.keySet())).TimeToChange;
    }

    private static int arcColour(PSAPredictionPhase phase) {
        return Color.parseColor(phase.BulbColor.name().contains("R") ? "#E53935" : "#00E676");
    }

    /** The colour of the arc's newest series, the latest round's (a change of colour is shown by the round that follows it). */
    private static int newestColour(DecoView arc) {
        return arc.getSeriesCount() == 0 ? 0 : arc.getSeriesColor(arc.getSeriesCount() - 1);
    }

    private static int seconds(TextView view) {
        return Integer.parseInt(view.getText().toString());
    }

    private static String logDate() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        return String.format("%d%02d%d", c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
    }
}
