/*
 * Serialises a binary model into the in-memory byte arrays held by a BinaryModelWrapper, one array
 * per section: objects, relations, type strings, variants, context mappings, implicit check-ins,
 * UUID/XMIID pairs and checkout hints. Attribute names and values, locales, object classes and
 * relation names are not stored inline; getKey maps each of them to an int key, and the key table
 * reaches the type-string array only when finish runs. Strings written inline carry a two-byte
 * big-endian byte-length prefix followed by their UTF-8 bytes. Callers append records through the
 * write and fill methods, then call finish or close, which appends the key table and a FILE_END
 * marker to each section.
 */
package vellavex.deltamodel.io;

import static vellavex.deltamodel.data.ModelConversionConstants.*;

import vellavex.deltamodel.ObjectData;
import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.DynamicArray;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.deltamodel.dataconversion.DatatypeConversionUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Writer class to write data to dynamic BinaryByteArrays in memory. Used for storing the Binary Model in memory.
 */
public class MemoryBinaryWriter implements IBinaryWriter {

    /**
     * Supplies the section arrays that every write appends to.
     */
    protected BinaryModelWrapper _modelWrapper;

    /**
     * Source name of the most recent relation record; consecutive relations with the same source
     * share one NEW_OBJECT_BEGIN header.
     */
    protected String _lastRelationSource;

    public MemoryBinaryWriter(BinaryModelWrapper modelWrapper) {
        // Keys start at 1; this overrides the field initialiser of 0, which runs before the
        // constructor body.
        _nextStringKey = 1;
        this._modelWrapper = modelWrapper;
    }

    /**
     * Interns a string, returning its existing key or assigning the next one. Null is treated as
     * the empty string, so both share one key. On a fresh writer getKey("a") returns 1,
     * getKey("b") returns 2 and getKey("a") returns 1 again.
     */
    private int getKey(String value) {
        String nvlValue;

        if (value == null) {
            nvlValue = "";
        } else {
            nvlValue = value;
        }

        Integer key = _string2Key.get(nvlValue);
        if (key == null) {
            key = _nextStringKey++;
            _string2Key.put(nvlValue, key);
        }

        return key;
    }

    /**
     * Appends the four bytes DatatypeConversionUtil produces for an int, in the order that method
     * returns them; keys, counts and int markers all go through this overload.
     */
    public static void fillByteArray(int value, DynamicArray dynamicArray) {
        byte[] dword = DatatypeConversionUtil.convertToBytes(value);
        dynamicArray.addByte(dword[0]);
        dynamicArray.addByte(dword[1]);
        dynamicArray.addByte(dword[2]);
        dynamicArray.addByte(dword[3]);
    }

    public static void fillByteArray(short value, DynamicArray dynamicArray) {
        byte[] dword = DatatypeConversionUtil.convertToBytes(value);
        dynamicArray.addByte(dword[0]);
        dynamicArray.addByte(dword[1]);
    }

    /**
     * Booleans take two bytes: true is written as the short 1, false as the short 0.
     */
    public static void fillByteArray(boolean value, DynamicArray dynamicArray) {
        fillByteArray(value ? (short) 1 : (short) 0, dynamicArray);
    }

    /**
     * Appends eight bytes for a long; revision ids and primary keys use this.
     */
    protected void fillByteArray(long l, DynamicArray dynamicArray) {
        byte[] qword = DatatypeConversionUtil.convertToBytes(l);
        dynamicArray.addByte(qword[0]);
        dynamicArray.addByte(qword[1]);
        dynamicArray.addByte(qword[2]);
        dynamicArray.addByte(qword[3]);
        dynamicArray.addByte(qword[4]);
        dynamicArray.addByte(qword[5]);
        dynamicArray.addByte(qword[6]);
        dynamicArray.addByte(qword[7]);
    }

    /**
     * Writes the two-byte byte length, then the UTF-8 bytes. The prefix counts bytes, not chars,
     * so "é" gets length 2. A null str throws NullPointerException from getBytes.
     */
    protected void fillByteArray(String str, DynamicArray darray) throws UnsupportedEncodingException {
        byte[] b = str.getBytes("UTF-8");
        fillShortByteArray(b.length, darray);
        for (byte element : b) {
            darray.addByte(element);
        }
    }

    /**
     * Writes the string with a four-byte length prefix, for strings whose UTF-8 length does not fit into two bytes.
     */
    private void fillLongStringToByteArray(String str, DynamicArray darray) throws UnsupportedEncodingException {
        byte[] b = str.getBytes("UTF-8");
        fillByteArray(b.length, darray);
        for (byte element : b) {
            darray.addByte(element);
        }
    }

    /**
     * Writes only the low 16 bits of i, high byte first; for i = 300 the bytes are 0x01 then 0x2C.
     */
    private void fillShortByteArray(int i, DynamicArray darray) {
        byte[] dword = new byte[2];
        dword[1] = (byte) (i & 0xFF);
        dword[0] = (byte) ((i >> 8) & 0xFF);
        darray.addByte(dword[0]);
        darray.addByte(dword[1]);
    }

    public void writeRelationByteArray(String relationSource, String relationTarget,
                                       String relationTargetUUID, long targetObjectRevisionId, String relationName)
            throws UnsupportedEncodingException {
        writeRelationByteArray(relationSource, relationTarget, relationTargetUUID, targetObjectRevisionId, relationName,
                false);
    }

    /**
     * Appends one relation record. The source is written only when it differs from the previous
     * call's source, so sources A, A, B give a header for A, two records, a header for B and one
     * record. Because _lastRelationSource starts as null, a null source on the first call writes
     * no header. Each record holds the relation-name key, the target name and UUID inline, the
     * eight-byte revision id and the two-byte no-read-access flag.
     */
    public void writeRelationByteArray(String relationSource, String relationTarget,
                                       String relationTargetUUID, long targetObjectRevisionId, String relationName,
                                       boolean relationTargetNoReadAccess) throws UnsupportedEncodingException {
        // write an object key if the source objectName has changed
        if (!Objects.equals(relationSource, _lastRelationSource)) {
            _lastRelationSource = relationSource;
            fillByteArray(NEW_OBJECT_BEGIN, _modelWrapper.getRelationsDynamicByteArray());
            fillByteArray(relationSource, _modelWrapper.getRelationsDynamicByteArray());
        }

        fillByteArray(getKey(relationName), _modelWrapper.getRelationsDynamicByteArray());
        fillByteArray(relationTarget, _modelWrapper.getRelationsDynamicByteArray());
        fillByteArray(relationTargetUUID, _modelWrapper.getRelationsDynamicByteArray());
        fillByteArray(targetObjectRevisionId, _modelWrapper.getRelationsDynamicByteArray());
        fillByteArray(relationTargetNoReadAccess, _modelWrapper.getRelationsDynamicByteArray());
    }

    /**
     * Writes the same record as writeRelationByteArray with the flag false, then appends the
     * eight-byte pk, so a reader has to know which of the two layouts it is reading.
     */
    public void writeDBRelationByteArray(String relationSource, String relationTarget,
                                         String relationTargetUUID, long targetObjectRevisionId,
                                         String relationName, long pk) throws UnsupportedEncodingException {
        writeRelationByteArray(relationSource, relationTarget, relationTargetUUID, targetObjectRevisionId,
                relationName);
        fillByteArray(pk, _modelWrapper.getRelationsDynamicByteArray());
    }

    /**
     * For each entry writes the int -2, the key, and the string with a four-byte length prefix.
     * HashMap iteration order is unspecified, so entries do not come out in key order. This must
     * run before flushStringByteArray, or the entries would land after FILE_END.
     */
    public void writeKey2StringByteArray() throws UnsupportedEncodingException {
        // iterate through key2string and write
        for (Map.Entry<String, Integer> entry : _string2Key.entrySet()) {
            fillByteArray(-2, _modelWrapper.getTypestringDynamicByteArray());
            fillByteArray(entry.getValue(), _modelWrapper.getTypestringDynamicByteArray());
            fillLongStringToByteArray(entry.getKey(), _modelWrapper.getTypestringDynamicByteArray());
        }
    }

    /**
     * Variant UUID and name are written inline after the marker, not as keys.
     */
    public void writeVariantsByteArray(String variantUUID, String variantName)
            throws UnsupportedEncodingException {
        fillByteArray(CHANGED_VARIANT_BEGIN, _modelWrapper.getVariantsDynamicByteArray());
        fillByteArray(variantUUID, _modelWrapper.getVariantsDynamicByteArray());
        fillByteArray(variantName, _modelWrapper.getVariantsDynamicByteArray());
    }

    public void writeContextMappingsByteArray(String originalContextUUID, String replacementContextUUID)
            throws IOException {
        fillByteArray(CONTEXT_MAPPING_BEGIN, _modelWrapper.getContextMappingsByteArray());
        fillByteArray(originalContextUUID, _modelWrapper.getContextMappingsByteArray());
        fillByteArray(replacementContextUUID, _modelWrapper.getContextMappingsByteArray());
    }

    public void flushVersionByteArray() {
        // nothing to be done, since nothing is written to files
    }

    public void flushStringByteArray() {
        fillByteArray(FILE_END, _modelWrapper.getTypestringDynamicByteArray());
    }

    public void flushObjectByteArray() {
        fillByteArray(FILE_END, _modelWrapper.getObjectsDynamicByteArray());
    }

    public void flushRelationsByteArray() {
        fillByteArray(FILE_END, _modelWrapper.getRelationsDynamicByteArray());
    }

    public void flushVariantsByteArray() {
        fillByteArray(FILE_END, _modelWrapper.getVariantsDynamicByteArray());
    }

    public void flushContextMappingsByteArray() {
        fillByteArray(FILE_END, _modelWrapper.getContextMappingsByteArray());
    }

    /**
     * Writes three int keys (name, value, locale) plus the two-byte flag; a null value or locale
     * gets the empty-string key.
     */
    public void writeAttribute(String attribute, String value, String locale, boolean svnRelevant) {
        fillByteArray(getKey(attribute), _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(getKey(value), _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(getKey(locale), _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(svnRelevant, _modelWrapper.getObjectsDynamicByteArray());
    }

    /**
     * Records with primary key -1 are dropped; others are written with the empty-string locale key
     * and the flag true, followed by the eight-byte key.
     */
    public void writeDBAttribute(String attribute, String value, long primaryKey) {
        if (primaryKey == -1L) {
            return; // do not write DB Attributes with illegal primaryKeys
        }
        writeAttribute(attribute, value, null, true);
        fillByteArray(primaryKey, _modelWrapper.getObjectsDynamicByteArray());
    }

    /**
     * Starts an object record: marker, inline name, class key, one raw byte, inline UUID,
     * four-byte status flags and ATTRIBUTES_BEGIN, after which writeAttribute calls supply that
     * object's attributes.
     */
    public void fillObjectInfo(String objectClass, String objectName, String uuid, int beginMarker, int objectStatusFlags)
            throws UnsupportedEncodingException {
        fillByteArray(beginMarker, _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(objectName, _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(getKey(objectClass), _modelWrapper.getObjectsDynamicByteArray());
        _modelWrapper.getObjectsDynamicByteArray().addByte((byte) NO_ADDITIONAL_INFO_IN_OBJECT_INFO);
        fillByteArray(uuid, _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(objectStatusFlags, _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(ATTRIBUTES_BEGIN, _modelWrapper.getObjectsDynamicByteArray());
    }

    /**
     * Writes a header for an existing object and a single attribute as name and value keys only,
     * without the locale key and flag that writeAttribute adds.
     */
    public void fillAttributeForExistingObject(String objectName, String attribute, String value)
            throws UnsupportedEncodingException {
        fillByteArray(EXISTING_OBJECT_BEGIN, _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(objectName, _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(ATTRIBUTES_BEGIN, _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(getKey(attribute), _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(getKey(value), _modelWrapper.getObjectsDynamicByteArray());
    }

    /**
     * UUID and XMIID go inline, followed by the two flags at two bytes each.
     */
    public void writeRemovedObjectsByteArray(ObjectData removed, boolean allRemainingReusesHaveReadAccess,
                                             boolean noMoreReusesExisting) throws UnsupportedEncodingException {
        fillByteArray(REMOVED_OBJECT_BEGIN, _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(removed.getUuid(), _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(removed.getXmiid(), _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(allRemainingReusesHaveReadAccess, _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(noMoreReusesExisting, _modelWrapper.getObjectsDynamicByteArray());
    }

    /**
     * Null entries are skipped; every other UUID becomes a marker plus the inline UUID.
     */
    public void writeReadOnlyObjectsByteArray(Collection<String> readOnlyUUIDSet) throws IOException {
        for (String readOnlyUUID : readOnlyUUIDSet) {
            if (readOnlyUUID != null) {
                fillByteArray(READ_ONLY_OBJECT_BEGIN, _modelWrapper.getObjectsDynamicByteArray());
                fillByteArray(readOnlyUUID, _modelWrapper.getObjectsDynamicByteArray());
            }
        }
    }

    /**
     * Null entries are skipped; each other entry writes a marker, the invisible UUID and its
     * parent UUID.
     */
    public void writeNoReadAccessObjectsByteArray(Collection<UUIDInvisibleToParentUUID> noReadAccessUUIDSet)
            throws IOException {
        for (UUIDInvisibleToParentUUID noReadAccessUUID : noReadAccessUUIDSet) {
            if (noReadAccessUUID != null) {
                fillByteArray(NO_READ_ACCESS_OBJECT_BEGIN, _modelWrapper.getObjectsDynamicByteArray());
                fillByteArray(noReadAccessUUID.getUUIDInvisible(), _modelWrapper.getObjectsDynamicByteArray());
                fillByteArray(noReadAccessUUID.getParentUUID(), _modelWrapper.getObjectsDynamicByteArray());
            }
        }
    }

    /**
     * The key table is written first, then each section gets FILE_END; flushVersionByteArray adds
     * nothing. close delegates here, so calling both finish and close appends the key table and
     * all end markers twice.
     */
    @Override
    public void finish() throws IOException {
        writeKey2StringByteArray();
        flushVersionByteArray();
        flushObjectByteArray();
        flushRelationsByteArray();
        flushStringByteArray();
        flushVariantsByteArray();
        flushContextMappingsByteArray();
        flushImplicitCheckinByteArray();
        flushUuidToXmiidPairByteArray();
        flushCheckoutHintsByteArray();
    }

    /**
     * Only the meta-model definition is stored; the other arguments are ignored by this writer.
     */
    public void writeModelInfo(String metaModelDefinition, String modelVersion, String dbModelUUID,
                               boolean isLazyLoadingModel, long nextFreeArtifactId) throws IOException {
        _modelWrapper.setMetaModelInfo(metaModelDefinition);
    }

    /**
     * The checkout state is written as the inline string "true" or "false", not as the two-byte
     * flag used elsewhere.
     */
    public void fillChangedUUIDPair(String oldUUID, String newUUID, boolean isCheckedout)
            throws UnsupportedEncodingException {
        fillByteArray(OBJECT_CHANGED_UUID_BEGIN, _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(oldUUID, _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(newUUID, _modelWrapper.getObjectsDynamicByteArray());
        fillByteArray(Boolean.toString(isCheckedout), _modelWrapper.getObjectsDynamicByteArray());
    }

    public void writeDataFormatVersionInfo(int majorVersion, int minorVersion)
            throws UnsupportedEncodingException {
        // not needed in this memory writer
    }

    public IBinaryModelWrapper getBinaryModelWrapper() {
        return _modelWrapper;
    }

    public void flushImplicitCheckinByteArray() throws IOException {
        fillByteArray(FILE_END, _modelWrapper.getImplicitCheckinByteArray());
    }

    public void flushCheckoutHintsByteArray() throws IOException {
        fillByteArray(FILE_END, _modelWrapper.getCheckoutHintsByteArray());
    }

    public void writeImplicitCheckedInByteArray(Collection<String> uuids) throws IOException {
        for (String string : uuids) {
            fillByteArray(IMPLICIT_CHECKIN_OBJECT_BEGIN, _modelWrapper.getImplicitCheckinByteArray());
            fillByteArray(string, _modelWrapper.getImplicitCheckinByteArray());
        }
    }

    public void writeCheckoutHintsByteArray(Collection<String> checkoutHints) throws IOException {
        for (String string : checkoutHints) {
            // Each hint is preceded by the int -26 and written as an inline string.
            fillByteArray(-26, _modelWrapper.getCheckoutHintsByteArray());
            fillByteArray(string, _modelWrapper.getCheckoutHintsByteArray());
        }
    }

    /**
     * Writes the visible group, then the invisible group, each introduced by its marker and a
     * four-byte count so a reader knows how many UUID/XMIID string pairs follow. Two visible and
     * no invisible artifacts give: marker, 2, two pairs, marker, 0.
     */
    public void writeUuidToXmiidPairByteArray(Collection<UUIDToXMIID> visibleArtifacts,
                                              Collection<UUIDToXMIID> invisibleArtifacts) throws IOException {
        fillByteArray(UUIC_TO_XMIID_PAIR_BEGIN, _modelWrapper.getUuidToXmiIdPairByteArray());
        fillByteArray(visibleArtifacts.size(), _modelWrapper.getUuidToXmiIdPairByteArray());
        for (UUIDToXMIID pair : visibleArtifacts) {
            fillByteArray(pair.getUuid(), _modelWrapper.getUuidToXmiIdPairByteArray());
            fillByteArray(pair.getXmiid(), _modelWrapper.getUuidToXmiIdPairByteArray());
        }
        fillByteArray(UUIC_TO_XMIID_PAIR_INVIS_BEGIN, _modelWrapper.getUuidToXmiIdPairByteArray());
        fillByteArray(invisibleArtifacts.size(), _modelWrapper.getUuidToXmiIdPairByteArray());
        for (UUIDToXMIID pair : invisibleArtifacts) {
            fillByteArray(pair.getUuid(), _modelWrapper.getUuidToXmiIdPairByteArray());
            fillByteArray(pair.getXmiid(), _modelWrapper.getUuidToXmiIdPairByteArray());
        }
    }

    public void flushUuidToXmiidPairByteArray() throws IOException {
        fillByteArray(FILE_END, _modelWrapper.getUuidToXmiIdPairByteArray());
    }

    public void close() throws IOException {
        finish();
    }

    /**
     * Next key getKey hands out; the constructor sets it to 1.
     */
    protected Integer _nextStringKey = 0;
    /**
     * Interned strings and their keys, built up by every write that calls getKey and emitted by
     * writeKey2StringByteArray.
     */
    private Map<String, Integer> _string2Key = new HashMap<>();
}
