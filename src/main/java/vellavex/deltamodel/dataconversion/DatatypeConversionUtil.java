/*
 * Converts between Java int, short and long values and big-endian byte arrays, with the most
 * significant byte first. The convertTo* readers build a value from 4, 2 or 8 consecutive bytes
 * starting at the given offset. The convertToBytes overloads write a new array in the same byte
 * order, so each writer's output reads back to its input.
 */
package vellavex.deltamodel.dataconversion;

public class DatatypeConversionUtil {
    public static int convertToInt(byte bt[], int startAdress) {
        int i = 0;
        // Masking with 0xFF stops negative bytes from sign-extending. For example, bytes
        // {0x01,0x02,0x03,0x04} give 0x01020304. The array must reach startAdress+3, otherwise an
        // ArrayIndexOutOfBoundsException is thrown.
        i |= (bt[startAdress] & 0xFF);
        i <<= 8;
        i |= (bt[startAdress + 1] & 0xFF);
        i <<= 8;
        i |= (bt[startAdress + 2] & 0xFF);
        i <<= 8;
        i |= (bt[startAdress + 3] & 0xFF);

        return i;
    }

    public static short convertToShort(byte[] bt, int startAdress) {
        int in = (bt[startAdress] & 0xFF);
        in <<= 8;
        in |= (bt[startAdress + 1] & 0xFF);
        // For bytes 0x80,0x01 the int is 0x8001, and the cast turns it into the short -32767.
        return ((short) (in & 0xFFFF));
    }

    public static long convertToLong(byte[] bt, int startAdress) {
        long i = 0;
        // Bytes 0 to 4 are widened to long before shifting, so shifts of 24 and more are not done
        // in int arithmetic. Bytes 5 to 7 stay int because their shifted values are below 2^24 and
        // never negative.
        i = (((long) bt[startAdress + 0] & 0xFF) << 56) + (((long) bt[startAdress + 1] & 0xFF) << 48) + (((long) bt[startAdress + 2] & 0xFF) << 40) + (((long) bt[startAdress + 3] & 0xFF) << 32) + (((long) bt[startAdress + 4] & 0xFF) << 24) + (((bt[startAdress + 5] & 0xFF) << 16)) + (((bt[startAdress + 6] & 0xFF) << 8)) + (((bt[startAdress + 7] & 0xFF) << 0));

        return i;
    }

    public static byte[] convertToBytes(int i) {

        byte[] dword = new byte[4];
        dword[3] = (byte) (i & 0xFF);
        dword[2] = (byte) ((i >> 8) & 0xFF);
        dword[1] = (byte) ((i >> 16) & 0xFF);
        dword[0] = (byte) ((i >> 24) & 0xFF);

        return dword;
    }

    public static byte[] convertToBytes(short i) {

        byte[] dword = new byte[2];
        dword[1] = (byte) (i & 0xFF);
        dword[0] = (byte) ((i >> 8) & 0xFF);

        return dword;
    }

    public static byte[] convertToBytes(long v) {
        byte[] qword = new byte[8];
        qword[0] = (byte) (v >>> 56);
        qword[1] = (byte) (v >>> 48);
        qword[2] = (byte) (v >>> 40);
        qword[3] = (byte) (v >>> 32);
        qword[4] = (byte) (v >>> 24);
        qword[5] = (byte) (v >>> 16);
        qword[6] = (byte) (v >>> 8);
        qword[7] = (byte) (v >>> 0);

        return qword;
    }
}
