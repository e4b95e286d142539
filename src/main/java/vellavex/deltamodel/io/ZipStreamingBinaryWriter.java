/*
 * Packs the streaming writer's output into one zip file. The base class writes the stream files as
 * plain files in the zip's parent directory, and finish then closes them and copies each one,
 * under its bare file name, into its own zip entry. initStreams must still be called after
 * construction, as for the base class.
 */
package vellavex.deltamodel.io;

import vellavex.deltamodel.data.StreamingBinaryModelWrapper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipStreamingBinaryWriter extends StreamingBinaryWriter {
	
	// the underlying zip output
	private ZipOutputStream _zipOutput;
	
	/**
	 * Create a new stream writer, using the parent directory of file as output directory and packing the streams into file
	 */
	public ZipStreamingBinaryWriter(StreamingBinaryModelWrapper streamingBinaryModelWrapper, File file) throws IOException {
		super(streamingBinaryModelWrapper, file.getParentFile());
		// The directory has to exist before the zip file and the stream files can be created in
		// it.
		file.getParentFile().mkdirs();
		_zipOutput = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
	}
	
	@Override
	public void finish() throws IOException {
		// The base finish runs first so every stream file is complete and closed before it is
		// copied; the finally closes the zip even when a copy fails, for example on a missing
		// file.
		super.finish();
		try {
			createZipEntry(StreamingBinaryModelWrapper.TYPES_FILE);
			createZipEntry(StreamingBinaryModelWrapper.MODEL_INFO_FILE);
			createZipEntry(StreamingBinaryModelWrapper.VARIANT_MODEL_FILE);
			createZipEntry(StreamingBinaryModelWrapper.VERSION_FILE);
			createZipEntry(StreamingBinaryModelWrapper.OBJECTS_FILE);
			createZipEntry(StreamingBinaryModelWrapper.RELATIONS_FILE);
			createZipEntry(StreamingBinaryModelWrapper.IMPLICIT_CHECKIN_FILE);
			createZipEntry(StreamingBinaryModelWrapper.CONTEXT_MAPPINGS_FILE);
			createZipEntry(StreamingBinaryModelWrapper.UUID_TO_XMIID_PAIR);
			createZipEntry(StreamingBinaryModelWrapper.CHECKOUT_HINTS_FILE);
		} finally {
			_zipOutput.flush();
			_zipOutput.close();
		}
	}

	private void createZipEntry(String entryName) throws IOException {
		try (FileInputStream fis = new FileInputStream(new File(_directory, entryName))) {
			ZipEntry zipEntry = new ZipEntry(entryName);
			_zipOutput.putNextEntry(zipEntry);
			
			byte[] bytes = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1 at the end of the file.
			while ((length = fis.read(bytes)) >= 0) {
				_zipOutput.write(bytes, 0, length);
			}
		}
		_zipOutput.closeEntry();
	}
}
