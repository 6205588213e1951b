/*
 * Tests the sub-regions screen of a two-sub-region deployment. A card's colour gives its state:
 * blue without data, green once updated. A tap on a blue card gives the no-topology alert, and a
 * tap on a green card opens its map. The tests update, refresh and remove sub-regions, point the
 * host IP at PSAServer, and finally check the deployments card turns yellow once only one
 * sub-region is stored.
 */
package com.peldeto.paulburton13.psaliveapp;

import static com.peldeto.paulburton13.psaliveapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import psaserver.PSAServer;

/** The sub-regions screen (NestListActivity) as the deployments screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class SubRegionsTest {

    /**
     * Card colours the assertions compare against: green for an up-to-date sub-region, blue for
     * one with no stored data.
     */
    static final int UP_TO_DATE = Color.parseColor("#2E7D32");
    static final int NO_DATA = Color.parseColor("#1565C0");
    static final String NO_TOPOLOGY = "You have no topology for this area, load the region and try again!";

    @Before
    public void setUp() throws Exception {
        setUpHost();
    }

    @Test
    public void updateOneSubRegionColoursItAndOpensItsMapAlsoWhenFiltered() {
        NestListActivity subRegions = openSubRegions();
        ListView list = subRegions.findViewById(R.id.card_listView);
        assertEquals("Portland Central,Portland West", labels(list));
        assertEquals(NO_DATA, colour(row(list, "Portland West")));
        tap(list, row(list, "Portland West"));
        // Before any update the tap opens no map, only this alert, which must be dismissed with OK
        // before the next step.
        assertEquals(NO_TOPOLOGY, alert());
        press("OK");

        updateSubRegion(subRegions, "Portland West");
        assertEquals(UP_TO_DATE, colour(row(list, "Portland West")));
        assertEquals(NO_DATA, colour(row(list, "Portland Central")));
        // the outline is stored under the name the offline lookup (LocalCommunication) reads
        TopologyDBHelper outlines = new TopologyDBHelper();
        outlines.createRegion("Portland_West");
        assertEquals(4, outlines.retrieveOutline("Portland_West").Outline.Vertices.Items.size());

        // Lower-case "west" still finds "Portland West", so the filter ignores case.
        search(subRegions, "west");
        assertEquals("Portland West", labels(list));
        tap(list, row(list, "Portland West"));
        // The map is started after the tap returns, so the test polls until an intent is recorded.
        waitFor(() -> shadowOf(subRegions).peekNextStartedActivity() != null);
        Intent map = shadowOf(subRegions).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Portland West", map.getStringExtra("city"));
        // The map receives the sub-region's intersection ids as an integer list.
        assertEquals("[101, 102, 103, 104]", map.getIntegerArrayListExtra("intersections").toString());

        // one of the deployment's two sub-regions stored: its card turns yellow
        subRegions.onBackPressed();
        // Robolectric only records the intent from the back press, so the deployments screen is
        // started here by hand from it.
        CardListActivity deployments = start(CardListActivity.class, shadowOf(subRegions).getNextStartedActivity());
        run(100);
        ListView deploymentList = deployments.findViewById(R.id.card_listView);
        assertEquals(Color.parseColor("#FBC02D"), colour(row(deploymentList, "Portland")));
    }

    @Test
    public void specifyHostIp() {
        NestListActivity subRegions = openSubRegions();
        ListView list = subRegions.findViewById(R.id.card_listView);
        // An empty address is refused with an alert, and the card stays blue with its region_db
        // button still shown.
        specifyHostIp(list, "");
        assertEquals("IP address was empty.", alert());
        assertEquals(NO_DATA, colour(row(list, "Portland West")));
        assertEquals(View.VISIBLE, row(list, "Portland West").findViewById(R.id.region_db).getVisibility());
        press("OK");

        // The second attempt uses PSAServer.Address(); after the background work the card turns
        // green and a tap opens the map for "Portland West".
        specifyHostIp(list, PSAServer.Address());
        waitForWork();
        assertEquals(UP_TO_DATE, colour(row(list, "Portland West")));
        tap(list, row(list, "Portland West"));
        waitFor(() -> shadowOf(subRegions).peekNextStartedActivity() != null);
        assertEquals("Portland West", shadowOf(subRegions).getNextStartedActivity().getStringExtra("city"));
    }

    @Test
    public void refreshThenRemoveOneSubRegion() {
        NestListActivity subRegions = openSubRegions();
        ListView list = subRegions.findViewById(R.id.card_listView);
        updateSubRegion(subRegions, "Portland Central");
        row(list, "Portland Central").findViewById(R.id.options).performClick();
        // Refresh from the options menu leaves an updated sub-region green.
        press("Refresh");
        waitForWork();
        assertEquals(UP_TO_DATE, colour(row(list, "Portland Central")));

        row(list, "Portland Central").findViewById(R.id.options).performClick();
        press("Remove");
        // Removing the data turns the card blue again, hides its options button and brings back
        // the no-topology alert on tap.
        assertEquals(NO_DATA, colour(row(list, "Portland Central")));
        assertEquals(View.GONE, row(list, "Portland Central").findViewById(R.id.options).getVisibility());
        tap(list, row(list, "Portland Central"));
        assertEquals(NO_TOPOLOGY, alert());
    }

    /**
     * Opens the region_db menu on the Portland West card, picks "Specify host IP", types the
     * address into the latest dialog's prompt and confirms with OK. The run(100) comes before
     * picking the menu item.
     */
    static void specifyHostIp(ListView list, String address) {
        row(list, "Portland West").findViewById(R.id.region_db).performClick();
        run(100);
        press("Specify host IP");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.promptInput)).setText(address);
        press("OK");
    }
}
