package brasanex.lib;

import com.elneza.wp.common.core.utils.StrUtils;

import java.io.IOException;

import monitor1.MathTools;

import brasanex.hid.HidConst2XcpConst;
import brasanex.hid.HidConst2XcpPath;
import brasanex.serial.xcp.XCPDeviceData;
import brasanex.shut.parser.HIDData;
import brasanex.shut.parser.HIDParser;
import brasanex.shut.parser.HIDPathData;
import brasanex.shut.parser.Report;
import brasanex.shut.parser.ReportMap;
import brasanex.shut.xcp.XcpDataItem;
import brasanex.shut.xcp.XcpDataItemMap;
import brasanex.shut.xcp.XcpPath2HidPath;
import brasanex.tool.Tool;

/**
 * USB device only for XCPDriver
 */
public class DeviceUsb extends LibUsb implements PowerDeviceId{
    public final static int TYPE_REPORT = 1;
    public final static int TYPE_FEATURE = 2;
    public final static int TYPE_DESCHID = 3;
    public final static int TYPE_DESCREPORT = 4;
    public final static int TYPE_STRING = 5;

    /**
     * 0 means no open device. Every accessor checks it and returns 0 or -1 instead of calling the
     * library.
     */
    private final static long HANDLE_INVALID = 0;

    /**
     * Four vendor/product pairs. Every open and search passes MATCHERS.length / 2 = 4 as the pair
     * count.
     */
    private final static short[] MATCHERS = { (short)0x06da, (short)0xffff, 
                                              (short)0x0592, (short)0xffff,
                                              (short)0x0463, (short)0xffff,
                                              (short)0x2E66, (short)0x0000 };

    private long handle;
    private XCPDeviceData deviceData = new XCPDeviceData();

    /**
     * This lock is static, so opening and searching are serialized across all DeviceUsb instances,
     * not per object.
     */
    private static Object usbSearchLock = new Object();


    /**
     * Constructor
     */
    public DeviceUsb() {}

    /**
     * Constructor
     * @param deviceData    the initial data
     */
    public DeviceUsb(XCPDeviceData deviceData) {
        this.deviceData = deviceData;
    }

    /**
     * open the usb device
     * open MATCHERS, just for product
     * @return true if the device is open
     */
    public boolean openDevice() {
    	
    	synchronized (usbSearchLock) {
    		
    		// Closing first keeps the previous native handle from being lost when it is
    		// overwritten.
    		if(handle!=HANDLE_INVALID) {
    			closeDevice();
    		}
    		
            handle = super.open(MATCHERS, MATCHERS.length / 2);
            // if open the device error, wait and try to reopen once
            if (handle == HANDLE_INVALID) {
                // The lock stays held through this 12-second wait, so other opens and searches in
                // the process block too. Only one retry is made, and its result is final.
                Tool.sleep(12000);
                handle = super.open(MATCHERS, MATCHERS.length / 2);
            }
    		
            return (handle != HANDLE_INVALID);
        }
    }

    /**
     * close the usb device
     */
    public void closeDevice() {
        if (handle != HANDLE_INVALID) {
            close(handle);
            // Resetting the handle makes a second close a no-op.
            handle = HANDLE_INVALID;
        }
    }

    /**
     * if the usb device open
     * @return
     * true    open
     * false   close
     */
    public boolean isOpen() {
        if (handle != HANDLE_INVALID) {
            return true;
        }
        return false;
    }


    /**
     * return the vendorId, 0 if the device is not open
     * @return
     */
    @Override
    public short getVendorId() {
        if (handle == HANDLE_INVALID) {
            return (short)0;
        }
        return getVendorId(handle);
    }

    /**
     * get the Product Id
     */
    @Override
    public short getProductId() {
        if (handle == HANDLE_INVALID) {
            return (short)0;
        }
        return getProductId(handle);
    }

    /**
     * get the HID description
     * @param buffer    [out] result
     * @param bufLen    buffer length
     * @return len>0 success
     */
    @Override
    public int getHidDesc(byte[] buffer, int bufLen) {
        if (handle == HANDLE_INVALID) {
            return -1;
        }
        return getHidDesc(handle, buffer, bufLen);
    }

    /**
     * get the report description
     * @param buffer    [out] result
     * @param bufLen    buffer length
     * @return len>0 success
     */
    @Override
    public int getReportDesc(byte[] buffer, int bufLen) {
        if (handle == HANDLE_INVALID) {
            return -1;
        }
        return getReportDesc(handle, buffer, bufLen);
    }

    /**
     * get report
     * @param type   the association REPORT_TYPE in LibUSB
     * @param reportId   report ID
     * @param buffer    [out] result
     * @param bufLen    buffer length
     * @return len>0 success
     */
    @Override
    public int getReport(int type, int reportId, byte[] buffer, int bufLen) {
        if (handle == HANDLE_INVALID) {
            return -1;
        }
        return getReport(handle, type, reportId, buffer, bufLen);
    }

    /**
     * set report
     * @param type
     * @param reportId
     * @param buffer
     * @param bufLen
     * @return len>0 success
     */
    @Override
    public int setReport(int type, int reportId, byte[] buffer, int bufLen) {
        if (handle == HANDLE_INVALID) {
            return -1;
        }
        return setReport(handle, type, reportId, buffer, bufLen);
    }

    /**
     * HID Index String
     * @param index    the index of the string
     * @param buffer   [out] the output
     * @param bufLen   size of the buffer
     * @return length of the string, -1 if the device is not open
     */
    public int getIndexString(int index, byte[] buffer, int bufLen) {
        if (handle == HANDLE_INVALID) {
            return -1;
        }
        return getIndexString(handle, index, buffer, bufLen);
    }

    /**
     * find all USB
     * @param deviceDatas  all device info
     * @param size         length of the deviceDatas
     * @param matcher      the matcher, you can set some filter here
     * @return number of the device info we put to the deviceDatas
     */
    public int findAllUsb(XCPDeviceData[] deviceDatas, int size, short[] matcher) {
        synchronized (usbSearchLock) {
            // matcher holds vendor/product pairs. An odd trailing entry is dropped by the halving,
            // and a null matcher throws NullPointerException.
            return findUsb(deviceDatas, size, matcher, matcher.length / 2);
        }
    }

    /**
     * find all USB devices with the MATCHERS, matcher
     * @param deviceDatas
     * @param size
     * @return number of the device info we put to the deviceDatas
     */
    public int findAllUsb(XCPDeviceData[] deviceDatas, int size) {
        synchronized (usbSearchLock) {
            return findUsb(deviceDatas, size, MATCHERS, MATCHERS.length / 2);
        }
     
    }

    /**
     * Open one usb device 
     * @param vendorId
     * @param deviceIndex
     * @param serialNumber
     * @return
     */
    public boolean openOneDevice(int vendorId, int deviceIndex, String serialNumber) {
        synchronized (usbSearchLock) {
            // These values stay in deviceData and are what openOneDevice(int) passes to the
            // library.
            deviceData.vendorId = vendorId;
            deviceData.serialNumber = serialNumber;
            
            return openOneDevice(deviceIndex);
        }
    }
    
    /**
     * open one device by index, set the deviceData before invoke this, because it will
     *  close the current device
     * @param deviceIndex    index to open, may change after close a device
     * @return true/false
     */
    public boolean openOneDevice(int deviceIndex) {
        synchronized (usbSearchLock) {
            // Closing first means a failed open leaves no device open.
            closeDevice();
            // A null serial number is replaced by an empty string before the native call and stays
            // replaced in deviceData.
            if (deviceData.serialNumber == null) {
                deviceData.serialNumber = "";
            }
            handle = super.openUsb(deviceData.vendorId, deviceIndex, deviceData.serialNumber, MATCHERS, MATCHERS.length / 2);
            return (handle != HANDLE_INVALID);
        }
    }
    
    /**
     * Install the LibUSB Drivers:choose the architect - x86,ia64,amd64
     */
    public void installLibUSBDriver(){

        // Checked first because it names the operating system's architecture even when the JVM
        // itself is 32-bit.
        String osarch = System.getenv("PROCESSOR_ARCHITEW6432");
        if (osarch == null) {
            // only set for a 32 bits process on a 64 bits OS
            osarch = System.getenv("PROCESSOR_ARCHITECTURE");
        }
        System.out.println("os archit="+osarch);
        // With neither variable set, nothing is installed. An architecture other than the three
        // below is also ignored.
        if (osarch == null) {
            return;
        }
      
        if(osarch.toLowerCase().equals("x86")){//x86 32 BITS OS
               String exeName ="\\libUSB_driver\\install-filter-x86.exe";  
               
               // Start-Process with -verb RunAs asks Windows to run the installer elevated. The
               // comma-separated string is handed to it as its argument list.
               String[] startCommandScript = {"powershell.exe","Start-Process", exeName
                       ,"--all-devices, install, --device=HID\\Vid_06da.Pid_ffff, --device=HID\\Vid_0592.Pid_ffff, --device=HID\\Vid_0463.Pid_ffff, --device=HID\\Vid_2E66.Pid_0201, --device=HID\\Vid_2E66.Pid_0202, --device=HID\\Vid_2E66.Pid_0203"
                       ,"-verb","RunAs"}; 
               processCmd(startCommandScript);
         }else if(osarch.toLowerCase().equals("ia64")){//ia64 64 BITS OS
               
               String exeName ="\\libUSB_driver\\install-filter-ia64.exe";  
              
              String[] startCommandScript = {"powershell.exe","Start-Process", exeName
                      ,"--all-devices, install, --device=HID\\Vid_06da.Pid_ffff, --device=HID\\Vid_0592.Pid_ffff, --device=HID\\Vid_0463.Pid_ffff, --device=HID\\Vid_2E66.Pid_0201, --device=HID\\Vid_2E66.Pid_0202, --device=HID\\Vid_2E66.Pid_0203"
                      ,"-verb","RunAs"}; 
             
              processCmd(startCommandScript);

         }else if(osarch.toLowerCase().equals("amd64")){//x64 64 BITS OS
             
              String exeName = ".\\libUSB_driver\\install-filter-amd64.exe";
              
             String[] startCommandScript = {"powershell.exe","Start-Process", exeName
                     ,"--all-devices, install, --device=HID\\Vid_06da.Pid_ffff, --device=HID\\Vid_0592.Pid_ffff, --device=HID\\Vid_0463.Pid_ffff, --device=HID\\Vid_2E66.Pid_0201, --device=HID\\Vid_2E66.Pid_0202, --device=HID\\Vid_2E66.Pid_0203"
                     ,"-verb","RunAs"}; 
             
             processCmd(startCommandScript);
         }

    }
   
    /**
     * run command
     * @param strCommand   the command and its arguments
     */
    private static void processCmd(String[] strCommand) {
         try {
            // start() returns without waiting for the command, and a launch failure is only
            // printed.
            new ProcessBuilder(strCommand).start();
         } catch (IOException e) {
            e.printStackTrace();
         }
    }
    
    /**
     * sample codes reading some values from the usb device
     */
    public void testJones() {
        DeviceUsb usb = new DeviceUsb();

        byte[] bufferReportDesc = new byte[40960];
        int reportlen = usb.getReportDesc(bufferReportDesc, 40960);
        
        System.out.println(bufferReportDesc);
        ReportMap reportMap = new ReportMap();  //Refer to the ReportField
        HIDData hdata = new HIDData();
        HIDParser parser = new HIDParser();
        HIDPathData hidpathData = new HIDPathData();
        XcpDataItem xcpDataItem = null;
        XcpDataItemMap xcpItems = new XcpDataItemMap();
        
        parser.reportDesc = bufferReportDesc;
        parser.setReportDescSize(reportlen);
        hidpathData.parseHIDData(parser);
        reportMap.createReport(parser);  // Create the ReportMap
        
        
//***CONFIGACTIVEPOWER****
                
        int xcpCode = HidConst2XcpConst.getXcpConst(11);
        xcpDataItem = xcpItems.i_Get(xcpCode, 0, 0);
        
        if (xcpDataItem == null) {
        String xcpPathKey = HidConst2XcpPath.getXcpPathKey(11);
        System.out.println("xcpPathKey  " + xcpPathKey);
        
        hdata = XcpPath2HidPath.getParsedHidData(hidpathData, xcpPathKey);//get the HIDData,according the xcpPathKey
        Report report = reportMap.getReport(hdata.getReportId());
        System.out.println("hdata  " + hdata);
        
       //get InputReport from the device
        byte[] bufferReportConfigActivePower = new byte[hdata.getSize()];
        int lenReportConfigActivePower = usb.getReport(TYPE_FEATURE, hdata.getReportId(), bufferReportConfigActivePower, hdata.getSize());
        //set the buffer to the report
        report.buffer = bufferReportConfigActivePower;
        System.out.println("CONFIGACTIVEPOWER value " + report.getValue(hdata) + " Length " + lenReportConfigActivePower);
        }
        
//***SERIALNUMBER****
        
        xcpCode = HidConst2XcpConst.getXcpConst(62);
        xcpDataItem = xcpItems.i_Get(xcpCode, 0, 0);
        
        if (xcpDataItem != null && xcpDataItem.getValueType() == XcpDataItem.TYPE_STRING) {
            String xcpPathKey = HidConst2XcpPath.getXcpPathKey(62);
            System.out.println("xcpPathKey  " + xcpPathKey);

            hdata = XcpPath2HidPath.getParsedHidData(hidpathData, xcpPathKey);//get the HIDData,according the xcpPathKey
     
            Report report = reportMap.getReport(hdata.getReportId());
            System.out.println("hdata  " + hdata);
            
            //get integer referece (STRING Index) for SN from the device
            byte[] bufferReportSerialNumberInt = new byte[254];
            usb.getReport(TYPE_FEATURE, hdata.getReportId(), bufferReportSerialNumberInt, 254);
            //set the buffer to the report
            report.buffer = bufferReportSerialNumberInt;
            
            //get string of SN from the device using usb.getIndexString() function
            byte[] bufferReportSerialNumberString = new byte[254];
            // The value read from the report above is used as the string index of the serial
            // number.
            int len4= usb.getIndexString(report.getValue(hdata), bufferReportSerialNumberString, 254);//get the string
            System.out.println("serial number  " + StrUtils.byteToStr(bufferReportSerialNumberString) + "  len4=  "+len4);
        }
//////

//Sample codes to set and get the smart slot capacity info
//"0xFF"(1byte)+ "data length"(1byte)+ "product category"(1byte)+ "address code,parameter code"(1byte)
                
//sample codes to set/get TR-RTC info
                //SET
        //Equipment range: X-100KV-A
        //Voltage range: YY-200V
        //Set Range: -Z-000-
        byte[] bufferReportSN = {(byte)0xFF,0x01,0x01,(byte)0x14,0x0A,(byte)0xF8};
        usb.setReport(TYPE_FEATURE, 255, bufferReportSN, 254);
        //GET
        byte[] bufferReadReportSN = new byte[254];
        usb.getReport(TYPE_FEATURE, 255, bufferReadReportSN, bufferReadReportSN.length);
        String byteTo16StingSN = MathTools.byteToHexString(bufferReadReportSN);
        // Strips trailing '0' characters left by the zero padding of the 254-byte buffer.
        byteTo16StingSN = byteTo16StingSN.replaceAll("(0)+$","");
        System.out.println(byteTo16StingSN);
        // Integer.valueOf reads these two characters as decimal.
        int lenSN = Integer.valueOf(byteTo16StingSN.substring(6, 8)); //GET the lengh of SN
        
        String format = byteTo16StingSN.substring(12, 14);//GET the format of SN
        System.out.println(format);
        if(format.equals("FF")){
        int beginPlace = byteTo16StingSN.length()-lenSN*2-1;//GET the beginning of SN
        String snHex = byteTo16StingSN.substring(beginPlace, byteTo16StingSN.length());//GET the hex string of SN
        String snAscii = MathTools.hexStringToAsciiString(snHex);//Hex string to ascii string
        System.out.println("sn hex "+snHex+" sn ascii "+snAscii);
        }
        
        
        //SET
        //Equipment range: X-100KV-A
        //Voltage range: YY-V
        //Set Range: --Z-000
        byte[] bufferReportVolt = {(byte)0xFF,0x01,0x01,(byte)0x14,0x22,(byte)0xd0};
        usb.setReport(TYPE_FEATURE, 255, bufferReportVolt, 254);
        
        //GET
        byte[] bufferReadReportVolt = new byte[254];
        usb.getReport(TYPE_FEATURE, 255, bufferReadReportVolt, bufferReadReportVolt.length);
        String byteTo16StingVolt = MathTools.byteToHexString(bufferReadReportVolt);
        byteTo16StingVolt = byteTo16StingVolt.replaceAll("(0)+$","");
        
        System.out.println(byteTo16StingVolt);
        
        
        format = byteTo16StingVolt.substring(12, 14);//GET the format of Volt
        System.out.println(format);
        if(!format.equals("FF")){
        
        // format is parsed as decimal, so a value containing A-F throws NumberFormatException.
        String binarystr = Integer.toBinaryString(Integer.valueOf(format));//format of Volt to binary string
        System.out.println(binarystr);
        int bytelen = 1;
        if(binarystr.startsWith("01")){
            bytelen = 1;
        }else if(binarystr.startsWith("10")){
            bytelen = 2;
        }else if(binarystr.startsWith("11")){
            bytelen = 4;
        }
        int beginPlace = byteTo16StingVolt.length()-bytelen*2;//GET the beginning of Volt
        String voltHex = byteTo16StingVolt.substring(beginPlace, byteTo16StingVolt.length());//GET the hex string of Volt
        System.out.println("volt hex"+voltHex+" reverse hex "+MathTools.reverseString(voltHex));//output
        // The reversed hex string is parsed as base 16.
        System.out.println("get volt "+(Integer.parseInt(MathTools.reverseString(voltHex),16)));//output
        }

        
        
    }
    
    
    /**
     * Renders bytes as Java source for a byte array literal.
     */
    public static String toJavaArray(byte[] data) {
       StringBuilder sb = new StringBuilder();
       sb.append("byte[] descriptor = {");
       for(int i=0; i<data.length;i++){
          int v=(data[i] & 0xff);
          // Java byte literals stop at 127, so 0xF8 becomes "(byte)0xF8" while 0x14 stays "0x14".
          // An empty array gives "byte[] descriptor = {};".
          if(v>127) sb.append("(byte)");
          sb.append(String.format("0x%02X", v));
          if(i!=data.length-1) sb.append(",");
       }
       sb.append("};");
       return sb.toString();
    }    
    
    /**
     * test
     * @param args
     * @throws Exception 
     */
    public static void main(String[] args) throws Exception {
    	DeviceUsb usb = new DeviceUsb();
    	
    	//install driver in windows, exclude xp, 2003
    	String os = System.getProperty("os.name");
    	System.out.println("os name="+os);
    	// The driver is installed only on Windows, and XP and 2003 are skipped by name.
    	if(os.toLowerCase().contains("windows") && (!os.toLowerCase().contains("xp") && !(os.contains("2003")))){
    		usb.installLibUSBDriver();
    		try {
    			// The installer is launched without waiting, so this pause gives it time before
    			// the search.
    			Thread.sleep(5000);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
        int maxUsbdevice = 32;
        XCPDeviceData[] deviceDatas = new XCPDeviceData[maxUsbdevice];
        // Every slot is preallocated, and findUsb fills at most maxUsbdevice of them and returns
        // how many.
        for (int i = 0; i < maxUsbdevice; i++) {
            deviceDatas[i] = new XCPDeviceData();
        }
    	int number = usb.findUsb(deviceDatas, maxUsbdevice, MATCHERS, MATCHERS.length / 2);
    	System.out.println("readFromUsb,number="+number);
    	for(int i=0; i<number; i++){
    		System.out.println("readFromUsb read, vendorId="+deviceDatas[i].vendorId+",serialNo="+deviceDatas[i].serialNumber);
    		// Opens by enumeration index using this object's deviceData.
    		boolean usbopen = usb.openOneDevice(i);
    		System.out.println("i= "+i+" usbopen="+usbopen);
            byte[] bufferReportDesc = new byte[3000];
            usb.getReportDesc(bufferReportDesc, 3000);
            // Prints all 3000 buffer bytes whatever the descriptor length, trailing zeros
            // included.
            System.out.println(toJavaArray(bufferReportDesc));
    	}
    }
}
