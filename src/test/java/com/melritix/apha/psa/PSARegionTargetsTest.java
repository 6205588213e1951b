/*
 * Checks that PSARegionTargets prints a region's numbers sorted, with consecutive runs joined, and
 * that ParseString reads this back. ParseString must return null for text with no list, more than
 * one colon, or a non-numeric range bound.
 */
package com.melritix.apha.psa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The target-list format "Region:[1-3,7]" that every request to the PSA servers carries. */
public class PSARegionTargetsTest {

	@Test
	public void targetsPrintAsSortedRunsAndReadBack() {
		PSARegionTargets t = new PSARegionTargets("Portland OR", new ArrayList<Integer>(Arrays.asList(7, 3, 1, 2, 9, 10)));
		// The numbers 7, 3, 1, 2, 9, 10 sort to 1, 2, 3, 7, 9, 10, which prints as runs 1-3, 7 and
		// 9-10.
		assertEquals("Portland OR:[1-3,7,9-10]", t.toString());

		PSARegionTargets back = PSARegionTargets.ParseString(t.toString());
		assertEquals("Portland OR", back.Region);
		assertEquals(Arrays.asList(1, 2, 3, 7, 9, 10), back.Targets);
	}

	@Test
	public void malformedTargetListsAreRejected() {
		assertNull(PSARegionTargets.ParseString("Portland OR"));
		assertNull(PSARegionTargets.ParseString("A:B:[1]"));
		assertNull(PSARegionTargets.ParseString("Portland OR:[x-3]"));
	}
}
