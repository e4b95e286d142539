package vellavex.deltamodel;

/**
 * The UUID and XMI-ID of a removed object.
 */
public class ObjectData {

    private final String _uuid;

    private final String _xmiid;

    public ObjectData(String uuid, String xmiid) {
        _uuid = uuid;
        _xmiid = xmiid;
    }

    public String getUuid() {
        return _uuid;
    }

    public String getXmiid() {
        return _xmiid;
    }
}
