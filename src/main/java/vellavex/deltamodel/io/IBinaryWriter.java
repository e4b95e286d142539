package vellavex.deltamodel.io;

import vellavex.deltamodel.ObjectData;
import vellavex.deltamodel.data.IBinaryModelWrapper;

import java.io.IOException;
import java.util.Collection;

/**
 * Private interface to the low-level operations of the binary data format.
 */
public interface IBinaryWriter extends AutoCloseable {

    /**
     * This overload has no targetNoReadAccess flag. The overload below takes the flag explicitly.
     */
    void writeRelationByteArray(String objectUuid, String relationTargetObjectUUID, String relationName, long primaryKey, String relationName2)
            throws IOException;

    void writeRelationByteArray(String objectUuid, String relationTargetObjectUUID, String relationName, long primaryKey, String relationName2,
            boolean targetNoReadAccess) throws IOException;

    /**
     * The parameter order differs from writeRelationByteArray: the relation name comes before the
     * target UUID here.
     */
    void writeDBRelationByteArray(String objectUuid, String relationName, String relationTargetObjectUUID, long primaryKey, String relationName2,
            long additionalPrimaryKey) throws IOException;

    void writeKey2StringByteArray() throws IOException;

    void writeVariantsByteArray(String objectUuid, String objectName) throws IOException;

    void writeContextMappingsByteArray(String originalContextName, String newContextName) throws IOException;

    void flushVersionByteArray() throws IOException;

    void flushStringByteArray() throws IOException;

    void flushObjectByteArray() throws IOException;

    void flushRelationsByteArray() throws IOException;

    void flushVariantsByteArray() throws IOException;

    void flushContextMappingsByteArray() throws IOException;

    void flushImplicitCheckinByteArray() throws IOException;

    void flushUuidToXmiidPairByteArray() throws IOException;

    void writeAttribute(String attribute, String value, String locale, boolean svnRelevant) throws IOException;

    void writeDBAttribute(String name, String value, long primaryKey) throws IOException;

    void writeUuidToXmiidPairByteArray(Collection<UUIDToXMIID> uuidToXmiidPairList,
            Collection<UUIDToXMIID> uuidToXmiidInvisiblePairList) throws IOException;

    /**
     * The beginMarker starts the object record, e.g. NEW_OBJECT_BEGIN; the objectStatusFlags are
     * written as one int.
     */
    void fillObjectInfo(String objectClass, String objectName, String uuid, int beginMarker, int objectStatusFlags) throws IOException;

    void fillAttributeForExistingObject(String xmiid, String name, String value) throws IOException;

    void writeRemovedObjectsByteArray(ObjectData od, boolean withRelation, boolean withAttributes) throws IOException;

    void writeReadOnlyObjectsByteArray(Collection<String> readOnlyUUIDs) throws IOException;

    void writeNoReadAccessObjectsByteArray(Collection<UUIDInvisibleToParentUUID> noReadAccessUUIDs) throws IOException;

    void writeImplicitCheckedInByteArray(Collection<String> implicitCheckedInUUIDs) throws IOException;

    void finish() throws IOException;

    void writeModelInfo(String modelUUID, String modelVersion, String metaModelDefinition, boolean isLazyLoadingModel, long modelPK)
            throws IOException;

    void fillChangedUUIDPair(String newUUID, String oldUUID, boolean implicitCharged) throws IOException;

    /**
     * The parameters are int here, while IBinaryModelWrapper.setBinaryDataFormatVersion takes
     * Integer.
     */
    void writeDataFormatVersionInfo(int majorVersionNumber, int minorVersionNumber) throws IOException;

    IBinaryModelWrapper getBinaryModelWrapper();

    /**
     * Unlike the reader, close keeps IOException, so try-with-resources on a writer must handle
     * it.
     */
    @Override
    void close() throws IOException;

}
