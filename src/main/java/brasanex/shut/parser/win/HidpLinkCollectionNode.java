/*
 * Maps one Windows link collection node to Java fields: itemSize gives each item's byte width in
 * declaration order and setValue stores the item at each index, so a parser reading the structure
 * item by item fills the node. Only usage, page and parent have getters; toString prints the rest.
 */
package brasanex.shut.parser.win;

/**
 * Fixed layout of the Windows HIDP_LINK_COLLECTION_NODE structure, 20 bytes (32-bit
 * UserContext).
 */
public class HidpLinkCollectionNode extends WinParser
{
    /**
     * Matches the item widths: six 2-byte items plus two 4-byte items.
     */
    public static final int size = 20;
    /*
    typedef struct _HIDP_LINK_COLLECTION_NODE
    {
        USAGE    LinkUsage;
        USAGE    LinkUsagePage;
        USHORT   Parent;
        USHORT   NumberOfChildren;
        USHORT   NextSibling;
        USHORT   FirstChild;
        ULONG    CollectionType: 8;
        ULONG    IsAlias : 1;
        ULONG    Reserved: 23;
        PVOID    UserContext;
    } HIDP_LINK_COLLECTION_NODE, *PHIDP_LINK_COLLECTION_NODE;
    */
    private static final int[] itemSize = { 2, 2, 2, 2, 2, 2, 4, 4 };

    private int LinkUsage;
    private int LinkUsagePage;
    private int Parent;
    private int NumberOfChildren;
    private int NextSibling;
    private int FirstChild;
    private int CollectionType;
    private boolean IsAlias;

    public int getSize()
    {
        return size;
    }

    public int[] getItemSizes()
    {
        return itemSize;
    }

    public void setValue(int index, int value)
    {
        switch (index)
        {
            case 0: LinkUsage = value; break;
            case 1: LinkUsagePage = value; break;
            case 2: Parent = value; break;
            case 3: NumberOfChildren = value; break;
            case 4: NextSibling = value; break;
            case 5: FirstChild = value; break;
            // The bitfield word: low 8 bits are the collection type, bit 8 the alias flag, and the
            // reserved upper bits are dropped; 0x101 gives type 1, alias true.
            case 6:
                CollectionType = value & 0xff;
                IsAlias = ((value >> 8) & 1) == 1;
                break;
            // Index 7, UserContext, is not kept.
            default: break;
        }
    }

    public int getLinkUsage() { return LinkUsage; }

    public int getLinkUsagePage() { return LinkUsagePage; }

    public int getParent() { return Parent; }

    public String toString()
    {
        // The usage is printed as page:usage in hex.
        return "linkUsage=" + Integer.toHexString(LinkUsagePage) + ":" + Integer.toHexString(LinkUsage) + ",parent="
                + Parent + ",children=" + NumberOfChildren + ",nextSibling=" + NextSibling + ",firstChild="
                + FirstChild + ",type=" + CollectionType + ",alias=" + IsAlias;
    }
}
