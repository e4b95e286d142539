/*
 * Keeps a binary model in memory as eight growable byte arrays, one per section: type strings,
 * objects, relations, variants, context mappings, implicit checkins, checkout hints and
 * UUID-to-XMI-ID pairs. Next to them it holds the format version, the meta-model info and the next
 * free artifact id. Writers and readers from createWriter and createReader receive this wrapper
 * itself, so they share its arrays. Readers pass through the registered filter factories. Printing
 * goes through the same builder the streaming wrapper uses.
 */
package vellavex.deltamodel.data;

import vellavex.deltamodel.io.IBinaryReader;
import vellavex.deltamodel.io.MemoryBinaryReader;
import vellavex.deltamodel.io.MemoryBinaryWriter;
import vellavex.deltamodel.io.filter.IBinaryReaderFilterFactory;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a binary model in memory, one DynamicArray per section. MemoryBinaryWriter writes into
 * the arrays and MemoryBinaryReader reads from them.
 */
public class BinaryModelWrapper implements IBinaryModelWrapper {

    /**
     * The section arrays are final and the getters below hand them out by reference, so callers
     * grow them in place; isEmpty and getSize both cover exactly these eight arrays.
     */
    private final DynamicArray _typestringDynamicByteArray = new DynamicArray();
    private final DynamicArray _objectsDynamicByteArray = new DynamicArray();
    private final DynamicArray _relationsDynamicByteArray = new DynamicArray();
    private final DynamicArray _variantsDynamicByteArray = new DynamicArray();
    private final DynamicArray _contextMappingsByteArray = new DynamicArray();
    private final DynamicArray _implicitCheckinByteArray = new DynamicArray();
    private final DynamicArray _checkoutHintsByteArray = new DynamicArray();
    private final DynamicArray _uuidToXmiIdPairByteArray = new DynamicArray();
    /**
     * Only createReader uses these factories; writers from createWriter are never filtered.
     */
    private final List<IBinaryReaderFilterFactory> _binaryReaderFilterFactories = new ArrayList<>();
    /**
     * Both writers write the 2.11 format, the default of StreamingBinaryModelWrapper too.
     */
    private BinaryDataFormatVersion _dataFormatVersion = new BinaryDataFormatVersion(2, 11);
    /**
     * Stays null until setMetaModelInfo is called.
     */
    private String _metaModelInfo;
    /**
     * Starts at 0 until setNextFreeArtifactId is called.
     */
    private long _nextFreeArtifactId;

    public BinaryModelWrapper() {
    }

    public DynamicArray getTypestringDynamicByteArray() {
        return _typestringDynamicByteArray;
    }

    public DynamicArray getObjectsDynamicByteArray() {
        return _objectsDynamicByteArray;
    }

    public DynamicArray getRelationsDynamicByteArray() {
        return _relationsDynamicByteArray;
    }

    public DynamicArray getVariantsDynamicByteArray() {
        return _variantsDynamicByteArray;
    }

    public DynamicArray getContextMappingsByteArray() {
        return _contextMappingsByteArray;
    }

    public DynamicArray getImplicitCheckinByteArray() {
        return _implicitCheckinByteArray;
    }

    public DynamicArray getCheckoutHintsByteArray() {
        return _checkoutHintsByteArray;
    }

    public DynamicArray getUuidToXmiIdPairByteArray() {
        return _uuidToXmiIdPairByteArray;
    }

    public String getMetaModelInfo() {
        return _metaModelInfo;
    }

    public void setMetaModelInfo(String metaModelInfo) {
        _metaModelInfo = metaModelInfo;
    }

    @Override
    public MemoryBinaryWriter createWriter() {
        // Nothing here clears the arrays, so a second writer from the same wrapper starts from
        // whatever the first left in them.
        return new MemoryBinaryWriter(this);
    }

    /**
     * Every registered filter factory wraps the reader, in the order they were added.
     */
    @Override
    public IBinaryReader createReader() {
        return StreamingBinaryModelWrapper.filter(_binaryReaderFilterFactories, new MemoryBinaryReader(this));
    }

    @Override
    public int getMajorVersion() {
        return _dataFormatVersion.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return _dataFormatVersion.getMinorVersion();
    }

    @Override
    public void setBinaryDataFormatVersion(Integer majorVersion, Integer minorVersion) {
        // The constructor takes int, so each Integer is unboxed and a null for either argument
        // throws NullPointerException.
        _dataFormatVersion = new BinaryDataFormatVersion(majorVersion, minorVersion);
    }

    @Override
    public String getVersion() {
        return _dataFormatVersion.getVersion();
    }

    @Override
    public boolean isWithObjectPrimaryKeys() {
        return false;
    }

    /**
     * True while nothing has been written into any of the arrays.
     */
    @Override
    public boolean isEmpty() {
        // Version, meta-model info and artifact id are not part of the check, so a wrapper that
        // has only those set still counts as empty.
        return _typestringDynamicByteArray.isEmpty() && _objectsDynamicByteArray.isEmpty() && _relationsDynamicByteArray.isEmpty()
                && _variantsDynamicByteArray.isEmpty() && _contextMappingsByteArray.isEmpty() && _implicitCheckinByteArray.isEmpty()
                && _checkoutHintsByteArray.isEmpty() && _uuidToXmiIdPairByteArray.isEmpty();
    }

    @Override
    public long getNextFreeArtifactId() {
        return _nextFreeArtifactId;
    }

    @Override
    public void setNextFreeArtifactId(long nextFreeArtifactId) {
        _nextFreeArtifactId = nextFreeArtifactId;
    }

    @Override
    public void addBinaryReaderFilterFactory(IBinaryReaderFilterFactory factory) {
        _binaryReaderFilterFactories.add(factory);
    }

    /**
     * The bytes written into all arrays.
     */
    @Override
    public long getSize() {
        // Casting the first term to long makes every later addition long, so eight int sizes near
        // Integer.MAX_VALUE cannot overflow int; the version and model info fields add nothing.
        return (long) _typestringDynamicByteArray.getSize() + _objectsDynamicByteArray.getSize() + _relationsDynamicByteArray.getSize()
                + _variantsDynamicByteArray.getSize() + _contextMappingsByteArray.getSize() + _implicitCheckinByteArray.getSize()
                + _checkoutHintsByteArray.getSize() + _uuidToXmiIdPairByteArray.getSize();
    }

    /**
     * Prints the same text as StreamingBinaryModelWrapper does for the same content.
     */
    @Override
    public void printToStream(PrintStream stream) throws IOException {
        // Passes this wrapper to the static builder of StreamingBinaryModelWrapper, the same code
        // the streaming wrapper prints with.
        StreamingBinaryModelWrapper.buildString(this, stream);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
