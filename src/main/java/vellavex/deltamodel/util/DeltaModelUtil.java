/*
 * Loads a delta model from a file, a path or a stream by borrowing the IDeltaReader OSGi service
 * for a single read. The try-with-resources releases the service once the model is returned or an
 * exception is thrown.
 */
package vellavex.deltamodel.util;

import vellavex.deltamodel.IDeltaModel;
import vellavex.deltamodel.io.IDeltaReader;
import vellavex.utilities.service.IShortTermedServiceUse;
import vellavex.utilities.service.MandatoryOSGiServiceUse;
import lombok.SneakyThrows;

import java.io.File;
import java.io.InputStream;

public class DeltaModelUtil {

	/**
	 * Resolves a relative path against the working directory, then delegates to the String
	 * overload.
	 */
	public static IDeltaModel loadDeltaModel(final File path) {
		return loadDeltaModel(path.getAbsolutePath());
	}

	@SneakyThrows
	public static IDeltaModel loadDeltaModel(final String path) {
		try (final IShortTermedServiceUse<IDeltaReader> use = new MandatoryOSGiServiceUse<>(DeltaModelUtil.class,
				IDeltaReader.class)) {
			final IDeltaReader deltaReader = use.getService();
			return deltaReader.readDeltaFromFile(path);
		}
	}

	/**
	 * The stream is neither closed nor reset here, so the caller must close it afterwards.
	 */
	@SneakyThrows
	public static IDeltaModel loadDeltaModel(final InputStream stream) {
		try (final IShortTermedServiceUse<IDeltaReader> use = new MandatoryOSGiServiceUse<>(DeltaModelUtil.class,
				IDeltaReader.class)) {
			final IDeltaReader deltaReader = use.getService();
			return deltaReader.readDeltaFromStream(stream);
		}
	}

}
