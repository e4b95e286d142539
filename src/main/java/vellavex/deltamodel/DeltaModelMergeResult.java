package vellavex.deltamodel;

import java.util.Set;

/**
 * Part of the result of a model merge.
 *
 * @param <T_Delta> the generic type
 */
public class DeltaModelMergeResult<T_Delta extends IDeltaModel> {

    /**
     * Signals the status of the applying changes.
     */
    public enum MergeStatus {

        /** The successful and no conflicts were detected. */
        MERGE_SUCCESS,

        /** The merge failed and the model was not changed during merge. */
        MERGE_FAILED_MODEL_UNCHANGED,

        /**
         * The merge failed and the model was changed during merge. The model may be in an invalid state.
         */
        MERGE_FAILED_MODEL_CHANGED,

        /**
         * Signals that the model was applied, but the merge was not executed because the applied model is empty.
         */
        EMPTY_BINARY_MODEL_MERGE_NOT_EXECUTED;

        /**
         * Checks if is ok.
         *
         * @return true, if is ok
         */
        public boolean isOK() {
            // MERGE_SUCCESS is also ok, because the changes were entered without conflict 
            if (this == MERGE_SUCCESS) {
                return true;
            }
            // EMPTY_BINARY_MODEL_MERGE_NOT_EXECUTED is also ok, because nothing was to do, which means no error was occurred    
            if (this == EMPTY_BINARY_MODEL_MERGE_NOT_EXECUTED) {
                return true;
            }
            // Both failure statuses report not ok, whether or not the model was changed. A
            // constant added later is also not ok unless it gets its own check above.
            return false;
        }
    }

    /**
     * The _delta model.
     */
    private T_Delta _deltaModel;

    /**
     * The _merge status.
     */
    private MergeStatus _mergeStatus;

    /**
     * The _proxies to resolve.
     */
    private NoReadAccessProxiesToResolve _proxiesToResolve = new NoReadAccessProxiesToResolve();

    /**
     * The _replaced proxies.
     */
    private Set<String> _replacedProxies;

    /**
     * The _invisible artifacts merge result.
     */
    private IInvisibleArtifactsMergeResult _invisibleArtifactsMergeResult;


    /**
     * Default Constructor.
     */
    public DeltaModelMergeResult() {
        // Default constructor
    }

    /**
     * Instantiates a new delta model merge result.
     *
     * @param deltaModel the delta model
     */
    public DeltaModelMergeResult(T_Delta deltaModel) {
        // The merge status stays null here until setMergeStatus is called.
        _deltaModel = deltaModel;
    }

    /**
     * Instantiates a new delta model merge result.
     *
     * @param deltaModel the delta model
     * @param status the status
     */
    public DeltaModelMergeResult(T_Delta deltaModel, MergeStatus status) {
        _deltaModel = deltaModel;
        _mergeStatus = status;
    }

    /**
     * Gets the merge status.
     *
     * @return Returns the status.
     */
    public MergeStatus getMergeStatus() {
        // Returns null when the status was never given, so calling isOK() on the result would then
        // throw a NullPointerException.
        return _mergeStatus;
    }

    /**
     * Sets the merge status.
     *
     * @param mergeStatus the new merge status
     */
    public void setMergeStatus(MergeStatus mergeStatus) {
        this._mergeStatus = mergeStatus;
    }

    /**
     * Gets the delta model.
     *
     * @return Returns the deltaModel.
     */
    public T_Delta getDeltaModel() {
        return _deltaModel;
    }

    /**
     * Sets the delta model.
     *
     * @param deltaModel the new delta model
     */
    public void setDeltaModel(T_Delta deltaModel) {
        _deltaModel = deltaModel;
    }

    /**
     * Sets the no read access proxies to resolve.
     *
     * @param xmiIds the new no read access proxies to resolve
     */
    public void setNoReadAccessProxiesToResolve(NoReadAccessProxiesToResolve xmiIds) {
        // Replaces the empty instance created at field initialisation. Passing null makes the
        // getter return null.
        _proxiesToResolve = xmiIds;

    }

    /**
     * Sets the replaced proxies.
     *
     * @param xmiIds the new replaced proxies
     */
    public void setReplacedProxies(Set<String> xmiIds) {
        // The given set is stored as is, so later changes by the caller show through the getter.
        _replacedProxies = xmiIds;
    }

    /**
     * Gets the replaced proxies.
     *
     * @return the replaced proxies
     */
    public Set<String> getReplacedProxies() {
        // Returns null until setReplacedProxies has been called.
        return _replacedProxies;
    }

    /**
     * Gets the no read access proxies to resolve.
     *
     * @return the no read access proxies to resolve
     */
    public NoReadAccessProxiesToResolve getNoReadAccessProxiesToResolve() {
        // Never null unless null was set, because the field starts with an empty instance.
        return _proxiesToResolve;
    }

    /**
     * Sets the invisible artifacts merge result.
     *
     * @param invisibleArtifactsMergeResult the new invisible artifacts merge result
     */
    public void setInvisibleArtifactsMergeResult(IInvisibleArtifactsMergeResult invisibleArtifactsMergeResult) {
        _invisibleArtifactsMergeResult = invisibleArtifactsMergeResult;
    }

    /**
     * Gets the invisible artifacts merge result.
     *
     * @return the invisible artifacts merge result
     */
    public IInvisibleArtifactsMergeResult getInvisibleArtifactsMergeResult() {
        // Returns null until setInvisibleArtifactsMergeResult has been called.
        return _invisibleArtifactsMergeResult;
    }

}
