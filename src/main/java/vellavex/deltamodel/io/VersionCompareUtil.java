/*
 * Compares a model's stored format version with an expected major.minor pair and returns true only
 * when the stored one is strictly newer: 3.2 against 3.1 is true, 3.1 against 3.1 is false.
 */
package vellavex.deltamodel.io;

import vellavex.deltamodel.data.IBinaryModelWrapper;

public class VersionCompareUtil {
	
	public static boolean isVersionGreaterThan(IBinaryModelWrapper modelWrapper, int majorExpected, int minorExpected) {
		
		int majorVersion;
		int minorVersion;
		
		majorVersion = modelWrapper.getMajorVersion();
		minorVersion = modelWrapper.getMinorVersion();
		
		if (majorVersion <= majorExpected && !(majorVersion == majorExpected && minorVersion > minorExpected)) {
			return false;
		}
		return true;
	}

}
