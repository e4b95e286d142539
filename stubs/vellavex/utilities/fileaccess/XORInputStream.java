/*
 * Stand-in for the host program's XOR decoding stream of the legacy zip format. Every byte is
 * XOR-ed with the one key byte KEY = 0x5A, chosen for this stand-in.
 */
package vellavex.utilities.fileaccess;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XORInputStream extends FilterInputStream {

	public static final int KEY = 0x5A;

	public XORInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		return b == -1 ? -1 : (b ^ KEY) & 0xFF;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int count = in.read(buffer, offset, length);
		for (int i = 0; i < count; i++) {
			buffer[offset + i] ^= KEY;
		}
		return count;
	}
}
