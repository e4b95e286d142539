/*
 * Holds what is known about artifacts hidden from the current scope as one map from XMI-ID to UUID
 * plus eight sets of IDs, and answers the provider queries by lookups in them. Information is
 * filled through the add methods, and the collections can be combined with addAll, duplicated with
 * copy, or reduced with deltaFrom to what is new since an older instance. Every query is a direct
 * containment or get on one collection, so a fact counts only once its matching add method has
 * been called.
 */
package vellavex.deltamodel;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import vi.annotations.nodsl.base.DTO;

@DTO
public class InvisibleArtifactsInformation implements Serializable, IInvisibleArtifactsInformationProvider {

	private static final long serialVersionUID = -5648518512831706973L;
	/**
	 * Its keys are the invisible artifacts: isInvisible, getInvisibleArtifacts and
	 * isOutOfScopeOrInvisible look only at the keys, while getInvisibleUuidByXmiid reads the
	 * values.
	 */
	private Map<String, String> _xmiIdsToUuidOfInvisibleArtifacts = new HashMap<String, String>();
	private Set<String> _xmiIdsOfDeletedArtifactsWithInvisibleReuses = new HashSet<String>();
	private Set<String> _xmiIdsOfOutOfScopeArtifacts = new HashSet<String>();
	private Set<String> _xmiIdsMovedOutOfScope = new HashSet<String>();
	private Set<String> _versionsWithInvisibleReuses = new HashSet<String>();
	/**
	 * Backs isSkippedSubtree and getSkippedSubtrees and is filled by addRemovedSubtrees.
	 */
	private Set<String> _removedSubTrees = new HashSet<String>();
	/**
	 * Backs hasReuseOutOfScope.
	 */
	private Set<String> _createdArtifactWithReuseOutOfScope = new HashSet<String>();
	private Set<String> _artifactWithReuseInScope = new HashSet<String>();
	private Set<String> _visibleScopeRoots = new HashSet<String>();
	
	/**
	 * Forms the union of each collection with the matching one in other. For a key present in both
	 * maps, the UUID from other replaces this one's, so merging a={x:u1} with other={x:u2} leaves
	 * x mapped to u2.
	 */
	public void addAll(InvisibleArtifactsInformation other) {
		_xmiIdsToUuidOfInvisibleArtifacts.putAll(other._xmiIdsToUuidOfInvisibleArtifacts);
		_xmiIdsOfDeletedArtifactsWithInvisibleReuses.addAll(other._xmiIdsOfDeletedArtifactsWithInvisibleReuses);
		_xmiIdsOfOutOfScopeArtifacts.addAll(other._xmiIdsOfOutOfScopeArtifacts);
		_xmiIdsMovedOutOfScope.addAll(other._xmiIdsMovedOutOfScope);
		_versionsWithInvisibleReuses.addAll(other._versionsWithInvisibleReuses);
		_removedSubTrees.addAll(other._removedSubTrees);
		_createdArtifactWithReuseOutOfScope.addAll(other._createdArtifactWithReuseOutOfScope);
		_artifactWithReuseInScope.addAll(other._artifactWithReuseInScope);
		_visibleScopeRoots.addAll(other._visibleScopeRoots);
	}
	
	/**
	 * The new instance builds its own collections through addAll, so later changes to either
	 * object do not affect the other; only the strings are shared.
	 */
	public InvisibleArtifactsInformation copy() {
		InvisibleArtifactsInformation copy = new InvisibleArtifactsInformation();
		copy.addAll(this);
		return copy;
	}
	
	/**
	 * Subtracts oldVersion collection by collection, so current {a,b} against old {b,c} gives {a}.
	 * IDs present only in oldVersion leave no trace. Map entries are removed by key alone, so an
	 * XMI-ID whose UUID changed since oldVersion is dropped from the delta.
	 */
	public InvisibleArtifactsInformation deltaFrom(InvisibleArtifactsInformation oldVersion) {
		InvisibleArtifactsInformation delta = copy();
		delta._xmiIdsToUuidOfInvisibleArtifacts.keySet().removeAll(oldVersion._xmiIdsToUuidOfInvisibleArtifacts.keySet());
		delta._xmiIdsOfDeletedArtifactsWithInvisibleReuses.removeAll(oldVersion._xmiIdsOfDeletedArtifactsWithInvisibleReuses);
		delta._xmiIdsOfOutOfScopeArtifacts.removeAll(oldVersion._xmiIdsOfOutOfScopeArtifacts);
		delta._xmiIdsMovedOutOfScope.removeAll(oldVersion._xmiIdsMovedOutOfScope);
		delta._versionsWithInvisibleReuses.removeAll(oldVersion._versionsWithInvisibleReuses);
		delta._removedSubTrees.removeAll(oldVersion._removedSubTrees);
		delta._createdArtifactWithReuseOutOfScope.removeAll(oldVersion._createdArtifactWithReuseOutOfScope);
		delta._artifactWithReuseInScope.removeAll(oldVersion._artifactWithReuseInScope);
		delta._visibleScopeRoots.removeAll(oldVersion._visibleScopeRoots);
		return delta;
	}
	
	/**
	 * True only when all nine collections are empty, which is the state of a freshly constructed
	 * instance.
	 */
	public boolean isEmpty() {
		if(_xmiIdsToUuidOfInvisibleArtifacts.isEmpty() &&
		   _xmiIdsOfDeletedArtifactsWithInvisibleReuses.isEmpty() &&
		   _xmiIdsOfOutOfScopeArtifacts.isEmpty() &&
		   _xmiIdsMovedOutOfScope.isEmpty() &&
		   _versionsWithInvisibleReuses.isEmpty() &&
		   _removedSubTrees.isEmpty() &&
		   _createdArtifactWithReuseOutOfScope.isEmpty() &&
		   _artifactWithReuseInScope.isEmpty() &&
		   _visibleScopeRoots.isEmpty())
			return true;
		return false;
	}

	/**
	 * Calling this again for the same xmiId replaces the stored UUID.
	 */
	public void addInvisibleArtifact(String xmiId, String uuid){
		this._xmiIdsToUuidOfInvisibleArtifacts.put(xmiId, uuid);
	}

	public void addDeletedArtifactWithInvisibleReuse(String xmiId){
		this._xmiIdsOfDeletedArtifactsWithInvisibleReuses.add(xmiId);
	}

	@Override
	public boolean hasInvisibleReuse(String xmiId) {
		return this._xmiIdsOfDeletedArtifactsWithInvisibleReuses.contains(xmiId);
	}

	@Override
	public boolean isInvisible(String xmiId) {
		return this._xmiIdsToUuidOfInvisibleArtifacts.containsKey(xmiId);
	}

	/**
	 * A read-only view of the map keys that still reflects later additions and removals.
	 */
	@Override
	public Collection<String> getInvisibleArtifacts() {
		return Collections.unmodifiableSet(this._xmiIdsToUuidOfInvisibleArtifacts.keySet());
	}

	@Override
	public boolean isOutOfScope(String xmiId) {
		return this._xmiIdsOfOutOfScopeArtifacts.contains(xmiId);
	}
	
	@Override
	public boolean isMovedOutOfScope(String xmiId) {
		return this._xmiIdsMovedOutOfScope.contains(xmiId);
	}

	public void addVersionWithInvisibleReuse(String extractVersionID) {
		this._versionsWithInvisibleReuses.add(extractVersionID);
	}

	/**
	 * Returns the backing set itself, so changes made by a caller alter this object and any later
	 * deltaFrom result.
	 */
	@Override
	public Set<String> getVersionsWithInvisibleReuses() {
		return this._versionsWithInvisibleReuses;
	}

	/**
	 * Afterwards isInvisible returns false and getInvisibleUuidByXmiid returns null for xmiid; the
	 * other sets keep any entries for it.
	 */
	public void removeInvisibleArtifact(String xmiid) {
		this._xmiIdsToUuidOfInvisibleArtifacts.remove(xmiid);
	}

	public void addOutOfScopeArtifact(String xmiId) {
		this._xmiIdsOfOutOfScopeArtifacts.add(xmiId);
	}
	
	public void addMovedOutOfScope(String xmiId) {
		this._xmiIdsMovedOutOfScope.add(xmiId);
	}

	/**
	 * Does not consult the moved-out-of-scope set, so an ID added only through addMovedOutOfScope
	 * yields false.
	 */
	public boolean isOutOfScopeOrInvisible(String xmiid) {
		if(_xmiIdsOfOutOfScopeArtifacts.contains(xmiid) || _xmiIdsToUuidOfInvisibleArtifacts.containsKey(xmiid))
			return true;
		return false;
	}

	public void addRemovedSubtrees(Collection<String> subTreesToExclude) {
		this._removedSubTrees.addAll(subTreesToExclude);
	}

	@Override
	public boolean isSkippedSubtree(String xmiId) {
		return _removedSubTrees.contains(xmiId);
	}
	
	public void addCreatedArtifactWithReuseOutOfScope(String xmiid) {
		this._createdArtifactWithReuseOutOfScope.add(xmiid);
	}

	@Override
	public boolean hasReuseOutOfScope(String xmiid) {
		return this._createdArtifactWithReuseOutOfScope.contains(xmiid);
	}

	public void addArtifactWithReuseInScope(String xmiid) {
		this._artifactWithReuseInScope.add(xmiid);
	}

	/**
	 * Like getVersionsWithInvisibleReuses, this hands out the live set rather than a read-only
	 * view.
	 */
	@Override
	public Set<String> getArtifactsWithReuseInScope() {
		return this._artifactWithReuseInScope;
	}

	public void addVisibleScopeRoot(String xmiid) {
		this._visibleScopeRoots.add(xmiid);
	}

	@Override
	public Set<String> getVisibleScopeRoots() {
		return Collections.unmodifiableSet(this._visibleScopeRoots);
	}

	/**
	 * HashMap.get returns null for an unknown xmiid.
	 */
	@Override
	public String getInvisibleUuidByXmiid(String xmiid) {
		return this._xmiIdsToUuidOfInvisibleArtifacts.get(xmiid);
	}

	@Override
	public Collection<String> getSkippedSubtrees() {
		return Collections.unmodifiableSet(this._removedSubTrees);
	}

}
