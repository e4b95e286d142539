package vellavex.deltamodel.io;

import vellavex.deltamodel.data.StreamingBinaryModelWrapper;
import vellavex.utilities.fileaccess.XORInputStream;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Deprecated streaming binary reader, reading from a xor encoded zip file.
 */
@Deprecated
public class ZipXORStreamingBinaryReader extends AbstractStreamingBinaryReader {

	// root zip entry where the dbBackup* files are located
	private ZipEntry _rootEntry;
	/**
	 * Same entry layout and required entries as ZipStreamingBinaryReader; only the stream wrapping
	 * differs.
	 */
	private ZipFile _file;

	public ZipXORStreamingBinaryReader(StreamingBinaryModelWrapper streamingBinaryModelWrapper, ZipFile file, ZipEntry rootEntry) {
		super(streamingBinaryModelWrapper);
		_file = file;
		_rootEntry = rootEntry;
	}

	@Override
	public boolean initStreams() throws IOException {
		// cleanup old streams
		if (_relationsInputStream != null) {
			// Only the streams are closed; the ZipFile stays open for the new streams.
			super.finish();
		}
		// validate that all required configuration zip entries are present
		if (!validateRequiredZipEntries()) {
			// dbBackup1 to dbBackup4 must exist, otherwise false is returned and no stream is
			// opened.
			return false;
		}

		// open input streams
		_typesDataInputStream = getInputStream(StreamingBinaryModelWrapper.TYPES_FILE);
		_modelInfoInputStream = getInputStream(StreamingBinaryModelWrapper.MODEL_INFO_FILE);
		_objectsInputStream = getInputStream(StreamingBinaryModelWrapper.OBJECTS_FILE);
		_relationsInputStream = getInputStream(StreamingBinaryModelWrapper.RELATIONS_FILE);
		_variantsInputStream = getInputStream(StreamingBinaryModelWrapper.VARIANT_MODEL_FILE);
		_versionInputStream = getInputStream(StreamingBinaryModelWrapper.VERSION_FILE);
		_contextMappingsInputStream = getInputStream(StreamingBinaryModelWrapper.CONTEXT_MAPPINGS_FILE);
		_implicitCheckinInputStream = getInputStream(StreamingBinaryModelWrapper.IMPLICIT_CHECKIN_FILE);
		_uuidToXmiidPairStream = getInputStream(StreamingBinaryModelWrapper.UUID_TO_XMIID_PAIR);
		_checkoutHintsInputStream = getInputStream(StreamingBinaryModelWrapper.CHECKOUT_HINTS_FILE);
		return true;
	}

	@Override
	public void finish() throws IOException {
		try {
			super.finish();
		} finally {
			// The ZipFile is closed even if closing the streams throws.
			_file.close();
		}
	}

	/**
	 * Check if we are able to load the current model contained in the zip file.
	 * 
	 * @return true if it is possible to load the model
	 */
	private boolean validateRequiredZipEntries() {
		boolean valid = true;
		// check if existing
		valid &= validateEntry(StreamingBinaryModelWrapper.TYPES_FILE);
		valid &= validateEntry(StreamingBinaryModelWrapper.MODEL_INFO_FILE);
		valid &= validateEntry(StreamingBinaryModelWrapper.OBJECTS_FILE);
		valid &= validateEntry(StreamingBinaryModelWrapper.RELATIONS_FILE);

		return valid;
	}

	private boolean validateEntry(String streamName) {
		String root = _rootEntry.getName();
		if (_file.getEntry(root + streamName) != null) {
			return true;
		}

		return false;
	}

	private DataInputStream getInputStream(String streamName) throws IOException {
		if (validateEntry(streamName)) {
			// XORInputStream wraps the raw entry stream beneath the buffer, so every byte the
			// DataInputStream reads has passed through it.
			return new DataInputStream(new BufferedInputStream(new XORInputStream(_file.getInputStream(_file.getEntry(_rootEntry.getName() + streamName)))));
		} else {
			return null;
		}
	}

	@Override
	protected boolean initRelationsInputStream() throws IOException {
		// Reopens only the relations entry, from its start. Always returns true, even when the
		// field becomes null.
		_relationsInputStream = getInputStream(StreamingBinaryModelWrapper.RELATIONS_FILE);
		return true;
	}

}
