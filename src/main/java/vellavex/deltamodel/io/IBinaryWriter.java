/*
 * Declares the low-level write side of the binary data format. Write and fill methods take model
 * pieces such as objects, attributes, relations, variants, context mappings and removed, read-only
 * or no-read-access objects. Separate flush methods cover version, strings, objects, relations,
 * variants, context mappings, implicit check-ins and UUID-to-XMIID pairs. Every method except
 * getBinaryModelWrapper declares IOException.
 */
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
     * This overload has no relationTargetNoReadAccess flag. The overload below takes the flag explicitly.
     */
    void writeRelationByteArray(String relationSource, String relationTarget, String relationTargetUUID, long targetObjectRevisionId, String relationName)
            throws IOException;

    /**
     * On the read side this flag is exposed through IBinaryReader.getRelationTargetNoReadAccess.
     */
    void writeRelationByteArray(String relationSource, String relationTarget, String relationTargetUUID, long targetObjectRevisionId, String relationName,
            boolean relationTargetNoReadAccess) throws IOException;

    /**
     * Database form of the relation write: it takes a long primary key pk instead of the
     * no-read-access flag, and the reader declares readNextDBRelation and getPrimaryKeyOfRel for
     * this form.
     */
    void writeDBRelationByteArray(String relationSource, String relationTarget, String relationTargetUUID, long targetObjectRevisionId, String relationName,
            long pk) throws IOException;

    void writeKey2StringByteArray() throws IOException;

    void writeVariantsByteArray(String variantUUID, String variantName) throws IOException;

    void writeContextMappingsByteArray(String originalContextUUID, String replacementContextUUID) throws IOException;

    void flushVersionByteArray() throws IOException;

    void flushStringByteArray() throws IOException;

    void flushObjectByteArray() throws IOException;

    void flushRelationsByteArray() throws IOException;

    void flushVariantsByteArray() throws IOException;

    void flushContextMappingsByteArray() throws IOException;

    void flushImplicitCheckinByteArray() throws IOException;

    void flushUuidToXmiidPairByteArray() throws IOException;

    void writeAttribute(String attribute, String value, String locale, boolean svnRelevant) throws IOException;

    /**
     * Database form of writeAttribute: it carries a primary key instead of a locale and
     * svnRelevant flag, and the reader declares readNextDBAttribute and getPrimaryKeyOfAtt for it.
     */
    void writeDBAttribute(String attribute, String value, long primaryKey) throws IOException;

    /**
     * Visible and invisible pairs arrive as two separate collections, and ModelConversionConstants
     * defines separate UUIC_TO_XMIID_PAIR_BEGIN and UUIC_TO_XMIID_PAIR_INVIS_BEGIN markers.
     */
    void writeUuidToXmiidPairByteArray(Collection<UUIDToXMIID> uuidToXmiidPairList,
            Collection<UUIDToXMIID> uuidToXmiidInvisiblePairList) throws IOException;

    /**
     * The beginMarker starts the object record, e.g. NEW_OBJECT_BEGIN; the objectStatusFlags are
     * written as one int.
     */
    void fillObjectInfo(String objectClass, String objectName, String uuid, int beginMarker, int objectStatusFlags) throws IOException;

    void fillAttributeForExistingObject(String xmiid, String name, String value) throws IOException;

    /**
     * The two booleans are passed with each removed object; the reader has getters of matching
     * names, getAllRemainingReusesHaveReadAccess and getNoMoreReusesExist.
     */
    void writeRemovedObjectsByteArray(ObjectData removed, boolean allRemainingReusesHaveReadAccess, boolean noMoreReusesExisting) throws IOException;

    void writeReadOnlyObjectsByteArray(Collection<String> readOnlyUUIDs) throws IOException;

    void writeNoReadAccessObjectsByteArray(Collection<UUIDInvisibleToParentUUID> noReadAccessUUIDs) throws IOException;

    void writeImplicitCheckedInByteArray(Collection<String> implicitCheckedInUUIDs) throws IOException;

    void finish() throws IOException;

    void writeModelInfo(String metaModelDefinition, String modelVersion, String dbModelUUID, boolean isLazyLoadingModel, long nextFreeArtifactId)
            throws IOException;

    void fillChangedUUIDPair(String oldUUID, String newUUID, boolean checkedOut) throws IOException;

    /**
     * Takes primitive ints, while IBinaryModelWrapper.setBinaryDataFormatVersion takes Integer
     * objects for the same major and minor pair.
     */
    void writeDataFormatVersionInfo(int majorVersionNumber, int minorVersionNumber) throws IOException;

    IBinaryModelWrapper getBinaryModelWrapper();

    /**
     * Unlike the reader's close, this one keeps a checked IOException, so try-with-resources over
     * a writer must handle or declare it.
     */
    @Override
    void close() throws IOException;

}
