package vellavex.deltamodel.io;

/**
 * The UUID of an object without read access, with the UUID of its parent.
 */
public class UUIDInvisibleToParentUUID {

    private final String _uuidInvisible;

    private final String _parentUUID;

    public UUIDInvisibleToParentUUID(String uuidInvisible, String parentUUID) {
        _uuidInvisible = uuidInvisible;
        _parentUUID = parentUUID;
    }

    public String getUUIDInvisible() {
        return _uuidInvisible;
    }

    public String getParentUUID() {
        return _parentUUID;
    }
}
