/*
 * Pins low-level rules the binary format rests on: strings written in chunks behind a leading
 * chunk count, big-endian conversion between numbers and bytes including negative values,
 * DynamicArray growing beyond its initial length, and a strict greater-than test on format
 * versions.
 */
package vellavex.deltamodel.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.DynamicArray;
import vellavex.deltamodel.dataconversion.DatatypeConversionUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The rules the binary format rests on.
 */
class FormatRulesTest {

    /**
     * The first int of the written form is the chunk count; mark and reset let the test read it
     * and still hand readUTF the whole stream.
     */
    private static String roundTrip(String value, int expectedChunkCount) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinarySerializationUtilities.writeUTF(new DataOutputStream(bytes), value);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        in.mark(4);
        assertEquals(expectedChunkCount, in.readInt());
        in.reset();
        return BinarySerializationUtilities.readUTF(in);
    }

    @Test
    void stringsAreWrittenInChunks() throws IOException {
        // null is written as a count of zero chunks and comes back as null.
        assertNull(roundTrip(null, 0));
        String moreThanOneChunk = "a".repeat(16384);
        // The count works out as length / 16383 + 1: 16384 characters give 1 + 1 = 2 chunks and 2
        // × 16383 give 2 + 1 = 3, so an exact multiple still gets one more chunk.
        assertEquals(moreThanOneChunk, roundTrip(moreThanOneChunk, 2));
        String exactMultiple = "b".repeat(2 * 16383);
        assertEquals(exactMultiple, roundTrip(exactMultiple, 3));

        // A negative chunk count is rejected with IOException rather than used as a length.
        DataInputStream negative = new DataInputStream(new ByteArrayInputStream(DatatypeConversionUtil.convertToBytes(-3)));
        assertThrows(IOException.class, () -> BinarySerializationUtilities.readUTF(negative));
    }

    @Test
    void negativeValuesConvertBothWays() {
        assertEquals(-2, DatatypeConversionUtil.convertToInt(DatatypeConversionUtil.convertToBytes(-2), 0));
        assertEquals((short) -300, DatatypeConversionUtil.convertToShort(DatatypeConversionUtil.convertToBytes((short) -300), 0));
        assertEquals(-5_000_000_000L, DatatypeConversionUtil.convertToLong(DatatypeConversionUtil.convertToBytes(-5_000_000_000L), 0));
        // Bytes are read big-endian and unsigned: 0, 0, 1, 0xFF gives 1 × 256 + 255 = 511, with
        // 0xFF not taken as -1.
        assertEquals(511, DatatypeConversionUtil.convertToInt(new byte[] { 0, 0, 1, (byte) 0xFF }, 0));
    }

    @Test
    void dynamicArrayGrowsPastItsLength() {
        // A starting length of 2 forces growth at the third byte; getBytesArray can be longer than
        // getSize, so only the first five bytes are compared.
        DynamicArray array = new DynamicArray(2);
        assertTrue(array.isEmpty());
        for (byte b = 1; b <= 5; b++) {
            array.addByte(b);
        }
        assertEquals(5, array.getSize());
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, Arrays.copyOf(array.getBytesArray(), 5));
        assertFalse(array.isEmpty());
    }

    @Test
    void versionIsGreaterOnlyAboveTheExpectedOne() {
        BinaryModelWrapper wrapper = new BinaryModelWrapper();
        wrapper.setBinaryDataFormatVersion(2, 3);
        // Equal versions are not greater, and a higher major wins whatever the minor is, so 2.3 is
        // above 1.9 and 3.0 above 2.9.
        assertFalse(VersionCompareUtil.isVersionGreaterThan(wrapper, 2, 3));
        assertTrue(VersionCompareUtil.isVersionGreaterThan(wrapper, 2, 2));
        assertTrue(VersionCompareUtil.isVersionGreaterThan(wrapper, 1, 9));
        assertFalse(VersionCompareUtil.isVersionGreaterThan(wrapper, 3, 0));
        wrapper.setBinaryDataFormatVersion(3, 0);
        assertTrue(VersionCompareUtil.isVersionGreaterThan(wrapper, 2, 9));
    }
}
