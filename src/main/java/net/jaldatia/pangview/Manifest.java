/*
 * Publishes the package's C2D_MESSAGE permission name as a constant in a nested class.
 */
package net.jaldatia.pangview;

public final class Manifest {

	public final static class permission {
		public static final String C2D_MESSAGE = "net.jaldatia.pangview.permission.C2D_MESSAGE";
	}
}
