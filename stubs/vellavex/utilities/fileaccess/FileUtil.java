/*
 * Stand-in for the host program's file utilities: only the recursive folder delete.
 */
package vellavex.utilities.fileaccess;

import java.io.File;

public class FileUtil {

	/**
	 * Deletes the folder with all it holds; true when it is gone afterwards.
	 */
	public static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
		return !dir.exists();
	}
}
