/*
 * Stand-in for the host program's result status; it appears only in signatures here.
 */
package vi.status.nodsl.base;

public interface IResultStatus<T> {
}
