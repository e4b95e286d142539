/*
 * Stand-in for the host program's composed UUID adaptation between projects with and without
 * branches. Both methods change the given UUID in place.
 */
package vellavex.uuid;

public class ComposedUUIDUtil {

	/**
	 * A UUID without a branch gets the given one; one that has a branch keeps it.
	 */
	public static void adaptComposedUUIDForBranchSupport(ComposedUUID uuid, String branchUUID) {
		if (uuid.getBranchUUID() == null) {
			uuid.setBranchUUID(branchUUID);
		}
	}

	/**
	 * Sets the branch to the given one; null removes it.
	 */
	public static void adaptComposedUUIDForNoBranchSupport(ComposedUUID uuid, String branchUUID) {
		uuid.setBranchUUID(branchUUID);
	}
}
