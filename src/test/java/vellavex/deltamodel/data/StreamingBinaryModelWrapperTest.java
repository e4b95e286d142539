/*
 * Tests the streaming wrappers against the shared fixture. A model written to a directory, packed
 * into a plain or XOR-encoded zip, or written straight into a zip must read back as
 * ModelFixture.EXPECTED, and a reader that reopens its streams must read the same again. Other
 * tests cover a newer minor format being refused, a null reader when a section file is gone, a
 * missing model info being tolerated while a truncated one throws, and printing matching across
 * toString, the streaming wrapper and the in-memory one.
 */
package vellavex.deltamodel.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.deltamodel.io.AbstractStreamingBinaryReader;
import vellavex.deltamodel.io.IBinaryReader;
import vellavex.deltamodel.io.IBinaryWriter;
import vellavex.deltamodel.io.ModelFixture;
import vellavex.utilities.fileaccess.XORInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamingBinaryModelWrapperTest {

    /**
     * JUnit gives each test its own temporary directory, so fixed names such as model and
     * packed.zip do not clash between tests.
     */
    @TempDir
    File _tempDir;

    private File writeDirectoryModel() throws IOException {
        File dir = new File(_tempDir, "model");
        dir.mkdirs();
        // ModelFixture.write ends with finish, so the directory holds the finished section files
        // when this returns.
        ModelFixture.write(new StreamingBinaryModelWrapper(dir).createWriter());
        return dir;
    }

    /**
     * A model that holds nothing but its format version.
     */
    private File writeVersionOnly(String name, int minorVersion) throws IOException {
        File dir = new File(_tempDir, name);
        dir.mkdirs();
        IBinaryWriter writer = new StreamingBinaryModelWrapper(dir).createWriter();
        // With minor 12 this is newer than the 2.11 the fixture writes and is refused on reading;
        // with 11 it gives a model that has no model info at all.
        writer.writeDataFormatVersionInfo(2, minorVersion);
        writer.finish();
        return dir;
    }

    /**
     * Packs the files of dir into a zip, each under root and XOR-encoded when asked.
     */
    private File zip(File dir, String root, boolean xor) throws IOException {
        File zip = new File(_tempDir, "packed.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Every file is placed flat under root, so a non-empty root must end in a slash, as
            // model/ does; an empty root puts the files at the top level of the zip.
            for (File file : dir.listFiles()) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                // For a plain zip the xor test in the condition stops the loop at once; otherwise
                // each byte is XORed with XORInputStream.KEY, and the XOR wrapper's reader must
                // get the original bytes back from that.
                for (int i = 0; xor && i < bytes.length; i++) {
                    bytes[i] ^= XORInputStream.KEY;
                }
                out.putNextEntry(new ZipEntry(root + file.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
        return zip;
    }

    /**
     * Reads the model, opens the reader's streams again and reads it once more.
     */
    private static void readTwice(IBinaryReader reader) throws IOException {
        assertEquals(ModelFixture.EXPECTED, ModelFixture.read(reader));
        // The cast holds for the readers these wrappers create; initStreams must report success,
        // and the second read must begin again from the start of every section.
        assertTrue(((AbstractStreamingBinaryReader) reader).initStreams());
        assertEquals(ModelFixture.EXPECTED, ModelFixture.read(reader));
    }

    @Test
    void directoryRoundTripWithVersionAndModelInfo() throws Exception {
        File dir = writeDirectoryModel();
        assertTrue(StreamingBinaryModelWrapper.containsBackupFiles(dir));

        StreamingBinaryModelWrapper wrapper = new StreamingBinaryModelWrapper(dir);
        wrapper.setBinaryDataFormatVersion(3, 0);
        IBinaryReader reader = wrapper.createReader();
        // the version read from the files replaces the one set before
        assertEquals("2.11", wrapper.getVersion());
        assertEquals(ModelFixture.EXPECTED, ModelFixture.read(reader));
        assertEquals("1.0", reader.getModelVersion());
        assertEquals("model-uuid", reader.getDBModelUUID());
        // 42 is the value ModelFixture.write passed to writeModelInfo, available once
        // ModelFixture.read has made the reader parse the model info.
        assertEquals(42L, wrapper.getNextFreeArtifactId());
        wrapper.finish();

        // Deleting the variant model file is enough to make containsBackupFiles false, so that
        // file is one the check requires.
        new File(dir, StreamingBinaryModelWrapper.VARIANT_MODEL_FILE).delete();
        assertFalse(StreamingBinaryModelWrapper.containsBackupFiles(dir));
        // deleteDir removes the model directory itself, not only the files in it.
        assertTrue(wrapper.deleteDir());
        assertFalse(dir.exists());
    }

    @Test
    void zipRoundTripAtTheRootAndUnderARootEntry() throws Exception {
        File zipFile = new File(_tempDir, "out/model.zip");
        // The out directory under the temp directory does not exist yet, so writing relies on the
        // zip wrapper to create it.
        ModelFixture.write(new ZipStreamingBinaryModelWrapper(zipFile).createWriter());
        readTwice(new ZipStreamingBinaryModelWrapper(zipFile).createReader());

        File underRoot = zip(writeDirectoryModel(), "model/", false);
        // The entry names the directory the model files sit under inside the zip and has to match
        // the root passed to zip.
        IBinaryReader reader = new ZipStreamingBinaryModelWrapper(underRoot, new ZipEntry("model/")).createReader();
        assertEquals(ModelFixture.EXPECTED, ModelFixture.read(reader));
    }

    @Test
    void xorEncodedZipIsRead() throws Exception {
        File zip = zip(writeDirectoryModel(), "", true);
        readTwice(new ZipXORStreamingBinaryModelWrapper(zip).createReader());
    }

    @Test
    void newerFormatIsRefusedAndMissingFilesGiveNoReader() throws Exception {
        File dir = writeVersionOnly("newer", 12);
        // Minor version 12 makes createReader throw IOException instead of returning a reader.
        assertThrows(IOException.class, () -> new StreamingBinaryModelWrapper(dir).createReader());

        File model = writeDirectoryModel();
        new File(model, StreamingBinaryModelWrapper.OBJECTS_FILE).delete();
        // With the objects file gone, createReader returns null rather than throwing.
        assertNull(new StreamingBinaryModelWrapper(model).createReader());
    }

    @Test
    void missingModelInfoIsToleratedButATruncatedOneIsNot() throws Exception {
        IBinaryReader reader = new StreamingBinaryModelWrapper(writeVersionOnly("noinfo", 11)).createReader();
        // Reading model info that was never written does not throw; the meta model definition
        // simply stays null.
        reader.readModelInfo();
        assertNull(reader.getMetaModelDefinition());

        File dir = writeDirectoryModel();
        File modelInfo = new File(dir, StreamingBinaryModelWrapper.MODEL_INFO_FILE);
        // the meta model definition, then the first bytes of the model version
        Files.write(modelInfo.toPath(), Arrays.copyOf(Files.readAllBytes(modelInfo.toPath()), 15));
        // Keeping only 15 bytes cuts the model info off part way, and reading it then throws
        // rather than returning partial values.
        IBinaryReader truncated = new StreamingBinaryModelWrapper(dir).createReader();
        assertThrows(IOException.class, truncated::readModelInfo);
    }

    @Test
    void printedTextIsTheSameStreamingAndInMemory() throws Exception {
        StreamingBinaryModelWrapper streaming = new StreamingBinaryModelWrapper(writeDirectoryModel());
        BinaryModelWrapper memory = new BinaryModelWrapper();
        ModelFixture.write(memory.createWriter());

        // toString is the reference text; the streaming print and the print of an in-memory model
        // written by the same fixture must both equal it, line endings included.
        String text = streaming.toString();
        assertEquals(text, print(streaming));
        assertEquals(text, print(memory));
        assertTrue(text.contains("\r\nNew object:\r\nObject UUID: C1/OA/B1@1\r\nObject Name: xmi-a\r\nObject Class: Package\r\n"), text);
        assertTrue(text.contains("Locked: true\r\n"), text);
        assertTrue(text.contains("Attribute: name -> Value: Engine ( locale = en, svnLocale = true)\r\n"), text);
        assertTrue(text.contains("Deleted object:\r\nObject UUID: C1/OR/B1@1\r\nObject XMIID: xmi-r\r\n"), text);
        assertTrue(text.contains("Relation name: (continued): refs\r\nSourceobject: xmi-a\r\nRelationobject: xmi-c / C1/OC/B1@2 RevId=2 / No Read Access=true"), text);
        assertTrue(text.endsWith("Context mapping:\r\nOriginal context UUID: C1\r\nReplacement context UUID: C2\r\n"), text);
    }

    private static String print(IBinaryModelWrapper wrapper) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Printing and decoding both use UTF-8, so the comparison does not depend on the platform
        // charset.
        wrapper.printToStream(new PrintStream(out, true, "UTF-8"));
        return out.toString("UTF-8");
    }
}
