/*
 * Starts DetailView and Regions directly with hand-built intents. The DetailView test waits for
 * the activity's topologyResponse field to fill, checks intersection 102's approach names, and
 * clicks the first child view under the content root to capture the Swipe intent. It then starts
 * Swipe, checks its first title, and checks that Back finishes it without starting another screen.
 */
package com.peldeto.paulburton13.psaliveapp;

import static com.peldeto.paulburton13.psaliveapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melritix.apha.psa.psaTopology.PSATopoApproachObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DetailView and Regions, which nothing in the app starts, started by an intent. */
@RunWith(RobolectricTestRunner.class)
public class DetailViewAndRegionsTest {

    @Before
    public void setUp() throws Exception {
        setUpHost();
    }

    @Test
    public void detailViewFetchesItsIntersectionAndOpensItsApproaches() {
        openMap();
        DetailView detail = start(DetailView.class, new Intent().putExtra("intersection", 102).putExtra("city", "Portland West"));
        waitFor(() -> detail.topologyResponse != null);
        StringBuilder names = new StringBuilder();
        // Approach names are joined in the order Items.values returns them, each followed by a
        // space.
        for (PSATopoApproachObject approach : detail.topologyResponse.Region.Intersections.Items.get(102).Approaches.Items.values()) {
            names.append(approach.Approach.Name).append(' ');
        }
        assertEquals("Eastbound Westbound Northbound Southbound ", names.toString());

        ((ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        Swipe swipe = start(Swipe.class, shadowOf(detail).getNextStartedActivity());
        ViewPager pager = swipe.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals("EASTBOUND", pager.getAdapter().getPageTitle(0));
        swipe.onBackPressed();
        assertTrue(swipe.isFinishing());
        // When Swipe is opened from DetailView, Back only finishes it. The no-data path, by
        // contrast, starts IntersectionList.
        assertNull(shadowOf(swipe).getNextStartedActivity());
    }

    @Test
    public void regionsShowsItsCard() {
        Regions regions = start(Regions.class, new Intent());
        // The carddemo group's first child is the TextView with the card's title.
        assertEquals("Card Title", ((TextView) ((ViewGroup) regions.findViewById(R.id.carddemo)).getChildAt(0)).getText().toString());
    }
}
