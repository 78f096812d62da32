package com.rennovex;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

/**
 * Path helper for the walkers.
 */
public class PhilUtils {

	/**
	 * Returns a new path along the same drawn line, from its first point to its last, with the
	 * points spacing apart along the line; only the last step may be shorter.
	 */
	public static ArrayList<Vector3> normalizePath(ArrayList<Vector3> path, float spacing) {
		ArrayList<Vector3> result = new ArrayList<Vector3>();
		if (path.isEmpty())
			return result;

		result.add(path.get(0).cpy());
		// how far along the current segment the next point lies
		float along = spacing;
		for (int i = 1; i < path.size(); i++) {
			Vector3 from = path.get(i - 1);
			Vector3 to = path.get(i);
			float length = from.dst(to);
			while (along <= length) {
				result.add(from.cpy().lerp(to, along / length));
				along += spacing;
			}
			// Always above zero here, so a zero-length segment adds no point and is never divided
			// by.
			along -= length;
		}

		Vector3 end = path.get(path.size() - 1);
		// The end is added unless a spaced point already fell on it; a one-point path gives back
		// just its copy.
		if (result.get(result.size() - 1).dst(end) > 0)
			result.add(end.cpy());
		return result;
	}
}
