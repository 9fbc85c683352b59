/*
 * Fills the main status page: work mode, temperature, phase layout, input source count, battery
 * and DC bus voltages, battery capacity, remaining time, module count, charger state, and up to
 * nine battery-pack rows of name, status and health. The constructor runs initTextfield through
 * jbInit to apply the default field mode to the text fields. On each refresh, updateRealTimeData
 * reads the realtime, config and setting maps and writes formatted strings into the fields. It
 * also stores the parsed work mode in UPSConfigData and queries the panel's BattaryPack instance
 * for each pack's presence and details. Which map supplies the module count, and whether charger
 * state is shown, depend on Tools.isShut() and Tools.isHID().
 */
package gui.panel;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.data.DataTag;

import data.UPSConfigData;

import gui.GUITools;
import gui.buton.action.UPSDataActionDo;

import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;

import monitor1.BattaryPack;
import monitor1.Tools;

public class GlobalMetersPanel {

	JLabel jlabelWorkMode = new JLabel();
	JLabel jlabelUPStemp = new JLabel();
	JLabel jlabelPhase = new JLabel();
	JLabel jlabelInputSource = new JLabel();

	JTextField jtextWorkMode = new JTextField(20);
	JTextField jtextUPStemp = new JTextField(20);
	/**
	 * Public fields: code outside this panel can read or change the phase and input-source fields
	 * directly.
	 */
	public JTextField jtextPhase = new JTextField(20);
	public JTextField jtextInputSource = new JTextField(20);// input source number

	JLabel jlabelBatteryVoltPN = new JLabel();
	JLabel jlabelDCBUSVoltPN = new JLabel();

	JTextField jtextBatteryVoltPN = new JTextField(20);
	JTextField jtextDCBUSVoltPN = new JTextField(20);

	JLabel jlabelBatteryCapacity = new JLabel();
	JTextField jtextBatteryCapacity = new JTextField(20);
	JLabel jlabelBatteryRemaintime = new JLabel();
	JTextField jtextBatteryRemaintime = new JTextField(20);
	JLabel jlabelBatteryNumber = new JLabel();
	JTextField jtextBatteryNumber = new JTextField(20);

	JLabel jlabelBatteryStatus = new JLabel();
	JTextField jtextBatteryStatus = new JTextField(20);

	JLabel jlabelChargerStatus = new JLabel();
	JTextField jtextChargerStatus = new JTextField(20);

	/**
	 * Nine identical groups, numbered 1 to 9, each hold a name, status and health field for one
	 * battery pack. updateRealTimeData fills group n only when the pack's bat<n>Exist tag is set.
	 */
	JLabel jlabelBatteryGroupName1 = new JLabel();
	JTextField jtextBatteryGroupName1 = new JTextField(20);
	JLabel jlabelBatteryGroupStatus1 = new JLabel();
	JTextField jtextBatteryGroupStatus1 = new JTextField(20);
	JLabel jlabelBatteryGroupHealth1 = new JLabel();
	JTextField jtextBatteryGroupHealth1 = new JTextField(20);

	JLabel jlabelBatteryGroupName2 = new JLabel();
	JTextField jtextBatteryGroupName2 = new JTextField(20);
	JLabel jlabelBatteryGroupStatus2 = new JLabel();
	JTextField jtextBatteryGroupStatus2 = new JTextField(20);
	JLabel jlabelBatteryGroupHealth2 = new JLabel();
	JTextField jtextBatteryGroupHealth2 = new JTextField(20);

	JLabel jlabelBatteryGroupName3 = new JLabel();
	JTextField jtextBatteryGroupName3 = new JTextField(20);
	JLabel jlabelBatteryGroupStatus3 = new JLabel();
	JTextField jtextBatteryGroupStatus3 = new JTextField(20);
	JLabel jlabelBatteryGroupHealth3 = new JLabel();
	JTextField jtextBatteryGroupHealth3 = new JTextField(20);

	JLabel jlabelBatteryGroupName4 = new JLabel();
	JTextField jtextBatteryGroupName4 = new JTextField(20);
	JLabel jlabelBatteryGroupStatus4 = new JLabel();
	JTextField jtextBatteryGroupStatus4 = new JTextField(20);
	JLabel jlabelBatteryGroupHealth4 = new JLabel();
	JTextField jtextBatteryGroupHealth4 = new JTextField(20);

	JLabel jlabelBatteryGroupName5 = new JLabel();
	JTextField jtextBatteryGroupName5 = new JTextField(20);
	JLabel jlabelBatteryGroupStatus5 = new JLabel();
	JTextField jtextBatteryGroupStatus5 = new JTextField(20);
	JLabel jlabelBatteryGroupHealth5 = new JLabel();
	JTextField jtextBatteryGroupHealth5 = new JTextField(20);

	JLabel jlabelBatteryGroupName6 = new JLabel();
	JTextField jtextBatteryGroupName6 = new JTextField(20);
	JLabel jlabelBatteryGroupStatus6 = new JLabel();
	JTextField jtextBatteryGroupStatus6 = new JTextField(20);
	JLabel jlabelBatteryGroupHealth6 = new JLabel();
	JTextField jtextBatteryGroupHealth6 = new JTextField(20);
	
	JLabel jlabelBatteryGroupName7 = new JLabel();
	JTextField jtextBatteryGroupName7 = new JTextField(20);
	JLabel jlabelBatteryGroupStatus7 = new JLabel();
	JTextField jtextBatteryGroupStatus7 = new JTextField(20);
	JLabel jlabelBatteryGroupHealth7 = new JLabel();
	JTextField jtextBatteryGroupHealth7 = new JTextField(20);

	JLabel jlabelBatteryGroupName8 = new JLabel();
	JTextField jtextBatteryGroupName8 = new JTextField(20);
	JLabel jlabelBatteryGroupStatus8 = new JLabel();
	JTextField jtextBatteryGroupStatus8 = new JTextField(20);
	JLabel jlabelBatteryGroupHealth8 = new JLabel();
	JTextField jtextBatteryGroupHealth8 = new JTextField(20);

	JLabel jlabelBatteryGroupName9 = new JLabel();
	JTextField jtextBatteryGroupName9 = new JTextField(20);
	JLabel jlabelBatteryGroupStatus9 = new JLabel();
	JTextField jtextBatteryGroupStatus9 = new JTextField(20);
	JLabel jlabelBatteryGroupHealth9 = new JLabel();
	JTextField jtextBatteryGroupHealth9 = new JTextField(20);

	/**
	 * Unit captions placed beside the value fields. The temperature unit label is created with no
	 * text and nothing in this class sets it.
	 */
	JLabel jlabelFreqUnit = new JLabel("Hz");
	JLabel jlabelVoltUnit = new JLabel("V");
	JLabel jlabelVoltUnitR = new JLabel("V");
	JLabel jlabelVoltUnitS = new JLabel("V");
	JLabel jlabelVoltUnitT = new JLabel("V");
	JLabel jlableTempUnit = new JLabel();
	JLabel jlabelBatteryCapacityUnit = new JLabel("%");

	/**
	 * A new BattaryPack is created for each panel instance. The nine pack rows read their
	 * presence, name, state and SOH from it, not from the maps passed to updateRealTimeData.
	 */
	BattaryPack batteryPack = new BattaryPack();

	/**
	 * Covers every value text field declared above, including all 27 battery-pack fields, so a
	 * newly added field must also be listed here to get the same appearance.
	 */
	public void initTextfield() {
		GUITools.setDefaultFieldMode(jtextWorkMode);
		GUITools.setDefaultFieldMode(jtextUPStemp);
		GUITools.setDefaultFieldMode(jtextPhase);
		GUITools.setDefaultFieldMode(jtextInputSource);
		GUITools.setDefaultFieldMode(jtextBatteryVoltPN);
		GUITools.setDefaultFieldMode(jtextDCBUSVoltPN);
		GUITools.setDefaultFieldMode(jtextBatteryCapacity);

		GUITools.setDefaultFieldMode(jtextBatteryGroupName1);
		GUITools.setDefaultFieldMode(jtextBatteryGroupStatus1);
		GUITools.setDefaultFieldMode(jtextBatteryGroupHealth1);
		GUITools.setDefaultFieldMode(jtextBatteryGroupName2);
		GUITools.setDefaultFieldMode(jtextBatteryGroupStatus2);
		GUITools.setDefaultFieldMode(jtextBatteryGroupHealth2);
		GUITools.setDefaultFieldMode(jtextBatteryGroupName3);
		GUITools.setDefaultFieldMode(jtextBatteryGroupStatus3);
		GUITools.setDefaultFieldMode(jtextBatteryGroupHealth3);
		GUITools.setDefaultFieldMode(jtextBatteryGroupName4);
		GUITools.setDefaultFieldMode(jtextBatteryGroupStatus4);
		GUITools.setDefaultFieldMode(jtextBatteryGroupHealth4);
		GUITools.setDefaultFieldMode(jtextBatteryGroupName5);
		GUITools.setDefaultFieldMode(jtextBatteryGroupStatus5);
		GUITools.setDefaultFieldMode(jtextBatteryGroupHealth5);
		GUITools.setDefaultFieldMode(jtextBatteryGroupName6);
		GUITools.setDefaultFieldMode(jtextBatteryGroupStatus6);
		GUITools.setDefaultFieldMode(jtextBatteryGroupHealth6);
		GUITools.setDefaultFieldMode(jtextBatteryGroupName7);
		GUITools.setDefaultFieldMode(jtextBatteryGroupStatus7);
		GUITools.setDefaultFieldMode(jtextBatteryGroupHealth7);
		GUITools.setDefaultFieldMode(jtextBatteryGroupName8);
		GUITools.setDefaultFieldMode(jtextBatteryGroupStatus8);
		GUITools.setDefaultFieldMode(jtextBatteryGroupHealth8);
		GUITools.setDefaultFieldMode(jtextBatteryGroupName9);
		GUITools.setDefaultFieldMode(jtextBatteryGroupStatus9);
		GUITools.setDefaultFieldMode(jtextBatteryGroupHealth9);

		GUITools.setDefaultFieldMode(jtextBatteryNumber);
		GUITools.setDefaultFieldMode(jtextBatteryStatus);
		GUITools.setDefaultFieldMode(jtextChargerStatus);
		GUITools.setDefaultFieldMode(jtextBatteryRemaintime);
	}

	private void jbInit() throws Exception {
		initTextfield();
	}

	/**
	 * Any exception during setup is printed and swallowed, so construction itself does not fail.
	 */
	public GlobalMetersPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新界面上实时数据区域的数值；
	 */
	public void updateRealTimeData(Map<String, String> realtime, Map<String, String> config, Map<String, String> setting, AssetDeviceDao assetDeviceDao, List<DeviceEvent> activeAlarms, UPSDataActionDo upsAction) {

		// 更新input phase、output phase
		String inputPhaseNumber = config.get(DataTag.inputPhaseNumber.name());
		// A missing phase count defaults to "1", so the field never shows "null".
		if (inputPhaseNumber == null) {
			inputPhaseNumber = "1";
		}

		String outputPhaseNumber = config.get(DataTag.outputPhaseNumber.name());
		if (outputPhaseNumber == null) {
			outputPhaseNumber = "1";
		}
		// The phase field reads input over output; for example, config values "3" and "1" give
		// "3/1", and a config with neither key gives "1/1".
		String phase = inputPhaseNumber.concat("/").concat(outputPhaseNumber);
		// 更新inputSource number;
		GUITools.setComponet(jtextInputSource, config.get(DataTag.inputSourceNumber.name()));
		GUITools.setComponet(jtextPhase, phase);
		// 更新电池电压P/N,DCBUS/N
		String batteryP = GUITools.stringTransfer(realtime.get(DataTag.batVoltP.name()));
		String batteryN = GUITools.stringTransfer(realtime.get(DataTag.batVoltN.name()));
		String DCbusP = GUITools.stringTransfer(realtime.get(DataTag.DCBUSVoltP.name()));
		String DCbusN = GUITools.stringTransfer(realtime.get(DataTag.DCBUSVoltN.name()));
		GUITools.setComponet(jtextBatteryVoltPN, batteryP + "/" + batteryN);
		GUITools.setComponet(jtextDCBUSVoltPN, DCbusP + "/" + DCbusN);

		// 更新电池容量;
		GUITools.setComponet(jtextBatteryCapacity, realtime.get(DataTag.batCapacity.name()));

		// 更新电池模块数量；
		if (Tools.isShut() || Tools.isHID()) {
			GUITools.setComponet(jtextBatteryNumber, realtime.get(DataTag.batteryCount.name()));
		} else {// 非SHUT/HID情况下从setting中拿到电池模块数量
			GUITools.setComponet(jtextBatteryNumber, setting.get(DataTag.batteryModuleNumber.name()));
		}

		// bat Remaining Time
		GUITools.setComponet(jtextBatteryRemaintime, Tools.secondsToTime(realtime.get(DataTag.batRemainTime.name())));
		// ups Temper
		GUITools.setComponet(jtextUPStemp, realtime.get(DataTag.upsTemperature.name()));

		// 更新ABM STate
		if (Tools.isShut() || Tools.isHID()) {
			GUITools.setComponet(jtextChargerStatus, Tools.transferChargerStatus(realtime.get(DataTag.abmStatus.name())));
		}
		// 更新worMode；
		String modeStr = realtime.get(DataTag.mode.name());
		// The field shows the text from Tools.transferMode, while the same raw string is also
		// parsed below to a number for the shared configuration.
		GUITools.setComponet(jtextWorkMode, Tools.transferMode(modeStr));
		// 更新work mode；
		int mode = 0;
		// A null or empty mode string becomes 0; "3" becomes 3. A string that is not a decimal
		// integer makes Integer.valueOf throw NumberFormatException, which ends this method before
		// the battery-pack rows are updated.
		if (modeStr != null && !modeStr.equals("")) {
			mode = Integer.valueOf(modeStr);
		}
		// Stores the mode in the UPSConfigData static setter on every refresh, so other code
		// reading it sees the latest mode from this update.
		UPSConfigData.setWorkMode(mode);

		// For each of packs 1 to 9: if the exist tag is set, write the name, the state derived
		// from the comm-lost and need-replacement tags, and the SOH with "%" appended (for example
		// "95" becomes "95%"). A pack whose exist tag is not set leaves its three fields
		// untouched, so they keep any text written by an earlier update.
		if (batteryPack.getTag(DataTag.bat1Exist.name())) {
			jtextBatteryGroupName1.setText(batteryPack.getBatterPackName(1));
			jtextBatteryGroupStatus1.setText(batteryPack.getBatteryState(DataTag.bat1CommLost.name(), DataTag.bat1NeedReplacement.name()));
			// concat is called on the value returned by getBatteryPackSOH, so a null return here
			// would throw NullPointerException.
			jtextBatteryGroupHealth1.setText(batteryPack.getBatteryPackSOH(DataTag.bat1SOH.name()).concat("%"));
		}
		if (batteryPack.getTag(DataTag.bat2Exist.name())) {
			jtextBatteryGroupName2.setText(batteryPack.getBatterPackName(2));
			jtextBatteryGroupStatus2.setText(batteryPack.getBatteryState(DataTag.bat2CommLost.name(), DataTag.bat2NeedReplacement.name()));
			jtextBatteryGroupHealth2.setText(batteryPack.getBatteryPackSOH(DataTag.bat2SOH.name()).concat("%"));
		}
		if (batteryPack.getTag(DataTag.bat3Exist.name())) {
			jtextBatteryGroupName3.setText(batteryPack.getBatterPackName(3));
			jtextBatteryGroupStatus3.setText(batteryPack.getBatteryState(DataTag.bat3CommLost.name(), DataTag.bat3NeedReplacement.name()));
			jtextBatteryGroupHealth3.setText(batteryPack.getBatteryPackSOH(DataTag.bat3SOH.name()).concat("%"));
		}
		if (batteryPack.getTag(DataTag.bat4Exist.name())) {
			jtextBatteryGroupName4.setText(batteryPack.getBatterPackName(4));
			jtextBatteryGroupStatus4.setText(batteryPack.getBatteryState(DataTag.bat4CommLost.name(), DataTag.bat4NeedReplacement.name()));
			jtextBatteryGroupHealth4.setText(batteryPack.getBatteryPackSOH(DataTag.bat4SOH.name()).concat("%"));
		}
		if (batteryPack.getTag(DataTag.bat5Exist.name())) {
			jtextBatteryGroupName5.setText(batteryPack.getBatterPackName(5));
			jtextBatteryGroupStatus5.setText(batteryPack.getBatteryState(DataTag.bat5CommLost.name(), DataTag.bat5NeedReplacement.name()));
			jtextBatteryGroupHealth5.setText(batteryPack.getBatteryPackSOH(DataTag.bat5SOH.name()).concat("%"));
		}
		if (batteryPack.getTag(DataTag.bat6Exist.name())) {
			jtextBatteryGroupName6.setText(batteryPack.getBatterPackName(6));
			jtextBatteryGroupStatus6.setText(batteryPack.getBatteryState(DataTag.bat6CommLost.name(), DataTag.bat6NeedReplacement.name()));
			jtextBatteryGroupHealth6.setText(batteryPack.getBatteryPackSOH(DataTag.bat6SOH.name()).concat("%"));
		}
		if (batteryPack.getTag(DataTag.bat7Exist.name())) {
			jtextBatteryGroupName7.setText(batteryPack.getBatterPackName(7));
			jtextBatteryGroupStatus7.setText(batteryPack.getBatteryState(DataTag.bat7CommLost.name(), DataTag.bat7NeedReplacement.name()));
			jtextBatteryGroupHealth7.setText(batteryPack.getBatteryPackSOH(DataTag.bat7SOH.name()).concat("%"));
		}
		if (batteryPack.getTag(DataTag.bat8Exist.name())) {
			jtextBatteryGroupName8.setText(batteryPack.getBatterPackName(8));
			jtextBatteryGroupStatus8.setText(batteryPack.getBatteryState(DataTag.bat8CommLost.name(), DataTag.bat8NeedReplacement.name()));
			jtextBatteryGroupHealth8.setText(batteryPack.getBatteryPackSOH(DataTag.bat8SOH.name()).concat("%"));
		}
		// Pack 9 is the last one handled; the panel has no fields for a tenth pack.
		if (batteryPack.getTag(DataTag.bat9Exist.name())) {
			jtextBatteryGroupName9.setText(batteryPack.getBatterPackName(9));
			jtextBatteryGroupStatus9.setText(batteryPack.getBatteryState(DataTag.bat9CommLost.name(), DataTag.bat9NeedReplacement.name()));
			jtextBatteryGroupHealth9.setText(batteryPack.getBatteryPackSOH(DataTag.bat9SOH.name()).concat("%"));
		}

	}
}
