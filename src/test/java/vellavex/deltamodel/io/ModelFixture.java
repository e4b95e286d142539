/*
 * Lets every wrapper test write the same model and compare what comes back as plain strings. write
 * sends records through an IBinaryWriter in a fixed order, reaching the checkout-hint call through
 * the two concrete writer types. read walks the sections in the order the readers require and
 * turns each record into one line. EXPECTED lists the lines for exactly the model write produces,
 * so a round trip through any wrapper that supports both concrete writer and reader types compares
 * equal with it.
 */
package vellavex.deltamodel.io;

import static vellavex.deltamodel.data.ModelConversionConstants.*;

import vellavex.deltamodel.ObjectData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes one record of every kind through a writer, and reads every section back as lines.
 */
public final class ModelFixture {

    /** Longer than one chunk of BinarySerializationUtilities. */
    public static final String LONG_VALUE = "x".repeat(20000);

    /**
     * After "object" come the marker the reader returned, XMI-ID, UUID, class, status flags and
     * attributes as name=value/locale/relevance; after "pair" comes the marker reported for that
     * pair's list.
     */
    public static final List<String> EXPECTED = List.of(
            "modelInfo meta-model",
            "readOnly C1/R1/B1@1",
            "changedUUID C1/O9/B1@1 -> C1/O10/B1@1 true",
            "object -2 xmi-a C1/OA/B1@1 Package 33 [name=Engine/en/true, note=" + LONG_VALUE + "/de/false]",
            "object -7 xmi-b C1/OB/B1@1 Class 0 []",
            "removed C1/OR/B1@1 xmi-r true false",
            "noReadAccess C1/ON/B1@1 C1/OP/B1@1",
            "relation new xmi-a owns xmi-b C1/OB/B1@1 1 false",
            "relation continued xmi-a refs xmi-c C1/OC/B1@2 2 true",
            "relation new xmi-b back xmi-a C1/OA/B1@1 1 false",
            "variant V1 Diesel",
            "contextMapping C1 C2",
            "implicitCheckin C1/OA/B1@1",
            "checkoutHint xmi-b",
            "pair -24 C1/OA/B1@1 xmi-a",
            "pair -25 C1/ON/B1@1 xmi-n");

    private ModelFixture() {
    }

    /**
     * Writes the model that EXPECTED describes and finishes the writer.
     */
    public static void write(IBinaryWriter writer) throws IOException {
        writer.writeDataFormatVersionInfo(2, 11);
        // 42L is what the streaming test later reads back as the next free artifact id.
        writer.writeModelInfo("meta-model", "1.0", "model-uuid", false, 42L);
        writer.writeReadOnlyObjectsByteArray(List.of("C1/R1/B1@1"));
        writer.fillChangedUUIDPair("C1/O9/B1@1", "C1/O10/B1@1", true);
        // The two writeAttribute calls below belong to this object; 33 comes back as its status
        // flags, and LONG_VALUE crosses a string chunk boundary.
        writer.fillObjectInfo("Package", "xmi-a", "C1/OA/B1@1", NEW_OBJECT_BEGIN, 33);
        writer.writeAttribute("name", "Engine", "en", true);
        writer.writeAttribute("note", LONG_VALUE, "de", false);
        writer.fillObjectInfo("Class", "xmi-b", "C1/OB/B1@1", ADDED_OBJECT_BEGIN, 0);
        // The two flags come back from getAllRemainingReusesHaveReadAccess and
        // getNoMoreReusesExist, in that order.
        writer.writeRemovedObjectsByteArray(new ObjectData("C1/OR/B1@1", "xmi-r"), true, false);
        writer.writeNoReadAccessObjectsByteArray(List.of(new UUIDInvisibleToParentUUID("C1/ON/B1@1", "C1/OP/B1@1")));
        writer.writeRelationByteArray("xmi-a", "xmi-b", "C1/OB/B1@1", 1L, "owns");
        // The extra true comes back as the target's no-read-access flag; in EXPECTED this
        // relation, which shares source xmi-a with the one before, is read as continued, while the
        // next one with source xmi-b is new.
        writer.writeRelationByteArray("xmi-a", "xmi-c", "C1/OC/B1@2", 2L, "refs", true);
        writer.writeRelationByteArray("xmi-b", "xmi-a", "C1/OA/B1@1", 1L, "back");
        writer.writeVariantsByteArray("V1", "Diesel");
        writer.writeContextMappingsByteArray("C1", "C2");
        writer.writeImplicitCheckedInByteArray(List.of("C1/OA/B1@1"));
        // writeCheckoutHintsByteArray is reached through the concrete writer type, so a writer
        // that is neither MemoryBinaryWriter nor StreamingBinaryWriter fails the cast with
        // ClassCastException.
        if (writer instanceof MemoryBinaryWriter) {
            ((MemoryBinaryWriter) writer).writeCheckoutHintsByteArray(List.of("xmi-b"));
        } else {
            ((StreamingBinaryWriter) writer).writeCheckoutHintsByteArray(List.of("xmi-b"));
        }
        // The first list is read back under marker -24 and the second under -25, as the pair lines
        // in EXPECTED show.
        writer.writeUuidToXmiidPairByteArray(List.of(new UUIDToXMIID("C1/OA/B1@1", "xmi-a")), List.of(new UUIDToXMIID("C1/ON/B1@1", "xmi-n")));
        // Written after all records and just before finish, the order every writer sequence in
        // these tests uses.
        writer.writeKey2StringByteArray();
        writer.finish();
    }

    /**
     * Reads every section in the order the readers need, one line per record.
     */
    public static List<String> read(IBinaryReader reader) throws IOException {
        List<String> read = new ArrayList<>();
        // The strings section is read before model info and records, even though write produced it
        // last.
        reader.readStringsByteArray();
        reader.readModelInfo();
        read.add("modelInfo " + reader.getMetaModelDefinition());
        // readNextType opens the record section and getNextMarker moves to the next record; each
        // case reads the body its marker announced, FILE_END ends the loop, and an unknown marker
        // throws IOException instead of being skipped.
        for (int type = reader.readNextType(); type != FILE_END; type = reader.getNextMarker()) {
            switch (type) {
                case READ_ONLY_OBJECT_BEGIN:
                    reader.readReadOnlyMetaData();
                    read.add("readOnly " + reader.getUuid());
                    break;
                case OBJECT_CHANGED_UUID_BEGIN:
                    reader.readChangedUUID();
                    read.add("changedUUID " + reader.getOldUUID() + " -> " + reader.getNewUUID() + " " + reader.isCheckedOut());
                    break;
                case NEW_OBJECT_BEGIN:
                case ADDED_OBJECT_BEGIN:
                case CHANGED_OBJECT_BEGIN:
                    reader.readObjectInfo();
                    List<String> attributes = new ArrayList<>();
                    // Attributes are read only when the object reports that some follow, and the
                    // inner loop stops when readNextAttribute returns false.
                    if (reader.areAttributesFollowed()) {
                        while (reader.readNextAttribute()) {
                            attributes.add(reader.getAttName() + "=" + reader.getAttValue() + "/" + reader.getAttLocale() + "/" + reader.isAttSvnRelevant());
                        }
                    }
                    read.add("object " + type + " " + reader.getObjectName() + " " + reader.getUuid() + " " + reader.getObjectClass() + " "
                            + reader.getObjectStatusFlags() + " " + attributes);
                    break;
                case REMOVED_OBJECT_BEGIN:
                    reader.readRemovedMetaData();
                    read.add("removed " + reader.getUuid() + " " + reader.getObjectName() + " " + reader.getAllRemainingReusesHaveReadAccess() + " "
                            + reader.getNoMoreReusesExist());
                    break;
                case NO_READ_ACCESS_OBJECT_BEGIN:
                    reader.readNoReadAccessMetaData();
                    read.add("noReadAccess " + reader.getUuid() + " " + reader.getParentVersionId());
                    break;
                default:
                    throw new IOException("unexpected marker " + type);
            }
        }
        // A NEW_OBJECT_BEGIN marker starts a relation read in full; any other marker goes to
        // readNextRelationContinue, which reads the continuation that marker began.
        for (int begin = reader.readNextRelationBegin(); begin != FILE_END; begin = reader.readNextRelationBegin()) {
            if (begin == NEW_OBJECT_BEGIN) {
                reader.readNextRelation();
            } else {
                reader.readNextRelationContinue(begin);
            }
            read.add("relation " + (begin == NEW_OBJECT_BEGIN ? "new " : "continued ") + reader.getSourceObject() + " " + reader.getRelationName() + " "
                    + reader.getRelationObject() + " " + reader.getRelationTargetObjectUUID() + " " + reader.getRelationTargetRevisionId() + " "
                    + reader.getRelationTargetNoReadAccess());
        }
        // Variants, context mappings and implicit checkins each loop until the begin marker
        // returned no longer matches, which ends that section.
        while (reader.readNextVariant() == CHANGED_VARIANT_BEGIN) {
            read.add("variant " + reader.getVariantUUID() + " " + reader.getVariantName());
        }
        while (reader.readNextContextMapping() == CONTEXT_MAPPING_BEGIN) {
            read.add("contextMapping " + reader.getOriginalContextUUID() + " " + reader.getReplacementContextUUID());
        }
        while (reader.readImplicitCheckinBegin() == IMPLICIT_CHECKIN_OBJECT_BEGIN) {
            read.add("implicitCheckin " + reader.readNextImplicitCheckin());
        }
        // The checkout-hint methods are called on the concrete reader types, so a reader that is
        // not a MemoryBinaryReader must be an AbstractStreamingBinaryReader or the cast throws.
        if (reader instanceof MemoryBinaryReader) {
            MemoryBinaryReader memoryReader = (MemoryBinaryReader) reader;
            while (memoryReader.readCheckoutHintsBegin() == -26) {
                read.add("checkoutHint " + memoryReader.readNextCheckoutHints());
            }
        } else {
            AbstractStreamingBinaryReader streamingReader = (AbstractStreamingBinaryReader) reader;
            while (streamingReader.readCheckoutHintsBegin() == -26) {
                read.add("checkoutHint " + streamingReader.readNextCheckoutHints());
            }
        }
        // Each marker announces a list of pairs, and every pair in that list is tagged with the
        // marker, giving one -24 line and one -25 line for the fixture.
        for (int marker = reader.readNextUuidToXmiIdPair(); marker != FILE_END; marker = reader.readNextUuidToXmiIdPair()) {
            for (UUIDToXMIID pair : reader.getUuidToXmiidPairList()) {
                read.add("pair " + marker + " " + pair.getUuid() + " " + pair.getXmiid());
            }
        }
        return read;
    }
}
