/*
 * Fixed int markers and short flags for the binary model format. The markers are distinct negative
 * values from -1 to -25, and IBinaryWriter.fillObjectInfo takes one of them, such as
 * NEW_OBJECT_BEGIN, as the marker that starts an object record.
 */
package vellavex.deltamodel.data;

public interface ModelConversionConstants {

	/**
	 * As interface fields these are implicitly public static final, so they are compile-time
	 * constants wherever they are used.
	 */
	final int FILE_END = -1;
	final int NEW_OBJECT_BEGIN = -2;
	final int ATTRIBUTES_BEGIN = -3;
	final int EXISTING_OBJECT_BEGIN = -4;
	final int NEW_ROOT_BEGIN = -5;
	final int REMOVED_OBJECT_BEGIN = -6;
	final int ADDED_OBJECT_BEGIN = -7;
	final int CHANGED_OBJECT_BEGIN = -8;
	final int OBJECT_CHANGED_UUID_BEGIN = -9;
	final int CHANGED_VARIANT_BEGIN = -10;
	final int BINARY_MODEL_DATA_FORMAT_VERSION_IDENTIFIER = -11;
	final int OBJECT_BLOCK_IDENTIFIER = -12;
	final int RELATION_BLOCK_IDENTIFIER = -13;
	final int TYPESTRING_BLOCK_IDENTIFIER = -14;
	final int VARIANTS_BLOCK_IDENTIFIER = -15;
	final int MODEL_INFO_META_MODEL_DEFINITION_BLOCK_IDENTIFIER = -16;
	final int MODEL_INFO_MODEL_VERSION_BLOCK_IDENTIFIER = -17;
	final int MODEL_INFO_MODEL_UUID_BLOCK = -18;
	final int READ_ONLY_OBJECT_BEGIN = -19;
	final int NO_READ_ACCESS_OBJECT_BEGIN = -20;
	
	final int CONTEXT_MAPPING_BEGIN = -21;
	
	final int CONTEXT_MAPPING_BLOCK_IDENTIFIER = -22;
	final int IMPLICIT_CHECKIN_OBJECT_BEGIN = -23;

	final int UUIC_TO_XMIID_PAIR_BEGIN = -24;
	final int UUIC_TO_XMIID_PAIR_INVIS_BEGIN = -25;

	/**
	 * These two are declared short, not int, so they form a separate small set apart from the
	 * negative int markers above.
	 */
	final short NO_ADDITIONAL_INFO_IN_OBJECT_INFO = 0;
	final short INTERNAL_DATA_BASE_INFO = 1;

}
