/*
 * Checks how BackupStreamingBinaryReader corrects UUIDs of a small backup model while reading it.
 * With branch support, each object UUID's branch part is replaced from the context's branch map, a
 * missing revision becomes @0, and the root version's middle part comes from the
 * context-to-root-type map. Each corrected UUID is also recorded against the one it replaced.
 * Without branch support every branch part is dropped. No model info is written, so the first line
 * read is always "modelInfo null".
 */
package vellavex.deltamodel.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import vellavex.deltamodel.data.ModelConversionConstants;
import vellavex.deltamodel.data.StreamingBinaryModelWrapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupStreamingBinaryReaderTest {

    @TempDir
    File _dir;

    private void writeBackup() throws IOException {
        IBinaryWriter writer = new StreamingBinaryModelWrapper(_dir).createWriter();
        writer.writeDataFormatVersionInfo(2, 11);
        writer.fillObjectInfo("Version", "xmi-v", "root:C1/V2/B1@1", ModelConversionConstants.ADDED_OBJECT_BEGIN, 0);
        writer.fillObjectInfo("Class", "xmi-7", "C1/O7/B2@3", ModelConversionConstants.CHANGED_OBJECT_BEGIN, 0);
        writer.fillObjectInfo("Class", "xmi-8", "C1/O8/B1", ModelConversionConstants.CHANGED_OBJECT_BEGIN, 0);
        writer.writeUuidToXmiidPairByteArray(List.of(new UUIDToXMIID("C1/O7/B2@3", "xmi-7")), List.of());
        writer.writeKey2StringByteArray();
        writer.finish();
    }

    private List<String> readBackup(boolean withBranchSupport, Map<String, String> contextToBranchId, Map<String, String> context2rootTypeId,
            Map<String, String> newUUID2OldUUID) throws IOException {
        // Overriding createReaderInternal makes createReader hand out a
        // BackupStreamingBinaryReader on this wrapper's directory; a null newUUID2OldUUID selects
        // the constructor without the branch map and old-UUID map.
        StreamingBinaryModelWrapper wrapper = new StreamingBinaryModelWrapper(_dir) {
            @Override
            protected AbstractStreamingBinaryReader createReaderInternal() throws IOException {
                return newUUID2OldUUID == null
                        ? new BackupStreamingBinaryReader(this, _directory, withBranchSupport, context2rootTypeId)
                        : new BackupStreamingBinaryReader(this, _directory, withBranchSupport, contextToBranchId, true, context2rootTypeId,
                                newUUID2OldUUID);
            }
        };
        return ModelFixture.read(wrapper.createReader());
    }

    @Test
    void branchSupportWithBranchCheckingCorrectsDetachedObjectsRootsAndRevisions() throws Exception {
        writeBackup();
        Map<String, String> contextToBranchId = new HashMap<>(Map.of("C1", "B1"));
        Map<String, String> newUUID2OldUUID = new HashMap<>();

        // C1 maps to branch B1 and root type V1, so B2 in C1/O7/B2@3 and V2 in the root version's
        // UUID must both be replaced.
        List<String> read = readBackup(true, contextToBranchId, new HashMap<>(Map.of("C1", "V1")), newUUID2OldUUID);

        // In this mode only object UUIDs are corrected; the pair line keeps the UUID as written,
        // C1/O7/B2@3.
        assertEquals(List.of(
                "modelInfo null",
                "object -7 xmi-v root:C1/V1/B1@1 Version 0 []",
                "object -8 xmi-7 C1/O7/B1@3 Class 0 []",
                "object -8 xmi-8 C1/O8/B1@0 Class 0 []",
                "pair -24 C1/O7/B2@3 xmi-7"), read);
        // The map holds the corrected UUID as key and the UUID it replaced as value; C1/O8/B1
        // gains only @0 and needs no entry for this check.
        assertEquals("C1/O7/B2@3", newUUID2OldUUID.get("C1/O7/B1@3"));
    }

    @Test
    void withoutBranchSupportBranchesAreRemoved() throws Exception {
        writeBackup();

        // Branch checking is off, so the branch map may be null and no old-UUID map is kept.
        List<String> read = readBackup(false, null, new HashMap<>(), null);

        // Every /B part is dropped, in the pair line too, and C1/O8 is left without a revision
        // instead of gaining @0.
        assertEquals(List.of(
                "modelInfo null",
                "object -7 xmi-v root:C1/V2@1 Version 0 []",
                "object -8 xmi-7 C1/O7@3 Class 0 []",
                "object -8 xmi-8 C1/O8 Class 0 []",
                "pair -24 C1/O7@3 xmi-7"), read);
    }
}
