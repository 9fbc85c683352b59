package test;

import com.elneza.comm.usb.UsbUtils;
import com.elneza.comm.usb.bean.UsbDevice;
import com.elneza.comm.usb.data.SearchDataUsb;

public class UsbTest {
    void testReadUsb(){
        final SearchDataUsb usbDevices = UsbUtils.getInstance().searchUsbDevices();
        // An empty list ends the test before any command is sent.
        if(usbDevices.getUsbDeviceList().size()==0){
            System.out.println("no usb device found");
            return;
        }

        System.out.println("usbDevice count " + usbDevices.getUsbDeviceList().size());
        for(UsbDevice usbDevice : usbDevices.getUsbDeviceList()){
            System.out.println("usbDevice serial number" + usbDevice.getSerialNumber());
            // The bound of 1 runs the sequence once. Raise it to repeat every command.
            for(int i =0;i<1;i++){
                // The second argument is the reply length to read. Each command ends in "\r", for
                // example "PI\r" with a 4-byte reply.
                this.sendCommand(usbDevice, "SASV07?\r",50);
                this.sendCommand(usbDevice, "PI\r",4);
                this.sendCommand(usbDevice, "Q1\r",47);

                // 电池电压设定值
                this.sendCommand(usbDevice, "BL?\r",50);
                // 电池充电设定值
                this.sendCommand(usbDevice, "BT?\r",50);

                this.sendCommand(usbDevice, "Z\r",50);
                this.sendCommand(usbDevice, "QLSS01?\r",50);
                this.sendCommand(usbDevice, "QLSS02?\r",50);
                this.sendCommand(usbDevice, "LSOFF00?\r",50);
                this.sendCommand(usbDevice, "LSOFF01?\r",50);
                // The first command is sent again at the end, so its reply can be compared with
                // the first one.
                this.sendCommand(usbDevice, "SASV07?\r",50);
            }

        }
    }

    private void sendCommand(UsbDevice usbDevice, String cmd, int replyLen){
        String reply = usbDevice.sendCommand(cmd,replyLen);
        System.out.println("send : "+cmd);
        System.out.println("receive : "+reply);
    }

    public static void main(String[] args) {
        UsbTest usbTest = new UsbTest();
        usbTest.testReadUsb();
    }
}
