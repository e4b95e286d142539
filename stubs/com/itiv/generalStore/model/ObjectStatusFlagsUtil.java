/*
 * Stand-in for the host program's object status flag helpers: plain bit operations on an int.
 */
package com.itiv.generalStore.model;

public class ObjectStatusFlagsUtil {

	public static int setFlags(int flags, int f) {
		return flags | f;
	}

	public static int clearFlags(int flags, int f) {
		return flags & ~f;
	}

	/**
	 * True when every bit of f is set in flags.
	 */
	public static boolean containsFlags(int flags, int f) {
		return (flags & f) == f;
	}
}
