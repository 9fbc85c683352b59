package brasanex.shut.parser.win;

/**
 * A fixed-layout Windows HID structure read item by item from a little-endian buffer.
 */
public interface ParserI
{
    /**
     * Size of the structure in bytes.
     */
    public int getSize();

    /**
     * Byte size of each item, in declaration order.
     */
    public int[] getItemSizes();

    /**
     * Stores the value of the item at index.
     */
    public void setValue(int index, int value);

    public boolean parse(byte[] buffer);
}
