package vellavex.deltamodel.io;

import static vellavex.deltamodel.data.ModelConversionConstants.*;

import vellavex.deltamodel.Messages;
import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.dataconversion.DatatypeConversionUtil;
import vellavex.log.Log;
import vellavex.log.time.GTimeSupport;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for binary mass data i/o handlers providing convenience methods
 * for reading / writing data to a file
 */
public class BinaryFileHandler {

	protected File _binaryModelFile;

	private static final int SIZEOFSMALLPACKAGE = 65536;

	/**
	 * @param binaryModelFile
	 */
	public BinaryFileHandler(File binaryModelFile) {
		_binaryModelFile = binaryModelFile;
	}

	/**
	 * Reads a binary delta model from the given input stream
	 * 
	 * @param inputStream
	 * @return The binary delta model
	 * @throws IOException
	 */
	private BinaryModelWrapper readBinaryModel(InputStream inputStream)
			throws IOException {
		// Start timer
		GTimeSupport timer = new GTimeSupport();
		// The timer is ended in finally, so it also stops when reading fails.
		try {
			timer.startTime(Messages.getString("BinaryFileHandler.startRead"));

			// Create new BinaryModelWrapper
			BinaryModelWrapper wrapper = new BinaryModelWrapper();
			byte[] header;
			byte[] block;

			// InputStream is used to read the data vom File
			// Type Informations are fully read into the "_typestring" byte[]
			// Object Informations are fully read into the "_objects" byte[]
			// Relationship Informations are fully read into the "_relations"
			// byte[]
			// Variants-Mapping Informations are fully read into the "_variants"
			// byte[]

			// Get the header of the file or new delta model
			header = getBlockIdentifier(inputStream);

			// The header is either a known block identifier, starting the tagged layout with a
			// four byte identifier before every block, or the type block length of an untagged
			// layout, which has only four blocks and no identifiers.
			if (isIdentifier(header)) {
				// Each block: 4 byte identifier, 4 byte length, then the data

				// skip the leading block
				block = getNextBlock(inputStream);

				// ContentIdentifier
				block = getBlockIdentifier(inputStream);
				// read the data
				block = getNextBlock(inputStream);
				// Identifiers are read but never compared, so these six blocks must appear in
				// exactly this order.
				wrapper.setTypestrinByteArray(block);

				// ContentIdentifier
				block = getBlockIdentifier(inputStream);
				// read the data
				block = getNextBlock(inputStream);
				wrapper.setObjectsByteArray(block);

				// ContentIdentifier
				block = getBlockIdentifier(inputStream);
				// read the data
				block = getNextBlock(inputStream);
				wrapper.setRelationsByteArray(block);

				// ContentIdentifier
				block = getBlockIdentifier(inputStream);
				// read the data
				block = getNextBlock(inputStream);
				wrapper.setVariantsByteArray(block);

				// ContentIdentifier
				block = getBlockIdentifier(inputStream);
				// read the data
				block = getNextBlock(inputStream);
				wrapper.setContextMappingsByteArray(block);

				// ContentIdentifier
				block = getBlockIdentifier(inputStream);
				// read the data
				block = getNextBlock(inputStream);
				wrapper.setImplicitChekinByteArray(block);
			} else {
				// read TypeBlock
				block = getNextBlockWithGivenLength(inputStream,
						DatatypeConversionUtil.convertToInt(header, 0));
				wrapper.setTypestrinByteArray(block);

				// Objects
				block = getNextBlock(inputStream);
				wrapper.setObjectsByteArray(block);

				// Relations
				block = getNextBlock(inputStream);
				wrapper.setRelationsByteArray(block);

				// Set-Variants
				block = getNextBlock(inputStream);
				wrapper.setVariantsByteArray(block);
			}
			return wrapper;
		} finally {
			// End Timer
			timer.endTime();
		}
	}

	/**
	 * Returns true if the given byte array is known to represent a short delta
	 * model identifier, false otherwise
	 * 
	 * @param byteArray
	 *            the byte array to test
	 * @return true if the given byte array is known to represent a short delta
	 *         model identifier, false otherwise
	 */
	private boolean isIdentifier(byte[] byteArray) {
		int id = DatatypeConversionUtil.convertToInt(byteArray, 0);
		if (id == OBJECT_BLOCK_IDENTIFIER
				|| id == RELATION_BLOCK_IDENTIFIER
				|| id == TYPESTRING_BLOCK_IDENTIFIER
				|| id == BINARY_MODEL_DATA_FORMAT_VERSION_IDENTIFIER
				|| id == MODEL_INFO_META_MODEL_DEFINITION_BLOCK_IDENTIFIER
				|| id == MODEL_INFO_MODEL_VERSION_BLOCK_IDENTIFIER
				|| id == MODEL_INFO_MODEL_UUID_BLOCK)
			return true;
		return false;
	}

	/**
	 * Reads a block of data from the given input stream. This method first
	 * reads the 4 byte length of the data block and then returns the data of
	 * the data block as a byte array.
	 * 
	 * @param inputStream
	 * @return the data of the block
	 * @throws IOException
	 */
	private byte[] getNextBlock(InputStream inputStream) throws IOException {
		// Get the overall length of the package we will read.
		byte[] lengthArray = readBlockData(inputStream, 4);
		int overallLength = DatatypeConversionUtil
				.convertToInt(lengthArray, 0);

		return readBlockData(inputStream, overallLength);
	}

	/**
	 * Reads a block of data from the given input stream. The length of the data
	 * block is part of the parameter list so we can return the exact amount of
	 * data as a byte array
	 * 
	 * @param inputStream
	 * @param overallLength
	 * @return the data of the block
	 * @throws IOException
	 */
	private byte[] getNextBlockWithGivenLength(InputStream inputStream,
			int overallLength) throws IOException {
		return readBlockData(inputStream, overallLength);
	}

	/**
	 * Reads the given number of bytes from the input stream in small packages,
	 * growing the result only as data actually arrives
	 * 
	 * @param inputStream
	 * @param overallLength
	 * @return the data of the block
	 * @throws IOException
	 */
	private byte[] readBlockData(InputStream inputStream, int overallLength)
			throws IOException {
		// A negative length from corrupt data is rejected before any buffer is sized.
		if (overallLength < 0) {
			throw new IOException("Invalid block length: " + overallLength); //$NON-NLS-1$
		}
		// Capping the buffer at 64 KiB means a large declared length allocates nothing up front;
		// output grows only by bytes actually read. For 150000, reads take at most 65536, 65536
		// and then 18928 bytes.
		int packageSize = Math.min(overallLength, SIZEOFSMALLPACKAGE);
		ByteArrayOutputStream data = new ByteArrayOutputStream(packageSize);
		byte[] buffer = new byte[packageSize];
		int remaining = overallLength;

		// always read a small package of data
		while (remaining > 0) {
			// A read may return fewer bytes than requested, so the loop runs until the remaining
			// count reaches zero.
			int read = inputStream.read(buffer, 0,
					Math.min(remaining, buffer.length));
			// A stream ending before the declared length is an error, not a short block.
			if (read < 0) {
				throw new EOFException("Unexpected end of block data"); //$NON-NLS-1$
			}
			data.write(buffer, 0, read);
			remaining -= read;
		}

		return data.toByteArray();
	}

	/**
	 * Reads the block identifier as a 4 byte array from the given input stream
	 * 
	 * @param inputStream
	 * @return the block identifier
	 * @throws IOException
	 */
	private byte[] getBlockIdentifier(InputStream inputStream)
			throws IOException {
		return readBlockData(inputStream, 4);
	}

	/**
	 * Writes the given array to the output stream as a new data block in the
	 * format which is needed for reading delta models
	 * 
	 * @param outputStream
	 * @param array
	 * @param blockIdentifier
	 * @throws IOException
	 */
	protected void writeBlock(OutputStream outputStream, byte[] array,
			int blockIdentifier) throws IOException {
		// The block layout is identifier, length, then data, with each int written as four bytes;
		// getNextBlock expects the same layout.
		int length = array.length;
		int lengthWritten = 0;
		byte[] temp = DatatypeConversionUtil.convertToBytes(blockIdentifier);
		outputStream.write(temp);
		temp = DatatypeConversionUtil.convertToBytes(length);
		outputStream.write(temp);

		// always write a small package of data
		while (length - lengthWritten > SIZEOFSMALLPACKAGE) {
			outputStream.write(array, lengthWritten, SIZEOFSMALLPACKAGE);
			lengthWritten += SIZEOFSMALLPACKAGE;
		}

		// then write all data that is left
		int lengthRemained = length - lengthWritten;
		outputStream.write(array, lengthWritten, lengthRemained);
	}

	/**
	 * performs all necessary pre-checks before writing a binary model. If the
	 * file this._binaryModelFile does not exist, the file will be created.
	 * 
	 * @throws IOException
	 */
	protected void preCheck() throws IOException {
		if (!_binaryModelFile.exists()) {
			_binaryModelFile.createNewFile();
		}
	}

	/**
	 * flushes and closes the given OutputStream after all write operations
	 * 
	 * @param outputStream
	 * @throws IOException
	 *             if flushing or closing fails, so the data may not have reached the file
	 */
	protected void flushAndCloseOutputStream(OutputStream outputStream) throws IOException {
		// flush cache and close output stream; it is closed even when flushing fails
		try (outputStream) {
			// Failures are logged and rethrown, so callers know the data may not have reached
			// the file.
			outputStream.flush();
		} catch (IOException e) {
			Log.errorMessage(
					Messages.getString("BinaryFileHandler.Exception.closeOutputStreamFailed"), e); //$NON-NLS-1$
			throw e;
		}
	}
}
