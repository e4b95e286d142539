/*
 * A history entry through which its delta model can be reached.
 */
package vellavex.deltamodel;

public interface IFeatureHistoryEntry {
	public IDeltaModel getDeltaModel();
}
