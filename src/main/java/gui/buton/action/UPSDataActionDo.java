/*
 * Routes button clicks on the UPS data screen to helper action objects by matching each event's
 * action command string. It also reads and writes the calibration item picked in a combo box on
 * the meters panel. The constructor takes the shared device control API and builds one helper per
 * area: search, control, meters, advanced meters, events, language and calibration. Every helper
 * gets the same submenu panel, and three of them also get the load panel. Calibration items are
 * matched by comparing the combo box's displayed text with localized resource messages, so the
 * combo entries must come from the same GUITools strings for the current language.
 */
package gui.buton.action;

import com.elneza.wp.comms.api.impl.DeviceControlApiImpl;

import data.DataType;

import gui.GUITools;
import gui.language.I18nKeys;
import gui.panel.LoadPanel;
import gui.panel.SetMetersPanel;
import gui.panel.SubMenuPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import monitor1.Tools;

/**
 * Listener for many buttons at once: every button that registers this instance must carry one of
 * the command strings in actionPerformed. The unqualified constants FloatType and DoubleType used
 * in setCalibration come from the implemented interfaces.
 */
public class UPSDataActionDo implements ActionListener, DataType,I18nKeys{

    /**
     * Panel passed to every helper at construction; the meters panel is also taken from it.
     */
    SubMenuPanel subMenuPanel;
    /**
     * Shared only with the meters, language and search helpers; the other helpers are built
     * without it.
     */
    LoadPanel loadPanel;//连接信息
    /**
     * Singleton fetched once in the constructor rather than per click.
     */
    DeviceControlApiImpl controlApi;
    //校准
    CalibrationActionDo calibrationActionDo;
    //高级参数
    AdvanceMetersActionDo advanceMetersActionDo;
    //日志
    EventsActionDo eventsActionDo;
    //控制
    ControlActionDo controlActionDo;
    //设置
    MetersActionDo metersActionDo;
    //显示
    LanguageActionDo languageActionDo;
    //查询
    SearchActionDo searchActionDo;
    /**
     * Cached meters panel holding the calibration combo box, the value text field and the note
     * label that getCalibration and setCalibration read and write.
     */
    SetMetersPanel metersPanel;

    /**
     * Builds all helpers up front, so a click never waits on construction and every click of the
     * same command reaches the same helper instance.
     */
    public UPSDataActionDo(SubMenuPanel subMenuPanel, LoadPanel loadPanel){
        this.subMenuPanel = subMenuPanel;
        // getInstance hands back the process-wide control object, so this class and any other
        // caller share one device connection API.
        this.controlApi = DeviceControlApiImpl.getInstance();
        this.loadPanel = loadPanel;

        // These four helpers work only against the submenu panel.
        calibrationActionDo = new CalibrationActionDo(subMenuPanel);
        advanceMetersActionDo = new AdvanceMetersActionDo(subMenuPanel);
        eventsActionDo = new EventsActionDo(subMenuPanel);
        controlActionDo = new ControlActionDo(subMenuPanel);
        // These three helpers also need the load panel, the panel that holds connection
        // information.
        metersActionDo = new MetersActionDo(subMenuPanel, loadPanel);
        languageActionDo = new LanguageActionDo(subMenuPanel, loadPanel);
        searchActionDo = new SearchActionDo(subMenuPanel, loadPanel);
        // Read after the helpers exist; if getMetersPanel returns null here, the first calibration
        // click fails with a NullPointerException.
        metersPanel = subMenuPanel.getMetersPanel();
    }

    /**
     * Dispatches on the exact, case-sensitive command string. A command with no matching case does
     * nothing, because the switch has no default branch. A switch on a String throws
     * NullPointerException for a null command, so every registered button must supply a non-null
     * command.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // For standard Swing buttons this is the command set on the button, or the button text
        // when none was set. Labels must therefore not be relied on as commands in a translated
        // UI.
        String actionCommand = e.getActionCommand();
        switch (actionCommand){
            //根据当前输入的连接方式查询相应的设备
            case "bt_SearchAll":
                // The search helper chooses which search to run from the connection type the user
                // entered.
                searchActionDo.launchAllSearch();
                break;
            //查询USB设备
            case "bt_SearchUSB":
                searchActionDo.launchUSBSearch();
                break;
            //查询单个串口
            case "bt_SearchOneSerial":
                searchActionDo.launchOneSerialSearch();
                break;
            //命令序列低级的命令解析执行
            case "bt_SendQ":
                // Sends a low-level command sequence through the control helper.
                controlActionDo.setSendQ();
                break;
            //读取连接配置
            case "bt_ReadConnectString":
                // Reading, fetching and saving the connection configuration all go through the
                // control helper, which owns the connection string.
                controlActionDo.readConnectString();
                break;
            //获取当前连接配置
            case "bt_GetConnectString":
                controlActionDo.getConnectString();
                break;
            //保存当前连接配置
            case "bt_SetConnectString":
                controlActionDo.setConnectString();
                break;
            //电池测试
            case "btn_BatteryTest":
                controlActionDo.setBatteryTest();
                break;
            //电池使用时间
            case "btn_BatteryAge":
                controlActionDo.setBatteryAge();
                break;
            //开关机功能
            case "btn_UPScontrol":
                controlActionDo.setUPScontrol();
                break;
            //导出故障数据
            case "btn_ExportFault":
                // Exporting goes to the events helper, but clearing the same data goes to the
                // control helper, so export and clear live in different classes.
                eventsActionDo.exportFaults();
                break;
            //清除故障数据
            case "btn_ClearFault":
                controlActionDo.setClearFault();
                break;
            //导出事件日志
            case "btn_ExportEvents":
                eventsActionDo.exportEvents();
                break;
            //清除事件日志
            case "btn_ClearLog":
                // Clearing the event log is handled by the control helper, like clearing faults.
                controlActionDo.setClearEvent();
                break;
            //校准部分的获取数据
            case "btn_GetCalibration":
                // Calibration is handled in this class, not delegated straight through, because it
                // has to branch on the combo box selection first.
                getCalibration();
                break;
            //校准部分的设置数据
            case "btn_SetCalibration":
                setCalibration();
                break;
            //显示区语言的设置
            case "bt_SetLanguage":
                // Changes the display-area language on the device through the language helper.
                languageActionDo.setLanguage();
                break;
            //复位出厂默认配置
            case "btn_ResetFactory":
                // Factory reset goes through the control helper along with the other device
                // commands.
                controlActionDo.setResetFactory();
                break;
            //同步RTU时间
            case "bt_SetRTUTime":
                controlActionDo.setRTUTime();
                break;
            //立即执行屏幕改变的设置
            case "btn_HMI":
                controlActionDo.setHMI();
                break;
            //更新UPS设备配置信息参数
            case "btn_UpdateUPSMeters":
                // The meters helper handles the basic UPS configuration values: serial number,
                // rated voltage and frequency, battery capacity and load segment.
                metersActionDo.updateUPSMetersAction();
                break;
            //设置序列号
            case "btn_SetSerialNumber":
                metersActionDo.setSerialNumber();
                break;
            //设置参考电压(V)
            case "btn_SetRateV":
                metersActionDo.setRateVolt();
                break;
            //设置标称频率
            case "btn_SetRateF":
                metersActionDo.setRateFreq();
                break;
            //设置电池容量
            case "btn_SetBatteryCapacity":
                metersActionDo.setBatteryCapacity();
                break;
            //设置负载段
            case "bt_SetLoadSement":
                metersActionDo.setLoadSegment();
                break;
            //设置均充时间
            case "bt_SetBoostChargeTime":
                // Charging and battery protection settings go to the advanced meters helper. Each
                // setter here has a getter further down.
                advanceMetersActionDo.setBoostChargeTime();
                break;
            //设置浮充电压
            case "bt_SetFloatingVolt":
                advanceMetersActionDo.setFloatingVolt();
                break;
            //设置电池品牌/电池种类
            case "bt_SetBatteryBrand":
                advanceMetersActionDo.setBatteryBrand();
                break;
            //超过放电电压后电池如何保护
            case "bt_SetBatteryDeepDischargeProtect":
                advanceMetersActionDo.setBatteryDeepDischargeProtect();
                break;
            //设置电池输出是否自动恢复连接
            case "bt_SetDCBUSAutoRestore":
                advanceMetersActionDo.setDCBUSAutoRestore();
                break;
            //设置温度补偿系数
            case "bt_SetBatteryTempCompensation":
                advanceMetersActionDo.setBatteryTempCompensation();
                break;
            // Delegates to the advanced meters helper like the other bt_Set commands. This setter
            // and its getter have no comment of their own.
            case "bt_SetLongbackupmodel":
                advanceMetersActionDo.setLongbackupmodel();
                break;
            // Setter on the advanced meters helper, paired with bt_GetDeepDischargeBackVolt below.
            case "bt_SetDeepDischargeBackVolt":
                advanceMetersActionDo.setDeepDischargeBackVolt();
                break;
            // Setter on the advanced meters helper, paired with bt_GetBatteryNumberCell below.
            case "bt_SetBatteryNumberCell":
                advanceMetersActionDo.setBatteryNumberCell();
                break;
            // Setter on the advanced meters helper, paired with bt_GetDisableBatteryDisconnect
            // below.
            case "bt_SetDisableBatteryDisconnect":
                advanceMetersActionDo.setDisableBatteryDisconnect();
                break;
            //获取浮充电压
            case "bt_GetFloatingVolt":
                // The getters mirror the setters above, and all go to the same advanced meters
                // helper.
                advanceMetersActionDo.getFloatingVolt();
                break;
            //电池品牌/电池种类
            case "bt_GetBatteryBrand":
                advanceMetersActionDo.getBatteryBrand();
                break;
            //获取电池深度放电保护
            case "bt_GetBatteryDeepDischargeProtect":
                advanceMetersActionDo.getBatteryDeepDischargeProtect();
                break;
            //获取均充时间
            case "bt_GetBoostChargeTime":
                advanceMetersActionDo.getBoostChargeTime();
                break;
            //获取电池节数
            case "bt_GetBatteryNumberCell":
                advanceMetersActionDo.getBatteryNumberCell();
                break;
            //读取电池温度补偿值
            case "bt_GetBatteryTempCompensation":
                advanceMetersActionDo.getBatteryTempCompensation();
                break;
            //获取是否自动恢复连接
            case "bt_GetDCBUSAutoRestore":
                advanceMetersActionDo.getDCBUSAutoRestore();
                break;
            // Getter on the advanced meters helper for the value set by bt_SetLongbackupmodel.
            case "bt_GetLongbackupmodel":
                advanceMetersActionDo.getLongbackupmodel();
                break;
            // Getter on the advanced meters helper for the value set by
            // bt_SetDeepDischargeBackVolt.
            case "bt_GetDeepDischargeBackVolt":
                advanceMetersActionDo.getDeepDischargeBackVolt();
                break;
            // The helper method name has a doubled Get prefix. It is called exactly as declared on
            // the helper.
            case "bt_GetDisableBatteryDisconnect":
                advanceMetersActionDo.getGetDisableBatteryDisconnect();
                break;
            //报警设置
            case "btn_SetBuzerAlarm":
                // Buzzer alarm and current settings go through the meters helper.
                metersActionDo.setBuzerAlarmAction();
                break;
            //设置电流
            case "btn_ConfigCurrent":
                metersActionDo.setConfigCurrent();
                break;
            //强制旁路
            case "btn_SetBypass":
                // The bypass setting goes to the meters helper, while the immediate transfers
                // (btn_GoBypass, btn_ExitBypass) go to the control helper.
                metersActionDo.setBypassAction();
                break;
            //立即转旁路
            case "btn_GoBypass":
                // Immediate switch to bypass, sent through the control helper.
                controlActionDo.setGoferBypass();
                break;
            //立即转换
            case "btn_SetBypassTransfer":
                metersActionDo.setBypassTransferAction();
                break;
            //ECO模式
            case "btn_SetECO":
                metersActionDo.setECOAction();
                break;
            // Delegates to the meters helper like the neighbouring mode settings.
            case "btn_SetLN":
                metersActionDo.setLNAction();
                break;
            //RPO(%)
            case "btn_SetRPO":
                // RPO and ROO percentages are both set through the meters helper.
                metersActionDo.setRPOAction();
                break;
            //ROO(%)
            case "btn_SetROO":
                 metersActionDo.setROOAction();
                 break;
            //常规逆变
            case "btn_SetConverter":
                metersActionDo.setConverterAction();
                break;
            //立即脱离旁路
            case "btn_ExitBypass":
                 // Immediate exit from bypass, the counterpart of btn_GoBypass, through the
                 // control helper.
                 controlActionDo.setExitBypass();
                 break;
            //干运行
            case "btn_SetDryout":
                 metersActionDo.setDryout();
                 break;
            //重启
            case "btn_SetReboot":
                // Reboot goes through the meters helper rather than the control helper.
                metersActionDo.setRebootAction();
                break;
        }
    }

    /**
     * Finds the selected calibration item by comparing its text with each localized label in turn;
     * the first match wins. Most numeric items put the helper's return value after a read prompt
     * in the note label. For example, a prompt text "Read:" and a return value "230" give "Read:
     * 230". Inverter voltage, charger voltage and charger status items call their helper but do
     * not put its result in the label here. Relay items and unmatched text do nothing.
     */
    private void getCalibration(){
        // getSelectedItem returns null when nothing is selected, and toString on it would then
        // throw, so the combo box must always have a selection.
        String calibrationItem = metersPanel.jcomboxlSetCalibration.getSelectedItem().toString();
        // Fetched once before branching so every display branch uses the same prompt text.
        String readCalibration = GUITools.getResourceMsg("promptreadvalue");
        if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.outputvoltrcalibration"))){
            metersPanel.jlabelCalibrationNote.setText(readCalibration+" "+this.calibrationActionDo.get_Calibration_OutputVR());
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.outputvoltscalibration"))){
            metersPanel.jlabelCalibrationNote.setText(readCalibration+" "+this.calibrationActionDo.get_Calibration_OutputVS());
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.outputvolttcalibration"))){
            metersPanel.jlabelCalibrationNote.setText(readCalibration+" "+this.calibrationActionDo.get_Calibration_OutputVT());
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.intputvoltrcalibration"))){
            metersPanel.jlabelCalibrationNote.setText(readCalibration+" "+this.calibrationActionDo.get_Calibration_InputVR());
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.intputvoltscalibration"))){
            metersPanel.jlabelCalibrationNote.setText(readCalibration+" "+this.calibrationActionDo.get_Calibration_InputVS());
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.intputvolttcalibration"))){
            metersPanel.jlabelCalibrationNote.setText(readCalibration+" "+this.calibrationActionDo.get_Calibration_InputVT());
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.bypassvoltrcalibration"))){
            metersPanel.jlabelCalibrationNote.setText(readCalibration+" "+this.calibrationActionDo.get_Calibration_BypassVR());
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.bypassvoltscalibration"))){
            metersPanel.jlabelCalibrationNote.setText(readCalibration+" "+this.calibrationActionDo.get_Calibration_BypassVS());
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.bypassvolttcalibration"))){
            metersPanel.jlabelCalibrationNote.setText(readCalibration+" "+this.calibrationActionDo.get_Calibration_BypassVT());
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.invertervoltrcalibration"))){
            // The inverter R, S and T reads ignore the helper's return value; this method does not
            // update the note label for them.
            this.calibrationActionDo.get_Calibration_InverterVR();
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.invertervoltscalibration"))){
            this.calibrationActionDo.get_Calibration_InverterVS();
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.invertervolttcalibration"))){
            this.calibrationActionDo.get_Calibration_InverterVT();
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.batteryvoltcalibration"))){
            metersPanel.jlabelCalibrationNote.setText(readCalibration+" "+this.calibrationActionDo.get_Calibration_BatteryV());
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.chargervoltcalibration"))){
            // The return value is not shown here. The same helper call is made for the charger
            // voltage query item below.
            this.calibrationActionDo.get_Calibration_ChargerV();
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.outputcurrentrcalibration"))){
            metersPanel.jlabelCalibrationNote.setText(readCalibration+" "+this.calibrationActionDo.get_Calibration_OutputCurrentR());
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.outputcurrentscalibration"))){
            metersPanel.jlabelCalibrationNote.setText(readCalibration+" "+this.calibrationActionDo.get_Calibration_OutputCurrentS());
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.outputcurrenttcalibration"))){
            metersPanel.jlabelCalibrationNote.setText(readCalibration+" "+this.calibrationActionDo.get_Calibration_OutputCurrentT());
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.closerelaychargeron"))
                || calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.closerelaychargeroff"))
                || calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.openrelayturnoncharger"))
                || calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.exitcalibrationcloserelay"))){
            //继电器操作项没有可读取的值
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.querychargerstatus"))){
            // Charger status is queried through the helper only; this method writes no label text
            // for it.
            this.calibrationActionDo.get_Calibration_ChargerStatus();
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.querycharervolt"))){
            // Same helper as the charger voltage calibration item, so two combo entries trigger
            // the same read.
            this.calibrationActionDo.get_Calibration_ChargerV();
        }
    }

    /**
     * Writes the selected calibration item to the device. Numeric items are checked with
     * Tools.valueIsLegal; voltages use FloatType and output currents use DoubleType. Invalid input
     * shows the entervalidvalues error and stops. Valid input is converted with Tools.floatToInt
     * and passed to the matching helper setter. Most items also need a Yes answer in a
     * confirmation dialog. Relay items ignore the text field and only ask for confirmation. A
     * selection that matches no label sends nothing.
     */
    private void setCalibration(){
        // Same null-selection precondition as getCalibration.
        String calibrationItem = metersPanel.jcomboxlSetCalibration.getSelectedItem().toString();
        // Trimmed so that surrounding spaces typed by the user do not make valueIsLegal reject an
        // otherwise valid number.
        String writeValue = metersPanel.jtextCalibration.getText().trim();
        if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.outputvoltrcalibration"))){
            // Validation comes before the confirmation dialog, so the user is never asked to
            // confirm a value that will not be sent.
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                // Only YES_OPTION proceeds. Answering No, or closing the dialog, returns some
                // other option value, and nothing is written.
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    // floatToInt turns the validated text into the integer form the calibration
                    // setters take.
                    this.calibrationActionDo.set_Calibration_OutputVR(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.outputvoltscalibration"))){
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    this.calibrationActionDo.set_Calibration_OutputVS(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.outputvolttcalibration"))){
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    this.calibrationActionDo.set_Calibration_OutputVT(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.intputvoltrcalibration"))){
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    this.calibrationActionDo.set_Calibration_InputVR(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.intputvoltscalibration"))){
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    this.calibrationActionDo.set_Calibration_InputVS(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.intputvolttcalibration"))){
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    this.calibrationActionDo.set_Calibration_InputVT(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.bypassvoltrcalibration"))){
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    this.calibrationActionDo.set_Calibration_BypassVR(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.bypassvoltscalibration"))){
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    this.calibrationActionDo.set_Calibration_BypassVS(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.bypassvolttcalibration"))){
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    this.calibrationActionDo.set_Calibration_BypassVT(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.invertervoltrcalibration"))){
            // Unlike the other numeric items, the three inverter voltage items write immediately
            // after validation with no confirmation dialog.
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                this.calibrationActionDo.set_Calibration_InverterVR(Tools.floatToInt(writeValue));
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.invertervoltscalibration"))){
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                this.calibrationActionDo.set_Calibration_InverterVS(Tools.floatToInt(writeValue));
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.invertervolttcalibration"))){
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                this.calibrationActionDo.set_Calibration_InverterVT(Tools.floatToInt(writeValue));
            }

        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.batteryvoltcalibration"))){
            // Battery voltage follows the usual pattern: validate as FloatType, confirm, then
            // write.
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    this.calibrationActionDo.set_Calibration_BatteryV(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.chargervoltcalibration"))){
            // The charger voltage write is confirmed first, like the other non-inverter voltage
            // items.
            if(!Tools.valueIsLegal(writeValue,FloatType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    this.calibrationActionDo.set_Calibration_ChargerV(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.outputcurrentrcalibration"))){
            // The output currents are validated as DoubleType but converted with the same
            // floatToInt as the voltages. A value accepted here must also be convertible by
            // floatToInt.
            if(!Tools.valueIsLegal(writeValue,DoubleType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    this.calibrationActionDo.set_Calibration_OutputCurrentR(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.outputcurrentscalibration"))){
            if(!Tools.valueIsLegal(writeValue,DoubleType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    this.calibrationActionDo.set_Calibration_OutputCurrentS(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.outputcurrenttcalibration"))){
            if(!Tools.valueIsLegal(writeValue,DoubleType)){
                GUITools.showErrorMessage("entervalidvalues");
            }else{
                if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                    this.calibrationActionDo.set_Calibration_OutputCurrentT(Tools.floatToInt(writeValue));
                }
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.closerelaychargeron"))){
            // The relay and charger items carry no value. The text field is ignored, and only the
            // confirmation decides whether the command is sent.
            if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                this.calibrationActionDo.set_Calibration_CloseABMChargeOn();
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.closerelaychargeroff"))){
            if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                this.calibrationActionDo.set_Calibration_CloseABMChargeOff();
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.openrelayturnoncharger"))){
            if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                this.calibrationActionDo.set_Calibration_OpenABMChargeOn();
            }
        }else if(calibrationItem.equals(GUITools.getResourceMsg("jcheckbox.exitcalibrationcloserelay"))){
            // Leaving calibration mode also needs a Yes answer before the helper sends the
            // command.
            if(GUITools.showMessageYesNo()==JOptionPane.YES_OPTION){
                this.calibrationActionDo.set_Calibration_ExitCloseABM();
            }
        }
    }

}
