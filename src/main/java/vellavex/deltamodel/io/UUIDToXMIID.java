package vellavex.deltamodel.io;

/**
 * A UUID with the XMI-ID of the same object. The UUID can be corrected in place.
 */
public class UUIDToXMIID {

    private String _uuid;

    private final String _xmiid;

    public UUIDToXMIID(String uuid, String xmiid) {
        _uuid = uuid;
        _xmiid = xmiid;
    }

    public String getUuid() {
        return _uuid;
    }

    public void setUuid(String uuid) {
        _uuid = uuid;
    }

    public String getXmiid() {
        return _xmiid;
    }
}
