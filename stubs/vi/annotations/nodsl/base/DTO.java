/*
 * Stand-in for the host program's marker annotation of data transfer objects.
 */
package vi.annotations.nodsl.base;

public @interface DTO {
}
