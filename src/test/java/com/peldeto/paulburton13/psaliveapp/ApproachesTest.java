/*
 * Exercises the approaches screen under Robolectric. Most tests open the map, tap an
 * intersection's marker to capture the intent it starts, start Swipe with that intent, and poll
 * until the pager has an adapter and attached pages. They then read the first page's arrows and
 * detail texts and compare them with the hub's current predictions through phase(). Two tests
 * point the app at a socket that accepts but never answers, to check that drawing and counting go
 * on without waiting for the hub. The last two write approach rows through DBHelper directly.
 */
package com.peldeto.paulburton13.psaliveapp;

import static com.peldeto.paulburton13.psaliveapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.prediction.psa.PSAPredictionPhase;
import com.melritix.apha.uac.PSALoginRequest;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An intersection's approaches (Swipe, one MyFragment per approach) as a marker tap opens them. */
@RunWith(RobolectricTestRunner.class)
public class ApproachesTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; openMap, start, waitFor, run and phase used below all come from
        // the same support class.
        setUpHost();
    }

    @Test
    public void tabPerApproachWithLaneArrowsCountingDown() {
        Swipe swipe = openApproaches(101);
        ViewPager pager = swipe.findViewById(R.id.viewpager);
        // The adapter and its pages arrive after start returns, so the test polls here; reading
        // getCount before the adapter is set would throw on null.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        StringBuilder titles = new StringBuilder();
        // Each title is followed by a space, so the four approaches give a string ending in a
        // space.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.append(pager.getAdapter().getPageTitle(i)).append(' ');
        assertEquals("EASTBOUND WESTBOUND NORTHBOUND SOUTHBOUND ", titles.toString());

        // Eastbound of 101: a left lane on signal group 5, a straight and a right-straight lane on group 2
        View eastbound = ((Swipe.MyPageAdapter) pager.getAdapter()).getItem(0).getView();
        ViewGroup arrows = eastbound.findViewById(R.id.linear_layout);
        ViewGroup details = eastbound.findViewById(R.id.details);
        // The first arrow's text fills only once a prediction has been drawn; the details and hues
        // are not checked before that.
        waitFor(() -> !((DoubleImageView) arrows.getChildAt(0)).getText().isEmpty());
        assertTrue(((TextView) eastbound.findViewById(R.id.intersection)).getText().toString().startsWith("ID: 101 | Timestamp: "));
        // One arrow per lane, and the details group holds one TextView per arrow at the same
        // index.
        assertEquals(3, arrows.getChildCount());
        assertEquals("Phase: 5\nConfidence: 15\nCount: 1", ((TextView) details.getChildAt(0)).getText().toString());
        assertEquals("Phase: 2\nConfidence: 15\nCount: 2", ((TextView) details.getChildAt(1)).getText().toString());
        assertEquals("Phase: 2\nConfidence: 15\nCount: 1", ((TextView) details.getChildAt(2)).getText().toString());
        DoubleImageView left = (DoubleImageView) arrows.getChildAt(0);
        DoubleImageView straight = (DoubleImageView) arrows.getChildAt(1);
        // The straight and right-straight lanes share signal group 2, so their arrows must show
        // the same seconds and the same hue.
        assertEquals(straight.getText(), ((DoubleImageView) arrows.getChildAt(2)).getText());
        assertEquals(straight.getHue(), ((DoubleImageView) arrows.getChildAt(2)).getHue());
        // The 5000 ms timeout covers the arrows and the fresh phase() fetch being up to one
        // refresh apart.
        waitFor(() -> follows(left, phase(101, 5)) && follows(straight, phase(101, 2)), 5000);

        // The next value must be one less, e.g. 7 then 6, unless it was 1 or less; at zero a
        // refresh starts a new round and the number can jump.
        int seconds = Integer.parseInt(straight.getText());
        waitFor(() -> !straight.getText().equals(String.valueOf(seconds)));
        assertTrue(Integer.parseInt(straight.getText()) == seconds - 1 || seconds <= 1);
    }

    @Test
    public void lanesShowWhileTheHubIsSlowToAnswer() throws Exception {
        // The tap is taken before the hub address changes, so the map still loads from the working
        // hub.
        Intent tap = markerTap(openMap(), 101);
        // The try block closes the socket when the test ends, even if the scheduled close has not
        // run yet.
        try (ServerSocket silent = slowHub(5)) {
            ((MyApplication) RuntimeEnvironment.getApplication()).setHubAddress(silent.getInetAddress().getHostAddress());
            // The page must appear within 5000 ms, before the silent hub hangs up after 5 s. This
            // shows the lanes are laid out without waiting for the prediction request.
            long opened = System.currentTimeMillis();
            ViewPager pager = start(Swipe.class, tap).findViewById(R.id.viewpager);
            waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
            assertTrue(System.currentTimeMillis() - opened < 5000);
            ViewGroup details = ((Swipe.MyPageAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.details);
            // All three eastbound lane rows exist even though no prediction has arrived.
            assertEquals(3, details.getChildCount());
            // Once the hub has hung up, the arrows show that no prediction came.
            waitFor(() -> ((TextView) details.getChildAt(0)).getText().toString().startsWith("Phase: No data"));
        }
    }

    @Test
    public void countdownsGoOnWhileTheHubIsSlowToAnswerARefresh() throws Exception {
        ViewPager pager = openApproaches(101).findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        ViewGroup arrows = ((Swipe.MyPageAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.linear_layout);
        // An arrow two seconds from zero: the tick at zero fetches new predictions.
        waitFor(() -> ((DoubleImageView) arrows.getChildAt(0)).getText().equals("2") || ((DoubleImageView) arrows.getChildAt(1)).getText().equals("2"), 60000);
        try (ServerSocket silent = slowHub(4)) {
            // Unlike the test above, this sets Communication.ActiveHostServer directly, so the
            // refresh sent by the already running screen goes to the silent socket.
            Communication.ActiveHostServer = silent.getInetAddress().getHostAddress();
            long started = System.currentTimeMillis();
            // Two seconds of looper time cross the zero tick. If that tick's refresh blocked the
            // main thread, run would return only after the hub hangs up at 4 s, and the elapsed
            // time would reach 4000 ms.
            run(2000);
            assertTrue(System.currentTimeMillis() - started < 4000);
        }
    }

    /** A hub on another loopback address that takes the login before the predictions, answers nothing and hangs up after the given seconds. */
    static ServerSocket slowHub(int seconds) throws Exception {
        // The socket binds the PSA service port for the default service name with a backlog of 50.
        // The OS accepts connections, but nothing ever reads them.
        ServerSocket silent = new ServerSocket(Communication.GetPSAServicePort(PSALoginRequest.DefaultServiceName), 50, InetAddress.getByName("127.0.0.2"));
        // Returning null makes the lambda a Callable, which is allowed to throw close's
        // IOException; a Runnable could not.
        Executors.newSingleThreadScheduledExecutor().schedule(() -> { silent.close(); return null; }, seconds, TimeUnit.SECONDS);
        // With the session code empty, the app's next request must begin with a login, and that
        // login meets this socket.
        Communication.ActiveSessionCode = "";
        return silent;
    }

    /** The arrow shows the phase's next change in seconds, give or take 2 s, green only while the phase is green. */
    static boolean follows(DoubleImageView arrow, PSAPredictionPhase phase) {
        // The next change is the item with the smallest key; for keys {3, 1, 2} it takes key 1's
        // TimeToChange. Collections.min throws if the phase has no items.
        int next = phase.PredictiveChanges.Items.get(Collections.min(phase.PredictiveChanges.Items.keySet())).TimeToChange;
        // For example, an arrow showing "12" matches a next change of 14 but not 15.
        return Math.abs(Integer.parseInt(arrow.getText()) - next) <= 2
                && arrow.getHue() == Color.parseColor(phase.BulbColor.name().equals("Green") ? "#00E676" : "#D50000");
    }

    @Test
    public void everyMovementGetsItsArrowWhateverTheLaneOrder() {
        // The map is opened first and used as the helper's context for the inserted rows.
        MapsActivity map = openMap();
        DBHelper db = new DBHelper();
        db.context = map;
        for (String lane : new String[]{"Left_Right", "Straight", "Left_Straight", "Right_Straight", "Right_Straight"}) {
            // Five lanes for intersection 105, all on approach 1, signal group 4 and Southbound;
            // Right_Straight is inserted twice.
            db.insertApproach("Portland_West", "105", "1", lane, "4", "Southbound", "");
        }
        // The second putExtra replaces the tapped marker's 101 with 105, so Swipe loads the rows
        // just inserted.
        ViewPager pager = start(Swipe.class, markerTap(map, 101).putExtra("intersection", 105)).findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        View southbound = ((Swipe.MyPageAdapter) pager.getAdapter()).getItem(0).getView();
        // left, the left_right pair, straight and right
        assertEquals(5, ((ViewGroup) southbound.findViewById(R.id.linear_layout)).getChildCount());
    }

    @Test
    public void noApproachDataForAnIntersectionTheTopologyLacks() {
        // Intersection 105 has no stored approaches here, so Swipe shows the no-data alert.
        Swipe swipe = start(Swipe.class, markerTap(openMap(), 101).putExtra("intersection", 105));
        assertEquals("No approach data! Try again later.", alert());
        press("OK");
        // Pressing OK starts IntersectionList with the intent's city spelled with a space, not as
        // the table name.
        Intent back = shadowOf(swipe).getNextStartedActivity();
        assertEquals(IntersectionList.class.getName(), back.getComponent().getClassName());
        assertEquals("Portland West", back.getStringExtra("city"));
    }

    @Test
    public void storedApproachesKeepALastIntersectionOfOneLane() {
        DBHelper db = new DBHelper();
        db.context = RuntimeEnvironment.getApplication();
        // Creates the One_Lane table before inserting: 101 gets two lanes on approach 1, and the
        // last intersection, 102, gets only one.
        db.createApproaches("One_Lane");
        db.insertApproach("One_Lane", "101", "1", "Straight", "2", "Eastbound", "");
        db.insertApproach("One_Lane", "101", "1", "Left", "5", "Eastbound", "");
        db.insertApproach("One_Lane", "102", "1", "Straight", "6", "Westbound", "");
        db.openApproaches();
        // returnGroups(1) reads approach "1" as inserted. Intersection 102's single Straight lane
        // on group 6 must survive loading, though it comes last and has only one row.
        assertEquals("[6]", db.retrieveApproaches("One_Lane").intersections.get(102).returnGroups(1).toString());
    }

    static Swipe openApproaches(int intersection) {
        return start(Swipe.class, markerTap(openMap(), intersection));
    }

    /** Taps the map's marker of the intersection: the intent that opens its approaches. */
    static Intent markerTap(MapsActivity map, int intersection) {
        // Child 0 of the marker group is skipped, and each later child is a TextView holding an
        // intersection id.
        ViewGroup view = markers(map);
        for (int i = 1; i < view.getChildCount(); i++) {
            if (((TextView) view.getChildAt(i)).getText().toString().equals(String.valueOf(intersection))) view.getChildAt(i).performClick();
        }
        // If no marker's text matched, nothing was clicked and the result is null.
        return shadowOf(map).getNextStartedActivity();
    }
}
