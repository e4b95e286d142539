/*
 * Reads the zip-stored delta model through ZipXORStreamingBinaryReader instead of the plain zip
 * reader. Writing is inherited unchanged from ZipStreamingBinaryModelWrapper.
 */
package vellavex.deltamodel.data;

import vellavex.deltamodel.io.AbstractStreamingBinaryReader;
import vellavex.deltamodel.io.ZipXORStreamingBinaryReader;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@Deprecated
public class ZipXORStreamingBinaryModelWrapper extends ZipStreamingBinaryModelWrapper {
    private ZipEntry _rootEntry;
    private File _file;

    public ZipXORStreamingBinaryModelWrapper(final File file) {
        this(file, new ZipEntry(""));
    }

    public ZipXORStreamingBinaryModelWrapper(final File file, ZipEntry rootEntry) {
        // super(file) gives the parent an empty-named root entry, while this class keeps the given
        // rootEntry in its own field for its reader.
        super(file);
        _file = file;
        _rootEntry = rootEntry;
    }

    @Override
    protected AbstractStreamingBinaryReader createReaderInternal() throws IOException {
        // Uses this class's own file and root entry fields, not the parent's.
        return new ZipXORStreamingBinaryReader(this, new ZipFile(_file), _rootEntry);
    }

}
