/*
 * Stand-in for the host program's outermost model package; it appears only in signatures here.
 */
package vellavex.mm.impl.m2m.rm3.core;

public interface IOutermostPackage<T> {
}
