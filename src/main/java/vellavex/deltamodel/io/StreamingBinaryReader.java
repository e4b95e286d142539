/*
 * Opens buffered DataInputStreams over the section files of one directory for the reading logic
 * inherited from AbstractStreamingBinaryReader. initStreams decides whether the directory holds a
 * usable model: the relations, objects, types and model-info files must exist. The variants,
 * versions, context-mapping, implicit-checkin, UUID/XMIID-pair and checkout-hint files are opened
 * only if present. All file names come from constants on StreamingBinaryModelWrapper.
 */
package vellavex.deltamodel.io;

import vellavex.deltamodel.data.StreamingBinaryModelWrapper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reader which reads the binary model from the dbBackup*.ser files of a directory.
 */
public class StreamingBinaryReader extends AbstractStreamingBinaryReader {

    /**
     * Directory holding the section files; every path is resolved against its absolute path.
     */
    private File _directory;

    public StreamingBinaryReader(StreamingBinaryModelWrapper streamingBinaryModelWrapper, File directory) throws IOException {
        super(streamingBinaryModelWrapper);
        this._directory = directory;
    }

    @Override
    public boolean initStreams() throws IOException {
        // A non-null relations stream means streams were opened before, so finish is called before
        // reopening them.
        if (_relationsInputStream != null) {
            finish();
        }
        
        File types = new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.TYPES_FILE);
        File modelInfo = new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.MODEL_INFO_FILE);
        
        // Relations, objects, types and modelInfo files are required
        if (!initRelationsInputStream() || !initObjectsInputStream() || !types.exists() || !modelInfo.exists()) {
            // The condition short-circuits left to right, so the relations and objects streams are
            // opened, and stay assigned, before the types and model-info files are checked.
            return false;
        }
        
        // Types and model info are opened only after the existence check above has passed.
        _typesDataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(types)));
        _modelInfoInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(modelInfo)));

        // Load optional files
        File variants = new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.VARIANT_MODEL_FILE);
        // A missing optional file leaves its stream field as it was.
        if (variants.exists())
            _variantsInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(variants)));
        
        File versions = new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.VERSION_FILE);
        if (versions.exists())
            _versionInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(versions)));
        
        File contextMappings = new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.CONTEXT_MAPPINGS_FILE);
        if (contextMappings.exists())
            _contextMappingsInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(contextMappings)));
        
        File implicitCheckin = new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.IMPLICIT_CHECKIN_FILE);
        if (implicitCheckin.exists())
            _implicitCheckinInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(implicitCheckin)));
        
        File uuidXmiidPairs = new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.UUID_TO_XMIID_PAIR);
        if (uuidXmiidPairs.exists())
            _uuidToXmiidPairStream = new DataInputStream(new BufferedInputStream(new FileInputStream(uuidXmiidPairs)));
        
        File checkoutHints = new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.CHECKOUT_HINTS_FILE);
        if (checkoutHints.exists())
            _checkoutHintsInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(checkoutHints)));
        
        return true;
    }

    /**
     * Unlike initObjectsInputStream, this does not close an existing relations stream; initStreams
     * calls finish first when one exists.
     */
    @Override
    protected boolean initRelationsInputStream() throws IOException {
        File file = new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.RELATIONS_FILE);
        if (!file.exists()) {
            return false;
        }
        _relationsInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        return true;
    }

    /**
     * Closes any previous objects stream first, so calling this again restarts reading objects
     * from the start of the file. When the file is missing it returns false and leaves the field
     * null.
     */
    protected boolean initObjectsInputStream() throws IOException {
        if (_objectsInputStream != null) {
            _objectsInputStream.close();
            _objectsInputStream = null;
        }
        File file = new File(_directory.getAbsolutePath(), StreamingBinaryModelWrapper.OBJECTS_FILE);
        if (!file.exists()) {
            return false;
        }
        _objectsInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        return true;
    }

}
