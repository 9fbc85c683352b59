/*
 * Runs a serial protocol session on top of CommPortRun. It first finds a working baud rate by
 * opening the port and exchanging sync commands, then carries out device operations as fixed
 * command sequences. Every send goes through sendCommand, which records the command in curCommand
 * and then lets the command write itself to this port; success is read from the command's
 * isReceived flag, and most helpers retry two or four times. Maintenance, calibration and export
 * operations share one order: sync, enable ATE, select the COPI report, then send the COPI id and
 * value (or a single set-COPI command for exports). Charger switching wraps the charger command
 * between an escape and a resync, with 300 ms pauses between the steps.
 */
package brasanex.shut.imp;

import cn.hutool.core.thread.ThreadUtil;

import javax.comm.SerialPort;

import monitor1.LogInfo;
import monitor1.Tools;

import brasanex.log.Debug;
import brasanex.serial.CommMessage;
import brasanex.serial.command.ComCommand;
import brasanex.serial.imp.CommPortRun;
import brasanex.shut.CopiID;
import brasanex.shut.com.ComCloseCharger;
import brasanex.shut.com.ComOpenCharger;
import brasanex.shut.com.ComSetBaudRate9600;
import brasanex.shut.com.ComSetCopi;
import brasanex.shut.com.ComSetCopiID;
import brasanex.shut.com.ComSetCopiValue;
import brasanex.shut.com.ComSetReport;
import brasanex.shut.com.ComShut;
import brasanex.shut.com.ComShutEsc;
import brasanex.shut.com.ComShutInit;
import brasanex.shut.com.ComSync;
import brasanex.shut.com.ComSyncOff;
import brasanex.shut.parser.Report;

/**
 * Shut的串行通信类
 *
 */
public class CommPortShut extends CommPortRun {
    private static final long serialVersionUID = 1L;
    public static final int REPORT_SIZE = 255;

    /**
     * A fixed 255-byte array; getReportBuf returns this same array each time, so everyone who
     * holds it sees the same bytes.
     */
    private byte[] reportBuf = new byte[REPORT_SIZE];

    public byte[] getReportBuf() {
        return reportBuf;
    }

    /**
     * 构造函数
     *
     * @param commMes 通信设定
     */
    public CommPortShut(CommMessage commMes) {
        super(commMes);
        // Forces RS232 whatever protocol the passed CommMessage carried; search sets it again
        // before each scan.
        this.commMes.setProtocol(CommMessage.PROTOCOL_RS232);
    }

    @Override
	public boolean open() {
        // Returns the result of super.open() unchanged.
        if (super.open()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 显示串口的属性信息
     */
    private void printSerial(SerialPort sp) {
        // Writes each port setting and modem line state to standard output.
        System.out.println("serial getBaudRate=" + sp.getBaudRate());
        System.out.println("serial getDataBits=" + sp.getDataBits());
        System.out.println("serial getFlowControlMode="
                + sp.getFlowControlMode());
        System.out.println("serial getInputBufferSize="
                + sp.getInputBufferSize());
        System.out.println("serial getName=" + sp.getName());
        System.out.println("serial getOutputBufferSize="
                + sp.getOutputBufferSize());
        System.out.println("serial getParity=" + sp.getParity());
        System.out.println("serial getReceiveFramingByte="
                + sp.getReceiveFramingByte());
        System.out.println("serial getReceiveThreshold="
                + sp.getReceiveThreshold());
        System.out.println("serial getReceiveTimeout="
                + sp.getReceiveTimeout());
        System.out.println("serial getStopBits=" + sp.getStopBits());
        System.out.println("serial isCD=" + sp.isCD());
        System.out.println("serial isCTS=" + sp.isCTS());
        System.out.println("serial isDSR=" + sp.isDSR());
        System.out.println("serial isDTR=" + sp.isDTR());
        System.out.println("serial isRI=" + sp.isRI());
        System.out.println("serial isRTS=" + sp.isRTS());
        System.out.println("serial isReceiveFramingEnabled="
                + sp.isReceiveFramingEnabled());
        System.out.println("serial isReceiveThresholdEnabled="
                + sp.isReceiveThresholdEnabled());
        System.out.println("serial isReceiveTimeoutEnabled="
                + sp.isReceiveTimeoutEnabled());
    }
    public void setCurCommand(ComCommand c){
        // Sets the current command without sending it; the next sendCommand call overwrites it.
        this.curCommand = c;
    }
    @Override
	public boolean search(int type, int baudrate) {
        Debug.out.println("Search:shut");
        // Closing first makes every scan start from a closed port, even if an earlier session left
        // it open.
        close();
        commMes.setProtocol(CommMessage.PROTOCOL_RS232);
        // A baudrate of 0 means try every rate from CommMessage.getBaudrates in array order and
        // stop at the first one that opens and syncs. For example, with rates {2400, 9600}, if
        // 2400 opens but gets no sync reply the port is closed, then 9600 answers and the method
        // returns true with the port left open at 9600.
        if (baudrate == 0) {
            int[] baudrates = CommMessage.getBaudrates();
            //尝试所有的波特率
            for (int index = 0; index < baudrates.length; index++) {
                int baudrate_ = baudrates[index];
                if (search(baudrate_)) {
                    return true;
                }
            }
        } else {
            if (search(baudrate)) {
                return true;
            }
        }
        // Reached only when no rate worked; the port is left closed.
        close();
        return false;
    }

    private boolean search(int baudrate) {
        // The rate is stored in commMes before open(), so open() uses it.
        commMes.setBaudrate(baudrate);
        if (!this.open()) {
            Debug.out.println("can't open comm. baudrate="
                    + baudrate);
            // Each failure path closes the port so the caller's next rate starts from a closed
            // port.
            close();
            return false;
        } else if (!sendShutSync()) {
            Debug.out.println("can't send Shut Sync!!!!");
            close();
            return false;
        } else {
            return true;
        }
    }

    @Override
	public void sendCommand(ComCommand command) {
        // Recording the command before it sends itself lets the port code see which command is
        // current while replies come in.
        curCommand = command;
        command.sendCommand(this);
    }

    /**
     * First sends ComSyncOff up to four times and returns on the first reply. If none of those is
     * answered, it sends ComSync up to four times; on the first reply it sends one ComSyncOff,
     * without checking its reply, and returns true. Gives up after eight unanswered sends.
     */
    public boolean sendShutSync() {
        ComCommand cmd = new ComSyncOff();
        for (int i = 0; i < 4; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                return true;
            }
        }
        cmd = new ComSync();
        for (int i = 0; i < 4; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                cmd = new ComSyncOff();
                sendCommand(cmd);
                return true;
            }
        }
        return false;
    }

    public boolean sendShutEsc() {
        // Up to four attempts; the same command object is resent and its isReceived flag checked
        // after each send.
        ComCommand cmd = new ComShutEsc();
        for (int i = 0; i < 4; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                return true;
            }
        }
        return false;
    }

    public void forceToInitialMode() {
        // Leaves commMes at 1200 baud after the call. ShutInit is sent twice without checking
        // replies, and the port is closed whether or not open() succeeded.
        commMes.setBaudrate(1200);
        if (this.open()) {
            ComCommand cmd = new ComShutInit();
            for (int i = 0; i < 2; i++) {
                sendCommand(cmd);
            }
        }
        this.close();
    }

    public boolean changeBaudrateTo9600() {
        // Opens with whatever rate commMes holds at this point.
        if (!this.open()) {
            Debug.out.println("can't open comm: " + commMes.getComm());
            close();
            return false;
        }
        //初始化波特率和通信模式后，需要先进行sync
        if (!sendShutSync()) {
            return false;
        }
        ComShut cmd = new ComSetBaudRate9600();
        for (int i = 0; i < 2; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                //把波特率设定为9600
                commMes.setBaudrate(CommMessage.BAUDRATE_9600);
                return true;
            }
        }
        return false;
    }

    public boolean sendOpenCharger() {
        ComCommand cmd = new ComOpenCharger();
        // Two attempts, resending the same object and stopping at the first reply.
        for (int i = 0; i < 2; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                return true;
            }
        }
        return false;
    }

    public boolean sendCloseCharger() {
        ComCommand cmd = new ComCloseCharger();
        for (int i = 0; i < 2; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                return true;
            }
        }
        return false;
    }

    public boolean openCharger() {
    	// The results of the escape, charger and sync commands are not checked; the method returns
    	// true in every case after about 900 ms of pauses.
    	sendShutEsc();
    	ThreadUtil.safeSleep(300);
    	sendOpenCharger();
    	ThreadUtil.safeSleep(300);
    	sendShutSync();
    	ThreadUtil.safeSleep(300);
    	return true;
    }
    
    public boolean closeCharger() {
    	// Same sequence and timing as openCharger, with the close command in the middle.
    	sendShutEsc();
    	ThreadUtil.safeSleep(300);
    	sendCloseCharger();
    	ThreadUtil.safeSleep(300);
        sendShutSync();
        ThreadUtil.safeSleep(300);
    	return true;
    }    
    
    /**
     * repID is the report number to select; CopiID.CopiReport is the value used throughout this
     * class.
     */
    public boolean sendSetReport(byte repID) {
        ComShut cmd = new ComSetReport(repID);
        for (int i = 0; i < 2; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                return true;
            }
        }
        return false;
    }

    public boolean sendSetCopi(byte[] copiID) {
        ComShut cmd = new ComSetCopi(copiID);
        for (int i = 0; i < 2; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                return true;
            }
        }
        return false;
    }

    public boolean sendSetCopiID(byte[] copiID) {
        ComShut cmd = new ComSetCopiID(copiID);
        for (int i = 0; i < 2; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The three sendSetCopiID overloads differ only in the payload given to ComSetCopiID: the id
     * alone, the id with an int, or the id with a byte array. Each makes two attempts.
     */
    public boolean sendSetCopiID(byte[] copiID, int value) {
        ComShut cmd = new ComSetCopiID(copiID, value);
        for (int i = 0; i < 2; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                return true;
            }
        }
        return false;
    }

    public boolean sendSetCopiID(byte[] copiID, byte[] value) {
        ComShut cmd = new ComSetCopiID(copiID, value);
        for (int i = 0; i < 2; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                return true;
            }
        }
        return false;
    }

    public boolean sendSetCopiValue(byte[] copiID) {
        ComShut cmd = new ComSetCopiValue(copiID);
        for (int i = 0; i < 2; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the sendSetCopiID overloads; the calibration methods pass the same id and value to
     * both, so the id command always comes first.
     */
    public boolean sendSetCopiValue(byte[] copiID, int value) {
        ComShut cmd = new ComSetCopiValue(copiID, value);
        for (int i = 0; i < 2; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                return true;
            }
        }
        return false;
    }

    public boolean sendSetCopiValue(byte[] copiID, byte[] value) {
        ComShut cmd = new ComSetCopiValue(copiID, value);
        for (int i = 0; i < 2; i++) {
            sendCommand(cmd);
            if (cmd.isReceived()) {
                return true;
            }
        }
        return false;
    }

    public boolean clearEvent() {
        // Unlike the other maintenance operations, this one opens the port itself; an open failure
        // is only logged and closes the port, and execution still continues to the sync step.
        if (!open()) {
            System.out.println("can't open comm: " + commMes.getComm());
            close();
        }
        // The result of this first sync is ignored; only the second sync decides whether to go on.
        sendShutSync();

        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to clear event");
        // Replies to the report, id and value commands are not checked; once sync has passed, the
        // method returns true.
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.ClearEvent);
        sendSetCopiValue(CopiID.ClearEvent);
        return true;
    }

    public boolean clearFault() {
        // Expects the port to be open already, since no open() call is made here.
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to clear fault");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.ClearFault);
        sendSetCopiValue(CopiID.ClearFault);
        return true;
    }

    public boolean resetConfig() {
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to reset configuration");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.ReSetConfig);
        sendSetCopiValue(CopiID.ReSetConfig);
        return true;
    }

    public boolean resetHMIPassword() {
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to reset HMI password");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.ReSetHMIPassword);
        sendSetCopiValue(CopiID.ReSetHMIPassword);
        return true;
    }

    public boolean calibrationCloseABM() {
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to calibrate close ABM");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.Calibration_CLOSE_ABM_RELAY);
        sendSetCopiValue(CopiID.Calibration_CLOSE_ABM_RELAY);
        return true;
    }

    public boolean calibrationOpenABM() {
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to calibrate open ABM");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.Calibration_OPEN_ABM_RELAY);
        sendSetCopiValue(CopiID.Calibration_OPEN_ABM_RELAY);
        return true;
    }

    public boolean calibrationExitCloseABM() {
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to calibrate exit and close ABM");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.Calibration_EXIT_CLOSE_ABM_RELAY);
        sendSetCopiValue(CopiID.Calibration_EXIT_CLOSE_ABM_RELAY);
        return true;
    }

    public boolean calibrationOutputV(int value) {
        // The calibration methods all follow this pattern: sync, EnableATE, select the COPI
        // report, then send the given value with both the COPI id and the COPI value commands.
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to calibrate output volt");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.Calibration_outputV, value);
        sendSetCopiValue(CopiID.Calibration_outputV, value);
        return true;
    }

    public boolean calibrationBypassV(int value) {
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to calibrate bypass volt");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.Calibration_BypassV, value);
        sendSetCopiValue(CopiID.Calibration_BypassV, value);
        return true;
    }

    public boolean calibrationInputV(int value) {
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to calibrate input volt");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.Calibration_inputV, value);
        sendSetCopiValue(CopiID.Calibration_inputV, value);
        return true;
    }

    public boolean calibrationBatteryV(int value) {
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to calibrate battery volt");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.Calibration_batteryV, value);
        sendSetCopiValue(CopiID.Calibration_batteryV, value);
        return true;
    }

    public boolean calibrationChargeV(int value) {
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to calibrate charger volt");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.Calibration_chargeV, value);
        sendSetCopiValue(CopiID.Calibration_chargeV, value);
        return true;
    }

    public boolean calibrationInverterV(int value) {
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to calibrate inverter volt");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.Calibration_inverterV, value);
        sendSetCopiValue(CopiID.Calibration_inverterV, value);
        return true;
    }

    public boolean calibrationOutputA(int value) {
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to calibrate output current");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.Calibration_outputA, value);
        sendSetCopiValue(CopiID.Calibration_outputA, value);
        return true;
    }

    public boolean exportEvents() {       
        if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();

        LogInfo.log("Begin to export events log");               
        sendSetReport((byte) CopiID.CopiReport);
        // Uses the single set-COPI command instead of the id and value pair used by the
        // maintenance operations.
        sendSetCopi(CopiID.ExportEvent);
        
        // Reads two 8192-byte reports as events, always with the serial command set, waiting 300
        // ms after each. Spaces are removed and trailing "00" bytes stripped before the two
        // parts are joined, e.g. " 1A 2B 00 00" becomes "1A2B".
        String event = "";
        String temp = "";        
        for (int i=1; i<=2; i++) {
            Report r = new Report(-1, 8192);
            // A new serial factory is built on every pass, so this read always uses ComGetInt with
            // isEvent set to true, even when HID factories exist elsewhere.
            sendCommand(new ComFactory(true).createGet_Int(r, true));
            
            ThreadUtil.sleep(300);
            temp = ShutTool.getHex(r.getBuffer());
            temp = temp.replaceAll(" ", "");
            temp = temp.replaceAll("(00)+$", "");
            
            LogInfo.log(i + " get export event data: " + temp);
                      
            event += temp;
        }
        // Receives only the trimmed hex digits of both reads joined together; if both reads are
        // all zero bytes, it receives an empty string.
        Tools.transferEvents(event);
        return true;
    }
    
    public boolean exportFaults() {
    	if (!sendShutSync()) {
            return false;
        }

        this.EnableATE();
        
        LogInfo.log("Begin to export fault log");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopi(CopiID.ExportFault);
                
        // Unlike exportEvents, only one 8192-byte report is read, with no pause and no trimming.
        Report r = new Report(-1, 8192);
        sendCommand(new ComFactory(true).createGet_Int(r, true));
        
    	LogInfo.log("get export fault data: " + 
                ShutTool.getHex(r.getBuffer()));
    	// Receives the spaced hex text as getHex produces it, including the leading space and any
    	// trailing "00" pairs.
    	Tools.transferFaults(ShutTool.getHex(r.getBuffer()));
    	return true;
    }

    public void EnableATE() {
        // Writes CopiID.ATEEnableValue to CopiID.ATEEnableID through the same report, id and value
        // steps as the other operations; replies are not checked. Every maintenance, calibration
        // and export method calls this right after its sync.
        LogInfo.log("Begin to enable ATE");
        sendSetReport((byte) CopiID.CopiReport);
        sendSetCopiID(CopiID.ATEEnableID, CopiID.ATEEnableValue);
        sendSetCopiValue(CopiID.ATEEnableID, CopiID.ATEEnableValue);
    }
}
