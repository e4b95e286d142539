/*
 * Satisfies the printer interface with a print that leaves the stream untouched.
 */
package vellavex.deltamodel.util;

import vellavex.deltamodel.IDeltaModel;

import java.io.OutputStream;

public class DummyPrinter implements IDeltaModelPrinter {
    /**
     * Ignores every argument, null included.
     */
    @Override
    public void print(final IDeltaModel deltaModel, final OutputStream stream, final boolean compact) {
    }
}
