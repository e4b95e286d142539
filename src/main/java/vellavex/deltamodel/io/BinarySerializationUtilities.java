package vellavex.deltamodel.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Provides utility methods to use for serializing strings.
 * 
 * Layout for a string:
 * <br/>
 * <code>|&lt;Integer chunk count: 0 for null, 1 for a single string, otherwise the number of chunks&gt;|&lt;each chunk written with DataOutput.writeUTF&gt;|</code>
 */
public final class BinarySerializationUtilities {
	
	/**
	 * Maximum number of characters written in one chunk.
	 */
	private static final int MAX_CHUNK_SIZE = 16383;
	
	private BinarySerializationUtilities() {
	}

	/**
	 * Writes the given string to the given output providing support for strings that are too
	 * long (@see UTFDataFormatException).
	 * @param dataOutput
	 * @param stringToWrite
	 * @throws IOException
	 */
	public static void writeUTF(DataOutput dataOutput, String stringToWrite) throws IOException {
		if (stringToWrite == null) {
			dataOutput.writeInt(0);
		} else if (stringToWrite.length() <= MAX_CHUNK_SIZE) {
			dataOutput.writeInt(1);
			dataOutput.writeUTF(stringToWrite);
		} else {
			// Reached only above 16383 chars, so the count is always at least 2.
			String[] substringArray = splitStringInChunks(stringToWrite);
			dataOutput.writeInt(substringArray.length);
			for (int i = 0; i < substringArray.length; i++) {
				dataOutput.writeUTF(substringArray[i]);
			}
		}
	}

	/**
	 * Reads a string from the data input (@see {@link #writeUTF(DataOutput, String)}).
	 * @param dataInput
	 * @return The string at the current position in the given input.
	 * @throws IOException
	 */
	public static String readUTF(DataInput dataInput) throws IOException {
		int next = dataInput.readInt();
		// Counts above 1 are read as that many chunks and concatenated.
		if (next == 0) { // null string
			return null;
		} else if (next == 1) { // single/normal string
			return dataInput.readUTF();
		} else if (next < 0) {
			throw new IOException("Invalid chunk count: " + next);
		} else {
			StringBuilder stringBuffer = new StringBuilder();
			for (int i = 0; i < next; i++) {
				stringBuffer.append(dataInput.readUTF());
			}
			return stringBuffer.toString();
		}
	}

	/**
	 * Splits the string into chunks of size {@link #MAX_CHUNK_SIZE} so that each chunk can be written
	 * without any further problems using the write methods of the data output.
	 * @param stringToSplit String that should be sliced into chunks.
	 * @return the string chunks.
	 */
	private static String[] splitStringInChunks(String stringToSplit) {
		if (stringToSplit == null) {
			return null;
		}
		int stringLength = stringToSplit.length();
		// 16384 chars gives 2 chunks (16383 + 1). An exact multiple such as 32766 gives 3, the
		// last one empty, which reads back unchanged.
		final int expectedArraySize = (stringLength / MAX_CHUNK_SIZE) + 1;
		String[] result = new String[expectedArraySize];
		for (int i = 0; i < result.length; i++) {
			final int beginIndex = i * MAX_CHUNK_SIZE;
			final int endIndex = Math.min(stringLength, beginIndex + MAX_CHUNK_SIZE);
			result[i] = stringToSplit.substring(beginIndex, endIndex);
		}
		return result;
	}
}
