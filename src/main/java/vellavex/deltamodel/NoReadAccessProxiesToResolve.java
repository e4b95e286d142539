package vellavex.deltamodel;

import java.util.Collection;
import java.util.HashSet;
import java.util.stream.Stream;

/**
 * An object to manage xmiid to resolve on proxy objects.
 *
 */
public class NoReadAccessProxiesToResolve {

    /**
     * A HashSet, so adding the same xmiid twice keeps one entry, and iteration order is not
     * defined.
     */
    private Collection<String> _proxies = new HashSet<>();

    /**
     * Adds the xmiid to resolve.
     *
     * @param xmiid the xmiid
     */
    public void addXmiidToResolve(String xmiid) {
        _proxies.add(xmiid);
    }

    /**
     * Removes the xmiid if it was added to the list.
     *
     * @param xmiid the xmiid to remove
     */
    public void removeXmiid(String xmiid) {
        _proxies.remove(xmiid);
    }

    /**
     * Contains the given xmiid.
     *
     * @param xmiid the xmiid
     * @return true, if successful
     */
    public boolean containsXmiid(String xmiid) {
        return _proxies.contains(xmiid);
    }

    /**
     * Returns a stream of all xmiids.
     *
     * @return the stream
     */
    public Stream<String> stream() {
        // Streams the live set. Adding or removing xmiids while the stream is consumed can throw a
        // ConcurrentModificationException.
        return _proxies.stream();
    }
}
