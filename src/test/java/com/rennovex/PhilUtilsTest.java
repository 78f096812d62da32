/*
 * Checks normalizePath on a corner path and on the empty and one-point cases.
 */
package com.rennovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class PhilUtilsTest {

	@Test
	public void normalizePathSpacesPointsAlongTheDrawnLine() {
		// an L, 0.1 long in all
		final ArrayList<Vector3> path = new ArrayList<Vector3>(Arrays.asList(new Vector3(0, 0, 0),
				new Vector3(0.05f, 0, 0), new Vector3(0.05f, 0.05f, 0)));
		// At 0.024 the first leg gets 0.024 and 0.048. The 0.022 carried past the corner gives
		// (0.05, 0.022), then 0.046 follows, and the 0.004 left adds the end: six points.
		final ArrayList<Vector3> even = PhilUtils.normalizePath(path, 0.024f);
		assertEquals(6, even.size());
		assertTrue(even.get(0).epsilonEquals(0, 0, 0, 1e-6f));
		assertTrue(even.get(1).epsilonEquals(0.024f, 0, 0, 1e-6f));
		// the third step turns the corner
		assertTrue(even.get(3).epsilonEquals(0.05f, 0.022f, 0, 1e-6f));
		assertTrue(even.get(4).epsilonEquals(0.05f, 0.046f, 0, 1e-6f));
		assertTrue(even.get(5).epsilonEquals(0.05f, 0.05f, 0, 1e-6f));

		assertTrue(PhilUtils.normalizePath(new ArrayList<Vector3>(), 0.024f).isEmpty());
		final ArrayList<Vector3> one = PhilUtils.normalizePath(new ArrayList<Vector3>(Arrays.asList(new Vector3(1, 2, 0))), 0.024f);
		assertEquals(1, one.size());
		// With one point the loop never runs and the end equals the copy already added, so it is
		// not repeated; epsilon 0 holds because the point is copied exactly.
		assertTrue(one.get(0).epsilonEquals(1, 2, 0, 0));
	}
}
