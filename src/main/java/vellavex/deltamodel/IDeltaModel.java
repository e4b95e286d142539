package vellavex.deltamodel;

import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.deltamodel.util.IDeltaModelPrinter;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;

import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

import vi.status.nodsl.base.IResultStatus;

/**
 * The Interface IDeltaModel.
 */
public interface IDeltaModel {

    /**
     * Gets the uUI ds to removed objects.
     *
     * @return the uUI ds to removed objects
     */
    Map<String, ObjectData> getUUIDToRemovedObjectData();

    /**
     * Gets the uUI ds of changed objects.
     *
     * @return the uUI ds of changed objects
     */
    Set<String> getUUIDsOfChangedObjects();

    /**
     * Gets the uUI ds of changed objects.
     *
     * @param withCreated implicitly contains newly created artifacts in running changeservice when true.
     *        Irrelevant when no changeservice is running. Older implementations returned objects containing created artifacts, therefore
     *        when false, a difference creation can occur.
     * @return the uUI ds of changed objects
     */
    Set<String> getUUIDsOfChangedObjects(boolean withCreated);

    /**
     * Gets the uUI ds of created objects.
     *
     * @return the uUI ds of created objects
     */
    Set<String> getUUIDsOfCreatedObjects();

    /**
     * Gets the changed uUID map.
     *
     * @return the changed uUID map
     */
    Map<String, String> getChangedUUIDMap();

    /**
     * Gets the changed uUID map new to old.
     *
     * @return the changed uUID map new to old
     */
    Map<String, String> getChangedUUIDMapNewToOld();

    /**
     * Gets the uUI ds of implicit checked in objects.
     *
     * @return the uUI ds of implicit checked in objects
     */
    Set<String> getUUIDsOfImlicitCheckedInObjects();

    /**
     * Clones the delta model.
     *
     * @return the clone
     * @throws CloneNotSupportedException the clone not supported exception
     */
    IDeltaModel clone() throws CloneNotSupportedException;

    /**
     * Clears the delta model.
     */
    void clear();

    /**
     * Checks if is autosave needed.
     *
     * @return true, if is autosave needed
     */
    boolean isAutosaveNeeded();

    /**
     * Exist content.
     *
     * @return true, if successful
     */
    boolean existContent();

    /**
     * Sets the autosave needed.
     *
     * @param autosaveNeeded the new autosave needed
     */
    void setAutosaveNeeded(boolean autosaveNeeded);

    /**
     * Adds the to implicit checked in objects.
     *
     * @param objectUuid the object uuid
     */
    void addToImplicitCheckedInObjects(String objectUuid);

    /**
     * Gets the changed variants uuid2 name.
     *
     * @return the changed variants uuid2 name
     */
    Map<String, String> getChangedVariantsUuid2Name();

    /**
     * Adds the undo save point.
     *
     * @param savePointName the save point name
     * @param savePointType the save point type
     */
    void addUndoSavePoint(String savePointName, String savePointType);

    /**
     * Adds the undo save point for run unlogged scope.
     *
     * @param savePointName the save point name
     * @param savePointType the save point type
     */
    void addUndoSavePointForRunUnlogged(String savePointName, String savePointType);

    /**
     * Clear undo save points.
     */
    void clearUndoSavePoints();

    /**
     * Undo till save point.
     *
     * @param savePointName the save point name
     * @param deleteExistent the delete existent
     */
    void undoTillSavePoint(String savePointName, boolean deleteExistent);

    /**
     * Undo till save point for run unlogged scope.
     *
     * @param savePointName the save point name
     */
    void undoTillSavePointForRunUnlogged(String savePointName);

    /**
     * Redo save point.
     *
     * @param saveName the save name
     */
    void redoSavePoint(String saveName);

    /**
     * Finish a save point.
     *
     * @param savePointName the save point name
     */
    void finishSavePoint(String savePointName);

    /**
     * Finishes a save point for the run unlogged scope.
     *
     * @param savePointName the save point name.
     */
    void finishSavePointForRunUnlogged(String savePointName);

   /**
     * Convert to binary model wrapper.
     *
     * @param model the model
     * @return the i result status
     */
    IResultStatus<Collection<IBinaryModelWrapper>> convertToBinaryModelWrapper(IOutermostPackage<?> model);

    /**
     * Gets the delta id.
     *
     * @return the delta id
     */
    String getDeltaId();

    /**
     * Notifies the implementation that the processing of the delta operation started.
     */
    void notifyDeltaOperationStarted();

    /**
     * Notifies the delta model implementation that the delta operation has been finished.
     */
    void notifyDeltaOperationFinished();

    /**
     * Reset is called if history cast happens.
     */
    void notifyDeltaOperationReset();

    /**
     * Validates the DeltaModel.
     *
     * @return return a Validation Status.
     */
    IStatus validate(String transactionId);
    
    /**
     * Gets the printer.
     *
     * @return the printer
     */
    IDeltaModelPrinter getPrinter();

    /**
     * Gets the xmiids of changed objects.
     *
     * @return the xmiids of changed objects
     */
	Set<String> getXMIIDsOfChangedObjects();

    /**
     * Collects the xmiids of changed objects.
     *
     * @return the xmiids of changed objects
     */
    Set<String> collectXMIIDsOfChangedObjects();

    /**
     * Prints the delta model.
     *
     * @param out the stream to print to
     * @param onlyCount whether to print only the counts
     */
    void print(OutputStream out, boolean onlyCount);

    /**
     * Adds an undo save point that is not shown to the user.
     *
     * @param savePointName the save point name
     * @param savePointType the save point type
     */
    void addInvisibleUndoSavePoint(String savePointName, String savePointType);
}
