/*
 * Serializes a model into ten binary files in one directory, one buffered DataOutputStream per
 * record kind: objects, relations, a string table, model info, variants, context mappings, format
 * version, implicit check-ins, checkout hints and uuid/xmiid pairs. Callers construct it, call
 * initStreams, issue write calls, then end with finish or close, which appends FILE_END to every
 * stream and closes it. Most records start with an int marker so a reader can tell their kinds
 * apart. Class names, attribute names and values, locales and relation names are written as int
 * keys from a shared string map, which writeKey2StringByteArray puts into the types file.
 */
package vellavex.deltamodel.io;

import static vellavex.deltamodel.data.ModelConversionConstants.*;

import vellavex.deltamodel.ObjectData;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.deltamodel.data.StreamingBinaryModelWrapper;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class StreamingBinaryWriter implements IBinaryWriter {
	
	/**
	 * Next key that getKey will hand out; the constructor sets it to 1, so keys start at 1 and
	 * grow by one for each distinct string.
	 */
	protected Integer _nextStringKey = 0;
	private StreamingBinaryModelWrapper _streamingBinaryModelWrapper;
	protected File _directory;
	private DataOutputStream _objectsOutputStream;
	private DataOutputStream _typesDataOutputStream;
	private DataOutputStream _relationsOutputStream;
	private DataOutputStream _variantsOutputStream;
	private DataOutputStream _contextMappingsOutputStream;
	private DataOutputStream _modelInfoStream;
	private DataOutputStream _versionOutputStream;
	private DataOutputStream _uuidToXmiidPairStream;
	private DataOutputStream _implicitCheckinOutputStream;
	private DataOutputStream _checkoutHintsOutputStream;
	/**
	 * Maps each distinct string to its int key, so each string is stored once in the types file
	 * and referenced by key in the objects and relations files; null is a legal HashMap key and
	 * gets a key of its own.
	 */
	private Map<String, Integer> _string2Key = new HashMap<>();
	/**
	 * Source of the last relation written, used by writeRelationByteArray to avoid repeating the
	 * source header for consecutive relations of the same object.
	 */
	private String _lastRelationSource;
	
	
	public StreamingBinaryWriter(StreamingBinaryModelWrapper streamingBinaryModelWrapper, File directory) {
		
		_streamingBinaryModelWrapper = streamingBinaryModelWrapper;
		_directory = directory;
		_nextStringKey = 1;
	}


	/**
	 * Must run before any write method, because every stream field stays null until here; each
	 * FileOutputStream creates or truncates its file in _directory.
	 */
	public void initStreams() throws IOException {
		_objectsOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.OBJECTS_FILE))));
		_typesDataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.TYPES_FILE))));
		_relationsOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.RELATIONS_FILE))));
		_modelInfoStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.MODEL_INFO_FILE))));
		_variantsOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.VARIANT_MODEL_FILE))));
		_contextMappingsOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.CONTEXT_MAPPINGS_FILE))));
		_versionOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.VERSION_FILE))));
		_implicitCheckinOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.IMPLICIT_CHECKIN_FILE))));
		_checkoutHintsOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.CHECKOUT_HINTS_FILE))));
		_uuidToXmiidPairStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(_directory.getCanonicalPath(), StreamingBinaryModelWrapper.UUID_TO_XMIID_PAIR))));
	}
	
	/**
	 * Appends one attribute to an object written earlier: the marker, the object's name, the
	 * attribute marker, then the attribute key and the value key. Unlike writeAttribute, it writes
	 * no locale and no flag.
	 */
	public void fillAttributeForExistingObject(String objectName, String attribute, String value)	throws IOException {
		_objectsOutputStream.writeInt(EXISTING_OBJECT_BEGIN); // new attribute for existing object marker
		_objectsOutputStream.writeUTF(objectName);
		_objectsOutputStream.writeInt(ATTRIBUTES_BEGIN); // begin of bytes marker
		_objectsOutputStream.writeInt(getKey(attribute));
		_objectsOutputStream.writeInt(getKey(value));
	}
	
	/**
	 * Writes an object header whose kind is chosen by the caller through beginMarker; it ends with
	 * ATTRIBUTES_BEGIN, so that object's writeAttribute calls should follow directly.
	 */
	public void fillObjectInfo(String objectClass, String objectName, String uuid, int beginMarker, int objectStatusFlags) throws IOException {
		_objectsOutputStream.writeInt(beginMarker);
		_objectsOutputStream.writeUTF(objectName);
		_objectsOutputStream.writeInt(getKey(objectClass));
		_objectsOutputStream.writeByte(NO_ADDITIONAL_INFO_IN_OBJECT_INFO);
		_objectsOutputStream.writeUTF(uuid);
		_objectsOutputStream.writeInt(objectStatusFlags);
		_objectsOutputStream.writeInt(ATTRIBUTES_BEGIN); // begin of bytes marker
	}

	public void flushVersionByteArray() throws IOException {
		_versionOutputStream.writeInt(FILE_END);
	}

	public void flushStringByteArray() throws IOException {
		_typesDataOutputStream.writeInt(FILE_END);
	}

	/**
	 * Ends both the objects stream and the types stream with FILE_END.
	 */
	public void flushObjectByteArray() throws IOException {

		// write stream end tags
		_objectsOutputStream.writeInt(FILE_END);
		_typesDataOutputStream.writeInt(FILE_END);		
	}

	public void flushRelationsByteArray() throws IOException {
		_relationsOutputStream.writeInt(FILE_END);
	}

	/**
	 * Write the end tag of the variant stream.
	 */
	public void flushVariantsByteArray() throws IOException {
		// write stream end tag
		_variantsOutputStream.writeInt(FILE_END);
	}
	
	public void flushContextMappingsByteArray() throws IOException {
		// write stream end tag
		_contextMappingsOutputStream.writeInt(FILE_END);
	}
	
	public void flushImplicitCheckinByteArray() throws IOException {
		// write stream end tag
		_implicitCheckinOutputStream.writeInt(FILE_END);
	}
	
	public void flushCheckoutHintsByteArray() throws IOException {
		_checkoutHintsOutputStream.writeInt(FILE_END);
	}
	
	public void flushUuidToXmiidPairByteArray() throws IOException {
		_uuidToXmiidPairStream.writeInt(FILE_END);
	}

	/**
	 * One attribute is three string keys (attribute, value, locale) plus a boolean; a null locale
	 * is keyed like any other string.
	 */
	public void writeAttribute(String attribute, String value, String locale, boolean svnRelevant) throws IOException {
		_objectsOutputStream.writeInt(getKey(attribute));
		_objectsOutputStream.writeInt(getKey(value));
		_objectsOutputStream.writeInt(getKey(locale));
		_objectsOutputStream.writeBoolean(svnRelevant);
	}
	
	public void writeDBAttribute(String attribute, String value, long primaryKey) throws IOException {
		// An attribute with primary key -1 writes nothing at all; otherwise the normal attribute
		// record is followed by the 8-byte key.
		if (primaryKey == -1) {
			// don't write attributes without DB pk
			return;
		}
		writeAttribute(attribute, value, null, true);
		_objectsOutputStream.writeLong(primaryKey);
	}
	
	/**
	 * Write the relation to the relation stream, followed by its primary key.
	 */
	public void writeDBRelationByteArray(String relationSource, String relationTarget, String relationTargetUUID, long targetObjectRevisionId, String relationName, long pk) throws IOException {
		writeRelationByteArray(relationSource, relationTarget, relationTargetUUID, targetObjectRevisionId, relationName);
		_relationsOutputStream.writeLong(pk);
	}
	
	/**
	 * Writes each string table entry as an int key followed by its string, in HashMap order, so
	 * entries are not sorted by key. Strings first keyed after this call are missing from the
	 * table, so it belongs after all writes that use getKey.
	 */
	public void writeKey2StringByteArray() throws IOException {
		Iterator<Map.Entry<String, Integer>> iter = _string2Key.entrySet().iterator();
		
		while (iter.hasNext()) {
			Map.Entry<String, Integer> entry = iter.next();
			_typesDataOutputStream.writeInt(entry.getValue().intValue());
			BinarySerializationUtilities.writeUTF(_typesDataOutputStream, entry.getKey());
		}
	}

	public void writeRelationByteArray(String relationSource, String relationTarget, String relationTargetUUID, long targetObjectRevisionId, String relationName) throws IOException {
		writeRelationByteArray(relationSource, relationTarget, relationTargetUUID, targetObjectRevisionId, relationName, false);
	}

	/**
	 * A NEW_OBJECT_BEGIN header with the source name is written only when the source differs from
	 * the previous call's. Example: sources A, A, B give header A, relation, relation, header B,
	 * relation, while A, B, A give three headers.
	 */
	public void writeRelationByteArray(String relationSource, String relationTarget, String relationTargetUUID, long targetObjectRevisionId, String relationName, boolean relationTargetNoReadAccess) throws IOException {
		// if relationSource differs to last writen relationSource, add XMI-ID of relationSource
		if (!Objects.equals(relationSource, _lastRelationSource)) {
			_lastRelationSource = relationSource;
			_relationsOutputStream.writeInt(NEW_OBJECT_BEGIN); // relation source marker
			_relationsOutputStream.writeUTF(relationSource);
		}
		// Relation body: the relation name key, the target name, the target uuid, the revision id,
		// then the no-read-access flag.
		_relationsOutputStream.writeInt(getKey(relationName));
		_relationsOutputStream.writeUTF(relationTarget);
		_relationsOutputStream.writeUTF(relationTargetUUID);
		_relationsOutputStream.writeLong(targetObjectRevisionId);
		_relationsOutputStream.writeBoolean(relationTargetNoReadAccess);
	}

	/**
	 * Write the (reusable) removed object to the object stream.
	 */
	public void writeRemovedObjectsByteArray(ObjectData removed, boolean allRemainingReusesHaveReadAccess, boolean noMoreReusesExisting) throws IOException {
		// A null object writes nothing.
		if (removed != null) {
			_objectsOutputStream.writeInt(REMOVED_OBJECT_BEGIN); // removed reuse object marker
			_objectsOutputStream.writeUTF(removed.getUuid());
			_objectsOutputStream.writeUTF(removed.getXmiid());
			_objectsOutputStream.writeBoolean(allRemainingReusesHaveReadAccess);
			_objectsOutputStream.writeBoolean(noMoreReusesExisting);
		}
	}

	/**
	 * Write the list of uuids of the read-only objects.
	 */
	public void writeReadOnlyObjectsByteArray(Collection<String> readOnlyUUIDSet) throws IOException {
		// Null uuids are skipped, and an empty collection writes nothing.
		for(String readOnlyUUID : readOnlyUUIDSet){
			if (readOnlyUUID != null) {
				_objectsOutputStream.writeInt(READ_ONLY_OBJECT_BEGIN); // read-only object marker
				_objectsOutputStream.writeUTF(readOnlyUUID);
			}
		}
	}

	/**
	 * Write the list of uuids of those objects without read access, each with the uuid of its parent.
	 */
	public void writeNoReadAccessObjectsByteArray(Collection<UUIDInvisibleToParentUUID> noReadAccessUUIDSet) throws IOException {
		for(UUIDInvisibleToParentUUID noReadAccessUUID : noReadAccessUUIDSet){
			if (noReadAccessUUID != null) {
				_objectsOutputStream.writeInt(NO_READ_ACCESS_OBJECT_BEGIN); // no read access object marker
				// write the uuid of the unreadable object and the uuid of the parent
				_objectsOutputStream.writeUTF(noReadAccessUUID.getUUIDInvisible());
				_objectsOutputStream.writeUTF(noReadAccessUUID.getParentUUID());
			}
		}
	}

	/**
	 * Write the list of uuids of those objects who were checked-in implicitly.
	 */
	public void writeImplicitCheckedInByteArray(Collection<String> implicitCheckedInObjects) throws IOException {
		for (String uuid : implicitCheckedInObjects) {
			if (uuid != null) {
				_implicitCheckinOutputStream.writeInt(IMPLICIT_CHECKIN_OBJECT_BEGIN); // implicit checked-in object marker
				_implicitCheckinOutputStream.writeUTF(uuid);
			}
		}
	}

	/**
	 * Write the checkoutHints for the given objects
	 * @param checkoutHintsObjects	The objects used for reconstructing the checkout hints.
	 */
	public void writeCheckoutHintsByteArray(Collection<String> checkoutHintsObjects) throws IOException {
		// writes nothing, if no checkout hints exist.
		for (String xmiId : checkoutHintsObjects) {
			if (xmiId != null) {
				// Each hint is this marker followed by the xmiId; null ids are skipped.
				_checkoutHintsOutputStream.writeInt(-26); // checkout hints object marker
				_checkoutHintsOutputStream.writeUTF(xmiId);
			}
		}
	}

	/**
	 * Write the variant to the variant stream
	 * @param variantUUID identifies the variant
	 * @param variantName name of the variant
	 */
	public void writeVariantsByteArray(String variantUUID, String variantName) throws IOException {
		// write begin marker 
		_variantsOutputStream.writeInt(CHANGED_VARIANT_BEGIN);

		// write UUID and variant name
		_variantsOutputStream.writeUTF(variantUUID);
		_variantsOutputStream.writeUTF(variantName);
	}
	
	/**
	 * Write the context mapping to the context mapping stream
	 * @param originalContextUUID identifies the original contexts uuid
	 * @param replacementContextUUID the uuid of the context that has replaced the original context
	 */
	public void writeContextMappingsByteArray(String originalContextUUID, String replacementContextUUID) throws IOException {
		// write begin marker 
		_contextMappingsOutputStream.writeInt(CONTEXT_MAPPING_BEGIN);

		// write original and replacement context UUID
		_contextMappingsOutputStream.writeUTF(originalContextUUID);
		_contextMappingsOutputStream.writeUTF(replacementContextUUID);
	}
	
	public void writeUuidToXmiidPairByteArray(Collection<UUIDToXMIID> visibleArtifacts, Collection<UUIDToXMIID> invisibleArtifacts) throws IOException {
		// Both sections are always written with a count prefix, so an empty collection still
		// yields its marker and a count of 0; each pair is the uuid followed by the xmiid.
		_uuidToXmiidPairStream.writeInt(UUIC_TO_XMIID_PAIR_BEGIN); // visible uuid to xmiid mappings marker
		_uuidToXmiidPairStream.writeInt(visibleArtifacts.size());
		for (UUIDToXMIID uuidToXmiidPair : visibleArtifacts) {
			_uuidToXmiidPairStream.writeUTF(uuidToXmiidPair.getUuid());
			_uuidToXmiidPairStream.writeUTF(uuidToXmiidPair.getXmiid());
		}
		
		_uuidToXmiidPairStream.writeInt(UUIC_TO_XMIID_PAIR_INVIS_BEGIN); // invisible uuid to xmiid mappings marker
		_uuidToXmiidPairStream.writeInt(invisibleArtifacts.size());
		for (UUIDToXMIID uuidToXmiidPair : invisibleArtifacts) {
			_uuidToXmiidPairStream.writeUTF(uuidToXmiidPair.getUuid());
			_uuidToXmiidPairStream.writeUTF(uuidToXmiidPair.getXmiid());
		}
	}

	/**
	 * Returns the stored key or assigns the next counter value. Example: "Name" gets 1, then
	 * "Type" gets 2, and "Name" again returns 1.
	 */
	private int getKey(String value) {
		Integer key = _string2Key.get(value);
		if (key == null) {
			key = _nextStringKey++;
			_string2Key.put(value, key);
		}
		return key;
	}

	/**
	 * Write the end marker to all streams, then flush and close them.
	 */
	@Override
	public void finish() throws IOException {
		// Each stream gets its end marker and is flushed and closed in turn;
		// ZipStreamingBinaryWriter copies the files only after this returns, so all bytes must be
		// on disk by then.
		_objectsOutputStream.writeInt(FILE_END);
		_objectsOutputStream.flush();
		_objectsOutputStream.close();

		_relationsOutputStream.writeInt(FILE_END);
		_relationsOutputStream.flush();
		_relationsOutputStream.close();

		_typesDataOutputStream.writeInt(FILE_END);
		_typesDataOutputStream.flush();
		_typesDataOutputStream.close();
		
		_modelInfoStream.writeInt(FILE_END);
		_modelInfoStream.flush();
		_modelInfoStream.close();
		
		_variantsOutputStream.writeInt(FILE_END);
		_variantsOutputStream.flush();
		_variantsOutputStream.close();
		
		_contextMappingsOutputStream.writeInt(FILE_END);
		_contextMappingsOutputStream.flush();
		_contextMappingsOutputStream.close();
		
		_versionOutputStream.writeInt(FILE_END);
		_versionOutputStream.flush();
		_versionOutputStream.close();
		
		_implicitCheckinOutputStream.writeInt(FILE_END);
		_implicitCheckinOutputStream.flush();
		_implicitCheckinOutputStream.close();
		
		_uuidToXmiidPairStream.writeInt(FILE_END);
		_uuidToXmiidPairStream.flush();
		_uuidToXmiidPairStream.close();
		
		_checkoutHintsOutputStream.writeInt(FILE_END);
		_checkoutHintsOutputStream.flush();
		_checkoutHintsOutputStream.close();
	}

	public void writeModelInfo(String metaModelDefinition, String modelVersion, String dbModelUUID, boolean isLazyLoadingModel, long nextFreeArtifactId) throws IOException {
		_modelInfoStream.writeUTF(metaModelDefinition);
		_modelInfoStream.writeUTF(modelVersion);
		_modelInfoStream.writeUTF(dbModelUUID);
		_modelInfoStream.writeBoolean(isLazyLoadingModel);
		_modelInfoStream.writeLong(nextFreeArtifactId);
	}

	/**
	 * The flag is stored as the string "true" or "false", not as a boolean byte.
	 */
	public void fillChangedUUIDPair(String oldUUID, String newUUID, boolean checkedout) throws IOException {
		_objectsOutputStream.writeInt(OBJECT_CHANGED_UUID_BEGIN); // changed uuid pair marker
		_objectsOutputStream.writeUTF(oldUUID);
		_objectsOutputStream.writeUTF(newUUID);
		_objectsOutputStream.writeUTF(Boolean.toString(checkedout));
	}

	/**
	 * The version record is just two ints, major then minor.
	 */
	public void writeDataFormatVersionInfo(int majorVersion, int minorVersion) throws IOException {
		_versionOutputStream.writeInt(majorVersion);
		_versionOutputStream.writeInt(minorVersion);
	}


	public IBinaryModelWrapper getBinaryModelWrapper() {
		return _streamingBinaryModelWrapper;
	}

	/**
	 * close does the same work as finish, so only one of them should be called; the second call
	 * would write to closed streams.
	 */
	public void close() throws IOException {
		finish();
	}
	
}
