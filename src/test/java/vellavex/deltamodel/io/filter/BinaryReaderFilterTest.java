/*
 * Checks that reader filter factories registered on a model wrapper wrap every reader it then
 * creates, for both an in-memory wrapper and a folder-backed streaming wrapper. The same fixture
 * model is written into each, and each reader is walked to its first object, whose name must carry
 * both filter prefixes.
 */
package vellavex.deltamodel.io.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.deltamodel.data.StreamingBinaryModelWrapper;
import vellavex.deltamodel.io.IBinaryReader;
import vellavex.deltamodel.io.ModelFixture;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BinaryReaderFilterTest {

    @TempDir
    File _dir;

    /**
     * A filter that shows object names with the given prefix.
     */
    private static IBinaryReaderFilterFactory prefixing(String prefix) {
        // Each reader the factory receives is wrapped in an anonymous DefaultBinaryReaderFilter
        // subclass that changes only the object name; the prefix is captured from the call.
        return reader -> new DefaultBinaryReaderFilter(reader) {
            @Override
            public String getObjectName() {
                return prefix + super.getObjectName();
            }
        };
    }

    @Test
    void registeredFactoriesWrapEveryReaderInTheOrderAdded() throws Exception {
        BinaryModelWrapper memory = new BinaryModelWrapper();
        ModelFixture.write(memory.createWriter());
        // One streaming wrapper writes the fixture into _dir, and a second one over the same
        // folder reads it back.
        ModelFixture.write(new StreamingBinaryModelWrapper(_dir).createWriter());
        StreamingBinaryModelWrapper streaming = new StreamingBinaryModelWrapper(_dir);

        for (IBinaryModelWrapper wrapper : new IBinaryModelWrapper[] { memory, streaming }) {
            wrapper.addBinaryReaderFilterFactory(prefixing("a:"));
            wrapper.addBinaryReaderFilterFactory(prefixing("b:"));
            IBinaryReader reader = wrapper.createReader();
            reader.readStringsByteArray();
            reader.readNextType();
            reader.readReadOnlyMetaData();
            reader.readChangedUUID();
            reader.readObjectInfo();
            // Filter a is added first, so b wraps it: b prefixes what a returns, which puts "b:a:"
            // before the stored name xmi-a.
            assertEquals("b:a:xmi-a", reader.getObjectName());
            assertEquals("C1/OA/B1@1", reader.getUuid());
            // the filter reports no implicit check-ins, whatever the model holds
            assertEquals(0, reader.readImplicitCheckinBegin());
        }
        streaming.finish();
        assertTrue(streaming.toString().contains("Object Name: b:a:xmi-b\r\n"));
    }
}
