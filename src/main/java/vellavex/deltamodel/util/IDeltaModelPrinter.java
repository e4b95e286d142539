package vellavex.deltamodel.util;

import vellavex.deltamodel.IDeltaModel;

import java.io.OutputStream;

/**
 * An implementation may write nothing, as DummyPrinter does, so callers cannot count on output.
 */
public interface IDeltaModelPrinter {
    /**
     * Print the contents of the given {@code deltaModel} to the given {@code stream}.
     * @param deltaModel the delta model to print
     * @param stream the target stream to print to
     * @param compact whether to print in compact form
     */
    void print(IDeltaModel deltaModel, OutputStream stream, boolean compact);
}
