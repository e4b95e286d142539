/*
 * Reads and writes a delta model kept as a set of binary files in one directory, streaming it
 * through one reader at a time. createReader opens the streams and checks the stored data format
 * version against the supported one. It then adopts that stored version and wraps the reader in
 * the registered filter factories; finish closes that reader again. buildString walks one reader
 * through strings, objects, relations, variants and context mappings to build a text dump, which
 * toString and printToStream both use. The zip subclasses change where bytes come from by
 * overriding createReaderInternal and createWriter.
 */
package vellavex.deltamodel.data;

import static vellavex.deltamodel.data.ModelConversionConstants.*;

import vellavex.deltamodel.io.AbstractStreamingBinaryReader;
import vellavex.deltamodel.io.IBinaryReader;
import vellavex.deltamodel.io.IBinaryWriter;
import vellavex.deltamodel.io.StreamingBinaryReader;
import vellavex.deltamodel.io.StreamingBinaryWriter;
import vellavex.deltamodel.io.UUIDToXMIID;
import vellavex.deltamodel.io.filter.IBinaryReaderFilterFactory;
import vellavex.log.Log;
import vellavex.utilities.fileaccess.FileUtil;

import com.itiv.generalStore.model.ObjectStatusFlagsUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * USE WITH CARE: for streaming only!
 */
public class StreamingBinaryModelWrapper implements IBinaryModelWrapper {
    /**
     * Names of the backup parts inside the directory; the same ten names appear in ALL_FILES.
     */
    public static final String OBJECTS_FILE = "dbBackup1.ser";
    public static final String TYPES_FILE = "dbBackup2.ser";
    public static final String RELATIONS_FILE = "dbBackup3.ser";
    public static final String MODEL_INFO_FILE = "dbBackup4.ser";
    public static final String VARIANT_MODEL_FILE = "dbBackup5.ser";
    public static final String VERSION_FILE = "dbBackup6.ser";
    public static final String CONTEXT_MAPPINGS_FILE = "dbBackup7.ser";
    public static final String IMPLICIT_CHECKIN_FILE = "dbBackup8.ser";
    public static final String UUID_TO_XMIID_PAIR = "dbBackup9.ser";
    public static final String CHECKOUT_HINTS_FILE = "dbBackup10.ser";
    /**
     * containsBackupFiles requires every name listed here to exist, so a part added to the set
     * must also be added to this array.
     */
    public static final String[] ALL_FILES = {OBJECTS_FILE, TYPES_FILE, RELATIONS_FILE, MODEL_INFO_FILE, VARIANT_MODEL_FILE, VERSION_FILE, CONTEXT_MAPPINGS_FILE, IMPLICIT_CHECKIN_FILE, UUID_TO_XMIID_PAIR, CHECKOUT_HINTS_FILE};
    /**
     * Directory holding the backup files; the zip subclass passes the zip file's parent directory
     * here.
     */
    protected final File _directory;
    /**
     * Null until it is set explicitly, adopted from a stream in createReader, or defaulted by
     * ensureMajorMinorVersion.
     */
    private BinaryDataFormatVersion _dataFormatVersion;
    /**
     * Only stored and returned by this class; nothing here changes it on its own.
     */
    private long _nextFreeArtifactId;
    /**
     * The single open reader, unwrapped by filters; null when none is open or after finish
     * succeeded.
     */
    private AbstractStreamingBinaryReader _streamingBinaryReader;
    /**
     * Kept in registration order, which becomes the wrapping order in filter.
     */
    private final List<IBinaryReaderFilterFactory> _binaryReaderFilterFactories = new ArrayList<>();

    public StreamingBinaryModelWrapper(final File directory) {
        _directory = directory;
    }

    /**
     * Stops at the first missing name, logs one error and returns false; true only when all ten
     * files exist under the directory.
     */
    public static final boolean containsBackupFiles(final File directory) {
        for (final String file : ALL_FILES) {
            final File backupFile = new File(directory.getAbsolutePath(), file);
            if (!backupFile.exists()) {
                Log.errorMessage("Database backup file(s) could not be found. Local changes could not be restored.", new Object[0]);
                return false;
            }
        }
        return true;
    }

    public boolean isStreaming() {
        return true;
    }

    /**
     * Hook the zip subclasses override to read from an archive; the base opens a
     * StreamingBinaryReader over _directory.
     */
    protected AbstractStreamingBinaryReader createReaderInternal() throws IOException {
        return new StreamingBinaryReader(this, _directory);
    }

    /**
     * Only one reader is held at a time: an open one is finished first. Returns null when the
     * streams cannot be opened. Every registered filter factory wraps the reader, in the order
     * they were added; finish still acts on the reader underneath.
     */
    public IBinaryReader createReader() throws IOException {
        // Finishing the previous reader first keeps at most one reader's streams in use through
        // this wrapper.
        if (_streamingBinaryReader != null) {
            finish();
        }
        _streamingBinaryReader = createReaderInternal();
        // When initStreams reports false the field is cleared and null is returned, which
        // buildString treats as nothing to print.
        if (_streamingBinaryReader.initStreams()) {
            final BinaryDataFormatVersion dataFormatVersionInfo = _streamingBinaryReader.identifyDataFormatVersionInfo();
            // A null version skips the check and keeps the current version. Otherwise the stream
            // is rejected if its major is higher, or the majors match and its minor is higher.
            // With 2.11 supported, 2.12 and 3.0 throw while 2.5 passes.
            if (dataFormatVersionInfo != null) {
                // Check compatibility of db model version and core version
                if ((dataFormatVersionInfo.getMajorVersion() > getMajorVersion())
                        || (dataFormatVersionInfo.getMajorVersion() == getMajorVersion() && dataFormatVersionInfo.getMinorVersion() > getMinorVersion())) {
                    // The getMajorVersion and getMinorVersion calls in the condition have already
                    // filled _dataFormatVersion, so its getVersion can be printed here; the same
                    // text is logged and then thrown.
                    Log.errorMessage("The binary model has higher version then the program. Reading binary model abort. Highest version support = " + _dataFormatVersion.getVersion()
                            + ", version to read = " + dataFormatVersionInfo.getVersion(), new Object[0]);
                    throw new IOException(
                            "The binary model has higher version then the program. Reading binary model abort. Highest version support = " + _dataFormatVersion.getVersion() + ", version to read = "
                                    + dataFormatVersionInfo.getVersion());
                }
                // The stored version replaces the supported one, so the getters report the file's
                // version afterwards. It is also the limit for the next check: after reading 2.5,
                // a later 2.11 stream would be rejected.
                _dataFormatVersion = new BinaryDataFormatVersion(dataFormatVersionInfo.getMajorVersion(), dataFormatVersionInfo.getMinorVersion());
            }
            // Filters wrap the reader only after init; the field keeps the unwrapped reader so
            // finish reaches it.
            _streamingBinaryReader.init();
            return filter(_binaryReaderFilterFactories, _streamingBinaryReader);
        } else {
            _streamingBinaryReader = null;
        }
        return null;
    }

    /**
     * The writer is not kept in _streamingBinaryReader, so finish and createReader leave it alone;
     * each call opens a new one.
     */
    public IBinaryWriter createWriter() throws IOException {
        final StreamingBinaryWriter streamingBinaryWriter = new StreamingBinaryWriter(this, _directory);
        streamingBinaryWriter.initStreams();
        return streamingBinaryWriter;
    }

    @Override
    public int getMajorVersion() {
        // Falls back to the default version when none has been set or read yet.
        ensureMajorMinorVersion();
        return _dataFormatVersion.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        ensureMajorMinorVersion();
        return _dataFormatVersion.getMinorVersion();
    }

    @Override
    public void setBinaryDataFormatVersion(final Integer majorVersion, final Integer minorVersion) {
        // Replaces any current version; a later createReader overwrites it again if the stream
        // carries version info.
        _dataFormatVersion = new BinaryDataFormatVersion(majorVersion, minorVersion);
    }

    @Override
    public String getVersion() {
        ensureMajorMinorVersion();
        return _dataFormatVersion.getVersion();
    }

    @Override
    public void addBinaryReaderFilterFactory(final IBinaryReaderFilterFactory factory) {
        _binaryReaderFilterFactories.add(factory);
    }

    /**
     * Wraps the reader with every factory, in the order they were added. BinaryModelWrapper
     * filters through this too.
     */
    static IBinaryReader filter(final List<IBinaryReaderFilterFactory> factories, final IBinaryReader reader) {
        // Each factory wraps the previous result, so factories [A, B] give B(A(reader)); an empty
        // list returns the reader itself.
        IBinaryReader filtered = reader;
        for (final IBinaryReaderFilterFactory factory : factories) {
            filtered = factory.createFilter(filtered);
        }
        return filtered;
    }

    private void ensureMajorMinorVersion()
    {
        // Runs only while no version is known. The fixed literal is matched with VERSION_PATTERN,
        // and its groups 1 and 2 become major and minor. If nothing matches, the field stays null.
        if (_dataFormatVersion == null) {
            final Matcher matcher = VERSION_PATTERN.matcher("2.11");
            if (matcher.find()) {
                _dataFormatVersion = new BinaryDataFormatVersion(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
            }
        }
    }

    /**
     * Always false here, so buildString uses the non-DB attribute and relation readers.
     */
    public boolean isWithObjectPrimaryKeys() {
        return false;
    }

    /**
     * Always false, so toString always builds the full dump.
     */
    public boolean isEmpty() {
        return false;
    }

    public long getNextFreeArtifactId() {
        return _nextFreeArtifactId;
    }

    public void setNextFreeArtifactId(final long nextFreeArtifactId) {
        _nextFreeArtifactId = nextFreeArtifactId;
    }

    @Override
    public String toString() {
        // buildString calls createReader, so printing finishes any reader that is currently open.
        // An IOException yields an empty string.
        try {
            if (isEmpty()) {
                return "Empty BinaryModelWrapper";
            }
            final StringBuilder builder = new StringBuilder();
            buildString(this, builder);
            return builder.toString();
        } catch (IOException e) {
            // ignore
            return "";
        }
    }

    /**
     * Sections are read in stream order: strings, objects, relations, variants, context mappings.
     * Each read depends on the previous one ending at the right marker, so the order cannot
     * change. BinaryModelWrapper prints through this too.
     */
    static void buildString(final IBinaryModelWrapper wrapper, final Appendable builder) throws IOException {
        // Read once up front, before the reader is opened; it chooses DB or plain readers for
        // attributes and relations.
        final boolean withObjectPrimaryKeys = wrapper.isWithObjectPrimaryKeys();
        // The reader is closed when the block ends. A null reader returns with nothing appended.
        try (IBinaryReader deltaModelReader = wrapper.createReader()) {
            if (deltaModelReader == null) {
                return;
            }
            // The strings section must be consumed before the first object marker, though it is
            // not printed.
            deltaModelReader.readStringsByteArray();

            boolean continueReadingObjectsByteArray = true;
            // The first marker comes from readNextType and later ones from getNextMarker. Negative
            // values are section markers and a non-negative one ends the objects. On FILE_END the
            // update still fetches one more marker before the cleared flag is tested.
            objects: for (int type = deltaModelReader.readNextType(); continueReadingObjectsByteArray; type = deltaModelReader.getNextMarker()) {
                if (type >= 0) {
                    continueReadingObjectsByteArray = false;
                    // Leaving through break skips the loop update, so no further marker is
                    // fetched.
                    break;
                } else {
                    switch (type) {
                        case NO_READ_ACCESS_OBJECT_BEGIN: // no read access object
                            deltaModelReader.readNoReadAccessMetaData();
                            builder.append(MessageFormat.format("No Read Access UUID: {0}\r\n", deltaModelReader.getUuid()));
                            break;
                        case READ_ONLY_OBJECT_BEGIN: // read only object
                            deltaModelReader.readReadOnlyMetaData();
                            builder.append(MessageFormat.format("Read only UUID: {0}\r\n", deltaModelReader.getUuid()));
                            break;
                        case OBJECT_CHANGED_UUID_BEGIN: // changed UUID
                            // This header is printed before each changed-UUID entry, not once per
                            // section.
                            builder.append(MessageFormat.format("\r\n{0}\r\n", "Changed UUIDs"));
                            deltaModelReader.readChangedUUID();
                            final String oldUUID = deltaModelReader.getOldUUID();
                            final String newUUID = deltaModelReader.getNewUUID();
                            builder.append(MessageFormat.format("Changed UUID: {0} -> {1}\r\n", oldUUID, newUUID));
                            break;
                        case NEW_OBJECT_BEGIN: // new object
                            deltaModelReader.readObjectInfo();
                            printObjectInfo("New object", builder, deltaModelReader, withObjectPrimaryKeys);
                            break;
                        case ADDED_OBJECT_BEGIN: // added object
                            deltaModelReader.readObjectInfo();
                            printObjectInfo("Added object", builder, deltaModelReader, withObjectPrimaryKeys);
                            break;
                        case CHANGED_OBJECT_BEGIN: // changed object
                            deltaModelReader.readObjectInfo();
                            printObjectInfo("Changed object", builder, deltaModelReader, withObjectPrimaryKeys);
                            break;
                        case REMOVED_OBJECT_BEGIN: // deleted object
                            deltaModelReader.readRemovedMetaData();
                            builder.append(MessageFormat.format("\r\n{0}:\r\n", "Deleted object"));
                            builder.append(MessageFormat.format("Object UUID: {0}\r\n", deltaModelReader.getUuid()));
                            builder.append(MessageFormat.format("Object XMIID: {0}\r\n", deltaModelReader.getObjectName()));
                            break;
                        // The pair list is taken straight from the getter; no read call precedes
                        // it.
                        case UUIC_TO_XMIID_PAIR_BEGIN: // UUID to XMIID pair list
                            builder.append(MessageFormat.format("\r\n{0}\r\n", "UUID to XMIID Pair List"));
                            for (final UUIDToXMIID pair : deltaModelReader.getUuidToXmiidPairList()) {
                                builder.append(MessageFormat.format("{0} -> {1}\r\n", pair.getUuid(), pair.getXmiid()));
                            }
                            break;
                        case FILE_END: // end of objects
                            continueReadingObjectsByteArray = false;
                            break;
                        default:
                            // The labelled break leaves the object loop without fetching another
                            // marker, and printing goes on with relations.
                            builder.append("ERROR: unknown content with type " + type);
                            break objects;
                    }
                }
            }

            // Objects and Types have been read now and relations and variant info are following
            int relationBeginType;
            // Continues while the marker is NEW_OBJECT_BEGIN or non-negative; a non-negative
            // marker is handed to the Continue readers. Any other value ends the relations.
            for (relationBeginType = deltaModelReader.readNextRelationBegin(); relationBeginType == NEW_OBJECT_BEGIN || relationBeginType >= 0; relationBeginType = deltaModelReader
                    .readNextRelationBegin()) {

                String info = "error";
                if (relationBeginType == NEW_OBJECT_BEGIN) {
                    info = "new";
                    if (withObjectPrimaryKeys) {
                        deltaModelReader.readNextDBRelation();
                    } else {
                        deltaModelReader.readNextRelation();
                    }

                } else if (relationBeginType >= 0) {

                    info = "continued";
                    if (withObjectPrimaryKeys) {
                        deltaModelReader.readNextDBRelationContinue(relationBeginType);
                    } else {
                        deltaModelReader.readNextRelationContinue(relationBeginType);
                    }
                }

                builder.append(MessageFormat.format("\r\n{0}\r\n", "Relation:"));
                // The placeholders are swapped on purpose: {1} (new or continued) prints before
                // {0} (the name).
                builder.append(MessageFormat.format("Relation name: ({1}): {0}\r\n", deltaModelReader.getRelationName(), info));
                builder.append(MessageFormat.format("Sourceobject: {0}\r\n", deltaModelReader.getSourceObject()));
                builder.append(MessageFormat.format("Relationobject: {0} / {1} RevId={2} / No Read Access={3}\r\n", deltaModelReader.getRelationObject(),
                        deltaModelReader.getRelationTargetObjectUUID(), deltaModelReader.getRelationTargetRevisionId(), deltaModelReader.getRelationTargetNoReadAccess()));
            }

            // Variants are printed while the marker is CHANGED_VARIANT_BEGIN. Context mappings
            // follow under the same rule with CONTEXT_MAPPING_BEGIN; each read call advances past
            // the entry just printed.
            int nextVariant = deltaModelReader.readNextVariant();
            while (nextVariant == CHANGED_VARIANT_BEGIN) {
                builder.append(MessageFormat.format("\r\n{0}\r\n", "Changed variant:"));
                builder.append(MessageFormat.format("Variant UUID: {0}\r\n", deltaModelReader.getVariantUUID()));
                builder.append(MessageFormat.format("Variant name: {0}\r\n", deltaModelReader.getVariantName()));
                nextVariant = deltaModelReader.readNextVariant();
            }

            int nextContextMapping = deltaModelReader.readNextContextMapping();
            while (nextContextMapping == CONTEXT_MAPPING_BEGIN) {
                builder.append(MessageFormat.format("\r\n{0}\r\n", "Context mapping:"));
                builder.append(MessageFormat.format("Original context UUID: {0}\r\n", deltaModelReader.getOriginalContextUUID()));
                builder.append(MessageFormat.format("Replacement context UUID: {0}\r\n", deltaModelReader.getReplacementContextUUID()));
                nextContextMapping = deltaModelReader.readNextContextMapping();
            }
        }
    }

    /**
     * Passes _directory to FileUtil.deleteDir and returns its result; for the zip subclasses this
     * is the archive's parent directory.
     */
    public boolean deleteDir() {
        return FileUtil.deleteDir(_directory);
    }

    /**
     * Prints the fields the reader holds after readObjectInfo, then any attributes. It must run
     * before the next marker is read, since the getters reflect only the current object.
     */
    private static void printObjectInfo(final String header, final Appendable builder, final IBinaryReader deltaModelReader, final boolean withObjectPrimaryKeys) throws IOException {
        builder.append("\r\n");
        builder.append(MessageFormat.format("{0}:\r\n", header));

        builder.append(MessageFormat.format("Object UUID: {0}\r\n", deltaModelReader.getUuid()));
        builder.append(MessageFormat.format("Object Name: {0}\r\n", deltaModelReader.getObjectName()));
        builder.append(MessageFormat.format("Object Class: {0}\r\n", deltaModelReader.getObjectClass()));
        builder.append(MessageFormat.format("Primary Key: {0}\r\n", deltaModelReader.getPrimaryKey()));
        builder.append(MessageFormat.format("Revision ID: {0}\r\n", deltaModelReader.getRevisionId()));
        builder.append(MessageFormat.format("Branch ID: {0}\r\n", deltaModelReader.getBranchId()));
        builder.append(MessageFormat.format("Composite Parent ID: {0}\r\n", deltaModelReader.getCompositeParentId()));
        // Each status line tests getObjectStatusFlags against one fixed mask with containsFlags
        // and prints true or false under the shown label.
        builder.append(MessageFormat.format("Locked: {0}\r\n", ObjectStatusFlagsUtil.containsFlags(deltaModelReader.getObjectStatusFlags(), 1)));
        builder.append(MessageFormat.format("Shared Locked: {0}\r\n", ObjectStatusFlagsUtil.containsFlags(deltaModelReader.getObjectStatusFlags(), 131072)));
        builder.append(MessageFormat.format("Checked out: {0}\r\n", ObjectStatusFlagsUtil.containsFlags(deltaModelReader.getObjectStatusFlags(), 32)));
        builder.append(MessageFormat.format("Checked out in DB: {0}\r\n", ObjectStatusFlagsUtil.containsFlags(deltaModelReader.getObjectStatusFlags(), 1024)));
        builder.append(MessageFormat.format("Newest Revision: {0}\r\n", ObjectStatusFlagsUtil.containsFlags(deltaModelReader.getObjectStatusFlags(), 64)));
        builder.append(MessageFormat.format("Recreated locally: {0}\r\n", ObjectStatusFlagsUtil.containsFlags(deltaModelReader.getObjectStatusFlags(), 8192)));

        // Attributes are read only when flagged; each read call returns false once the last
        // attribute has been consumed.
        if (deltaModelReader.areAttributesFollowed()) {
            boolean hasAttributes = withObjectPrimaryKeys ? deltaModelReader.readNextDBAttribute() : deltaModelReader.readNextAttribute();
            while (hasAttributes) {
                builder.append(MessageFormat.format("Attribute: {0} -> ", deltaModelReader.getAttName()));
                builder.append(MessageFormat.format("Value: {0} ", deltaModelReader.getAttValue()));
                builder.append(MessageFormat.format("( locale = {0}, svnLocale = {1})\r\n", deltaModelReader.getAttLocale(), deltaModelReader.isAttSvnRelevant()));
                hasAttributes = withObjectPrimaryKeys ? deltaModelReader.readNextDBAttribute() : deltaModelReader.readNextAttribute();
            }
        }
    }

    /**
     * Always -1; this wrapper reports no size.
     */
    public long getSize() {
        return -1;
    }

    /**
     * Writes the same dump as toString straight to the stream, but skips the isEmpty check and
     * lets IOException propagate.
     */
    public void printToStream(final PrintStream printStream) throws IOException {
        buildString(this, printStream);
    }

    /**
     * A no-op without an open reader. On IOException the error is logged and the field stays set;
     * only a successful finish clears it.
     */
    public void finish() {
        if (_streamingBinaryReader != null) {
            try {
                _streamingBinaryReader.finish();
                _streamingBinaryReader = null;
            } catch (IOException e) {
                Log.logException("", e, new Object[0]);
            }
        }
    }
}
