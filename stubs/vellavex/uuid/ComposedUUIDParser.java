/*
 * Stand-in for the host program's composed UUID parser, for the text form that ComposedUUID
 * writes: [root:]<context>/<object>[/<branch>][@<revision>].
 */
package vellavex.uuid;

public class ComposedUUIDParser {

	static final String ROOT_PREFIX = "root:";

	public static ComposedUUID parseComposedUUID(String text) {
		boolean root = text.startsWith(ROOT_PREFIX);
		String rest = root ? text.substring(ROOT_PREFIX.length()) : text;
		String revision = null;
		int at = rest.lastIndexOf('@');
		if (at >= 0) {
			revision = rest.substring(at + 1);
			rest = rest.substring(0, at);
		}
		String[] parts = rest.split("/");
		return new ComposedUUID(root, parts[0], parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : null, revision);
	}

	/**
	 * The branch part of a composed UUID text; null for null or when it has none.
	 */
	public static String extractBranchUUID(String text) {
		return text == null ? null : parseComposedUUID(text).getBranchUUID();
	}
}
