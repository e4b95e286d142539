/*
 * Keeps the delta model in a single zip file instead of a directory. Readers open the file as a
 * ZipFile starting at a root entry, and writers write to the file itself. The superclass receives
 * the file's parent directory, which is what deleteDir acts on.
 */
package vellavex.deltamodel.data;

import vellavex.deltamodel.io.AbstractStreamingBinaryReader;
import vellavex.deltamodel.io.IBinaryWriter;
import vellavex.deltamodel.io.ZipStreamingBinaryReader;
import vellavex.deltamodel.io.ZipStreamingBinaryWriter;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipStreamingBinaryModelWrapper extends StreamingBinaryModelWrapper {
    /**
     * Entry the reader starts from; the one-argument constructor uses an entry with an empty name.
     */
    private ZipEntry _rootEntry;
    private File _file;

    public ZipStreamingBinaryModelWrapper(final File file) {
        this(file, new ZipEntry(""));
    }

    public ZipStreamingBinaryModelWrapper(final File file, ZipEntry rootEntry) {
        // The parent directory becomes _directory, so a file with no parent passes null to the
        // superclass.
        super(file.getParentFile());
        _file = file;
        _rootEntry = rootEntry;
    }

    @Override
    protected AbstractStreamingBinaryReader createReaderInternal() throws IOException {
        // Each reader opens its own ZipFile on the archive.
        return new ZipStreamingBinaryReader(this, new ZipFile(_file), _rootEntry);
    }

    @Override
    public IBinaryWriter createWriter() throws IOException {
        final ZipStreamingBinaryWriter streamingBinaryWriter = new ZipStreamingBinaryWriter(this, _file);
        streamingBinaryWriter.initStreams();
        return streamingBinaryWriter;
    }

}
