package vellavex.deltamodel;

import java.util.Collection;

/**
 * Data provider to be passed to the find attributes algorithm
 */
public interface IFindAttributesMMProvider {
	Class<?> getClassForLocalName(String localName);

	Collection<String> getAttributesToIgnore();

	boolean isLCClass(Class<?> clazz);

	boolean isDIClass(Class<?> clazz);

	boolean isShowDiArtefact();
}
