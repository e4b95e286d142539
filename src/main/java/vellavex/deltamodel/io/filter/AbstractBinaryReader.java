/*
 * Gives binary readers a close() that does nothing, so subclasses need not.
 */
package vellavex.deltamodel.io.filter;

import vellavex.deltamodel.io.IBinaryReader;

public abstract class AbstractBinaryReader implements IBinaryReader {

	@Override
	public void close() {
		// Do nothing
	}

}
