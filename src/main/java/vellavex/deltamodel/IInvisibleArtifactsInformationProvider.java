package vellavex.deltamodel;

import java.util.Collection;
import java.util.Set;

/**
 * Controls access to invisible artifacts within the scope of a visible artifact.
 */
public interface IInvisibleArtifactsInformationProvider {
	
	/**
	 * Check if a deleted object (identified by its XMI-ID) had links to an invisible object.
	 * In that case, these links have to be removed in any case, even if the object is re-created
	 * and the links are re-send, it is still an outgoing links from the invisible!
	 */
	public boolean hasInvisibleReuse(String xmiId);

	/**
	 * Checks if the object (identified by its XMI-ID) is invisible because of access restriction.
	 */
	public boolean isInvisible(String xmiId);

	/**
	 * Returns a collection of the XMI-IDs of all invisible artifacts
	 * that are located in the scope, but are removed from it or completly removed from the
	 * ArtifactCenter.
	 * 
	 * This information is required, to know which elements have to be reverted,
	 * when deleting and reverting a project.
	 */
	public Collection<String> getInvisibleArtifacts();
	
	/**
	 * Checks if the object (identified by its XMI-ID) is out of scope in the delta model.
	 */
	public boolean isOutOfScope(String xmiId);
	
	/**
	 * Checks if the object (identified by its XMI-ID) was moved out of scope.
	 */
	public boolean isMovedOutOfScope(String xmiId);

	/**
	 * Retrieves versionIDs of version for which invisible followups have been deleted. These
	 * versions do not require to be transferred completely.
	 */
	public Set<String> getVersionsWithInvisibleReuses();

	/**
	 * Checks if the artifact with the supplied XMI-ID has been skipped during computation of the
	 * invisible-information.
	 * (An empty subtree of an invisible element is not considered relevant)
	 */
	public boolean isSkippedSubtree(String xmiId);

	/**
	 * Returns a collection of XMI-IDs, identifying elements that were excluded
	 * from consideration during computation of invisible information. (Optimization)
	 */
	public Collection<String> getSkippedSubtrees();

	/**
	 * Code artifacts may be re-uses in other projects to which the current user
	 * does not have read access. It is important to distinguish deleted code
	 * artifacts with visible or invisible reuses. For the case, that an
	 * artifacts is removed from the scope of the versioned artifact
	 * 
	 * <pre>
	 * Code Project
	 * ^
	 * |
	 * Code Project --------> Story----> Code Artifact
	 * </pre>
	 * 
	 * the relations between design and code project must be removed as well.
	 * This is a requirement to adjust the ID-Maps accordingly
	 */
	public boolean hasReuseOutOfScope(String xmiId);
	
	/**
	 * Returns a collection of XMI-IDs, corresponding to artifacts that are located in the scope
	 * of the versioned artifact but are also reuses of another artifact.
	 */
	public Set<String> getArtifactsWithReuseInScope();

	/**
	 * Scopes may contain multiple root elements
	 */
	public Set<String> getVisibleScopeRoots();

	/**
	 * Retrieve the stored UUID (of an object that has been located within the invisible
	 * scope) for a provided artifact xmiid.
	 * 
	 * When an artifact has been moved out of the scope of the artifact versioning, it
	 * is required to know it's UUID that has been registered for this artifact at the time when
	 * it was contained in the invisible scope. When the code artifact had reuses before, then
	 * the ID map used in version correction has no mapping for this ID, because relations to the
	 * invisible code project have been permanently removed. So the mapping stored in the invisible
	 * informtion has to be used.
	 * @return the UUID of an artifact as required to be inserted in an ID-Map when
	 *         reverting from an UUID to a XMI-ID map. if there is no entry in the map of invisible
	 *         xmiids to UUIDs, null is returned
	 */
	public String getInvisibleUuidByXmiid(String xmiid);
}
