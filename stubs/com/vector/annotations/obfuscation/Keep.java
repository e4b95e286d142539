/*
 * Stand-in for the obfuscator's marker annotation that keeps a type's name.
 */
package com.vector.annotations.obfuscation;

public @interface Keep {
}
