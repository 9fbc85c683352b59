/*
 * Splits one byte buffer into a capabilities block, a run of value-caps records and a run of
 * link-collection-node records, parsing each fixed-size slice into its own object. The counts read
 * from the caps block decide how many records follow and where each one starts. Parsed records are
 * appended to lists that are emptied only by reset, so reset must be called before parsing a new
 * buffer.
 */
package brasanex.shut.parser.win;

import java.util.ArrayList;

import brasanex.shut.parser.HIDParser;
import brasanex.shut.parser.HIDParserListener;

public class WinHIDParser extends HIDParser{
    private HidpCaps cap;
    private ArrayList valueCaps = new ArrayList();
    private ArrayList CollectionNodes = new ArrayList();

    public WinHIDParser(){
        super();
    }    
    
    public boolean parse(byte[] reportDesc){
        int pos = 0;
        // Returns false before touching any state when the buffer cannot even hold the caps block.
        if (HidpCaps.size > reportDesc.length)
        {
            return false;
        }
        byte[] capBuf = new byte[HidpCaps.size];
        System.arraycopy(reportDesc, 0, capBuf, 0, HidpCaps.size);
        cap = new HidpCaps();
        // The caps object is replaced here, so getCap reflects this buffer even if the size check
        // below fails.
        cap.parse(capBuf);

        // caps block, followed by 72-byte value caps and 20-byte link collection nodes
        int totalSize = HidpCaps.size + 
            HidpValueCaps.size * cap.getNumberFeatureValueCaps() + 
            HidpLinkCollectionNode.size * cap.getNumberLinkCollectionNodes();
        // For example, with 2 feature value caps and 3 link nodes, the buffer must hold 64 + 2
        // records of the first kind + 3 of the second; otherwise parse returns false and the lists
        // stay unchanged.
        if (totalSize > reportDesc.length)
        {
            return false;
        }
        pos = HidpCaps.size;
        byte[] valueBuf = new byte[HidpValueCaps.size];
        int i;
        for (i = 0; i < cap.getNumberFeatureValueCaps(); i++)
        {
            HidpValueCaps valueCap = new HidpValueCaps();
            System.arraycopy(reportDesc, pos, valueBuf, 0, HidpValueCaps.size);
            valueCap.parse(valueBuf);
            valueCaps.add(valueCap);
            pos += HidpValueCaps.size;
        }

        byte[] collectionBuf = new byte[HidpLinkCollectionNode.size];
        for (i = 0; i < cap.getNumberLinkCollectionNodes(); i++)
        {
            HidpLinkCollectionNode collection = new HidpLinkCollectionNode();
            System.arraycopy(reportDesc, pos, collectionBuf, 0, HidpLinkCollectionNode.size);
            collection.parse(collectionBuf);
            CollectionNodes.add(collection);
            pos += HidpLinkCollectionNode.size;
        }        

        return true;
    }    
    
    /**
     * Empties both record lists before delegating to the base reset, so the next parse does not
     * append to records from an earlier buffer.
     */
    public void reset(){
        valueCaps.clear();
        CollectionNodes.clear();
        super.reset();
    }

    private void setHIDPath(){
        getData();
        HIDParserListener listener = getListener();
        if (listener != null){
            listener.parsedHIDData(this);
        }
    }
    
    public HidpCaps getCap()
    {
        return cap;
    }

    public ArrayList getValueCaps()
    {
        return valueCaps;
    }

    public ArrayList getCollectionNodes()
    {
        return CollectionNodes;
    }

}
