package vellavex.deltamodel.data;

/**
 * Major and minor number of the binary data format.
 */
public class BinaryDataFormatVersion {

    private final int _majorVersion;

    private final int _minorVersion;

    public BinaryDataFormatVersion(int majorVersion, int minorVersion) {
        _majorVersion = majorVersion;
        _minorVersion = minorVersion;
    }

    public int getMajorVersion() {
        return _majorVersion;
    }

    public int getMinorVersion() {
        return _minorVersion;
    }

    /**
     * "major.minor", as IBinaryModelWrapper.VERSION_PATTERN matches it.
     */
    public String getVersion() {
        return _majorVersion + "." + _minorVersion;
    }
}
