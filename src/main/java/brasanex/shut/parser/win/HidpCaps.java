/*
 * Holds the capabilities block that WinHIDParser reads from the front of its input, as 32
 * consecutive 16-bit words (64 bytes). The inherited WinParser.parse walks itemSize, decodes each
 * word little-endian and hands it to setValue with its word index. setValue stores words 0-4 and
 * 22-31 in fields and drops the 17 reserved words 5-21. The getters expose the stored words, so
 * they read 0 until a parse has run.
 */
package brasanex.shut.parser.win;

public class HidpCaps extends WinParser
{
    /**
     * Must equal the sum of itemSize (32 entries x 2 bytes = 64), because WinParser.parse rejects
     * any buffer whose length differs from getSize() and then reads itemSize[i] bytes per item.
     */
    public static final int size = 64;
    /**
     * One entry per word of the block, reserved words included, so that each array position
     * matches the index that setValue receives. Removing an entry would shift every later index
     * and put the counts into the wrong fields.
     */
    private static final int[] itemSize = { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
    /*
    typedef enum _HIDP_REPORT_TYPE
    {
        HidP_Input,
        HidP_Output,
        HidP_Feature
    } HIDP_REPORT_TYPE, *PHIDP_REPORT_TYPE;

    typedef struct _HIDP_CAPS
    {
        USAGE    Usage;
        USAGE    UsagePage;
        USHORT   InputReportByteLength;
        USHORT   OutputReportByteLength;
        USHORT   FeatureReportByteLength;
        USHORT   Reserved[17];

        USHORT   NumberLinkCollectionNodes;

        USHORT   NumberInputButtonCaps;
        USHORT   NumberInputValueCaps;
        USHORT   NumberInputDataIndices;

        USHORT   NumberOutputButtonCaps;
        USHORT   NumberOutputValueCaps;
        USHORT   NumberOutputDataIndices;

        USHORT   NumberFeatureButtonCaps;
        USHORT   NumberFeatureValueCaps;
        USHORT   NumberFeatureDataIndices;
    } HIDP_CAPS, *PHIDP_CAPS;
    */
    private int Usage;
    private int UsagePage;
    private int InputReportByteLength;
    private int OutputReportByteLength;
    private int FeatureReportByteLength;
    /* Reserved[0 - 16] */
    private int NumberLinkCollectionNodes;

    private int NumberInputButtonCaps;
    private int NumberInputValueCaps;
    private int NumberInputDataIndices;

    private int NumberOutputButtonCaps;
    private int NumberOutputValueCaps;
    private int NumberOutputDataIndices;

    private int NumberFeatureButtonCaps;
    private int NumberFeatureValueCaps;
    private int NumberFeatureDataIndices;

    public int getSize()
    {
        return size;
    }

    public int[] getItemSizes()
    {
        return itemSize;
    }

    /**
     * Called once per word in index order, with the word already decoded as an unsigned value from
     * 0 to 65535. Any index with no case, including the reserved words 5-21, is ignored.
     */
    public void setValue(int index, int value)
    {
        switch (index)
        {
            case 0:
                Usage = value;
                break;
            case 1:
                UsagePage = value;
                break;
            case 2:
                InputReportByteLength = value;
                break;
            case 3:
                OutputReportByteLength = value;
                break;
            case 4:
                FeatureReportByteLength = value;
                break;
            /* skip Reserved[0 - 16] */
            case 22:
                // Word 22 sits at byte offset 44: five named words take bytes 0-9 and the 17
                // reserved words take bytes 10-43. The following cases continue one word (two
                // bytes) apart.
                NumberLinkCollectionNodes = value;
                break;
            case 23:
                NumberInputButtonCaps = value;
                break;
            case 24:
                NumberInputValueCaps = value;
                break;
            case 25:
                NumberInputDataIndices = value;
                break;
            case 26:
                NumberOutputButtonCaps = value;
                break;
            case 27:
                NumberOutputValueCaps = value;
                break;
            case 28:
                NumberOutputDataIndices = value;
                break;
            case 29:
                NumberFeatureButtonCaps = value;
                break;
            case 30:
                NumberFeatureValueCaps = value;
                break;
            case 31:
                NumberFeatureDataIndices = value;
                break;
        }
    }

    public int getUsage()
    {
        return Usage;
    }

    public int getUsagePage()
    {
        return UsagePage;
    }

    public int getInputReportByteLength()
    {
        return InputReportByteLength;
    }

    public int getOutputReportByteLength()
    {
        return OutputReportByteLength;
    }

    public int getFeatureReportByteLength()
    {
        return FeatureReportByteLength;
    }

    public int getNumberLinkCollectionNodes()
    {
        return NumberLinkCollectionNodes;
    }

    public int getNumberInputValueCaps()
    {
        return NumberInputValueCaps;
    }

    public int getNumberInputDataIndices()
    {
        return NumberInputDataIndices;
    }

    public int getNumberOutputButtonCaps()
    {
        return NumberOutputButtonCaps;
    }

    public int getNumberOutputValueCaps()
    {
        return NumberOutputValueCaps;
    }

    public int getNumberOutputDataIndices()
    {
        return NumberOutputDataIndices;
    }

    public int getNumberFeatureButtonCaps()
    {
        return NumberFeatureButtonCaps;
    }

    public int getNumberFeatureValueCaps()
    {
        return NumberFeatureValueCaps;
    }

    public int getNumberFeatureDataIndices()
    {
        return NumberFeatureDataIndices;
    }

}
