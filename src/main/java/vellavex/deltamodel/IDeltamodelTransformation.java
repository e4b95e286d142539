package vellavex.deltamodel;

import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;
import vellavex.utilities.Pair;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Analyzes the delta model and the authority information and adjust the delta
 * model, so that invisible information is taken into account as indicated by
 * the authority
 */
public interface IDeltamodelTransformation<T_Delta extends IDeltaModel> {

	/**
	 * Adjust ID-based references in the delta model so that invisible objects are
	 * included.
	 */
	public IStatus convert(IDeltaModel delta, IOutermostPackage scope,
			IBinaryModelWrapper binaryModelWrapper);

	/**
	 * Remove invisible objects and clean references to invisible objects
	 */
	public DeltaModelMergeResult<T_Delta> revert(IProgressMonitor monitor,
			IBinaryModelWrapper binaryModelWrapper, IOutermostPackage<?> scope,
			Map<String, String> uuidRevMap, Pair<String, String> baseCommitAndVersion);

	/**
	 * One association end that crosses the analysed package; source fields describe the owning
	 * object, target fields the referenced one.
	 */
	public class OpenAssociationInfo {
		public String _sourceXmiid;
		public String _sourceUuid;
		public String _sourceName;
		public String _sourceClassName;
		public String _targetRoleName;
		public String _targetXmiid;
		public String _targetUuid;
		public long _targetRevisionId;
		public boolean _typeOfEnd; // true = source end; false = target end
	}

	/**
	 * Yields one entry per external association end found in the binary model for the given
	 * project or artifact.
	 */
	public Collection<OpenAssociationInfo> analyseExternalRelations(BinaryModelWrapper binaryModel,
			IOutermostPackage projectOrArtifact);
}
