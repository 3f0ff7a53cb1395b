// Stand-in for net.osmand.util.Algorithms of the OsmAnd library (not served by any registry),
// written from this project's callers: only the null-safe equality they call.
package net.osmand.util;

public class Algorithms {

	private Algorithms() {
	}

	public static boolean objectEquals(Object a, Object b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}
}
