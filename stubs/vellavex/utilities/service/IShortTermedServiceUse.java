/*
 * Stand-in for the host program's short-termed use of a registered service.
 */
package vellavex.utilities.service;

public interface IShortTermedServiceUse<T> extends AutoCloseable {

	T getService();
}
