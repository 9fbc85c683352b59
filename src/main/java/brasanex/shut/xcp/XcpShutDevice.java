/*
 * Implements XcpApi over HID-style reports, using either a USB HID port or an RS232 serial port at
 * 2400 baud, chosen once in the constructor. search or searchOneUsb opens the port and loads a
 * report descriptor, from the device or from a file cache, and prepareData then builds the field
 * paths and the report map from it. getValue, setValue, i_Get and i_Set turn codes into parsed HID
 * fields and read or write whole reports through ComFactory commands. Fetched reports are reused
 * until invalidated by a write, close or expireBlock. Copi methods first select an id and then
 * fetch the shared Copi report.
 */
package brasanex.shut.xcp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brasanex.copi.model.CopiDataFormat;
import brasanex.copi.model.CopiHistoryEvent;
import brasanex.copi.parser.HistoryLogParser;
import brasanex.hid.HidConst2XcpConst;
import brasanex.hid.HidConst2XcpPath;
import brasanex.log.Debug;
import brasanex.serial.CommMessage;
import brasanex.serial.CommPort;
import brasanex.serial.command.ComCommand;
import brasanex.serial.imp.LogComm;
import brasanex.serial.xcp.XCPData;
import brasanex.serial.xcp.XCPDeviceData;
import brasanex.serial.xcp.XCPException;
import brasanex.serial.xcp.XcpApi;
import brasanex.serial.xcp.XcpConstError;
import brasanex.serial.xcp.XcpConstInt;
import brasanex.shut.CopiID;
import brasanex.shut.imp.ComFactory;
import brasanex.shut.imp.CommPortShut;
import brasanex.shut.imp.HidPortShut;
import brasanex.shut.imp.NamePlate;
import brasanex.shut.imp.ShutStrPos;
import brasanex.shut.parser.HIDData;
import brasanex.shut.parser.HIDParser;
import brasanex.shut.parser.HIDPathData;
import brasanex.shut.parser.Report;
import brasanex.shut.parser.ReportMap;

public class XcpShutDevice implements XcpApi, XcpConstError, XcpConstInt {
	public static final int DEFAULT_INT = -1000; 
	
	private NamePlate namePlate = new NamePlate();
	private CommPort commPort;

	private ComFactory cFactory;
	
	private HIDParser parser;
	private HIDPathData pathData;
	private ReportMap reportMap;
	private XcpDataItemMap xcpItems;
	private XcpControlItems xcpControlItems;
	/**
	 * Scratch buffer shared by every getString call; its contents hold only until the next string
	 * read on this instance.
	 */
	private int strBufLen = 254;
	private byte[] strBuf = new byte[strBufLen];
	/**
	 * True for the serial port; passed to ComFactory and used by getString to pick how string
	 * bytes are decoded.
	 */
	private boolean commDevice;
	/**
	 * Milliseconds to sleep after getInt fetches a report from the device; 0 means no pause.
	 */
	private int delay = 0;
	private Map<Integer, CopiDataFormat> copiDataFormatMap = new HashMap<Integer, CopiDataFormat>();

	/**
	 * Any name other than the USB constant is taken as a serial port name. The parser and maps
	 * start empty, so search or searchOneUsb must run before values can be read.
	 */
	public XcpShutDevice(String commName) {
		if (CommMessage.COMM_USB.equals(commName)) {
			this.commPort = new HidPortShut();
			this.commDevice = false;
		} else {
			CommMessage comm = new CommMessage(commName);
			comm.setProtocol(CommMessage.PROTOCOL_RS232);
			comm.setBaudrate(CommMessage.BAUDRATE_2400);
			this.commPort = new CommPortShut(comm);
			this.commDevice = true;
		}
		cFactory = new ComFactory(commDevice);
		parser = new HIDParser();
		pathData = new HIDPathData();
		reportMap = new ReportMap();
		xcpItems = new XcpDataItemMap();
		xcpControlItems = new XcpControlItems(this);
	}

	public HIDPathData getPathData() {
		return this.pathData;
	}

	public NamePlate getNamePlate() {
		return namePlate;
	}

	@Override
	public boolean open(String commName, int baudrate) {
		return open(commName, baudrate, false);
	}
	
	/**
	 * Only records the port name and rate on the CommMessage; the port is opened later by search
	 * or searchOneUsb.
	 */
	private boolean open(String commName, int baudrate, boolean loadDesc) {
		CommMessage commMes = commPort.getCommMes();
		commMes.setComm(commName);
		commMes.setBaudrate(baudrate);

		return true;
	}

	@Override
	public boolean isOpen() {
		return commPort.isOpen();
	}

	@Override
	public int close() {
		commPort.close();
		// Invalidating the cached reports here makes reads after a reconnect go back to the
		// device.
		expiredAll();
		return 0;
	}

	@Override
	public boolean isXcpDriver() {
		return false;
	}	

	@Override
	public boolean loadDescFromFile() {
		// The descriptor file is looked up by port name, the same key prepareParser uses when it
		// writes the file.
		if (this.parser.readReportDesc(commPort.getCommMes().getComm())) {
			prepareData(this.parser);
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * The parser must already hold a descriptor. Field paths are built before the report map, and
	 * the outlet count is derived from those paths.
	 */
	private void prepareData(HIDParser parser) {
		this.pathData.parseHIDData(parser);
		this.reportMap.createReport(parser);
		
		this.namePlate.setNumOutlets(this.pathData);
	}
	
	
	/**
	 * This and the following device commands exist only on the serial port; on a USB HID port they
	 * send nothing and return true.
	 */
	public boolean sendShutEsc() {
			if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).sendShutEsc();
			}
			return true;
	}
	
	public void forceToInitialMode() {
		if (commPort instanceof CommPortShut) {
			((CommPortShut) commPort).forceToInitialMode();
		}
	}
	
	
	public boolean changeBaudrateTo9600() {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).changeBaudrateTo9600();
		}
		return true;
	}
	
	public boolean sendSetReport(byte reportID) {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).sendSetReport(reportID);
		}
		return true;
	}
	
	public boolean sendSetCopiID(byte[] copiID) {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).sendSetCopiID(copiID);
		}
		return true;
	}
	public boolean sendSetCopiValue(byte[] copiID) {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).sendSetCopiValue(copiID);
		}
		return true;
	}
	
	public boolean clearEvent() {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).clearEvent();
		}
		return true;
	}
	public boolean clearFault() {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).clearFault();
		}
		return true;
	}
	public boolean resetConfig() {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).resetConfig();
		}
		return true;
	}
	public boolean resetHMIPassword() {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).resetHMIPassword();
		}
		return true;
	}
	public boolean calibrationOutputV(int writeValue) {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).calibrationOutputV(writeValue);
		}
		return true;
	}
	
	public boolean calibrationBatteryV(int writeValue) {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).calibrationBatteryV(writeValue);
		}
		return true;
	}
	public boolean calibrationBypassV(int writeValue) {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).calibrationBypassV(writeValue);
		}
		return true;
	}
	public boolean calibrationChargeV(int writeValue) {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).calibrationChargeV(writeValue);
		}
		return true;
	}
	public boolean calibrationInputV(int writeValue) {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).calibrationInputV(writeValue);
		}
		return true;
	}
	public boolean calibrationInverterV(int writeValue) {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).calibrationInverterV(writeValue);
		}
		return true;
	}
	public boolean calibrationOutputA(int writeValue) {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).calibrationOutputA(writeValue);
		}
		return true;
	}
	public boolean calibrationCloseABM() {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).calibrationCloseABM();
		}
		return true;
	}
	public boolean calibrationOpenABM() {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).calibrationOpenABM();
		}
		return true;
	}
	public boolean calibrationExitCloseABM() {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).calibrationExitCloseABM();
		}
		return true;
	}
	
	public boolean exportEvents() {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).exportEvents();
		}
		return true;
	}
	
	public boolean exportFaults() {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).exportFaults();
		}
		return true;
	}
	
	public boolean openCharger() {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).openCharger();
		}
		return true;
	}
	
	public boolean closeCharger() {
		if(commPort instanceof CommPortShut) {
			return ((CommPortShut) commPort).closeCharger();
		}
		return true;
	}

	/**
	 * The Copi report is cleared, the id is selected with a separate command, and only then is the
	 * report fetched and parsed. With no Copi report it returns getNotSupport(0), which is 25
	 * because 0 is neither 1, 22 nor 23.
	 */
	public int getCopiValue(int copiId, XCPData data) {
		int reportId = CopiID.CopiReport;
		Report report = reportMap.getReport(reportId);
		if (report == null) {
			return getNotSupport(0);
		}
		report.clearBuffer();
		
		int rcode = setCopiId(copiId);
		if (rcode != 0) {
			return rcode;
		}
		
		ComCommand com = this.cFactory.createGetCopiData(report);
		rcode = sendCommandEx(com);

		if (rcode != 0) {
			return rcode;
		}

		rcode = report.parseCopiData(data);
		return rcode;
	}
	
	public int setCopiId(int copiId) {
		ComCommand com = this.cFactory.createSetCopiId(copiId);
		return sendCommandEx(com);
	}

	public int setCopiString(int copiId, String data) {
		ComCommand com = this.cFactory.createSetCopiString(copiId, data);
		return sendCommandEx(com);
	}
	
	public int setCopiInt(int copiId, int data) {
		ComCommand com = cFactory.createSetCopiInt(copiId, data);
		return sendCommandEx(com);
	}
	
	public int enableAte() {
		ComCommand com = cFactory.createEnableAte();
		return sendCommandEx(com);
	}
	
	public int disableAte() {
		ComCommand com = cFactory.createDisableAte();
		return sendCommandEx(com);
	}
	
	/**
	 * Failures before any data arrives return 25. A parse failure or a failed later fetch returns
	 * 91. Events are appended to eventList only after every page has parsed; the list is not
	 * cleared first.
	 */
	public int getCopiHistory(int copiId, List<CopiHistoryEvent> eventList) {
		int reportId = CopiID.CopiReport;
		Report report = reportMap.getReport(reportId);
		if (report == null) {
			return 25;
		}
		report.clearBuffer();
		
		int rcode = setCopiId(copiId);
		if (rcode != 0) {
			return 25;
		}
		
		ComCommand com = this.cFactory.createGetCopiData(report);
		rcode = sendCommandEx(com);

		if (rcode != 0) {
			return 25;
		}

		HistoryLogParser eventParser = new HistoryLogParser();
		rcode = eventParser.parseFirstReport(report.getBuffer());
		if (rcode != 0) {
			return 91;
		}
		// The parser decides paging: each extra pass clears the report, fetches it again and feeds
		// it to parseNextReport until nothing remains.
		for (;;) {
			if (!eventParser.isHasRemaining()) {
				break;
			}
			report.clearBuffer();
			com = this.cFactory.createGetCopiData(report);
			rcode = sendCommandEx(com);
			if (rcode != 0) {
				return 91;
			}
			rcode = eventParser.parseNextReport(report.getBuffer());
			if (rcode != 0) {
				return 91;
			}
		}
		eventList.addAll(eventParser.getEventList());
		return 0;
	}
	
	@Override
	public int search(int connStyle, String address, String password, int baudrate, int optFlag, int timeout) {
		CommMessage commMes = commPort.getCommMes();
		commMes.setComm(address);
		commMes.setBaudrate(baudrate);

		if (commPort.search(0, baudrate) == false) {
			Debug.out.println("!!!!can't open");
			close();
			return 7;
		} 
		Debug.out.println("comm,baudrate=" + commMes.getComm() + "," + commMes.getBaudrate());
		if (optFlag == 1) {
			if (this.parser.getReportDescSize() > 0) {
				return 0;
			} else if (loadDescFromFile()) {
				return 0;
			}
		}
		return prepareParser();
	}

	/**
	 * Needs an open port. The HID descriptor must answer before the report descriptor is
	 * requested; if either gets no reply the port is closed and 7 returned.
	 */
	private int prepareParser() {
// hid desc
		ComCommand com = this.cFactory.createDescHid();
		commPort.sendCommand(com);
		if (com.isReceived() == false) {
			Debug.out.println("!!!!can't get hid desc");
			close();
			return 7;
		}
		long current = System.currentTimeMillis();
		String commName = commPort.getCommMes().getComm();
		LogComm.debug.log("get report descriptor");
		ComCommand rcom = this.cFactory.createDescReport(this.parser);
		commPort.sendCommand(rcom);

		if (rcom.isReceived() == false) {
			close();
			return 7;
		}

		// The descriptor is saved under the port name so a later search with optFlag 1 can skip
		// reading it from the device.
		this.parser.writeReportDesc(commName);
		prepareData(this.parser);
		return 0;
	}

	@Override
	public int expireBlock(int blockID, int paramLength, byte[] paramData) {
		this.reportMap.invalidAll();
		return 0;
	}

	@Override
	public String getConnectionAddress() throws XCPException {
		return commPort.getCommMes().getComm();
	}

	@Override
	public String getConnectionPassword() throws XCPException {
		return "";
	}

	@Override
	public int getConnectionRate() throws XCPException {
		return commPort.getCommMes().getBaudrate();
	}

	@Override
	public int getConnectionStyle() throws XCPException {
		return 1;
	}

	@Override
	public String getVersion() throws XCPException {
		return "shut java 00.00.0001";
	}

	@Override
	public int getXcpDeviceType() {
		return 0x01;
	}

	@Override
	public int sendControl(int controlCode, int loadSeg, long powerOffDelay, long powerOnDelay) throws XCPException {
		return xcpControlItems.i_Control(controlCode, loadSeg, powerOffDelay, powerOnDelay);
	}
	
	@Override
	public int getValue(int getCode, int option1, int option2, int refreshFlag, XCPData data) {
		if (this.namePlate.i_Get(getCode, data)) {
			return 0;
		}
		int valueType = 0;
		HIDData hdata = null;
		int rcode = getNotSupport(getCode);
		XcpDataItem item = xcpItems.i_Get(getCode, option1, option2);
		if (item != null) {
			hdata = item.getParsedHidData(pathData, option1);
			if (hdata != null) {
				valueType = item.getValueType();
				if (valueType == XcpDataItem.TYPE_INT) {
					// Some int items are routed to AlarmSpecial, which gets this device so it can
					// do its own reads.
					if (AlarmSpecial.isSpecialItem(getCode, option1)) {
						rcode = AlarmSpecial.getSpecialAlarm(this, option1, item, hdata, data);
					} else {
						rcode = getInt(item, hdata, data);
					}
				} else {
					rcode = getString(item, hdata, data);
				}
			}
		}
		if (Debug.isDebug()) {
			String message;
			if (item == null) {
				message = XcpApiMessage.getGetMes(getCode, option1) + "\r\n";
				message += "  *** not added";
			} else if (hdata == null) {
				message = item.getPathMes() + "\r\n";
				message += "  *** not parsed";
			} else {
				message = item.getPathMes() + "\r\n";
				if (rcode == 0) {
					message += "   value " + data.toString();
				} else {
					message += "  !!!!err = " + rcode + "," + XcpErrorMes.getErrorMes(rcode);
				}
			}
			LogComm.out.println(message);
		}
		return rcode;
	}

	@Override
	public int getBooleanValue(int isCode, long option1, long option2, int refreshFlag, XCPData data) {
		return XcpIsItems.i_IS(isCode, data, this);
	}
	
	@Override
	public int setValue(int setCode, long option1, long option2) throws XCPException {
		int value = 0;
		HIDData hdata = null;
		int rcode = 25;
		XcpDataItem item = xcpItems.i_Set(setCode, (int) option1, (int) option2);
		if (item != null) {
			// these set codes carry an index in option1 and the value in option2
			if (setCode == 1 ||
					setCode == 2 ||
					setCode == 18 ||
					setCode == 103 ||
					setCode == 104) {
				hdata = item.getParsedHidData(pathData, (int) option1);
				value = (int) option2;
			} else {
				hdata = item.getParsedHidData(pathData, 0);
				value = (int) option1;
			}
			if (hdata != null) {
				rcode = setInt(hdata, value);
			}
		}
		if (Debug.isDebug()) {
			String message;
			if (item == null) {
				message = XcpApiMessage.getMes(3, setCode) + "\r\n";
				message += "  *** not added";
			} else if (hdata == null) {
				message = item.getPathMes() + "\r\n";
				message += "  !!! not parsed";
			} else {
				message = item.getPathMes() + "\r\n";
				message += "  " + hdata.toString() + "\r\n";
				if (rcode == 0) {
					message += "    !!value = " + value;
				} else {
					message += "    !!!!err = " + rcode + "," + XcpErrorMes.getErrorMes(rcode);
				}
			}
			LogComm.out.println(message);
		}
		return rcode;
	}
	
	@Override
	public void setDebug() {
	}

	@Override
	public int setDefaultTimeout(int timeout) {
		return 0;
	}

	/**
	 * Maps a get code to its error: 1 gives 32, 22 or 23 gives 31, and any other code gives 25.
	 */
	public int getNotSupport(int getCode) {
		if (getCode == 1) {
			return 32;
		} else if (getCode == 22 || getCode == 23) {
			return 31;
		} else {
			return 25;
		}
	}

	/**
	 * Reads the raw field, and on success lets the item convert the long value into its own form
	 * in data.
	 */
	public int getInt(XcpDataItem item, HIDData hidData, XCPData data) {
		int rcode = getInt(item.getGetCode(), hidData, data);
		if (rcode == 0) {
			item.fillData((int) data.lValue, data);
		}
		return rcode;
	}	
	
	/**
	 * A report id of 0 or less means the field has no report. A report still marked valid is read
	 * from memory. Only an invalid one is fetched, with retries, and then followed by the
	 * configured delay.
	 */
	public int getInt(int getCode, HIDData hidData, XCPData data) {
		int reportId = hidData.getReportId();
		if (reportId <= 0) {
			return getNotSupport(getCode);
		}
		Report report = reportMap.getReport(reportId);
		if (report == null) {
			return getNotSupport(getCode);
		}
		if (!report.isValid()) {
			ComCommand com = this.cFactory.createGet_Int(report);
			int rcode = sendCommandEx(com);
			if (rcode != 0) {
				return rcode;
			}
			try {
				Thread.sleep(delay);
			} catch (Exception ex) {}
		}
		data.varType = XCPData.PW_LONG_TYPE;
		data.lValue = report.getValue(hidData);
		data.attribute = hidData.getAttribute();
		return 0;
	}

	/**
	 * Read-modify-write: the whole report is fetched first so the other fields in it are written
	 * back with the device's current values. The put is sent once, without retry, and returns 16
	 * if unanswered. On success the cached report is marked invalid so the next read goes to the
	 * device.
	 */
	public int setInt(HIDData hidData, int value) {
		int reportId = hidData.getReportId();
		if (reportId <= 0) {
			return 25;
		}
		Report report = reportMap.getReport(reportId);
		if (report == null) {
			return 25;
		}

		ComCommand com = this.cFactory.createGet_Int(report);
		int rcode = sendCommandEx(com);
		if (rcode != 0) {
			return rcode;
		}
		// The new value goes into a copy, so the cached report keeps the values read from the
		// device until it is invalidated.
		Report putReport = (Report) report.clone();
		putReport.setValue(hidData, value);

		ComCommand putcom = this.cFactory.createPutInt(putReport);

		commPort.sendCommand(putcom);

		if (putcom.isReceived() == false) {
			return 16;
		}

		report.setValid(false);
		return 0;
	}

	
	/**
	 * Sends up to twice and returns 0 on the first reply, or 9 if neither attempt gets one.
	 */
	private int sendCommandEx(ComCommand command) {
		int i = 0;
		for (i = 0; i < 2; i++) {
			commPort.sendCommand(command);
			if (command.isReceived()) {
				return 0;
			}
		}
		return 9;
	}	
	
	/**
	 * The item's integer field is read first, and its value is the index passed to createGetStr.
	 * For example, with pos 10 on serial, bytes 2 to 9 decode as UTF-16LE to four characters. On
	 * USB, bytes 0 to 9 use the platform charset. A failed string fetch still returns 0, with an
	 * empty string filled in.
	 */
	public int getString(XcpDataItem item, HIDData hidData, XCPData data) {
		int rcode = getInt(item, hidData, data);
		if (rcode != 0) {
			return rcode;
		}
		ComCommand com = this.cFactory.createGetStr((int) data.lValue, this.strBuf, this.strBufLen);
		rcode = sendCommandEx(com);
		String strValue = "";
		if (rcode == 0) {
			try {
				if (this.commDevice) {
					// The cast relies on the command from createGetStr implementing ShutStrPos,
					// which reports how many bytes were written into strBuf.
					strValue = new String(strBuf, 2, ((ShutStrPos) com).getPos() - 2, "UTF-16LE");
				} else {
					strValue = new String(strBuf, 0, ((ShutStrPos) com).getPos());
				}
			} catch (Exception ex) {
				LogComm.comm().log(LogComm.message(ex));
			}
		}
		item.fillData(strValue, data);
		return 0;
	}	
	
	public void logPathMessage() {
		this.xcpItems.logPathMessage(this);
	}	

	/**
	 * Only the USB HID port can list devices; on the serial port the count is 0.
	 */
	@Override
	public int findAllUsb(XCPDeviceData[] deviceDatas, int size, int vendorId) {
		if (commPort instanceof HidPortShut) {
			return ((HidPortShut)commPort).findAllUsb(deviceDatas, size);
		}
		return 0;
	}

	@Override
	public int searchOneUsb(int vendorId, int deviceIndex, String serialNumber) {
		if (commPort instanceof HidPortShut) {
			if (((HidPortShut)commPort).openOneDevice(vendorId, deviceIndex, serialNumber)) {
				return prepareParser();
			}
		}
		return 7;
	}

	@Override
	public int writeCommand(byte[] command, int cmdLen, XCPData data) throws XCPException {
		return 0;
	}

	@Override
	public int readData(byte[] buffer, int bufLen, XCPData data) throws XCPException {
		return 0;
	}

	@Override
	public int getAttribute(int getCode) {
		HIDData hdata = null;
		String xcpPathKey = HidConst2XcpPath.getXcpPathKey(getCode);
		if (xcpPathKey == null) {
			return 0;
		}
		hdata = XcpPath2HidPath.getParsedHidData(this.pathData, xcpPathKey);
		if (hdata == null) {
			return 0;
		}
		return hdata.getAttribute();
	}

	public int findAllUsb(XCPDeviceData[] deviceDatas, int size, short[] matchers) {
		if (commPort instanceof HidPortShut) {
			return ((HidPortShut)commPort).findAllUsb(deviceDatas, size, matchers);
		}
		return 0;
	}
	
	public boolean expiredAll() {
		this.reportMap.invalidAll();
		return true;
	}
	
	/**
	 * The code is a HID-side constant: it is mapped to a path key for the field and to an XCP code
	 * for the item. String items go through getString. Everything else is read raw, and lValue is
	 * then replaced with the field's scaled value.
	 */
	public int i_Get(int getCode, XCPData data) {
		HIDData hdata = null;
		int rcode = 25;
		String xcpPathKey = HidConst2XcpPath.getXcpPathKey(getCode);
		if (xcpPathKey == null) {
			return rcode;
		}
		hdata = XcpPath2HidPath.getParsedHidData(this.pathData, xcpPathKey);
		if (hdata != null) {
			XcpDataItem xcpDataItem = null;
			int xcpCode = HidConst2XcpConst.getXcpConst(getCode);
			if (xcpCode != -1) {
				xcpDataItem = this.xcpItems.i_Get(xcpCode, 0, 0);
			}
			if (xcpDataItem != null && xcpDataItem.getValueType() == XcpDataItem.TYPE_STRING) {
				rcode = getString(xcpDataItem, hdata, data);	
			} else {
				rcode = getInt(getCode, hdata, data);
				if (rcode == 0) {
					data.lValue = hdata.getScaledValue();
				}
			}
		}
		return rcode;
	}
	
	/**
	 * Writes the raw value through setInt; unmapped codes and unparsed fields both give 25.
	 */
	public int i_Set(int setCode, int value) {
		HIDData hdata = null;
		int rcode = 25;
		String xcpPathKey = HidConst2XcpPath.getXcpPathKey(setCode);
		if (xcpPathKey == null) {
			return rcode;
		}
		hdata = XcpPath2HidPath.getParsedHidData(this.pathData, xcpPathKey);
		if (hdata != null) {
			rcode = setInt(hdata, value);
		}
		return rcode;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	/**
	 * Connects on a fixed serial port at 2400 baud with optFlag 0, so the descriptor is read from
	 * the device, then logs the port settings and the field path mapping.
	 */
	public static void main(String[] args) {
		String sPort = "COM3";
		XcpShutDevice shut = new XcpShutDevice(sPort);
		
		int rcode = shut.search(0, sPort , "", 2400, 0, 0);
		if (rcode != 0) {
			System.out.println("search no");
			shut.close();
			return;
		}
		System.out.println(shut.commPort.getCommMes());
		shut.logPathMessage();
		shut.close();
	}
	
}
