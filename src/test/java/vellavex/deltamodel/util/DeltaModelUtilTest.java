/*
 * Tests DeltaModelUtil's loading of delta models from a file, a path string and a stream, and the
 * defaults that AbstractDeltaModel supplies. FileDeltaReader is meant as the reader those loads
 * reach: it turns the whole text content into a FileDeltaModel whose delta id is that text, so
 * each test checks the id it wrote. FileDeltaModel keeps nothing but that id and answers the other
 * model queries with empty, fixed results.
 */
package vellavex.deltamodel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.deltamodel.AbstractDeltaModel;
import vellavex.deltamodel.IDeltaModel;
import vellavex.deltamodel.ObjectData;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.deltamodel.io.IDeltaReader;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vi.status.nodsl.base.IResultStatus;

class DeltaModelUtilTest {

    @TempDir
    File _dir;

    @Test
    void loadsThroughTheRegisteredDeltaReader() throws Exception {
        File file = new File(_dir, "delta.txt");
        // The file text becomes the delta id, so loading by File and by path string must both give
        // delta-1.
        Files.writeString(file.toPath(), "delta-1");

        assertEquals("delta-1", DeltaModelUtil.loadDeltaModel(file).getDeltaId());
        assertEquals("delta-1", DeltaModelUtil.loadDeltaModel(file.getPath()).getDeltaId());
        // FileDeltaReader decodes the bytes as UTF-8, so this stream yields the id delta-2.
        InputStream stream = new ByteArrayInputStream("delta-2".getBytes(StandardCharsets.UTF_8));
        assertEquals("delta-2", DeltaModelUtil.loadDeltaModel(stream).getDeltaId());
    }

    @Test
    void abstractDeltaModelGivesTheDefaults() throws Exception {
        IDeltaModel model = new FileDeltaModel("d");
        assertTrue(model.validate("project").isOK());
        assertTrue(model.collectXMIIDsOfChangedObjects().isEmpty());
        // The returned collection is read-only: adding to it must throw rather than change the
        // model.
        assertThrows(UnsupportedOperationException.class, () -> model.collectXMIIDsOfChangedObjects().add("x"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Neither the model's own print nor its printer with the flag true may write a byte, as
        // checked below.
        model.print(out, false);
        model.getPrinter().print(model, out, true);
        assertEquals(0, out.size());
    }

    /**
     * The IDeltaReader that the host registers; its model's id is the content read.
     */
    public static class FileDeltaReader implements IDeltaReader {

        @Override
        public IDeltaModel readDeltaFromFile(String fileName) {
            try {
                return new FileDeltaModel(Files.readString(Path.of(fileName)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public IDeltaModel readDeltaFromStream(InputStream deltaStream) {
            try {
                // Reads the stream to its end; the stream is left open for the caller to close.
                return new FileDeltaModel(new String(deltaStream.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * A delta model as a caller implements it on AbstractDeltaModel.
     */
    static class FileDeltaModel extends AbstractDeltaModel {

        /**
         * Set once in the constructor; it is the model's only state.
         */
        private final String _deltaId;

        FileDeltaModel(String deltaId) {
            _deltaId = deltaId;
        }

        @Override
        public String getDeltaId() {
            return _deltaId;
        }

        @Override
        public IDeltaModelPrinter getPrinter() {
            // Each call gives a fresh DummyPrinter.
            return new DummyPrinter();
        }

        @Override
        public IDeltaModel clone() {
            // The copy needs only the id, since no other state is kept.
            return new FileDeltaModel(_deltaId);
        }

        // the rest is not used here

        @Override
        public Map<String, ObjectData> getUUIDToRemovedObjectData() {
            return Map.of();
        }

        @Override
        public Set<String> getUUIDsOfChangedObjects() {
            return Set.of();
        }

        @Override
        public Set<String> getUUIDsOfChangedObjects(boolean withCreated) {
            return Set.of();
        }

        @Override
        public Set<String> getUUIDsOfCreatedObjects() {
            return Set.of();
        }

        @Override
        public Map<String, String> getChangedUUIDMap() {
            return Map.of();
        }

        @Override
        public Map<String, String> getChangedUUIDMapNewToOld() {
            return Map.of();
        }

        @Override
        public Set<String> getUUIDsOfImlicitCheckedInObjects() {
            return Set.of();
        }

        /**
         * Nothing to clear: the id is final and all else is fixed.
         */
        @Override
        public void clear() {
        }

        @Override
        public boolean isAutosaveNeeded() {
            return false;
        }

        @Override
        public boolean existContent() {
            return false;
        }

        /**
         * The flag is ignored, so isAutosaveNeeded stays false.
         */
        @Override
        public void setAutosaveNeeded(boolean b) {
        }

        @Override
        public void addToImplicitCheckedInObjects(String objectUuid) {
        }

        @Override
        public Map<String, String> getChangedVariantsUuid2Name() {
            return Map.of();
        }

        @Override
        public void clearUndoSavePoints() {
        }

        @Override
        public IResultStatus<Collection<IBinaryModelWrapper>> convertToBinaryModelWrapper(IOutermostPackage<?> model) {
            return null;
        }

        @Override
        public void notifyDeltaOperationStarted() {
        }

        @Override
        public void notifyDeltaOperationFinished() {
        }

        @Override
        public void notifyDeltaOperationReset() {
        }

        @Override
        public Set<String> getXMIIDsOfChangedObjects() {
            return Set.of();
        }
    }
}
