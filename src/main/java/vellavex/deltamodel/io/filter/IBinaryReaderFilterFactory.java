package vellavex.deltamodel.io.filter;

import vellavex.deltamodel.io.IBinaryReader;

/**
 * Registered on a binary model wrapper, which wraps every reader it creates with the filter made
 * here.
 */
public interface IBinaryReaderFilterFactory {

    DefaultBinaryReaderFilter createFilter(IBinaryReader reader);
}
