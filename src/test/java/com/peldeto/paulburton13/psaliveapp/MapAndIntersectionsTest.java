/*
 * Checks a downloaded sub-region's map and its intersection list. The map test reads the stub
 * map's views: a camera line, then one button per marker. The list test opens the list from the
 * map's search button and filters it. Both end by tapping intersection 103 and checking the Swipe
 * intent, whose "pass" extra records which screen started it.
 */
package com.peldeto.paulburton13.psaliveapp;

import static com.peldeto.paulburton13.psaliveapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A downloaded sub-region's map (MapsActivity) and its intersection list (IntersectionList). */
@RunWith(RobolectricTestRunner.class)
public class MapAndIntersectionsTest {

    @Before
    public void setUp() throws Exception {
        setUpHost();
    }

    @Test
    public void markerPerIntersectionCameraFittedMarkerTapOpensApproaches() {
        MapsActivity map = openMap();
        ViewGroup view = markers(map);
        // Child 0 is the camera line the stub GoogleMap creates and moveCamera rewrites,
        // south-west corner first with six decimals.
        assertEquals("Camera: 45.534580,-122.861000 to 45.539000,-122.857000", ((TextView) view.getChildAt(0)).getText().toString());
        StringBuilder titles = new StringBuilder();
        // Start at 1 to skip the camera line; each later child is a marker button labelled with
        // its title, in the order the markers were added.
        for (int i = 1; i < view.getChildCount(); i++) titles.append(((TextView) view.getChildAt(i)).getText()).append(' ');
        assertEquals("101 102 103 104 ", titles.toString());

        // Index 3 is the third marker, because index 0 is the camera line, so the tap must open
        // intersection 103.
        view.getChildAt(3).performClick();
        Intent approaches = shadowOf(map).getNextStartedActivity();
        assertEquals(Swipe.class.getName(), approaches.getComponent().getClassName());
        assertEquals(103, approaches.getIntExtra("intersection", 0));
        assertEquals("Portland West", approaches.getStringExtra("city"));
        // "map" here and "list" in the other test tell Swipe which screen opened it.
        assertEquals("map", approaches.getStringExtra("pass"));
    }

    @Test
    public void intersectionListSearchesByPrefixAndOpensTheTappedOne() {
        MapsActivity map = openMap();
        map.findViewById(R.id.searchButton).performClick();
        IntersectionList intersections = start(IntersectionList.class, shadowOf(map).getNextStartedActivity());
        ListView list = intersections.findViewById(R.id.card_listView);
        run(100);
        assertEquals("101,102,103,104", labels(list));
        // "03" occurs inside 103 but does not start it, so an empty result shows the search
        // matches prefixes only.
        search(intersections, "03");
        assertEquals("", labels(list));
        search(intersections, "103");
        assertEquals("103", labels(list));

        tap(list, row(list, "103"));
        Intent approaches = shadowOf(intersections).getNextStartedActivity();
        assertEquals(Swipe.class.getName(), approaches.getComponent().getClassName());
        assertEquals(103, approaches.getIntExtra("intersection", 0));
        assertEquals("list", approaches.getStringExtra("pass"));
    }
}
