/*
 * Runs meter calibration for a connected device from the meters panel: reading current values to
 * compare against a reference, and writing corrected values back. Most readings are returned at
 * once from the realtime map of the first buffered DeviceData. The inverter voltages, charger
 * voltage and charger status are instead fetched on a worker thread and shown in the panel's note
 * label. Every write builds a CalibrationDto for DeviceControlApiImpl when both Tools.isShut() and
 * Tools.isHID() are false; otherwise it pauses the polling client, waits for the handler's cycle
 * flag, sends a COPI command and resumes the client. Each background action disables the panel's
 * get or set button first and re-enables it on the Swing event thread.
 */
package gui.buton.action;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.bean.dto.deviceControl.CalibrationDto;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.api.impl.DeviceControlApiImpl;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import data.CalibrationType;
import data.DataType;
import data.UPSConfigData;

import gui.GUITools;
import gui.language.I18nKeys;
import gui.panel.SetMetersPanel;
import gui.panel.SubMenuPanel;

import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import monitor1.COPITools;
import monitor1.GetQRespond;
import monitor1.MathTools;
import monitor1.Tools;

import brasanex.copi.CopiId;

/**
 * Implements I18nKeys, so the interface's resource keys are in scope; the messages shown here are
 * looked up through GUITools.getResourceMsg.
 */
public class CalibrationActionDo implements I18nKeys {
    /**
     * Held only so the constructor can take the meters panel from it; nothing else in the class
     * reads it.
     */
    SubMenuPanel            subMenuPanel;
    /**
     * Shared control API instance used by every write on the protocol branch; it is fetched once
     * in the constructor.
     */
    DeviceControlApiImpl    controlApi;
    /**
     * Source of btGetCalibration, btSetCalibration and jlabelCalibrationNote, which every
     * background action toggles or writes to.
     */
    SetMetersPanel          setMetersPanel;
    /**
     * The meters panel is captured once here, so subMenuPanel.getMetersPanel() must already return
     * the live panel when this object is built.
     */
    public CalibrationActionDo(SubMenuPanel subMenuPanel){
        this.subMenuPanel = subMenuPanel;
        this.controlApi = DeviceControlApiImpl.getInstance();
        this.setMetersPanel = subMenuPanel.getMetersPanel();
    }

    /**
     * Get device real time data
     * for calibration
     *
     * @param dataTag
     */
    protected String get_Calibration_realtimeStatus(String dataTag){
        // With no connector type set there is no device to read, so the error text is returned
        // before the buffer is touched.
        if (UPSConfigData.getConnecterType().isEmpty()){
            return GUITools.getResourceMsg("prompterror");
        }
        // Assumes at least one DeviceData is buffered; on an empty list, get(0) throws
        // IndexOutOfBoundsException.
        List<DeviceData> data = DataBuffer.getAll();
        // Only the first buffered device is consulted, even if several are held.
        Map<String, String> realtime = data.get(0).getRealtime();
        String calibrationNote = realtime.get(dataTag);
        // A missing tag and an empty value both yield the same "prompterror" text, so callers
        // cannot tell the two apart.
        if (calibrationNote != null && !calibrationNote.isEmpty()) {
            return calibrationNote;
        }else {
            return GUITools.getResourceMsg("prompterror");
        }
    }

    /**
     * Phase suffixes map to tag indices here and in the other getters: R to 1, S to 2, T to 3;
     * this T getter, for example, reads outputCurrent3.
     */
    public String get_Calibration_OutputCurrentT(){
        return get_Calibration_realtimeStatus(DataTag.outputCurrent3.name());
    }
    public String get_Calibration_OutputCurrentS(){
        return get_Calibration_realtimeStatus(DataTag.outputCurrent2.name());
    }
    public String get_Calibration_OutputCurrentR(){
        return get_Calibration_realtimeStatus(DataTag.outputCurrent1.name());
    }
    /**
     * Battery voltage is read from the buffered batVoltP tag, while its setter writes through the
     * device; the read sends no command.
     */
    public String get_Calibration_BatteryV(){
        return get_Calibration_realtimeStatus(DataTag.batVoltP.name());
    }
    /**
     * Unlike the buffered getters, this read queries the device on a worker thread and returns
     * nothing; the result reaches the user only through jlabelCalibrationNote.
     */
    public void get_Calibration_InverterVT(){
        Client<?> client = UPSConfigData.getClient();
        // Disabled on the calling thread before the worker starts, so a second click cannot launch
        // an overlapping query; it is re-enabled only in the invokeLater block at the end.
        GUITools.disableButton(setMetersPanel.btGetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The client is suspended before waiting, and the loop then polls every 100 ms
                // until the handler reports that its command cycle has ended. This way the
                // calibration query is sent only after the in-flight cycle finishes. There is no
                // timeout, so a flag that never turns true keeps the worker and the disabled
                // button waiting.
                client.setState(Client.ThreadState.SUSPENDED);
                while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                    ThreadUtil.sleep(100);
                }
                // Assigned exactly once in each branch, which keeps it effectively final so the
                // invokeLater lambda below may capture it.
                String calibrationNote;
                // Protocol branch when neither Tools.isShut() nor Tools.isHID() is true; otherwise
                // the COPI branch reads the value as a float.
                if (!Tools.isShut() && !Tools.isHID()) {
                    // The R, S and T inverter reads use SATE07_GET, SATE08_GET and SATE09_GET
                    // respectively; T uses SATE09_GET.
                    calibrationNote = GetQRespond.QueryCalibrationVolt(CommandID.SATE09_GET);
                } else {
                    calibrationNote = COPITools.getCOPICommand(CopiId.COPI_ID_ATE_READ_INV3_V, "Calibration to get inverter volt T", DataType.FloatType);
                }
                // Short pause after the reply before polling resumes; the same 100 ms gap follows
                // every COPI exchange in this class except the charger-voltage write.
                ThreadUtil.sleep(100);
                // Polling resumes before the label is updated; the label change runs later on the
                // event thread.
                client.setState(Client.ThreadState.RUNNING);
                // Swing components must be changed on the event dispatch thread, so the button and
                // label updates are queued there rather than run on the worker.
                SwingUtilities.invokeLater(() -> {
                    GUITools.enableButton(setMetersPanel.btGetCalibration);
                    // The label shows the "promptreadvalue" resource text, a space, then the raw
                    // reply, for example the prompt followed by "229.8" when that string is
                    // returned.
                    setMetersPanel.jlabelCalibrationNote.setText(GUITools.getResourceMsg("promptreadvalue") + " " + calibrationNote);
                });
            }
        });
    }
    /**
     * Same suspend, wait, query, resume and update sequence as get_Calibration_InverterVT, for
     * phase S: SATE08_GET on the protocol branch, the INV2 COPI id otherwise.
     */
    public void get_Calibration_InverterVS(){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btGetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                client.setState(Client.ThreadState.SUSPENDED);
                while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                    ThreadUtil.sleep(100);
                }
                String calibrationNote;
                // Branch choice matches the other live reads: the Q-protocol query only when the
                // device is neither shut nor HID.
                if (!Tools.isShut() && !Tools.isHID()) {
                    calibrationNote = GetQRespond.QueryCalibrationVolt(CommandID.SATE08_GET);
                }else {
                    calibrationNote = COPITools.getCOPICommand(CopiId.COPI_ID_ATE_READ_INV2_V, "Calibration to get inverter volt S", DataType.FloatType);
                }
                // Resumes polling after the same 100 ms pause the other live reads use.
                ThreadUtil.sleep(100);
                client.setState(Client.ThreadState.RUNNING);
                SwingUtilities.invokeLater(() -> {
                    GUITools.enableButton(setMetersPanel.btGetCalibration);
                    setMetersPanel.jlabelCalibrationNote.setText(GUITools.getResourceMsg("promptreadvalue") + " " + calibrationNote);
                });
            }
        });
    }
    /**
     * Live read of the charger voltage, using the same sequence as the inverter reads but with
     * SAFS22_GET on the protocol branch.
     */
    public void get_Calibration_ChargerV(){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btGetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                client.setState(Client.ThreadState.SUSPENDED);
                while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                    ThreadUtil.sleep(100);
                }
                String calibrationNote;
                if (!Tools.isShut() && !Tools.isHID()) {
                    calibrationNote = GetQRespond.QueryCalibrationVolt(CommandID.SAFS22_GET);
                } else {
                    // COPI read id for the charger voltage; the reply is parsed as a float, like
                    // the inverter reads.
                    int copiId = CopiId.COPI_ID_ATE_READ_CHG_V;
                    calibrationNote = COPITools.getCOPICommand(copiId,"Calibration to get Charger Volt", DataType.FloatType);
                }
                ThreadUtil.sleep(100);
                client.setState(Client.ThreadState.RUNNING);
                // The reply is shown with the same "promptreadvalue" prefix as the inverter
                // readings.
                SwingUtilities.invokeLater(() -> {
                    GUITools.enableButton(setMetersPanel.btGetCalibration);
                    setMetersPanel.jlabelCalibrationNote.setText(GUITools.getResourceMsg("promptreadvalue") + " " + calibrationNote);
                });
            }
        });
    }
    /**
     * Phase R inverter read: SATE07_GET on the protocol branch, the INV1 COPI id otherwise; the
     * rest of the flow matches get_Calibration_InverterVT.
     */
    public void get_Calibration_InverterVR(){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btGetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                client.setState(Client.ThreadState.SUSPENDED);
                while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                    ThreadUtil.sleep(100);
                }
                String calibrationNote;
                // Identical shut/HID test to the other live reads; only the command ids differ.
                if (!Tools.isShut() && !Tools.isHID()) {
                    calibrationNote = GetQRespond.QueryCalibrationVolt(CommandID.SATE07_GET);
                }else {
                    calibrationNote = COPITools.getCOPICommand(CopiId.COPI_ID_ATE_READ_INV1_V,"Calibration to get inverter volt R", DataType.FloatType);
                }
                ThreadUtil.sleep(100);
                client.setState(Client.ThreadState.RUNNING);
                SwingUtilities.invokeLater(() -> {
                    // Frees the get button and shows the reading together.
                    GUITools.enableButton(setMetersPanel.btGetCalibration);
                    setMetersPanel.jlabelCalibrationNote.setText(GUITools.getResourceMsg("promptreadvalue") + " " + calibrationNote);
                });
            }
        });
    }
    /**
     * Bypass voltages come from the buffered realtime map; T maps to bypassVolt3.
     */
    public String get_Calibration_BypassVT(){
        return get_Calibration_realtimeStatus(DataTag.bypassVolt3.name());
    }

    /**
     * get charger status for HID and USB connection
     *
     * @return
     */
    protected String get_Calibration_ChargerStatusForHIDUSB(){
        // Same empty-connector guard as get_Calibration_realtimeStatus.
        if (UPSConfigData.getConnecterType().isEmpty()){
            return GUITools.getResourceMsg("prompterror");
        }
        // Reads abmStatus from the first buffered device; an empty buffer makes get(0) throw.
        List<DeviceData> data = DataBuffer.getAll();
        Map<String, String> realtime = data.get(0).getRealtime();
        String calibrationNote = realtime.get(DataTag.abmStatus.name());
        if (calibrationNote != null && !calibrationNote.isEmpty()) {
            // Unlike the generic getter, the raw abmStatus value is passed through
            // Tools.transferChargerStatusCalibration before it is returned.
            return Tools.transferChargerStatusCalibration(calibrationNote);
        }else {
            return GUITools.getResourceMsg("prompterror");
        }
    }

    /**
     * Buffered read of bypassVolt2 for phase S.
     */
    public String get_Calibration_BypassVS(){
        return get_Calibration_realtimeStatus(DataTag.bypassVolt2.name());
    }
    /**
     * Buffered read of bypassVolt1 for phase R.
     */
    public String get_Calibration_BypassVR(){
        return get_Calibration_realtimeStatus(DataTag.bypassVolt1.name());
    }
    /**
     * Input voltages follow the same phase mapping; T reads inputVolt3.
     */
    public String get_Calibration_InputVT(){
        return get_Calibration_realtimeStatus(DataTag.inputVolt3.name());
    }
    public String get_Calibration_InputVS(){
        return get_Calibration_realtimeStatus(DataTag.inputVolt2.name());
    }
    /**
     * Phase R input voltage from inputVolt1.
     */
    public String get_Calibration_InputVR(){
        return get_Calibration_realtimeStatus(DataTag.inputVolt1.name());
    }
    /**
     * Output voltage for phase T from outputVolt3.
     */
    public String get_Calibration_OutputVT(){
        return get_Calibration_realtimeStatus(DataTag.outputVolt3.name());
    }
    public String get_Calibration_OutputVS(){
        return get_Calibration_realtimeStatus(DataTag.outputVolt2.name());
    }
    /**
     * Phase R output voltage from outputVolt1; like every buffered getter, it returns whatever the
     * last poll stored.
     */
    public String get_Calibration_OutputVR(){
        return get_Calibration_realtimeStatus(DataTag.outputVolt1.name());
    }

    /**
     * Get charger status
     */
    public void get_Calibration_ChargerStatus(){
        // Live charger status read; it follows the same suspend, wait, query and resume sequence
        // as the inverter reads, but shows its result under a different prompt.
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btGetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                client.setState(Client.ThreadState.SUSPENDED);
                // Waits for the handler's cycle to end in both branches, even though the else
                // branch below sends no command.
                while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                    ThreadUtil.sleep(100);
                }
                String calibrationNote;
                if (!Tools.isShut() && !Tools.isHID()) {
                    // Protocol branch sends SAFS18_GET through the charger-status query rather
                    // than the voltage query.
                    calibrationNote = GetQRespond.QueryCalibrationChargerStatus(CommandID.SAFS18_GET);
                }else {
                    // The else branch does not query the device: it returns the buffered
                    // abmStatus, converted, while the client is suspended.
                    calibrationNote = get_Calibration_ChargerStatusForHIDUSB();
                }
                ThreadUtil.sleep(100);
                client.setState(Client.ThreadState.RUNNING);
                SwingUtilities.invokeLater(() -> {
                    GUITools.enableButton(setMetersPanel.btGetCalibration);
                    // Uses the "promptchargerstatus" resource prefix instead of "promptreadvalue".
                    setMetersPanel.jlabelCalibrationNote.setText(GUITools.getResourceMsg("promptchargerstatus") + " " + calibrationNote);
                });
            }
        });
    }

    /**
     * set value for protocol
     * @param type
     * @param writeValue
     */
    public CalibrationDto getCalibrationDto(Integer type, Integer writeValue){
        // A new DTO is built on each call, with the device id read from UPSConfigData at that
        // moment, so a device change between calls is picked up.
        CalibrationDto dto = new CalibrationDto();
        dto.setCalibrationType(type);
        // writeValue is passed to MathTools.fillString with 5 as the second argument, and the
        // returned string becomes the calibration value.
        dto.setCalibrationValue(MathTools.fillString(writeValue,5));
        dto.setDeviceId(UPSConfigData.getDeviceID());
        return dto;
    }

    /**
     * set value for protocol without writeValue
     * @param type
     */
    public CalibrationDto getCalibrationDto(Integer type){
        // Overload for commands that carry no value; the calibration value is left unset. Four
        // callers use it: both close-relay actions, the open-relay action and the exit action.
        CalibrationDto dto = new CalibrationDto();
        dto.setCalibrationType(type);
        dto.setDeviceId(UPSConfigData.getDeviceID());
        return dto;
    }

    /**
     * set battery voltage
     * @param writeValue
     */
    public void set_Calibration_BatteryV(int writeValue){
        // Template for every write: disable the set button, then on a worker thread either call
        // the control API or run the suspended COPI exchange, and finally re-enable the button on
        // the event thread.
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    // On the protocol branch the write goes straight to executeCalibration; the
                    // client is neither suspended nor waited on, unlike the COPI branch.
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.BAT_VOLT, writeValue));
                }else {
                    // COPI writes suspend polling and wait for the cycle flag with no timeout, as
                    // the live reads do.
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_SET_METER_BATT_VOLT, writeValue, "Set Calibrate Battery Volt for PT");
                    // The same writeValue is sent a second time under the literal id 0xd052, right
                    // after the CopiId constant; both sends always happen, in this order.
                    COPITools.sendCOPICommand(0xd052, writeValue, "Set Calibrate Battery Volt for G7");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                // Runs after either branch, so the set button comes back whichever path was taken.
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }

    /**
     * set charger voltage
     * @param writeValue
     */
    protected void set_Calibration_ChargerV(int writeValue){
        // Protected, unlike most setters here; it otherwise follows the same write template.
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    // Charger voltage uses CalibrationType.Charger_VOLT on the protocol branch.
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.Charger_VOLT, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    int copiId = CopiId.COPI_ID_ATE_SET_Charger_VOLT;
                    COPITools.sendCOPICommand(copiId,writeValue, "Set Calibrate Charger Volt");
                    // Waits 300 ms, not the 100 ms the other writes use, before polling resumes.
                    ThreadUtil.sleep(300);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }

    /**
     * Close ABM, charger off
     */
    public void set_Calibration_CloseABMChargeOff(){
        // Value-less command: it uses the single-argument getCalibrationDto and the COPI send
        // without a value.
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.CLOSE_ABM_RELAY));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // Close-relay COPI id, also used by set_Calibration_CloseABMChargeOn; the two
                    // methods differ in the charger call that follows and in their protocol-branch
                    // type.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CLOSE_ABM_RELAY, "Set Calibrate close ABM");
                    // Only in shut mode is the shut device also told to close its charger; in HID
                    // mode only the COPI command is sent.
                    if (Tools.isShut()) {
                        UPSConfigData.getShutDevice().closeCharger();
                    }
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }

    /**
     * Open ABM charge on
     */
    public void set_Calibration_OpenABMChargeOn(){
        // Mirror of the close action: OPEN_ABM_RELAY on the protocol branch and the open-relay
        // COPI id otherwise.
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.OPEN_ABM_RELAY));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_OPEN_ABM_RELAY, "Set Calibrate Open ABM");
                    // In shut mode the charger is also opened on the shut device after the relay
                    // command.
                    if (Tools.isShut()) {
                        UPSConfigData.getShutDevice().openCharger();
                    }
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }
    /**
     * Exit and close ABM
     */
    public void set_Calibration_ExitCloseABM(){
        // Sends EXIT_CALIBRATION on the protocol branch; the COPI branch sends a value-less
        // command.
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.EXIT_CALIBRATION));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // Uses the literal id 0xd041 rather than a CopiId constant, and sends no
                    // value.
                    COPITools.sendCOPICommand(0xd041, "Set Calibrate Exit&Close ABM");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }
    /**
     * Phase R bypass write; on the COPI branch, phases R, S and T map to the L1, L2 and L3 ids, so
     * R uses BYP_L1.
     */
    public void set_Calibration_BypassVR(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.BYP_VOLTR, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // BYP_L1 id carries writeValue for phase R.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_BYP_L1_V, writeValue, "Set Calibrate Bypass Volt R");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }
    /**
     * Phase R inverter write: InverterVoltR on the protocol branch, INV_L1 on the COPI branch.
     */
    public void set_Calibration_InverterVR(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.InverterVoltR, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // Sends writeValue only after the handler's cycle flag has turned true.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_INV_L1_V, writeValue, "Set Calibrate Inverter Volt R");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }

    /**
     * Phase S bypass write through BYP_VOLTS or BYP_L2.
     */
    public void set_Calibration_BypassVS(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.BYP_VOLTS, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // L2 id for phase S, matching the R-to-L1 and T-to-L3 pattern.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_BYP_L2_V, writeValue, "Set Calibrate Bypass Volt S");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }
    /**
     * Phase T bypass write through BYP_VOLTT or BYP_L3.
     */
    public void set_Calibration_BypassVT(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.BYP_VOLTT, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // BYP_L3 id for phase T.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_BYP_L3_V, writeValue, "Set Calibrate Bypass Volt T");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });

    }
    /**
     * Phase T inverter write: InverterVoltT or INV_L3.
     */
    public void set_Calibration_InverterVT(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.InverterVoltT, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // INV_L3 id carries writeValue for phase T.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_INV_L3_V, writeValue, "Set Calibrate Inverter Volt T");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }
    /**
     * Phase S inverter write: InverterVoltS or INV_L2.
     */
    public void set_Calibration_InverterVS(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.InverterVoltS, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // INV_L2 id for phase S.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_INV_L2_V, writeValue, "Set Calibrate Inverter Volt S");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }
    /**
     * Phase S output current write: OutputCurrentS or OUT_L2_A.
     */
    public void set_Calibration_OutputCurrentS(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.OutputCurrentS, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // The _A output ids carry current values, while the _V ids used by the output
                    // voltage setters carry voltages.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_OUT_L2_A, writeValue, "Set Calibrate Output Current S");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }
    /**
     * Phase T output current write: OutputCurrentT or OUT_L3_A.
     */
    public void set_Calibration_OutputCurrentT(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.OutputCurrentT, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // OUT_L3_A id for phase T.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_OUT_L3_A, writeValue, "Set Calibrate Output Current T");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }
    /**
     * Phase R input voltage write: InputVoltR or the L1_V id, which has no INV, BYP or OUT infix.
     */
    public void set_Calibration_InputVR(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.InputVoltR, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // Input-voltage COPI ids are named only by phase and V.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_L1_V, writeValue, "Set Calibrate Input Volt R");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }
    /**
     * Shares its COPI relay id with set_Calibration_CloseABMChargeOff, but sends
     * CLOSE_ABM_RELAY_CHARNORMAL on the protocol branch and opens the charger in shut mode.
     */
    public void set_Calibration_CloseABMChargeOn(){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.CLOSE_ABM_RELAY_CHARNORMAL));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // Same close-relay command as the charger-off variant.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CLOSE_ABM_RELAY, "Set Calibrate Close ABM");
                    // Here the shut device's charger is opened after the relay closes, where the
                    // charger-off variant calls closeCharger.
                    if (Tools.isShut()) {
                        UPSConfigData.getShutDevice().openCharger();
                    }
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });

    }
    /**
     * Phase S output voltage write: OutputVoltS or OUT_L2_V.
     */
    public void set_Calibration_OutputVS(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.OutputVoltS, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // OUT_L2_V id for phase S.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_OUT_L2_V, writeValue, "Set Calibrate Output Volt S");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }
    /**
     * Phase T output voltage write: OutputVoltT or OUT_L3_V.
     */
    public void set_Calibration_OutputVT(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.OutputVoltT, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // OUT_L3_V id for phase T.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_OUT_L3_V, writeValue, "Set Calibrate Output Volt T");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }
    /**
     * Phase S input voltage write: InputVoltS or the L2_V id.
     */
    public void set_Calibration_InputVS(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.InputVoltS, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // L2_V id for phase S.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_L2_V, writeValue, "Set Calibrate Input Volt S");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }
    /**
     * Phase T input voltage write: InputVoltT or the L3_V id.
     */
    public void set_Calibration_InputVT(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.InputVoltT, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // L3_V id for phase T.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_L3_V, writeValue, "Set Calibrate Input Volt T");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });

    }
    /**
     * Phase R output current write: OutputCurrentR or OUT_L1_A.
     */
    public void set_Calibration_OutputCurrentR(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.OutputCurrentR, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // OUT_L1_A id for phase R.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_OUT_L1_A, writeValue, "Set Calibrate Output Current R");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });

    }
    /**
     * Phase R output voltage write: OutputVoltR or OUT_L1_V, using the same template as the other
     * setters.
     */
    public void set_Calibration_OutputVR(int writeValue){
        Client<?> client = UPSConfigData.getClient();
        GUITools.disableButton(setMetersPanel.btSetCalibration);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isShut() && !Tools.isHID()) {
                    CalibrationActionDo.this.controlApi.executeCalibration(getCalibrationDto(CalibrationType.OutputVoltR, writeValue));
                }else {
                    client.setState(Client.ThreadState.SUSPENDED);
                    while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()){
                        ThreadUtil.sleep(100);
                    }
                    // OUT_L1_V id for phase R.
                    COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_CALIBRATING_OUT_L1_V, writeValue, "Set Calibrate Output Volt R");
                    ThreadUtil.sleep(100);
                    client.setState(Client.ThreadState.RUNNING);
                }
                // Re-enables the set button on the event thread once the write, and any resume of
                // the client, has finished.
                SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetCalibration));
            }
        });
    }
}
