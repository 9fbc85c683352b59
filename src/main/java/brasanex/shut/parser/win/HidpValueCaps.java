package brasanex.shut.parser.win;

/**
 * Fixed layout of the Windows HIDP_VALUE_CAPS structure, 72 bytes.
 */
public class HidpValueCaps extends WinParser
{
    public static final int size = 72;
    /*
    typedef struct _HIDP_VALUE_CAPS
    {
        USAGE    UsagePage;
        UCHAR    ReportID;
        BOOLEAN  IsAlias;
        USHORT   BitField;
        USHORT   LinkCollection;
        USAGE    LinkUsage;
        USAGE    LinkUsagePage;
        BOOLEAN  IsRange;
        BOOLEAN  IsStringRange;
        BOOLEAN  IsDesignatorRange;
        BOOLEAN  IsAbsolute;
        BOOLEAN  HasNull;
        UCHAR    Reserved;
        USHORT   BitSize;
        USHORT   ReportCount;
        USHORT   Reserved2[5];
        ULONG    UnitsExp;
        ULONG    Units;
        LONG     LogicalMin, LogicalMax;
        LONG     PhysicalMin, PhysicalMax;
        union {
            struct { USAGE UsageMin, UsageMax; USHORT StringMin, StringMax;
                     USHORT DesignatorMin, DesignatorMax; USHORT DataIndexMin, DataIndexMax; } Range;
            struct { USAGE Usage, Reserved1; USHORT StringIndex, Reserved2;
                     USHORT DesignatorIndex, Reserved3; USHORT DataIndex, Reserved4; } NotRange;
        };
    } HIDP_VALUE_CAPS, *PHIDP_VALUE_CAPS;
    */
    private static final int[] itemSize = { 2, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 4, 4, 4, 4, 4, 4,
            2, 2, 2, 2, 2, 2, 2, 2 };

    private int UsagePage;
    private int ReportID;
    private boolean IsAlias;
    private int BitField;
    private int LinkCollection;
    private int LinkUsage;
    private int LinkUsagePage;
    private boolean IsRange;
    private boolean IsAbsolute;
    private boolean HasNull;
    private int BitSize;
    private int ReportCount;
    private int UnitsExp;
    private int Units;
    private int LogicalMin;
    private int LogicalMax;
    private int PhysicalMin;
    private int PhysicalMax;
    /** Range.UsageMin or NotRange.Usage */
    private int UsageMin;
    /** Range.UsageMax */
    private int UsageMax;
    /** Range.DataIndexMin or NotRange.DataIndex */
    private int DataIndexMin;
    private int DataIndexMax;

    public int getSize()
    {
        return size;
    }

    public int[] getItemSizes()
    {
        return itemSize;
    }

    /**
     * Indices 12 (Reserved) and 15 to 19 (Reserved2) are discarded.
     */
    public void setValue(int index, int value)
    {
        switch (index)
        {
            case 0: UsagePage = value; break;
            case 1: ReportID = value; break;
            case 2: IsAlias = toBoolean(value); break;
            case 3: BitField = value; break;
            case 4: LinkCollection = value; break;
            case 5: LinkUsage = value; break;
            case 6: LinkUsagePage = value; break;
            case 7: IsRange = toBoolean(value); break;
            case 10: IsAbsolute = toBoolean(value); break;
            case 11: HasNull = toBoolean(value); break;
            case 13: BitSize = value; break;
            case 14: ReportCount = value; break;
            case 20: UnitsExp = value; break;
            case 21: Units = value; break;
            case 22: LogicalMin = value; break;
            case 23: LogicalMax = value; break;
            case 24: PhysicalMin = value; break;
            case 25: PhysicalMax = value; break;
            case 26: UsageMin = value; break;
            case 27: UsageMax = value; break;
            case 32: DataIndexMin = value; break;
            case 33: DataIndexMax = value; break;
            default: break;
        }
    }

    public int getUsagePage() { return UsagePage; }

    public int getReportID() { return ReportID; }

    public int getLinkCollection() { return LinkCollection; }

    public int getBitSize() { return BitSize; }

    public int getReportCount() { return ReportCount; }

    public int getUsage() { return UsageMin; }

    public int getUnits() { return Units; }

    public int getUnitsExp() { return UnitsExp; }

    public int getLogicalMin() { return LogicalMin; }

    public int getLogicalMax() { return LogicalMax; }

    public String toString()
    {
        return "usagePage=" + Integer.toHexString(UsagePage) + ",usage=" + Integer.toHexString(UsageMin)
                + (IsRange ? "-" + Integer.toHexString(UsageMax) : "") + ",reportID=" + ReportID
                + ",bitSize=" + BitSize + ",reportCount=" + ReportCount + ",linkCollection=" + LinkCollection
                + ",linkUsage=" + Integer.toHexString(LinkUsagePage) + ":" + Integer.toHexString(LinkUsage)
                + ",bitField=" + Integer.toHexString(BitField) + ",absolute=" + IsAbsolute + ",hasNull=" + HasNull
                + ",alias=" + IsAlias + ",units=" + Integer.toHexString(Units) + ",unitsExp=" + UnitsExp
                + ",logical=" + LogicalMin + ".." + LogicalMax + ",physical=" + PhysicalMin + ".." + PhysicalMax
                + ",dataIndex=" + DataIndexMin + ".." + DataIndexMax;
    }
}
