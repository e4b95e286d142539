/*
 * Stand-in for the host program's pair type; it appears only in signatures here.
 */
package vellavex.utilities;

public class Pair<F, S> {
}
