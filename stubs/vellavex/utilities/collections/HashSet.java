/*
 * Stand-in for the host program's hash set: a java.util.HashSet.
 */
package vellavex.utilities.collections;

public class HashSet<E> extends java.util.HashSet<E> {

	private static final long serialVersionUID = 1L;
}
