package brasanex.shut.xcp;

import brasanex.shut.parser.HIDData;
import brasanex.shut.parser.HIDPathData;

/**
 * This is a "meter alarm" XcpDataItem.  
 * It maps to a HID item from the HIDPathData, which is an "alarm item"
 * The HID item is supposed to be True or False for the alarm that is either on or off
 */
public class MeterAlarmItem extends XcpDataItem{

    
    //xcp api message:
    private int itemType;
    //xcp api message:
    private int option1;
    //xcp valid item:
    private String xcpPath;
    
    //has the hid item already been looked up?
    private boolean searched;
    //the hid item that has the state for the alarm
    private HIDData hdata;
    
    //use a default parsing rate
    public MeterAlarmItem(int getCode, int option1, String xcpPath){
        this(getCode, option1, xcpPath, 1);
    }
    
    /**
     * rate is passed on to XcpDataItem unchanged.
     */
    public MeterAlarmItem(int getCode, int option1, String xcpPath, int rate){
        super(getCode, rate);
        this.option1 = option1;
        this.xcpPath = xcpPath;
    }

    /**
     * The lookup runs only once and its result is cached, including null when no HID item matches,
     * until resetHidData is called. The option1 parameter is not used; the value given to the
     * constructor is used instead.
     */
    public HIDData getParsedHidData(HIDPathData hidPathData, int option1){
        //get the alarm state from the hid item
        if (!searched){
            searched = true;
            hdata = XcpPath2HidPath.getParsedHidData(hidPathData, xcpPath);
        }
        return hdata;
    }
    /**
     * The hidPathData changed, reset the hidData
     */
    public void resetHidData(){
        // Only the flag is cleared, so the next getParsedHidData call repeats the lookup against
        // the new path data.
        searched = false;
    }
    
    public int getValueType(){
        //*** this alarm returns True (it's on, in alarm)
        //  or False ( it's off, is not in alarm)
        //this returns booleanValues.
        return TYPE_INT;
    }

    /**
     * itemType feeds only the message in getPathMes and stays 0 until it is set.
     */
    void setItemType(int itemType){
        this.itemType = itemType;
    }

    /**
     * Debug text: the API message and the item, then the XCP path with its HID paths separated by
     * commas, or a marker when none are mapped.
     */
    public String getPathMes(){
        String str = XcpApiMessage.getMes(itemType, option1) +" " +toString() +"\n";
        str += "  " + xcpPath +" = ";
        String[] paths = brasanex.shut.xcp.XcpPath2HidPath.getHidPaths(xcpPath);
        if (paths == null || paths.length == 0){
            str += " !!!!!! No XcpPath2HidPath";
        } else {
            for (int j=0; j < paths.length; j++){
                if (j > 0) str += ", ";
                str += paths[j];
            }
        }
        return str;
    }

}
