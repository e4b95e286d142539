/*
 * Provides default behaviour for delta models: validation always reports OK, the changed, created
 * and deleted XMI-ID collections are empty, and printing and every undo, redo and save-point
 * operation does nothing. Subclasses must supply clone and override only the hooks they actually
 * support.
 */
package vellavex.deltamodel;

import java.io.OutputStream;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractDeltaModel implements IDeltaModel {

	@Override
	public abstract IDeltaModel clone() throws CloneNotSupportedException;

	@Override
	public IStatus validate(String projectUuid) {
		return Status.OK_STATUS;
	}

	/**
	 * Collections.emptySet is immutable, so a caller that tries to add to the returned set gets an
	 * exception rather than a result.
	 */
	@Override
	public Set<String> collectXMIIDsOfChangedObjects() {
		return Collections.emptySet();
	}
	
	public Set<String> collectXMIIDsOfCreatedObjects() {
		return Collections.emptySet();
	}
	
	public Set<String> collectXMIIDsOfDeletedObjects() {
		return Collections.emptySet();
	}


	/**
	 * Writes nothing to the stream whatever onlyCount is, and leaves the stream open.
	 */
	@Override
	public void print(final OutputStream out, final boolean onlyCount) {
	}
	
	/**
	 * Save-point hooks here record nothing, so a later undoTillSavePoint or redoSavePoint on this
	 * base class has no effect.
	 */
	@Override
	public void addUndoSavePoint(final String projectUuid, final String text) {
		
	}

	@Override
	public void addUndoSavePointForRunUnlogged(final String projectUuid, final String text) {

	}

	@Override
	public void addInvisibleUndoSavePoint(final String projectUuid, final String text) {

	}
	@Override
	public void undoTillSavePoint(final String projectUuid, final boolean dummy) {

	}

	@Override
	public void undoTillSavePointForRunUnlogged(final String projectUuid) {

	}

	@Override
	public void redoSavePoint(final String projectUuid) {

	}

	@Override
	public void finishSavePoint(final String projectUuid) {

	}

	@Override
	public void finishSavePointForRunUnlogged(final String projectUuid) {

	}

}
