package vellavex.deltamodel.io;

import vellavex.deltamodel.IDeltaModel;

import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers;

import java.io.InputStream;

/**
 * Defines the interface that should be used to perform the reading of delta files
 */
@Keep
@KeepPublicProtectedClassMembers
public interface IDeltaReader {

	/**
	 * Reads a delta from a file.
	 *
	 * @param fileName The name of the file that the model should be read from.
	 * @return the delta model containing the data read from the input/file.
	 */
	public IDeltaModel readDeltaFromFile(String fileName);

	/**
	 * Reads a delta from a stream.
	 *
	 * @param deltaStream The {@link InputStream} the model should be read from.
	 * @return the delta model containing the data read from the input/stream.
	 */
	public IDeltaModel readDeltaFromStream(InputStream deltaStream);

}
