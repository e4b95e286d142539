/*
 * Declares the low-level read side of the binary data format. Methods named read, navigate or
 * finish declare IOException, as do a few getters such as getVariantUUID, getModelVersion and
 * getOriginalContextUUID, while most getters do not. getBinaryModelWrapper gives access to the
 * wrapper whose version and settings belong to the data.
 */
package vellavex.deltamodel.io;

import vellavex.deltamodel.data.IBinaryModelWrapper;

import java.io.IOException;
import java.util.Collection;

/**
 * Private interface to the low-level operations of the binary data format.
 */
public interface IBinaryReader extends AutoCloseable {

    int readStringsByteArray() throws IOException;

    int readNextType() throws IOException;

    void readRemovedMetaData() throws IOException;

    void readReadOnlyMetaData() throws IOException;

    void readNoReadAccessMetaData() throws IOException;

    void readChangedUUID() throws IOException;

    void readObjectInfo() throws IOException;

    void navigateToNextObject() throws IOException;

    IBinaryModelWrapper getBinaryModelWrapper();

    boolean areAttributesFollowed() throws IOException;

    boolean readNextAttribute() throws IOException;

    boolean readNextDBAttribute() throws IOException;

    int readNextRelationBegin() throws IOException;

    void readNextRelation() throws IOException;

    /**
     * Takes an int code, the same type that readNextRelationBegin returns;
     * readNextDBRelationContinue has the same shape for the database relation form.
     */
    void readNextRelationContinue(int code) throws IOException;

    void readNextDBRelation() throws IOException;

    void readNextDBRelationContinue(int code) throws IOException;

    String getUuid();

    String getOldUUID();

    String getNewUUID();

    String getObjectClass();

    boolean getRelationTargetNoReadAccess();

    String getObjectName();

    boolean isCheckedOut();

    String getAttName();

    String getAttValue();

    String getAttLocale();

    boolean isAttSvnRelevant();

    String getSourceObject();

    String getRelationName();

    String getRelationObject();

    int getNextMarker();

    long getPrimaryKeyOfAtt();

    long getPrimaryKeyOfRel();

    long getPrimaryKeyOfObj();

    String getRelationTargetObjectUUID();

    /**
     * Returns an int, as readNextType, readNextUuidToXmiIdPair and readNextContextMapping do,
     * rather than the boolean that readNextAttribute returns.
     */
    int readNextVariant() throws IOException;

    int readNextUuidToXmiIdPair() throws IOException;

    String getVariantUUID() throws IOException;

    String getVariantName() throws IOException;

    long getPrimaryKey();

    long getRevisionId();

    long getBranchId();

    long getCompositeParentId();

    int readNextContextMapping() throws IOException;

    String getOriginalContextUUID() throws IOException;

    String getReplacementContextUUID() throws IOException;

    int readImplicitCheckinBegin() throws IOException;

    String readNextImplicitCheckin() throws IOException;

    long getRelationTargetRevisionId();

    void readModelInfo() throws IOException;

    String getDBModelUUID() throws IOException;

    String getModelVersion() throws IOException;

    String getMetaModelDefinition() throws IOException;

    boolean isLazyLoadingModel() throws IOException;

    void finish() throws IOException;

    int getObjectStatusFlags();

    /**
     * Returns a single collection of UUIDToXMIID pairs, whereas the writer's
     * writeUuidToXmiidPairByteArray takes a visible and an invisible collection separately.
     */
    Collection<UUIDToXMIID> getUuidToXmiidPairList() throws IOException;

    /**
     * Boolean getter named to match the allRemainingReusesHaveReadAccess parameter of
     * IBinaryWriter.writeRemovedObjectsByteArray.
     */
    boolean getAllRemainingReusesHaveReadAccess();

    /**
     * If true, there were no reference boundaries to reuses inside the serialized (visible) model, naming the state when there
     * are no reuses found.
     *
     * @return true, if they do not exist, else false
     */
    boolean getNoMoreReusesExist();

    String getParentVersionId();

    /**
     * Overrides AutoCloseable.close without its throws Exception clause, so implementations cannot
     * throw checked exceptions from close and try-with-resources over a reader needs no catch for
     * it.
     */
    @Override
    void close();

}
