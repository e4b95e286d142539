/*
 * Stand-in for the host program's OSGi service registry: the service is the first implementation
 * registered for it with java.util.ServiceLoader (a META-INF/services entry).
 */
package vellavex.utilities.service;

import java.util.ServiceLoader;

public class MandatoryOSGiServiceUse<T> implements IShortTermedServiceUse<T> {

	private T _service;

	/**
	 * @throws IllegalStateException when no implementation of the service is registered
	 */
	public MandatoryOSGiServiceUse(Class<?> user, Class<T> service) {
		_service = ServiceLoader.load(service).findFirst()
				.orElseThrow(() -> new IllegalStateException("No service registered for " + service.getName() + ", needed by " + user.getName()));
	}

	@Override
	public T getService() {
		return _service;
	}

	@Override
	public void close() {
		_service = null;
	}
}
