package vellavex.deltamodel;

import java.util.Collection;
import java.util.Set;

/**
 * Contains the results of the merge that are needed for further action for the invisible artifacts. E.g. to
 * tell clients that they need to reload the reuse.
 *
 */
public interface IInvisibleArtifactsMergeResult {

    /**
     * Gets the additionally needed xmiids that should be loaded in the client. (Because of relation changes.)
     *
     * @return the reuses to load
     */
    Set<String> getReusesToLoad();

    /**
     * Gets the visible or invisible artifacts that were not really changed, but for which the data must be reloaded, and thus
     * the client is signaled.
     *
     * @return the artifacts to reload
     */
    Set<String> getArtifactsToReload();

    /**
     * Gets the changed uuids.
     *
     * @return the changed uuids
     */
    Set<String> getChangedUUIDs();

    /**
     * Gets the boundaries from invisible reuses to reload.
     *
     * @return the boundaries from invisible reuses to reload
     */
    Set<String> getBoundariesToReloadXmiids();

    /**
     * Contains locked artifacts under a reuse which are not part of the session markup.
     *
     * @return the locked artifacts to reload
     */
    Set<String> getLockedArtifactsToReload();

    /**
     * New aritfacts which were pulled to the clients scope by this merge.
     *    
     * @return the artifacts moved into scope
     */
    Collection<String> getMovedIntoScope();

}
