/*
 * Stand-in for the obfuscator's marker annotation that keeps a type's public and protected members.
 */
package com.vector.annotations.obfuscation;

public @interface KeepPublicProtectedClassMembers {
}
