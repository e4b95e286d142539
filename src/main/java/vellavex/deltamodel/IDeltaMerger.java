/*
 * Merges a delta of type T and returns a result typed to T.
 */
package vellavex.deltamodel;

public interface IDeltaMerger<T extends IDeltaModel> {

	public DeltaModelMergeResult<T> merge(T originalDelta);

}
