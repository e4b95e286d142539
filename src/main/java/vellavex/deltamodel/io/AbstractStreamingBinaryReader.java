/*
 * Reads a binary model record by record from several DataInputStreams that a subclass opens in
 * initStreams. readStringsByteArray first fills an int-to-string dictionary, because object
 * classes, attribute names and values, and relation names are stored as int keys; a key that is
 * not in the dictionary resolves to null. Each read method takes one record from the objects,
 * relations or a side stream and stores its parts in fields, which callers then fetch through the
 * getters. _marker holds a record code that has been read ahead and tells the caller what comes
 * next. Which fields exist depends on the data format version held by the wrapper, so that version
 * must be known before reading. finish and close close every stream.
 */
package vellavex.deltamodel.io;

import static vellavex.deltamodel.data.ModelConversionConstants.*;

import vellavex.deltamodel.data.BinaryDataFormatVersion;
import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.StreamingBinaryModelWrapper;
import vellavex.deltamodel.io.filter.AbstractBinaryReader;
import vellavex.log.Log;

import com.itiv.generalStore.model.ObjectStatusFlagsUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractStreamingBinaryReader extends AbstractBinaryReader {

    /**
     * A subclass assigns these streams. The side streams may be null, in which case their readers
     * return FILE_END or null; the objects, types and relations streams are used without a null
     * check.
     */
    protected DataInputStream _objectsInputStream, _typesDataInputStream, _relationsInputStream, _modelInfoInputStream, _variantsInputStream, _versionInputStream,
            _contextMappingsInputStream, _implicitCheckinInputStream, _checkoutHintsInputStream, _uuidToXmiidPairStream;

    private StreamingBinaryModelWrapper _streamingBinaryModelWrapper;

    /**
     * readStringsByteArray fills this map, and it is never cleared, so entries from all calls add
     * up. A lookup with an unknown key returns null.
     */
    private Map<Integer, String> _key2String = new HashMap<Integer, String>();
    private String _oldUUID, _newUUID, _uuid;
    private boolean _isCheckedOut;
    private String _objectName, _objectClass, _attName;
    private long _prkOfAtt, _prkOfObj;
    private long _prkOfRel;
    private String _attValue, _attLocale;
    private boolean _attSvnRelevant;
    private String _sourceObject, _relationTargetObject, _relationTargetObjectUUID;
    /**
     * Starts at -1 and keeps that value for formats of version 1.3 or lower, because
     * readRelationTargetPart reads the revision only in newer formats.
     */
    private long _relationTargetRevisionId = -1;
    private String _relationName;
    /**
     * The last record code read ahead and not yet handled. Several readers set it, and the caller
     * reads it through getNextMarker to choose the next read.
     */
    private int _marker;
    private long _primaryKey, _revisionId, _branchId, _compositeParentId;
    private int _objectStatus;
    private boolean _relationTargetNoReadAccess;

    private String _dbModelUUID, _modelVersion, _metaModelDefinition;
    private boolean _isLazyLoadingModel;
    private boolean _allRemainingReusesHaveReadAccess;
    private boolean _noMoreReusesExisting;
    private String _parentVersionId;

    /**
     * The wrapper supplies the major and minor format version used by every version check in this
     * reader.
     */
    public AbstractStreamingBinaryReader(StreamingBinaryModelWrapper streamingBinaryModelWrapper) {
        _streamingBinaryModelWrapper = streamingBinaryModelWrapper;
    }

    public abstract boolean initStreams() throws IOException;

    @Override
    public boolean areAttributesFollowed() throws IOException {
        // -3 => attributes follow; any other value is kept as the next marker
        int nextInt = _objectsInputStream.readInt();
        // The int is consumed in either case. When attributes do not follow, the int is kept as
        // the marker so the caller can still act on it.
        if (nextInt != ATTRIBUTES_BEGIN) {
            _marker = nextInt;
            return false;
        }
        return true;
    }

    @Override
    public String getAttName() {
        return _attName;
    }

    @Override
    public String getAttValue() {
        return _attValue;
    }

    @Override
    public String getAttLocale() {
        return _attLocale;
    }

    @Override
    public boolean isAttSvnRelevant() {
        return _attSvnRelevant;
    }

    @Override
    public BinaryModelWrapper getBinaryModelWrapper() {
        return null;
    }

    @Override
    public long getBranchId() {
        return _branchId;
    }

    @Override
    public long getCompositeParentId() {
        return _compositeParentId;
    }

    @Override
    public String getNewUUID() {
        return _newUUID;
    }

    @Override
    public int getObjectStatusFlags() {
        return _objectStatus;
    }

    @Override
    public int getNextMarker() {
        return _marker;
    }

    @Override
    public String getObjectClass() {
        return _objectClass;
    }

    @Override
    public boolean getRelationTargetNoReadAccess() {
        return _relationTargetNoReadAccess;
    }

    @Override
    public String getObjectName() {
        return _objectName;
    }

    @Override
    public String getOldUUID() {
        return _oldUUID;
    }

    @Override
    public long getPrimaryKey() {
        return _primaryKey;
    }
    
    @Override
    public long getPrimaryKeyOfAtt() {
        return _prkOfAtt;
    }
    
    @Override
    public long getPrimaryKeyOfObj() {
        return _prkOfObj;
    }
   
    @Override
    public long getPrimaryKeyOfRel() {
        return _prkOfRel;
    }
    
    @Override
    public String getRelationName() {
        return _relationName;
    }

    @Override
    public String getRelationObject() {
        return _relationTargetObject;
    }

    @Override
    public String getRelationTargetObjectUUID() {
        return _relationTargetObjectUUID;
    }

    @Override
    public long getRelationTargetRevisionId() {
        return _relationTargetRevisionId;
    }

    @Override
    public long getRevisionId() {
        return _revisionId;
    }

    @Override
    public String getSourceObject() {
        return _sourceObject;
    }

    @Override
    public String getUuid() {
        return _uuid;
    }

    @Override
    public String getVariantName() throws IOException {
        // This method and getVariantUUID each read the next UTF string from the same stream. The
        // record layout, not the method name, decides which value each call returns, so callers
        // must call them in stream order.
        return _variantsInputStream != null ? _variantsInputStream.readUTF() : null;
    }

    @Override
    public String getVariantUUID() throws IOException {
        return _variantsInputStream != null ? _variantsInputStream.readUTF() : null;
    }

    @Override
    public Collection<UUIDToXMIID> getUuidToXmiidPairList() throws IOException {

        if (_uuidToXmiidPairStream != null) {
            // The list is prefixed by a count, and each entry is two UTF strings. A count of zero
            // or less gives an empty list; a missing stream gives null.
            int size = _uuidToXmiidPairStream.readInt();
            List<UUIDToXMIID> uuidToXmiidPairList = new ArrayList<UUIDToXMIID>();
            for (int i = 0; i < size; i++) {
                UUIDToXMIID uuidToXmiidPair = new UUIDToXMIID(_uuidToXmiidPairStream.readUTF(), _uuidToXmiidPairStream.readUTF());
                uuidToXmiidPairList.add(uuidToXmiidPair);
            }
            return uuidToXmiidPairList;
        }

        return null;
    }

    @Override
    public boolean isCheckedOut() {
        return _isCheckedOut;
    }

    @Override
    public void navigateToNextObject() throws IOException {
        // Skips the current object's attributes. The loop stops at the first negative key; when
        // that key starts an object or marks the end of the file, readNextAttribute stores it in
        // _marker.
        if (areAttributesFollowed()) {
            while (readNextAttribute()) {

            }
        }
    }

    @Override
    public void readChangedUUID() throws IOException {
        _oldUUID = _objectsInputStream.readUTF();
        _newUUID = _objectsInputStream.readUTF();
        if (VersionCompareUtil.isVersionGreaterThan(_streamingBinaryModelWrapper, 1, 4)) {
            // The flag is stored as text and only in formats above 1.4. Boolean.parseBoolean gives
            // false for any text other than "true", ignoring case.
            _isCheckedOut = Boolean.parseBoolean(_objectsInputStream.readUTF());
        }

        // The int that follows the UUID pair is the next record code.
        _marker = _objectsInputStream.readInt();
    }

    @Override
    public int readNextType() throws IOException {
        return _objectsInputStream.readInt();
    }

    @Override
    public boolean readNextAttribute() throws IOException {
        // _marker = -1 (ArrayEnd) => no
        // _marker = -2 (IdentifiedByEnd) => no
        // _marker = -3 (Eof) => no
        // _marker = -6 (Attempt to clear a version) => no
        // _marker = -7 (Attempt to clear a branch) => no
        // _marker = -8 (Read only meta data) => no
        // _marker = -4 (NoReadAccessMetaData) => no
        // _marker >= 0 => yes
        // _marker = -20 (StreamingError) => no
        boolean success = false;
        // An attribute record is a name key, a value key, and in formats above 2.9 a locale key
        // and a relevance boolean.
        int nameKey = _objectsInputStream.readInt();
        if (nameKey >= 0) {
            // marker >= 0 => read common data
            _attName = _key2String.get(nameKey);
            _attValue = _key2String.get(_objectsInputStream.readInt());
            if (VersionCompareUtil.isVersionGreaterThan(_streamingBinaryModelWrapper, 2, 9)) {
                _attLocale = _key2String.get(_objectsInputStream.readInt());
                _attSvnRelevant = _objectsInputStream.readBoolean();
            }
            success = true;
        } else if (nameKey == FILE_END || nameKey == REMOVED_OBJECT_BEGIN || nameKey == ADDED_OBJECT_BEGIN || nameKey == CHANGED_OBJECT_BEGIN || nameKey == EXISTING_OBJECT_BEGIN
                || nameKey == NEW_OBJECT_BEGIN || nameKey == NO_READ_ACCESS_OBJECT_BEGIN) {
            _attName = null;
            _attValue = null;
            _attLocale = null;
            // A record without attributes reports the relevance flag as true.
            _attSvnRelevant = true;
            _marker = nameKey;
        } else {
            _attName = null;
            _attValue = null;
            _attLocale = null;
            _attSvnRelevant = true;
        }

        return success;
    }
    
    @Override
    public boolean readNextDBAttribute() throws IOException {
        // _marker = -1 (ArrayEnd) => no
        // _marker = -2 (IdentifiedByEnd) => no
        // _marker >= 0 => yes
        boolean success = false;
        // The database form of the record adds the attribute's primary key as a long and has no
        // locale or relevance field. Only FILE_END and NEW_OBJECT_BEGIN update the marker.
        int nameKey = _objectsInputStream.readInt();
        if (nameKey >= 0) {
            // marker >= 0 => read common data
            _attName = _key2String.get(nameKey);
            _attValue = _key2String.get(_objectsInputStream.readInt());
            _prkOfAtt = _objectsInputStream.readLong(); 
            success = true;
        } else if (nameKey == FILE_END || nameKey == NEW_OBJECT_BEGIN) {
            _attName = null;
            _attValue = null;
            _marker = nameKey;
        } else {
            _attName = null;
            _attValue = null;
        }

        return success;
    }

    @Override
    public void readNextDBRelation() throws IOException {
        // A relation record is the source object, a relation-name key, the target part, and for
        // the database form a trailing long primary key.
        _sourceObject = _relationsInputStream.readUTF();
        _relationName = _key2String.get(_relationsInputStream.readInt());
        readRelationTargetPart();
        _prkOfRel = _relationsInputStream.readLong();
    }
    

    @Override
    public void readNextDBRelationContinue(int code) throws IOException {
        // The caller has already read this int, which turned out to be a relation-name key.
        // _sourceObject keeps the value from the previous record, so consecutive relations share
        // one source.
        _relationName = _key2String.get(code);
        readRelationTargetPart();
        _prkOfRel = _relationsInputStream.readLong();
    }
    
    @Override
    public void readNextRelation() throws IOException {
        _sourceObject = _relationsInputStream.readUTF();
        _relationName = _key2String.get(_relationsInputStream.readInt());
        readRelationTargetPart();
    }
    
    private void readRelationTargetPart() throws IOException {
        _relationTargetObject = _relationsInputStream.readUTF();
        _relationTargetObjectUUID = _relationsInputStream.readUTF();

        // The target revision exists only above format 1.3 and the no-read-access flag only above
        // 2.0. When a field is absent it keeps its earlier value.
        if (VersionCompareUtil.isVersionGreaterThan(_streamingBinaryModelWrapper, 1, 3)) {
            _relationTargetRevisionId = _relationsInputStream.readLong();
        }
        if (VersionCompareUtil.isVersionGreaterThan(_streamingBinaryModelWrapper, 2, 0)) {
            _relationTargetNoReadAccess = _relationsInputStream.readBoolean();
        }

    }

    @Override
    public int readNextRelationBegin() throws IOException {
        // Reads one byte to test for the end of the stream, then reset restores it so that readInt
        // reads the full four bytes. This relies on the underlying stream supporting mark and
        // reset.
        _relationsInputStream.mark(4);
        if (_relationsInputStream.read() != -1) {
            _relationsInputStream.reset();
            return _relationsInputStream.readInt();
        } else {
            // Current stream is exhausted: close it and open the next one
            _relationsInputStream.close();
            // The subclass opens the next relations stream, and the record int is read from that
            // new stream.
            initRelationsInputStream();
            return _relationsInputStream.readInt();
        }
    }
    
    protected abstract boolean initRelationsInputStream() throws IOException;
    
    @Override
    public void readNextRelationContinue(int code) throws IOException {
        // Like readNextRelation, but the relation-name key comes from the caller and the source
        // object stays unchanged.
        _relationName = _key2String.get(code);
        readRelationTargetPart();

    }

    @Override
    public int readNextVariant() throws IOException {
        // Returning FILE_END for a missing stream means a caller's loop over variants ends at
        // once.
        return _variantsInputStream != null ? _variantsInputStream.readInt() : FILE_END;
    }

    @Override
    public int readNextUuidToXmiIdPair() throws IOException {
        // Same FILE_END rule as readNextVariant, applied to the UUID-to-XMI-id stream.
        return _uuidToXmiidPairStream != null ? _uuidToXmiidPairStream.readInt() : FILE_END;
    }

    @Override
    public void readObjectInfo() throws IOException {
        // The no-read-access flag is reset for each object. Without this, a relation read earlier
        // could leave it set.
        _relationTargetNoReadAccess = false;

        _objectName = _objectsInputStream.readUTF();
        _objectClass = _key2String.get(_objectsInputStream.readInt());

        int majorVersion = _streamingBinaryModelWrapper.getMajorVersion();
        int minorVersion = _streamingBinaryModelWrapper.getMinorVersion();            
      
        // In formats above 1.1, a byte says whether database info follows. Only
        // INTERNAL_DATA_BASE_INFO reads the four longs; otherwise the key, revision, branch and
        // parent ids keep their earlier values.
        if (VersionCompareUtil.isVersionGreaterThan(_streamingBinaryModelWrapper, 1, 1)) {
            // Check existence of central data:
            short internalMarker = _objectsInputStream.readByte();
            if (internalMarker == INTERNAL_DATA_BASE_INFO) {
                _primaryKey = _objectsInputStream.readLong();
                _revisionId = _objectsInputStream.readLong();
                _branchId = _objectsInputStream.readLong();
                _compositeParentId = _objectsInputStream.readLong();
            }
        }

        _uuid = _objectsInputStream.readUTF();
        // The status starts at 96. Major versions -1 and 1 set or clear single flags on top of it,
        // major version 2 replaces it, and any other major version leaves it at 96.
        _objectStatus = 96;

        if (majorVersion == -1) {
            // The format stores these flags as three textual booleans in a fixed order, and each
            // one sets or clears one flag. This sequence matches the majorVersion 1 branch below.
            _objectStatus = Boolean.parseBoolean(_objectsInputStream.readUTF()) ?
                    ObjectStatusFlagsUtil.setFlags(_objectStatus, 1)
                    : ObjectStatusFlagsUtil.clearFlags(_objectStatus, 1);
            _objectStatus = Boolean.parseBoolean(_objectsInputStream.readUTF()) ? 
                    ObjectStatusFlagsUtil.setFlags(_objectStatus, 131072)
                    : ObjectStatusFlagsUtil.clearFlags(_objectStatus, 131072);
            _objectStatus = Boolean.parseBoolean(_objectsInputStream.readUTF()) ?
                    ObjectStatusFlagsUtil.setFlags(_objectStatus, 64)
                    : ObjectStatusFlagsUtil.clearFlags(_objectStatus, 64);
        } else if (majorVersion == 1) {

            _objectStatus = Boolean.parseBoolean(_objectsInputStream.readUTF()) ?
                    ObjectStatusFlagsUtil.setFlags(_objectStatus, 1)
                    : ObjectStatusFlagsUtil.clearFlags(_objectStatus, 1);
            _objectStatus = Boolean.parseBoolean(_objectsInputStream.readUTF()) ?
                    ObjectStatusFlagsUtil.setFlags(_objectStatus, 131072) :
                        ObjectStatusFlagsUtil.clearFlags(_objectStatus, 131072);
            _objectStatus = Boolean.parseBoolean(_objectsInputStream.readUTF()) ?
                    ObjectStatusFlagsUtil.setFlags(_objectStatus, 64) :
                        ObjectStatusFlagsUtil.clearFlags(_objectStatus, 64);

            // A fourth textual flag exists only from format 1.3 on.
            if (minorVersion > 2) {
                _objectStatus = Boolean.parseBoolean(_objectsInputStream.readUTF()) ?
                        ObjectStatusFlagsUtil.setFlags(_objectStatus, 32) :
                            ObjectStatusFlagsUtil.clearFlags(_objectStatus, 32);
            }
        } else if (majorVersion == 2) {
            if (minorVersion < 4) {
                // Formats before 2.4 store a 16-bit status. Masking keeps it non-negative, so a
                // stored -1 becomes 65535 rather than -1; from 2.4 on a full int is read.
                _objectStatus = _objectsInputStream.readShort() & 0x0000FFFF;
            } else {
                _objectStatus = _objectsInputStream.readInt();
            }
        }
    }

    @Override
    public void readRemovedMetaData() throws IOException {
        // A removed-object record is the UUID, the name above 1.5, two booleans above 2.7 and 2.8,
        // and then the next record code.
        _uuid = _objectsInputStream.readUTF();
        if (VersionCompareUtil.isVersionGreaterThan(_streamingBinaryModelWrapper, 1, 5)) {
            _objectName = _objectsInputStream.readUTF();
        }
        
        if (VersionCompareUtil.isVersionGreaterThan(_streamingBinaryModelWrapper, 2, 7)) {
            _allRemainingReusesHaveReadAccess = _objectsInputStream.readBoolean();
        }
        
        if (VersionCompareUtil.isVersionGreaterThan(_streamingBinaryModelWrapper, 2, 8)) {
            _noMoreReusesExisting = _objectsInputStream.readBoolean();
        }
        
        _marker = _objectsInputStream.readInt();
    }

    @Override
    public void readReadOnlyMetaData() throws IOException {
        // A read-only record is only the UUID followed by the next record code.
        _uuid = _objectsInputStream.readUTF();
        _marker = _objectsInputStream.readInt();
    }
    
    @Override
    public void readNoReadAccessMetaData() throws IOException {
        // A no-read-access record is the UUID, the parent version id, and then the next record
        // code.
        _uuid = _objectsInputStream.readUTF();
        _parentVersionId = _objectsInputStream.readUTF();
        _marker = _objectsInputStream.readInt();
    }

    @Override
    public int readStringsByteArray() throws IOException {
        int majorVersion = _streamingBinaryModelWrapper.getMajorVersion();
        int minorVersion = _streamingBinaryModelWrapper.getMinorVersion();

        int key;

        // Reads key and string pairs until a key equals FILE_END. A repeated key overwrites the
        // earlier string, so the returned size counts distinct keys from all calls.
        while ((key = _typesDataInputStream.readInt()) != FILE_END) {
            String value = "";
            // From format 2.2 on, strings use BinarySerializationUtilities.readUTF; older formats
            // use DataInputStream.readUTF.
            if ((majorVersion == 2 && minorVersion >= 2) || majorVersion > 2) {
                value = BinarySerializationUtilities.readUTF(_typesDataInputStream);
            } else {
                value = _typesDataInputStream.readUTF();
            }

            _key2String.put(key, value);
        }

        return _key2String.size();
    }

    @Override
    public void readModelInfo() throws IOException {
        // Marking with Integer.MAX_VALUE lets reset rewind to the start however much was consumed.
        // On failure, a leading -1 int means the model info is absent: a warning is logged and the
        // fields keep their previous values. Otherwise the original exception is rethrown.
        _modelInfoInputStream.mark(Integer.MAX_VALUE);

        try {
            _metaModelDefinition = _modelInfoInputStream.readUTF();
            _modelVersion = _modelInfoInputStream.readUTF();
            _dbModelUUID = _modelInfoInputStream.readUTF();
            if (VersionCompareUtil.isVersionGreaterThan(_streamingBinaryModelWrapper, 2, 5)) {
                _isLazyLoadingModel = _modelInfoInputStream.readBoolean();
            }
            if (VersionCompareUtil.isVersionGreaterThan(_streamingBinaryModelWrapper, 2, 6)) {
                // The next free artifact id goes to the wrapper instead of a field of this reader.
                _streamingBinaryModelWrapper.setNextFreeArtifactId(_modelInfoInputStream.readLong());
            }
        } catch (IOException exception) {
            _modelInfoInputStream.reset();
            try {
                if (FILE_END == _modelInfoInputStream.readInt()) {
                    Log.warning("missing model-info in binary-model");
                    return;
                }
            } catch (IOException supressedException) {
                Log.logException("Model-info-file is corrupt. Cannot even read EOF-mark.", supressedException);
                // The secondary exception is only logged. The caller receives the first failure.
                throw exception;
            }
            throw exception;
        }
    }

    @Override
    public String getDBModelUUID() throws IOException {
        return _dbModelUUID;
    }
    
    @Override
    public String getModelVersion(){
        return _modelVersion;
    }
    
    @Override
    public String getMetaModelDefinition(){
        return _metaModelDefinition;
    }
    
    @Override
    public boolean isLazyLoadingModel() throws IOException {
        return _isLazyLoadingModel;
    }

    @Override
    public void finish() throws IOException {

        // Each stream is closed and set to null, so a second call to finish or close skips it. An
        // IOException from any close propagates at once.
        if (_objectsInputStream != null) {
            _objectsInputStream.close();
            _objectsInputStream = null;
        }

        if (_typesDataInputStream != null) {
            _typesDataInputStream.close();
            _typesDataInputStream = null;
        }
        if (_relationsInputStream != null) {
            _relationsInputStream.close();
            _relationsInputStream = null;
        }
        if (_modelInfoInputStream != null) {
            _modelInfoInputStream.close();
            _modelInfoInputStream = null;
        }

        if (_variantsInputStream != null) {
            _variantsInputStream.close();
            _variantsInputStream = null;
        }

        if (_versionInputStream != null) {
            _versionInputStream.close();
            _versionInputStream = null;
        }

        if (_contextMappingsInputStream != null) {
            _contextMappingsInputStream.close();
            _contextMappingsInputStream = null;
        }
        
        if(_implicitCheckinInputStream != null) {
            _implicitCheckinInputStream.close();
            _implicitCheckinInputStream = null;
        }

        if (_uuidToXmiidPairStream != null) {
            _uuidToXmiidPairStream.close();
            _uuidToXmiidPairStream = null;
        }

        if (_checkoutHintsInputStream != null) {
            _checkoutHintsInputStream.close();
            _checkoutHintsInputStream = null;
        }
    }

    /**
     * Reads the major and then the minor version as two ints, which consumes eight bytes per call.
     * Returns null when there is no version stream.
     */
    public BinaryDataFormatVersion identifyDataFormatVersionInfo() throws IOException {
        if (_versionInputStream == null) {
            return null;
        } else {
            int majorVersion = _versionInputStream.readInt();
            int minorVersion = _versionInputStream.readInt();
            return new BinaryDataFormatVersion(majorVersion, minorVersion);
        }
    }

    @Override
    public int readNextContextMapping() throws IOException {
        // Gives FILE_END when there are no context mappings, so mapping loops end at once.
        return _contextMappingsInputStream != null ? _contextMappingsInputStream.readInt() : FILE_END;

    }

    /**
     * This context mapping represents a mapping from an original context UUID to
     * the actually set new context UUID.
     */
    @Override
    public String getOriginalContextUUID() throws IOException {
        // This method and getReplacementContextUUID read consecutive UTF strings from the same
        // stream, so they must be called in that order.
        return _contextMappingsInputStream != null ? _contextMappingsInputStream.readUTF() : null;
    }

    /**
     * This context mapping represents a mapping from an original context UUID to
     * the actually set new context UUID.
     */
    @Override
    public String getReplacementContextUUID() throws IOException {
        return _contextMappingsInputStream != null ? _contextMappingsInputStream.readUTF() : null;
    }

    @Override
    public int readImplicitCheckinBegin() throws IOException {
        // Gives FILE_END when the implicit check-in stream is missing.
        return _implicitCheckinInputStream != null ? _implicitCheckinInputStream.readInt() : FILE_END;
    }

    @Override
    public String readNextImplicitCheckin() throws IOException {
        return _implicitCheckinInputStream != null ? _implicitCheckinInputStream.readUTF() : null;
    }
    
    /**
     * This check-out hint represents a hint that the corresponding object shall be checked out.
     */
    public int readCheckoutHintsBegin() throws IOException {
        // Gives FILE_END when the check-out hints stream is missing, so hint loops end at once.
        return _checkoutHintsInputStream != null ? _checkoutHintsInputStream.readInt() : FILE_END;
    }

    /**
     * This check-out hint represents a hint that the corresponding object shall be checked out.
     */
    public String readNextCheckoutHints() throws IOException {
        return _checkoutHintsInputStream != null ? _checkoutHintsInputStream.readUTF() : null;
    }
    
    
    @Override
    public boolean getAllRemainingReusesHaveReadAccess() {
        return _allRemainingReusesHaveReadAccess;
    }
    
    @Override
    public boolean getNoMoreReusesExist() {
        return _noMoreReusesExisting;
    }
    
    @Override
    public String getParentVersionId() {
        return _parentVersionId;
    }

    /**
     * Does nothing here; a subclass may override it.
     */
    public void init() throws IOException {
    }

    @Override
    public void close() {
        // Delegates to finish but logs an IOException instead of throwing it, so close declares no
        // checked exception.
        try {
            finish();
        } catch (IOException e) {
            Log.logException("", e);
        }
    }

}
