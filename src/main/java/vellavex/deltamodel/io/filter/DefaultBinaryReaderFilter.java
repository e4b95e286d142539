/*
 * Wraps another IBinaryReader and forwards almost every call to it unchanged. A subclass can
 * override single methods and inherit pass-through behaviour for the rest. The filter keeps no
 * state besides the wrapped reader. Read calls advance that reader, and the getters return
 * whatever it holds at the moment of the call, so callers follow the wrapped reader's call order.
 * The implicit-checkin and checkout-hint methods do not forward and report nothing. close() is the
 * inherited no-op.
 */
package vellavex.deltamodel.io.filter;

import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.deltamodel.io.IBinaryReader;
import vellavex.deltamodel.io.UUIDToXMIID;

import java.io.IOException;
import java.util.Collection;

/**
 * Not abstract, so it can be used directly as a plain pass-through around any reader.
 */
public class DefaultBinaryReaderFilter extends AbstractBinaryReader {

	/**
	 * The only state, never reassigned after construction; every method except finish()
	 * dereferences it, so a null here makes those calls throw NullPointerException.
	 */
	private final IBinaryReader _originalReader;

	/**
	 * Stores the reader as given, with no null check; closing this filter does not close it, since
	 * close() is the inherited no-op.
	 */
	public DefaultBinaryReaderFilter(final IBinaryReader originalReader) {
		_originalReader = originalReader;
	}

	@Override
	public int readStringsByteArray() throws IOException {
		return _originalReader.readStringsByteArray();
	}

	@Override
	public int readNextType() throws IOException {
		return _originalReader.readNextType();
	}

	@Override
	public void readRemovedMetaData() throws IOException {
		_originalReader.readRemovedMetaData();
	}

	@Override
	public void readReadOnlyMetaData() throws IOException {
		_originalReader.readReadOnlyMetaData();
	}

	@Override
	public void readNoReadAccessMetaData() throws IOException {
		_originalReader.readNoReadAccessMetaData();
	}

	@Override
	public void readChangedUUID() throws IOException {
		_originalReader.readChangedUUID();
	}

	@Override
	public void readObjectInfo() throws IOException {
		_originalReader.readObjectInfo();
	}

	@Override
	public void navigateToNextObject() throws IOException {
		_originalReader.navigateToNextObject();
	}

	/**
	 * Returns exactly the object the wrapped reader returns; no copy or new wrapper is made here.
	 */
	@Override
	public IBinaryModelWrapper getBinaryModelWrapper() {
		return _originalReader.getBinaryModelWrapper();
	}

	@Override
	public boolean areAttributesFollowed() throws IOException {
		return _originalReader.areAttributesFollowed();
	}

	@Override
	public boolean readNextAttribute() throws IOException {
		return _originalReader.readNextAttribute();
	}

	@Override
	public boolean readNextDBAttribute() throws IOException {
		return _originalReader.readNextDBAttribute();
	}

	@Override
	public int readNextRelationBegin() throws IOException {
		return _originalReader.readNextRelationBegin();
	}

	@Override
	public void readNextRelation() throws IOException {
		_originalReader.readNextRelation();
	}

	/**
	 * The code is handed on unchanged; the filter neither checks nor maps it.
	 */
	@Override
	public void readNextRelationContinue(int code) throws IOException {
		_originalReader.readNextRelationContinue(code);
	}

	@Override
	public void readNextDBRelation() throws IOException {
		_originalReader.readNextDBRelation();
	}

	@Override
	public void readNextDBRelationContinue(int code) throws IOException {
		_originalReader.readNextDBRelationContinue(code);
	}

	/**
	 * Getters from here on cache nothing in the filter, so each call asks the wrapped reader again
	 * and sees its current state.
	 */
	@Override
	public String getUuid() {
		return _originalReader.getUuid();
	}

	@Override
	public String getOldUUID() {
		return _originalReader.getOldUUID();
	}

	@Override
	public String getNewUUID() {
		return _originalReader.getNewUUID();
	}

	@Override
	public String getObjectClass() {
		return _originalReader.getObjectClass();
	}

	@Override
	public String getObjectName() {
		return _originalReader.getObjectName();
	}

	@Override
	public boolean isCheckedOut() {
		return _originalReader.isCheckedOut();
	}

	@Override
	public String getAttName() {
		return _originalReader.getAttName();
	}

	@Override
	public String getAttValue() {
		return _originalReader.getAttValue();
	}

	@Override
	public String getAttLocale() {
		return _originalReader.getAttLocale();
	}

	@Override
	public boolean isAttSvnRelevant() {
		return _originalReader.isAttSvnRelevant();
	}

	@Override
	public String getSourceObject() {
		return _originalReader.getSourceObject();
	}

	@Override
	public String getRelationName() {
		return _originalReader.getRelationName();
	}

	@Override
	public String getRelationObject() {
		return _originalReader.getRelationObject();
	}

	@Override
	public int getNextMarker() {
		return _originalReader.getNextMarker();
	}

	@Override
	public long getPrimaryKeyOfAtt() {
		return _originalReader.getPrimaryKeyOfAtt();
	}

	@Override
	public long getPrimaryKeyOfRel() {
		return _originalReader.getPrimaryKeyOfRel();
	}

	@Override
	public long getPrimaryKeyOfObj() {
		return _originalReader.getPrimaryKeyOfObj();
	}

	@Override
	public String getRelationTargetObjectUUID() {
		return _originalReader.getRelationTargetObjectUUID();
	}

	@Override
	public int readNextVariant() throws IOException {
		return _originalReader.readNextVariant();
	}

	/**
	 * Unlike most getters this one throws IOException, so callers must handle it even though the
	 * filter only forwards.
	 */
	@Override
	public String getVariantUUID() throws IOException {
		return _originalReader.getVariantUUID();
	}

	@Override
	public String getVariantName() throws IOException {
		return _originalReader.getVariantName();
	}

	@Override
	public long getPrimaryKey() {
		return _originalReader.getPrimaryKey();
	}

	@Override
	public long getRevisionId() {
		return _originalReader.getRevisionId();
	}

	@Override
	public long getBranchId() {
		return _originalReader.getBranchId();
	}

	@Override
	public long getCompositeParentId() {
		return _originalReader.getCompositeParentId();
	}

	@Override
	public long getRelationTargetRevisionId() {
		return _originalReader.getRelationTargetRevisionId();
	}

	@Override
	public String getDBModelUUID() throws IOException {
		return _originalReader.getDBModelUUID();
	}

	@Override
	public String getModelVersion() throws IOException {
		return _originalReader.getModelVersion();
	}

	@Override
	public String getMetaModelDefinition() throws IOException {
		return _originalReader.getMetaModelDefinition();
	}

	/**
	 * The only method that checks the wrapped reader for null; with a null reader finish() does
	 * nothing, while the other calls would still throw.
	 */
	@Override
	public void finish() throws IOException {
		if (_originalReader != null) {
			_originalReader.finish();
		}

	}

	@Override
	public int getObjectStatusFlags() {
		return _originalReader.getObjectStatusFlags();
	}

	@Override
	public boolean getRelationTargetNoReadAccess() {
		return _originalReader.getRelationTargetNoReadAccess();
	}

	@Override
	public int readNextContextMapping() throws IOException {
		return _originalReader.readNextContextMapping();
	}

	@Override
	public String getOriginalContextUUID() throws IOException {
		return _originalReader.getOriginalContextUUID();
	}

	@Override
	public String getReplacementContextUUID() throws IOException {
		return _originalReader.getReplacementContextUUID();
	}

	/**
	 * Returns 0 without asking the wrapped reader, whatever that reader would have returned.
	 */
	@Override
	public int readImplicitCheckinBegin() throws IOException {
		return 0;
	}

	/**
	 * Always null and never forwarded, so a caller looping until null stops at once.
	 */
	@Override
	public String readNextImplicitCheckin() throws IOException {
		return null;
	}

	public int readCheckoutHintsBegin() throws IOException {
		return 0;
	}

	public String readNextCheckoutHints() throws IOException {
		return null;
	}

	/**
	 * The int here and the collection from getUuidToXmiidPairList both come straight from the
	 * wrapped reader; the collection is whatever object it returns, not a copy made by the filter.
	 */
	@Override
	public int readNextUuidToXmiIdPair() throws IOException {
		return _originalReader.readNextUuidToXmiIdPair();
	}

	@Override
	public Collection<UUIDToXMIID> getUuidToXmiidPairList() throws IOException {
		return _originalReader.getUuidToXmiidPairList();
	}

	@Override
	public void readModelInfo() throws IOException {
		_originalReader.readModelInfo();
	}

	@Override
	public boolean isLazyLoadingModel() throws IOException {
		return _originalReader.isLazyLoadingModel();
	}

	/**
	 * The reuse and parent-version values at the end are forwarded as well; the filter adds no
	 * check of its own.
	 */
	@Override
	public boolean getAllRemainingReusesHaveReadAccess() {
		return _originalReader.getAllRemainingReusesHaveReadAccess();
	}

	@Override
	public String getParentVersionId() {
		return _originalReader.getParentVersionId();
	}

	@Override
	public boolean getNoMoreReusesExist() {
		return _originalReader.getNoMoreReusesExist();
	}

}
