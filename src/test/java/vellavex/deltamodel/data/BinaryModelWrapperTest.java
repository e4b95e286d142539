/*
 * Writes the shared fixture model into an in-memory wrapper and reads it back, checking that
 * writing makes the wrapper non-empty and that the reader returns every line of EXPECTED.
 */
package vellavex.deltamodel.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.deltamodel.io.ModelFixture;

import org.junit.jupiter.api.Test;

class BinaryModelWrapperTest {

    @Test
    void memoryRoundTripReadsBackEveryRecord() throws Exception {
        BinaryModelWrapper wrapper = new BinaryModelWrapper();
        assertTrue(wrapper.isEmpty());

        ModelFixture.write(wrapper.createWriter());

        assertFalse(wrapper.isEmpty());
        assertEquals(ModelFixture.EXPECTED, ModelFixture.read(wrapper.createReader()));
    }
}
