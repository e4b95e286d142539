package vellavex.deltamodel.io;

import static vellavex.deltamodel.data.ModelConversionConstants.*;

import vellavex.deltamodel.data.StreamingBinaryModelWrapper;
import vellavex.log.Log;
import vellavex.utilities.collections.HashSet;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;
import vellavex.uuid.ComposedUUIDUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Subclass of {@link StreamingBinaryReader} which corrects the branch parts of
 * the UUIDs read from the delta.
 */
public class BackupStreamingBinaryReader extends StreamingBinaryReader {

	/**
	 * When false, every UUID is corrected to the non-branching format instead.
	 */
	private boolean _withBranchSupport;

	/**
	 * Cache from raw to corrected UUID, so each distinct raw UUID is parsed and corrected once and
	 * repeated reads return the same result.
	 */
	private Map<String, String> _uuidToCorrectedUuidMap = new HashMap<String, String>();

	private Map<String, String> _contextToBranchId = new HashMap<String, String>();
	private Map<String, String> _contextToVersionObjectUUID = new HashMap<String, String>();

	private Map<String, String> _context2rootTypeId = new HashMap<String, String>();

	private boolean _checkBranches;

	private Map<String, String> _newUUID2OldUUID = new HashMap<String, String>();

	/**
	 * If checkBranches is true, the UUIDs including root chunk UUIDs are corrected.
	 *
	 * @param streamingBinaryModelWrapper The {@link StreamingBinaryModelWrapper} instance that this reader is operating on
	 * @param directory The {@link File} instance representing the delta to read.
	 * @param withBranchSupport The file supports branching
	 * @param contextToBranchId The mapping of context ids to their
	 *        current branch ids.
	 * @throws IOException
	 */
	public BackupStreamingBinaryReader(StreamingBinaryModelWrapper streamingBinaryModelWrapper, File directory, boolean withBranchSupport,
									   Map<String, String> contextToBranchId, boolean checkBranches, Map<String, String> context2rootTypeId,
									   Map<String, String> newUUID2OldUUID) throws IOException {
		super(streamingBinaryModelWrapper, directory);
		_withBranchSupport = withBranchSupport;
		// The caller's maps are stored, not copied, so entries added during correction are visible
		// to the caller.
		_contextToBranchId = contextToBranchId;
		_checkBranches = checkBranches;
		_context2rootTypeId = context2rootTypeId;
		_newUUID2OldUUID = newUUID2OldUUID;
	}

	/**
	 * Constructor without branch checking.
	 *
	 * @param streamingBinaryModelWrapper The {@link StreamingBinaryModelWrapper} instance that this reader is operating on
	 * @param directory The {@link File} instance representing the delta to read.
	 * @param withBranchSupport The file supports branching
	 * @throws IOException
	 */
	public BackupStreamingBinaryReader(StreamingBinaryModelWrapper streamingBinaryModelWrapper, File directory, boolean withBranchSupport,
									   Map<String, String> context2rootTypeId) throws IOException {
		super(streamingBinaryModelWrapper, directory);
		_withBranchSupport = withBranchSupport;
		// With this constructor the branch-support path returns UUIDs unchanged, and
		// _contextToBranchId stays empty.
		_checkBranches = false;
		_context2rootTypeId = context2rootTypeId;
	}

	@Override
	public void init() throws IOException {
		// The pre-scan reads through the objects, so the objects stream is initialised again
		// afterwards for the actual read.
		updateBranchMaps();
		initObjectsInputStream();
	}

	private String getCorrectedUuid(String uuidString) {
		if (_withBranchSupport) {
			return getCorrectedUuidWithBranchSupport(uuidString);
		} else {
			return getCorrectedStringNoBranchSupport(uuidString);
		}
	}

	private String getCorrectedUuidWithBranchSupport(String uuidString) {
		// Unchanged UUIDs are not cached in this case.
		if (!_checkBranches) { //To avoid calling ComposedUUIDParser.parseComposedUUID!
			return uuidString;
		}
		String result = _uuidToCorrectedUuidMap.get(uuidString);
		if (result == null) {
			ComposedUUID cuuid = ComposedUUIDParser.parseComposedUUID(uuidString);
			// A missing revision is normalised to "0" before the UUID is rebuilt.
			if (cuuid.getRevision() == null) {
				cuuid.setRevision("0");
			}
			String rootBranch = _contextToBranchId.get(cuuid.getContextUUID());
			if (rootBranch != null && !rootBranch.equals(cuuid.getBranchUUID())) {
				/*
				 * This is a detached object, meaning the branch of the object does not match
				 * the branch of the context it belongs to, hence we remove the branch id from
				 * the object.
				 */
				cuuid.setBranchUUID(null);
			}

			if (cuuid.isRoot()) {
				/*
				 * Ensure that there is only one root chunk object per context.
				 */
				String knownRootTypeId = _context2rootTypeId.get(cuuid.getContextUUID());
				// The first root object UUID recorded for a context wins; later roots of that
				// context are rewritten to it.
				if (knownRootTypeId != null && !knownRootTypeId.equals(cuuid.getObjectUUID())) {
					cuuid.setObjectUUID(knownRootTypeId);
				} else if (knownRootTypeId == null){
					_context2rootTypeId.put(cuuid.getContextUUID(), cuuid.getObjectUUID());
				}

				if (rootBranch != null) {
					cuuid.setBranchUUID(rootBranch);
				} else {
					// With no known branch, whatever branch the adaptation sets is recorded for
					// the context, so later non-root UUIDs of that context are adapted to the same
					// branch.
					ComposedUUIDUtil.adaptComposedUUIDForBranchSupport(cuuid, null);
					_contextToBranchId.put(cuuid.getContextUUID(), cuuid.getBranchUUID());
				}
			} else {
				ComposedUUIDUtil.adaptComposedUUIDForBranchSupport(cuuid, rootBranch);
			}
			result = cuuid.toString();
			_uuidToCorrectedUuidMap.put(uuidString, result);

			// If two raw UUIDs correct to the same result, the later one overwrites the reverse
			// mapping.
			_newUUID2OldUUID.put(result, uuidString);
		}
		return result;
	}

	/*
	 * If the delta file contains branch ids in the composed UUID we need to
	 * correct them to the format of a non-branching project
	 */
	private String getCorrectedStringNoBranchSupport(String uuidString) {
		String result = _uuidToCorrectedUuidMap.get(uuidString);
		if (result == null) {
			ComposedUUID cuuid = ComposedUUIDParser.parseComposedUUID(uuidString);

			// No branch id, nothing to correct
			if (cuuid.getBranchUUID() == null) {
				// Cached unchanged, so UUIDs without a branch are never logged.
				_uuidToCorrectedUuidMap.put(uuidString, uuidString);
				return uuidString;
			}

			if (cuuid.isRoot()) {
				// mutate the uuid in accordance with a non-branching project
				if (!_contextToVersionObjectUUID.containsKey(cuuid.getContextUUID())) {
					_contextToVersionObjectUUID.put(cuuid.getContextUUID(), cuuid.getObjectUUID());
				}
				ComposedUUIDUtil.adaptComposedUUIDForNoBranchSupport(cuuid, null);
			} else {
				// mutate the uuid in accordance with a non-branching project and reset the branch id
				String versionObjectUUIDForContext = _contextToVersionObjectUUID.get(cuuid.getContextUUID());
				ComposedUUIDUtil.adaptComposedUUIDForNoBranchSupport(cuuid,
						ComposedUUIDParser.extractBranchUUID(versionObjectUUIDForContext));
			}
			result = cuuid.toString();
			_uuidToCorrectedUuidMap.put(uuidString, result);
			// Logged once per distinct raw UUID because of the cache above.
			Log.printInfoText("UUID from delta contains unexpected branch ID: {0}", new Object[]{uuidString});
		}
		return result;
	}

	@Override
	public String getOldUUID() {
		return getCorrectedUuid(super.getOldUUID());
	}

	@Override
	public String getNewUUID() {
		return getCorrectedUuid(super.getNewUUID());
	}

	@Override
	public String getUuid() {
		return getCorrectedUuid(super.getUuid());
	}

	@Override
	public String getRelationTargetObjectUUID() {
		return getCorrectedUuid(super.getRelationTargetObjectUUID());
	}

	@Override
	public String readNextImplicitCheckin() throws IOException {
		return getCorrectedUuid(super.readNextImplicitCheckin());
	}

	@Override
	public Collection<UUIDToXMIID> getUuidToXmiidPairList() throws IOException {
		Collection<UUIDToXMIID> result = super.getUuidToXmiidPairList();
		// The pairs are corrected in place, and only without branch support.
		if (result != null && !_withBranchSupport) {
			for (UUIDToXMIID pair : result) {
				pair.setUuid(getCorrectedUuid(pair.getUuid()));
			}
		}
		return result;
	}

	/**
	 * Providing access to the branch maps in the reader.
	 * 
	 * @return the private _contextToBranchId map
	 */
	public Map<String, String> getContextToBranchIds() {
		// The live map is returned, including entries added during correction.
		return _contextToBranchId;
	}

	/*
	 * Building context to branch map by iterating over all objects in the delta
	 * in order to access involved contexts and their branches and correcting
	 * them. All UUIDs are collected before any of them is corrected, and root
	 * UUIDs are corrected before the others.
	 */
	private void updateBranchMaps() throws IOException {
		if (!initObjectsInputStream()) {
			return; //If there are no ChangesChunks, the initObjectsInputStream() will return false. In this case we can omit the iteration
		}
		// Deduplicates UUIDs that occur under several markers.
		final Set<String> uuidSet = new HashSet<String>();
		boolean continueReadingObjectsByteArray = true;
		int type = super.readNextType();
		while (continueReadingObjectsByteArray) {
			// A non-negative value ends the scan, as does -1; negative values with no case are
			// skipped.
			if (type >= 0) { // markers are negative, hence if type>=0 then there are no more markers
				continueReadingObjectsByteArray = false;
				break;
			}
			switch (type) {
				case CHANGED_OBJECT_BEGIN:
				case ADDED_OBJECT_BEGIN:
					super.readObjectInfo();
					uuidSet.add(super.getUuid());
					// Only these two cases skip past the object's body before the next marker is
					// read.
					super.navigateToNextObject();
					break;

				case OBJECT_CHANGED_UUID_BEGIN:
					super.readChangedUUID();
					uuidSet.add(super.getOldUUID());
					uuidSet.add(super.getNewUUID());
					break;

				case REMOVED_OBJECT_BEGIN:
					super.readRemovedMetaData();
					uuidSet.add(super.getUuid());
					break;

				case NO_READ_ACCESS_OBJECT_BEGIN:
					super.readNoReadAccessMetaData();
					uuidSet.add(super.getUuid());
					break;

				case READ_ONLY_OBJECT_BEGIN:
					super.readReadOnlyMetaData();
					uuidSet.add(super.getUuid());
					break;
				case FILE_END:
					continueReadingObjectsByteArray = false;
					break;
			}
			type = super.getNextMarker();
		}

		// correct the root UUIDs first
		Set<String> nonRootReferencedUuidSet = new HashSet<String>();
		// Roots are corrected first so that each context's root object UUID and branch are
		// recorded before its non-root UUIDs are corrected.
		for (String uuidString : uuidSet) {
			if (ComposedUUIDParser.parseComposedUUID(uuidString).isRoot()) {
				getCorrectedUuid(uuidString);
			} else {
				nonRootReferencedUuidSet.add(uuidString);
			}
		}
		//Now iterate over the non-root referenced uuids in a second pass and correct them as well
		for (String uuidString : nonRootReferencedUuidSet) {
			getCorrectedUuid(uuidString);
		}
	}
}
