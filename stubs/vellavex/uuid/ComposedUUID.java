/*
 * Stand-in for the host program's composed UUID: a context, an object, a branch and a revision,
 * possibly the root (version) object of its context. Text form:
 * [root:]<context>/<object>[/<branch>][@<revision>], absent parts left out.
 */
package vellavex.uuid;

public class ComposedUUID {

	private boolean _root;
	private String _contextUUID;
	private String _objectUUID;
	private String _branchUUID;
	private String _revision;

	ComposedUUID(boolean root, String contextUUID, String objectUUID, String branchUUID, String revision) {
		_root = root;
		_contextUUID = contextUUID;
		_objectUUID = objectUUID;
		_branchUUID = branchUUID;
		_revision = revision;
	}

	public boolean isRoot() {
		return _root;
	}

	public String getContextUUID() {
		return _contextUUID;
	}

	public String getObjectUUID() {
		return _objectUUID;
	}

	public void setObjectUUID(String objectUUID) {
		_objectUUID = objectUUID;
	}

	public String getBranchUUID() {
		return _branchUUID;
	}

	public void setBranchUUID(String branchUUID) {
		_branchUUID = branchUUID;
	}

	public String getRevision() {
		return _revision;
	}

	public void setRevision(String revision) {
		_revision = revision;
	}

	@Override
	public String toString() {
		return (_root ? ComposedUUIDParser.ROOT_PREFIX : "") + _contextUUID
				+ (_objectUUID != null ? "/" + _objectUUID : "")
				+ (_branchUUID != null ? "/" + _branchUUID : "")
				+ (_revision != null ? "@" + _revision : "");
	}
}
