/*
 * Decodes a fixed-length buffer into a sequence of little-endian integer items whose byte widths
 * come from the subclass, delivering each item through setValue.
 */
package brasanex.shut.parser.win;

public abstract class WinParser implements ParserI
{
    int size;

    public boolean parse(byte[] buffer)
    {
        if (buffer.length != getSize())
        {
            return false;
        }
        int pos = 0;
        int[] itemSize = getItemSizes();
        for (int i = 0; i < itemSize.length; i++)
        {
            int value = 0;
            // little-endian item value
            for (int j = 0; j < itemSize[i]; j++)
            {
                // For example, bytes 0x34 then 0x12 give 0x1234; a 4-byte item with its top bit
                // set ends up negative.
                value += (buffer[pos++] & 0xff) << (j * 8);
            }
            setValue(i, value);
        }
        return true;
    }

    public boolean toBoolean(int value)
    {
        if (value ==  1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
