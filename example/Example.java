/*
 * Builds a two-object model through one writer in a fixed sequence: format version and model info
 * first, then each object followed by its own attributes, then the relation, the variant and
 * writeKey2StringByteArray, and finally finish.
 */
import vellavex.deltamodel.data.ModelConversionConstants;
import vellavex.deltamodel.data.ZipStreamingBinaryModelWrapper;
import vellavex.deltamodel.io.IBinaryWriter;

import java.io.File;

/**
 * Writes a small model into the zip file named by the argument, then opens that zip with a new
 * wrapper and prints it.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Without an argument the zip goes to out/model.zip under the working directory; making
        // the path absolute lets both wrappers below open the same file.
        File zip = new File(args.length > 0 ? args[0] : "out/model.zip").getAbsoluteFile();

        IBinaryWriter writer = new ZipStreamingBinaryModelWrapper(zip).createWriter();
        writer.writeDataFormatVersionInfo(2, 11);
        writer.writeModelInfo("example-metamodel", "1.0", "model-uuid", false, 100L);
        // The writeAttribute call that follows belongs to this object, so each object's attributes
        // must come straight after its fillObjectInfo.
        writer.fillObjectInfo("Package", "xmi-1", "C1/O1/B1@1", ModelConversionConstants.NEW_OBJECT_BEGIN, 0);
        writer.writeAttribute("name", "Engine", "en", true);
        writer.fillObjectInfo("Class", "xmi-2", "C1/O2/B1@1", ModelConversionConstants.NEW_OBJECT_BEGIN, 0);
        writer.writeAttribute("name", "Piston", "en", true);
        writer.writeRelationByteArray("xmi-1", "xmi-2", "C1/O2/B1@1", 1L, "contains");
        writer.writeVariantsByteArray("V1", "Diesel");
        writer.writeKey2StringByteArray();
        writer.finish();

        // The writer has been finished before this separate wrapper opens the zip again to print
        // it.
        new ZipStreamingBinaryModelWrapper(zip).printToStream(System.out);
    }
}
