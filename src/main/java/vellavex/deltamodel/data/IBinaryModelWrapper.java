/*
 * Describes a holder of binary model data that creates a writer and a reader for its format. It
 * also carries a major and minor data-format version, a next free artifact id and reader filter
 * factories.
 */
package vellavex.deltamodel.data;

import vellavex.deltamodel.io.IBinaryReader;
import vellavex.deltamodel.io.IBinaryWriter;
import vellavex.deltamodel.io.filter.IBinaryReaderFilterFactory;

import java.io.IOException;
import java.io.PrintStream;
import java.util.regex.Pattern;

/**
 * Is used to provide different String Manager - implementation for different usage-scenarios
 */
public interface IBinaryModelWrapper {

    public static final String VERSION = "2.9";

    /**
     * Splits a version string into major digits, minor digits and an optional tail that starts
     * with a dot: VERSION "2.9" gives groups "2" and "9" with no third group, "2.9.1" adds ".1",
     * and a bare "2" does not match.
     */
    public final static Pattern VERSION_PATTERN = Pattern.compile("^([0-9]+)\\.([0-9]+)(\\..*)?$");

    IBinaryWriter createWriter() throws IOException;

    IBinaryReader createReader() throws IOException;

    int getMajorVersion();
    
    int getMinorVersion();
    
    void setBinaryDataFormatVersion(Integer majorVersion, Integer minorVersion);

    String getVersion();

    boolean isWithObjectPrimaryKeys();

    boolean isEmpty();

    long getNextFreeArtifactId();

    void setNextFreeArtifactId(long nextFreeArtifactId);

    void addBinaryReaderFilterFactory(IBinaryReaderFilterFactory factory);
    
    long getSize();
    
    void printToStream(PrintStream stream) throws IOException;
    
    boolean isStreaming();
}
