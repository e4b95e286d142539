package vellavex.deltamodel.data;

import java.io.Serializable;

/**
 *         Array, dessen Laenge beliebig veraendert werden kann
 */
public class DynamicArray implements Serializable {

    private static final long serialVersionUID = 3554896976583323895L;

    private int _currentposition;

    private byte[] _byteArray;

    private static int DEFAULTINITIALLENGTH = 1000;
    
    private int beginInitialSize = DEFAULTINITIALLENGTH;

    /**
     * Neues Array anlegen und Laenge auf DynamicArray.DEFAULTINITIALLENGTH setzen.
     */
    public DynamicArray() {
        this(DEFAULTINITIALLENGTH);
    }

    /**
     * Konstruktor mit Angabe der initialen Laenge des Bytearrays.
     *
     * @param length Anfaengliche Laenge.
     */
    public DynamicArray(int length) {
        _currentposition = 0;
        _byteArray = new byte[length];
        // Remembered so that isEmpty can tell whether the array has since grown.
        beginInitialSize = length;
    }

    /**
     * Ersetzt das interne Bytearray.
     *
     * @param byteArray Neues Bytearray
     */
    public void setByteArray(byte[] byteArray) {
        _byteArray = byteArray;
    }

    /**
     * Fuegt ein byte an die naechste Position hinzu. Vergroessert bei vollem Array
     * dieses.
     *
     * @param b Einzufugendes Byte
     * @return byte array
     */
    public byte[] addByte(byte b) {
        if (_currentposition < _byteArray.length) {
            // There is room left, so the byte is written and the position moves on.
            _byteArray[_currentposition++] = b;
        } else if (_currentposition == _byteArray.length) {
            // The array is full, so it grows before the write. Existing bytes keep their
            // positions.
            _byteArray = expandspace(_byteArray);
            _byteArray[_currentposition++] = b;
        }
        return _byteArray;
    }
    
    /**
     * Returns the internal array, not a copy. Only the first getSize() bytes are valid; the rest
     * is unused capacity.
     */
    public byte[] getBytesArray() {
    	return _byteArray;
    }

    /**
     * Vergroesserung des Arrays.
     *
     * @param bt
     *            Altes Array
     * @return Neues Array
     */
    private byte[] expandspace(byte[] bt) {
        // Grows by half plus three, rounded down to a multiple of 4. For example, 1000 gives 1503,
        // which rounds to 1500, and 1 gives 4. An empty array gives 0.
        int size = (((bt.length * 3) / 2) + 3) & ~3;

        // A size of 0, which comes from an empty array, falls back to 1000 * 1000 = 1,000,000
        // bytes.
        byte[] expanded = new byte[size > 0 ? size : DynamicArray.DEFAULTINITIALLENGTH
                * DynamicArray.DEFAULTINITIALLENGTH];
        System.arraycopy(bt, 0, expanded, 0, bt.length);
        return expanded;
    }

    /**
     * Rueckgabe der Groesse
     *
     * @return Rueckgabe der Groesse
     */
    public int getSize() {
        // The number of bytes added, not the capacity of the array.
        return _currentposition;
    }
    
    public boolean isEmpty() {
    	// True only when nothing has been added and the array length still equals the length given
    	// at construction.
    	if(_byteArray.length == beginInitialSize && _currentposition == 0) {
    		return true;
    	}
    	return false;
    }
}
