/*
 * Tests the deployments list that opens after a login. Each test starts CardListActivity with
 * logIn's intent, runs the looper 100 ms so the rows appear, and finds cards by label through row.
 * A card's colour shows whether its deployment is stored: NO_DATA before, UP_TO_DATE after. The
 * region_db button shows while it is not stored, and the options button shows once it is. The
 * second test goes from update to sub-regions, then Back, Refresh and Remove, and restarts from
 * the saved Back intent to prove what was stored.
 */
package com.peldeto.paulburton13.psaliveapp;

import static com.peldeto.paulburton13.psaliveapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The deployments screen (CardListActivity) as Main opens it after a login. */
@RunWith(RobolectricTestRunner.class)
public class DeploymentsTest {

    /**
     * colour(card) is compared with these ints, so the card colours must match exactly.
     */
    static final int UP_TO_DATE = Color.parseColor("#2E7D32");
    static final int NO_DATA = Color.parseColor("#1565C0");

    @Before
    public void setUp() throws Exception {
        setUpHost();
    }

    @Test
    public void cardPerDeploymentFilteredBySearchOpensTheTappedOnesSubRegions() {
        CardListActivity deployments = start(CardListActivity.class, logIn());
        ListView list = deployments.findViewById(R.id.card_listView);
        run(100);
        assertEquals("Portland", labels(list));
        View card = row(list, "Portland");
        assertEquals(NO_DATA, colour(card));
        assertEquals(View.VISIBLE, card.findViewById(R.id.region_db).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.options).getVisibility());

        // "west" hides the single Portland card, while "PORT" shows it again, so the search
        // matches the deployment label without regard to case.
        search(deployments, "west");
        assertEquals("", labels(list));
        search(deployments, "PORT");
        tap(list, row(list, "Portland"));
        Intent subRegions = shadowOf(deployments).getNextStartedActivity();
        assertEquals(NestListActivity.class.getName(), subRegions.getComponent().getClassName());
        // A TreeSet sorts the sub-region names, so the order the intent carries does not matter.
        assertEquals("[Portland Central, Portland West]", new TreeSet<>(subRegions.getStringArrayListExtra("key")).toString());
        assertEquals(USER, subRegions.getStringExtra("uName"));
    }

    @Test
    public void updateAllSubRegionsThenRefreshAndRemove() {
        CardListActivity deployments = start(CardListActivity.class, logIn());
        ListView list = deployments.findViewById(R.id.card_listView);
        run(100);
        row(list, "Portland").findViewById(R.id.region_db).performClick();
        press("Update all sub-regions");
        // The update downloads data in the background, so the colour is read only after that work
        // ends.
        waitForWork();
        assertEquals(UP_TO_DATE, colour(row(list, "Portland")));
        assertEquals(View.VISIBLE, row(list, "Portland").findViewById(R.id.options).getVisibility());
        // each sub-region was stored: both its cards are green, and so is the deployment's after Back
        tap(list, row(list, "Portland"));
        NestListActivity subRegions = start(NestListActivity.class, shadowOf(deployments).getNextStartedActivity());
        ListView subList = subRegions.findViewById(R.id.card_listView);
        run(100);
        assertEquals(UP_TO_DATE, colour(row(subList, "Portland Central")));
        assertEquals(UP_TO_DATE, colour(row(subList, "Portland West")));
        subRegions.onBackPressed();
        Intent back = shadowOf(subRegions).getNextStartedActivity();
        // The restarted list rebuilds its colours from what was stored, not from the screen left
        // behind.
        deployments = start(CardListActivity.class, back);
        list = deployments.findViewById(R.id.card_listView);
        run(100);
        assertEquals(UP_TO_DATE, colour(row(list, "Portland")));

        row(list, "Portland").findViewById(R.id.options).performClick();
        press("Refresh");
        waitForWork();
        assertEquals(UP_TO_DATE, colour(row(list, "Portland")));
        row(list, "Portland").findViewById(R.id.options).performClick();
        press("Remove");
        assertEquals(NO_DATA, colour(row(list, "Portland")));
        assertEquals(View.VISIBLE, row(list, "Portland").findViewById(R.id.region_db).getVisibility());
        // A fresh start from the same Back intent still shows NO_DATA, so Remove deleted the
        // stored data, not just the drawn state.
        list = start(CardListActivity.class, back).findViewById(R.id.card_listView);
        run(100);
        assertEquals(NO_DATA, colour(row(list, "Portland")));
    }
}
