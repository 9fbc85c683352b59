/*
 * Adapts one USB HID device (DeviceUsb) to the CommPort interface, so the same command objects can
 * be sent over USB. Device lookup and opening happen in search, findAllUsb and openOneDevice,
 * which all delegate to the single DeviceUsb held by the port. open() always reports success,
 * while isOpen and close act on that device. Commands send themselves by receiving this port, and
 * the serial-only members return null or false or do nothing.
 */
package brasanex.shut.imp;

import javax.comm.SerialPort;

import brasanex.lib.DeviceUsb;
import brasanex.serial.CommMessage;
import brasanex.serial.CommPort;
import brasanex.serial.command.ComCommand;
import brasanex.serial.xcp.XCPDeviceData;

/**
 * Hid口的端口类
 *
 */
public class HidPortShut implements CommPort {
    private static final long serialVersionUID = 1L;
    protected CommMessage commMes;
    /**
     * Created with the port and shared by every method; getDevice returns this same instance.
     */
    DeviceUsb device = new DeviceUsb();

    public HidPortShut() {
        // Marks the message as USB for both the comm type and the protocol, unlike the RS232
        // setting of the serial class.
        this.commMes = new CommMessage(CommMessage.COMM_USB);
        this.commMes.setProtocol(CommMessage.PROTOCOL_USB);
    }
    public DeviceUsb getDevice() {
        return device;
    }
    public void deviceRemoved() {

    }

    public String getProtocolName(){
        return "Hid";
    }

    public void realSendCommand(ComCommand command) {
    }

    /* (non-Javadoc)
        * @see brasanex.serial.CommPort#getCommMes()
        */
    public CommMessage getCommMes() {
        return commMes;
    }

    /* (non-Javadoc)
	 * @see brasanex.serial.CommPort#isOpen()
	 */
    public boolean isOpen() {
        return this.device.isOpen();
    }

    /* (non-Javadoc)
	 * @see brasanex.serial.CommPort#open()
	 */
    public boolean open() {
        // Does not touch the device; the device is opened in search or openOneDevice, so one of
        // those must be called before commands are sent.
        return true;
    }

    /* (non-Javadoc)
	 * @see brasanex.serial.CommPort#close()
	 */
    public void close() {
        this.device.closeDevice();
    }

    /* (non-Javadoc)
	 * @see brasanex.serial.CommPort#sendCommand(brasanex.serial.command.ComCommand)
	 */
    public void sendCommand(ComCommand command) {
        command.sendCommand(this);
    }

    public SerialPort getSerialPort() {
        return null;
    }

    public boolean search(int type, int baudrate) {
            // type and baudrate are ignored; the result is whether DeviceUsb could open a device.
            return this.device.openDevice();
    }

    public void cancelSearch() {
    }

    public boolean isSearching() {
        return false;
    }

    /* (non-Javadoc)
	 * @see brasanex.serial.CommPort#syncSendCommand(brasanex.serial.command.ComCommand)
	 */
    public void syncSendCommand(ComCommand command) {
    }

    public int findAllUsb(XCPDeviceData[] deviceDatas, int size,
            short[] matchers) {
        // Passes deviceDatas, size and matchers to DeviceUsb and returns its count unchanged.
        return device.findAllUsb(deviceDatas, size, matchers);
    }
    
    public int findAllUsb(XCPDeviceData[] deviceDatas, int size) {
        return device.findAllUsb(deviceDatas, size);
    }
    
    public boolean openOneDevice(int vendorId, int deviceIndex,
            String serialNumber) {
        return device.openOneDevice(vendorId, deviceIndex, serialNumber);
    }
    
    public static void main(String[] args) {
        // Prints whether a device could be opened through search; the device is not closed
        // afterwards.
        HidPortShut usb = new HidPortShut();
        if (usb.search(0,0))
            System.out.println("find");
        else
            System.out.println("not find");
    }
}
