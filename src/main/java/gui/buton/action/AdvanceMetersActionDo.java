/*
 * Handles each get and set button on the advanced-meters panel, which covers battery, charging and
 * DC-bus settings of the connected device. Checks that need user input or a dialog run on the
 * event thread: Q-type rejection, standby mode, value ranges and confirmation. The device exchange
 * itself runs on a ThreadUtil worker. Shut and HID devices are reached by a COPI command; the
 * shared client is suspended around it, and the handler's one-cycle flag must signal an idle link
 * first. Other devices use a Q query, the control API or the cached DataBuffer settings. Raw
 * replies are mapped to localized labels, and the result label and button are updated back on the
 * event thread.
 */
package gui.buton.action;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.api.impl.DeviceControlApiImpl;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import data.DataType;
import data.UPSConfigData;

import gui.GUITools;
import gui.language.I18nKeys;
import gui.panel.SetAdvanceMetersPanel;
import gui.panel.SubMenuPanel;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import monitor1.COPITools;
import monitor1.GetQRespond;
import monitor1.MathTools;
import monitor1.Tools;

import brasanex.copi.CopiId;

/**
 * Handlers for the advanced-meters panel. Each get/set disables its button, runs the exchange
 * on a worker thread, then re-enables the button on the event dispatch thread. Shut and HID devices are reached
 * by COPI commands with the connection suspended, and other devices through the control API or Q
 * queries.
 */
public class AdvanceMetersActionDo implements I18nKeys {
	/**
	 * Owning menu panel; the advanced-meters panel is taken from it once, in the constructor.
	 */
	SubMenuPanel subMenuPanel;
	/**
	 * Singleton control API that the non-COPI setters use to push maps keyed by DataTag names for
	 * the current device ID.
	 */
	DeviceControlApiImpl controlApi;
	/**
	 * Source of every button, combo box, text field and result label used here; it is fixed at
	 * construction, so a panel swapped into subMenuPanel later is not seen.
	 */
	SetAdvanceMetersPanel setAdvanceMetersPanel;

	public AdvanceMetersActionDo(SubMenuPanel subMenuPanel) {
		this.subMenuPanel = subMenuPanel;
		controlApi = DeviceControlApiImpl.getInstance();
		setAdvanceMetersPanel = subMenuPanel.getAdvanceMetersPanel();
	}

	/**
	 * Looks up a tag in the config map of the first DataBuffer entry. It returns the localized
	 * "prompterror" text when no connector type is set or the tag is missing or empty, so callers
	 * detect failure by comparing against that text.
	 */
	protected String get_ConfigValue(String _dataTag) {
		if (UPSConfigData.getConnecterType().isEmpty())
			return GUITools.getResourceMsg("prompterror");

		Map<String, String> m_config = DataBuffer.getAll().get(0).getConfig();
		String readValue = m_config.get(_dataTag);

		if (readValue == null || readValue.isEmpty())
			return GUITools.getResourceMsg("prompterror");

		return readValue;
	}

	/**
	 * Same lookup and error rule as get_ConfigValue, but against the setting map; the
	 * deep-discharge-protect and DC-bus getters and the deep-discharge voltage setter read cached
	 * values through it.
	 */
	protected String get_SettingValue(String _dataTag) {
		if (UPSConfigData.getConnecterType().isEmpty())
			return GUITools.getResourceMsg("prompterror");
		Map<String, String> m_setting = DataBuffer.getAll().get(0).getSetting();
		String readValue = m_setting.get(_dataTag);
		if (readValue == null || readValue.isEmpty())
			return GUITools.getResourceMsg("prompterror");
		return readValue;
	}

	/*---------------------Get and Set Disable Battery Disconnecter--------------*/
	/* 53385 */
	public void getGetDisableBatteryDisconnect() {
		// Q-type devices are rejected before the button is disabled, so the button stays usable
		// and no worker starts.
		if (Tools.isQUPS()) {
			GUITools.showErrorMessage("promptqnotsupport");
			return;
		}
		// The client and the panel state are captured on the event thread, before the worker
		// starts.
		final Client<?> client = UPSConfigData.getClient();
		final String emptyValue = "";
		// The button stays disabled until the worker's invokeLater re-enables it, so a second
		// click cannot start an overlapping exchange.
		GUITools.disableButton(setAdvanceMetersPanel.btGetDisableBatteryDisconnect);

		ThreadUtil.execute(new Runnable() {

			public void run() {
				String enableDisableBatteryDisconnect = emptyValue;
				// stop communication
				client.setState(Client.ThreadState.SUSPENDED);
				// Polls every 100 ms, with no limit, until the handler reports that its current
				// send cycle has ended, so the COPI request does not interleave with routine
				// polling traffic.
				while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					ThreadUtil.sleep(100);
				}
				// Only Shut and HID devices are queried; for any other device the reply stays the
				// empty string.
				if (Tools.isShut() || Tools.isHID()) {
					enableDisableBatteryDisconnect = COPITools.getCOPICommand(53385, "Get Disable Battery Disconnect", DataType.IntType);
				}
				// A short pause after the exchange, before the client is resumed.
				ThreadUtil.sleep(100);
				// start communication
				client.setState(Client.ThreadState.RUNNING);
				// Copied into a final local so the event-thread runnable can capture it.
				final String reply = enableDisableBatteryDisconnect;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
				String enableDisableBatteryDisconnect = reply;
				GUITools.enableButton(setAdvanceMetersPanel.btGetDisableBatteryDisconnect);

				// The device reports 3 for disabled, matching the setter, which writes 2 for
				// enable and 3 for disable. Error text passes through unchanged, and any other
				// reply, including the empty string, is shown as the enable label.
				if (enableDisableBatteryDisconnect.equals("3")) {
					enableDisableBatteryDisconnect = GUITools.getResourceMsg("submenupanel.disable");
				} else if (!enableDisableBatteryDisconnect.equals(GUITools.getResourceMsg("prompterror"))) {
					enableDisableBatteryDisconnect = GUITools.getResourceMsg("submenupanel.enable");
				}

				setAdvanceMetersPanel.jlabelReadDisableBatteryDisconnect
						.setText(GUITools.getResourceMsg("stringexampleresult") + "  "
								+ enableDisableBatteryDisconnect);
					}
				});
			}
		});

	}

	/* 53385 */
	public void setDisableBatteryDisconnect() {
		if (Tools.isQUPS()) {
			GUITools.showErrorMessage("promptqnotsupport");
			return;
		}
		final Client<?> client = UPSConfigData.getClient();
		// The combo selection is read on the event thread, because Swing components must not be
		// touched from the worker.
		final String selected = setAdvanceMetersPanel.jcomboxDisableBatteryDisconnect.getSelectedItem().toString();
		GUITools.disableButton(setAdvanceMetersPanel.btSetDisableBatteryDisconnect);
		ThreadUtil.execute(new Runnable() {

			public void run() {
				String valueStr = selected;
				// Enable is encoded as 2 and disable as 3, the same values the getter decodes.
				if (valueStr.equals(GUITools.getResourceMsg("submenupanel.enable"))) {
					valueStr = "2";
				} else if (valueStr.equals(GUITools.getResourceMsg("submenupanel.disable"))) {
					valueStr = "3";
				}

				// A selection matching neither label reaches parseInt unchanged; non-numeric text
				// throws here, before any command is sent.
				int value = Integer.parseInt(valueStr);

				// Only Shut and HID devices receive a command, and only this branch suspends the
				// client; for other devices the worker just re-enables the button.
				if (Tools.isShut() || Tools.isHID()) {
					client.setState(Client.ThreadState.SUSPENDED);
					while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
						ThreadUtil.sleep(100);
					}
					COPITools.sendCOPICommand(53385, value, "Set Disable Battery Disconnect");
					ThreadUtil.sleep(100);
					client.setState(Client.ThreadState.RUNNING);
				}
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setAdvanceMetersPanel.btSetDisableBatteryDisconnect));
			}
		});
	}

	/*---------------------Get and Set Battery Deep Discharge Protect--------------*/
	public void getBatteryDeepDischargeProtect() {
		final String emptyValue = "";
		// This getter has no Q-type check, because it reads the cached setting rather than
		// querying the device, so it works for every device type.
		GUITools.disableButton(setAdvanceMetersPanel.btGetBatteryDeepDischargeProtect);

		ThreadUtil.execute(new Runnable() {

			public void run() {
				String enableBatteryDeepDischargeProtect = emptyValue;
				// Comes from the DataBuffer setting cache; the error text from get_SettingValue
				// passes through the mapping below unchanged.
				enableBatteryDeepDischargeProtect= get_SettingValue(DataTag.batteryDeepDischargeProtect.name());
				// A fixed 3-second pause on the worker; the button stays disabled throughout.
				ThreadUtil.sleep(3000);

				// 1 maps to enable and 0 to disable; any other value is shown raw.
				if (enableBatteryDeepDischargeProtect.equals("1")) {
					enableBatteryDeepDischargeProtect = GUITools.getResourceMsg("submenupanel.enable");
				} else if (enableBatteryDeepDischargeProtect.equals("0")) {
					enableBatteryDeepDischargeProtect = GUITools.getResourceMsg("submenupanel.disable");
				}

				final String shown = enableBatteryDeepDischargeProtect;
				SwingUtilities.invokeLater(() -> {
				GUITools.enableButton(setAdvanceMetersPanel.btGetBatteryDeepDischargeProtect);
				setAdvanceMetersPanel.jlabelReadBatteryDeepDischargeProtect
						.setText(GUITools.getResourceMsg("stringexampleresult") + "  "
								+ shown);
				});
			}
		});
	}

	public void setBatteryDeepDischargeProtect() {
		// A fresh map is built per click and captured by the worker, so concurrent clicks never
		// share one.
		final Map<String, String> setValueMap = new HashMap<String, String>();
		final String selected = setAdvanceMetersPanel.jcomboxBatteryDeepDischargeProtect.getSelectedItem().toString();
		GUITools.disableButton(setAdvanceMetersPanel.btSetBatteryDeepDischargeProtect);
		ThreadUtil.execute(new Runnable() {
			public void run() {
				String valueStr = selected;
				// Encoded as 1 and 0, matching what the getter decodes.
				if (valueStr.equals(GUITools.getResourceMsg("submenupanel.enable"))) {
					valueStr = "1";
				} else if (valueStr.equals(GUITools.getResourceMsg("submenupanel.disable"))) {
					valueStr = "0";
				}
				setValueMap.put(DataTag.batteryDeepDischargeProtect.name(), valueStr);
				// Sent through the control API for every device type, with no client suspension,
				// unlike the COPI path.
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				// The button stays disabled for 3 seconds after the request is issued.
				ThreadUtil.sleep(3000);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setAdvanceMetersPanel.btSetBatteryDeepDischargeProtect));
			}
		});
	}

	/*---------------------Get and Set Battery Temp Compensation--------------*/
	/* 53381 */
	public void getBatteryTempCompensation() {
		// As with the other COPI-only settings, Q-type devices are refused up front.
		if (Tools.isQUPS()) {
			GUITools.showErrorMessage("promptqnotsupport");
			return;
		}
		final Client<?> client = UPSConfigData.getClient();
		final String emptyValue = "";
		GUITools.disableButton(setAdvanceMetersPanel.btGetBatteryTempCompensation);

		ThreadUtil.execute(new Runnable() {

			public void run() {
				String enableBatteryTempCompensation = emptyValue;
				// stop communication
				client.setState(Client.ThreadState.SUSPENDED);
				while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					ThreadUtil.sleep(100);
				}
				// Read by its CopiId constant as an integer, only on Shut and HID devices.
				if (Tools.isShut() || Tools.isHID()) {
					enableBatteryTempCompensation = COPITools.getCOPICommand(CopiId.COPI_ID_BATT_TEMPERA_COMPENS_ENABLE, "Get Battery Temp Compensation", DataType.IntType);
				}
				ThreadUtil.sleep(100);
				// start communication
				client.setState(Client.ThreadState.RUNNING);

				// 1 maps to enable and 0 to disable; the empty string left for other devices is
				// displayed as is.
				if (enableBatteryTempCompensation.equals("1")) {
					enableBatteryTempCompensation = GUITools.getResourceMsg("submenupanel.enable");
				} else if (enableBatteryTempCompensation.equals("0")) {
					enableBatteryTempCompensation = GUITools.getResourceMsg("submenupanel.disable");
				}

				final String shown = enableBatteryTempCompensation;
				SwingUtilities.invokeLater(() -> {
				GUITools.enableButton(setAdvanceMetersPanel.btGetBatteryTempCompensation);
				setAdvanceMetersPanel.jlabelReadBatteryTempCompensation
						.setText(GUITools.getResourceMsg("stringexampleresult") + "  "
								+ shown);
				});
			}
		});

	}

	/* 53381 */
	public void setBatteryTempCompensation() {
		if (Tools.isQUPS()) {
			GUITools.showErrorMessage("promptqnotsupport");
			return;
		}
		final Client<?> client = UPSConfigData.getClient();
		final String selected = setAdvanceMetersPanel.jcomboxBatteryTempCompensation.getSelectedItem().toString();
		GUITools.disableButton(setAdvanceMetersPanel.btSetBatteryTempCompensation);
		ThreadUtil.execute(new Runnable() {

			public void run() {
				String valueStr = selected;
				// Uses the same 1 and 0 encoding the getter decodes.
				if (valueStr.equals(GUITools.getResourceMsg("submenupanel.enable"))) {
					valueStr = "1";
				} else if (valueStr.equals(GUITools.getResourceMsg("submenupanel.disable"))) {
					valueStr = "0";
				}
				int value = Integer.parseInt(valueStr);

				// Only Shut and HID devices receive the COPI write; the client is suspended only
				// for that write.
				if (Tools.isShut() || Tools.isHID()) {
					client.setState(Client.ThreadState.SUSPENDED);
					while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
						ThreadUtil.sleep(100);
					}
					COPITools.sendCOPICommand(CopiId.COPI_ID_BATT_TEMPERA_COMPENS_ENABLE, value, "Set Battery Temp Compensation");
					ThreadUtil.sleep(100);
					client.setState(Client.ThreadState.RUNNING);
				}
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setAdvanceMetersPanel.btSetBatteryTempCompensation));
			}
		});
	}

	/*---------------------Get and Set Deep Discharge Back Volt--------------*/
	/* 53383 */

	public void getDeepDischargeBackVolt() {
		// There is no Q-type check here: both routes suspend the client, and either a COPI or a Q
		// query is used.
		final Client<?> client = UPSConfigData.getClient();
		GUITools.disableButton(setAdvanceMetersPanel.btGetDeepDischargeBackVolt);
		ThreadUtil.execute(new Runnable() {

			public void run() {
				// stop communication
				client.setState(Client.ThreadState.SUSPENDED);
				while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					ThreadUtil.sleep(100);
				}
				String getDeepDischargeBackVolt;
				// Shut and HID devices read the value by COPI as a double. Others send the
				// QXBV_GET query, display its reply without conversion and wait an extra second.
				if (Tools.isShut() || Tools.isHID()) {
					getDeepDischargeBackVolt = COPITools.getCOPICommand(CopiId.COPI_ID_DEEP_DISCHAR_BACKUP_VOLT, "Get Deep Discharge Back Volt", DataType.DoubleType);
				}
				else {
					getDeepDischargeBackVolt = GetQRespond.QueryQ(CommandID.QXBV_GET);
					ThreadUtil.sleep(1000);
				}
				ThreadUtil.sleep(100);
				// start communication
				client.setState(Client.ThreadState.RUNNING);

				// The reply variable is assigned exactly once in each branch, so it is effectively
				// final and can be captured by the lambda directly.
				SwingUtilities.invokeLater(() -> {
				GUITools.enableButton(setAdvanceMetersPanel.btGetDeepDischargeBackVolt);
				setAdvanceMetersPanel.jlabelReadDeepDischargeBackVolt
						.setText(GUITools.getResourceMsg("stringexampleresult") + "  "
								+ getDeepDischargeBackVolt);
				});
			}
		});

	}

	/* 53383 */
	public void setDeepDischargeBackVolt() {

		// The text is read and trimmed on the event thread, before any validation.
		final String writeString = setAdvanceMetersPanel.jtextDeepDischargeBackVolt.getText().trim();

		// isDouble is checked first, so the following parseDouble cannot throw.
		if (writeString.isEmpty() || !Tools.isDouble(writeString)) {
			GUITools.showErrorMessage("promptcorrectvalue");
			return;
		}
		final double value = Double.parseDouble(writeString);

		// Accepts 1.5 to 1.9 inclusive: "1.9" passes, while "1.45" and "1.95" are refused with a
		// prompt.
		if (value > 1.9 || value < 1.5) {
			GUITools.showErrorMessage("promptcorrectvalue");
			return;
		}

		String enableBatteryDeepDischargeProtect = "";
		// Precondition: the cached deep-discharge-protect setting must be exactly "0". A "1", or
		// the error text when the cache lacks the tag, blocks the write with a prompt.
		enableBatteryDeepDischargeProtect = get_SettingValue(DataTag.batteryDeepDischargeProtect.name());
		if (!enableBatteryDeepDischargeProtect.equals("0")) {
			GUITools.showErrorMessage("promptdisablebatterydeepprotect");
			return;
		}

		final Client<?> client = UPSConfigData.getClient();

		final Map<String, String> setValueMap = new HashMap<String, String>();
		GUITools.disableButton(setAdvanceMetersPanel.btSetDeepDischargeBackVolt);
		ThreadUtil.execute(new Runnable() {
			public void run() {

				// For Shut and HID devices the trimmed text, not the parsed double, is converted
				// by Tools.floatToInt and written by COPI.
				if (Tools.isShut() || Tools.isHID()) {
					client.setState(Client.ThreadState.SUSPENDED);
					while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
						ThreadUtil.sleep(100);
					}
					COPITools.sendCOPICommand(CopiId.COPI_ID_DEEP_DISCHAR_BACKUP_VOLT, Tools.floatToInt(writeString), "Set Deep Discharge Back Volt");
					ThreadUtil.sleep(100);
					client.setState(Client.ThreadState.RUNNING);
				} else {
					// Other devices receive the same converted integer as a decimal string under
					// the deepDischargeBackupVolt tag, followed by a 3-second wait.
					setValueMap.put(DataTag.deepDischargeBackupVolt.name(),
							Integer.toString(Tools.floatToInt(writeString)));
					controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
					ThreadUtil.sleep(3000);
				}
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setAdvanceMetersPanel.btSetDeepDischargeBackVolt));
			}
		});
	}

	/*---------------------Get and Set Floating Volt --------------*/
	/* 53382 */
	public void getFloatingVolt() {
		final Client<?> client = UPSConfigData.getClient();
		GUITools.disableButton(setAdvanceMetersPanel.btGetFloatingVolt);
		ThreadUtil.execute(new Runnable() {

			public void run() {
				String getFloatingVolt;
				// The voltDouble value is only used on the Q path.
				double voltDouble = 0.0;
				// stop communication
				client.setState(Client.ThreadState.SUSPENDED);
				while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					ThreadUtil.sleep(100);
				}
				if (Tools.isShut() || Tools.isHID()) {
					getFloatingVolt = COPITools.getCOPICommand(CopiId.COPI_ID_FLOAT_VOLT, "Get Floating Volt", DataType.DoubleType);

				}
				else {
					// A Q reply is divided by 100, so a reply of "225" becomes 2.25 and is shown
					// as "2.25". The error text is skipped first, so parseInt is not fed a
					// message.
					getFloatingVolt = GetQRespond.QueryQToInt(CommandID.QXG_GET);
					if (!getFloatingVolt.equals(GUITools.getResourceMsg("prompterror"))) {
						voltDouble = Integer.parseInt(getFloatingVolt) / 100.0;
						getFloatingVolt = Double.toString(voltDouble);
					}
					ThreadUtil.sleep(1000);
				}
				ThreadUtil.sleep(100);
				// start communication
				client.setState(Client.ThreadState.RUNNING);

				// A final copy is needed because getFloatingVolt is reassigned on the Q path.
				final String shown = getFloatingVolt;
				SwingUtilities.invokeLater(() -> {
				GUITools.enableButton(setAdvanceMetersPanel.btGetFloatingVolt);
				setAdvanceMetersPanel.jlabelReadFloatingVolt
						.setText(GUITools.getResourceMsg("stringexampleresult") + "  "
								+ shown);
				});
			}
		});

	}

	/* 53382 */
	public void setFloatingVolt() {

		// Validated on the event thread with the same isDouble guard as the deep-discharge
		// voltage.
		final String writeString = setAdvanceMetersPanel.jtextFloatingVolt.getText().trim();
		if (writeString.isEmpty() || !Tools.isDouble(writeString)) {
			GUITools.showErrorMessage("promptcorrectvalue");
			return;
		}
		final double value = Double.parseDouble(writeString);
		{
			// Accepts 2.2 to 2.3 inclusive: "2.25" passes, "2.35" is refused.
			if (value > 2.3 || value < 2.2) {
				GUITools.showErrorMessage("promptcorrectvalue");
				return;
			}
		}

		final Client<?> client = UPSConfigData.getClient();

		final Map<String, String> setValueMap = new HashMap<String, String>();
		GUITools.disableButton(setAdvanceMetersPanel.btSetFloatingVolt);
		ThreadUtil.execute(new Runnable() {

			public void run() {

				// Shut and HID devices get a COPI write of floatToInt of the text; other devices
				// get the same integer through the control API.
				if (Tools.isShut() || Tools.isHID()) {
					client.setState(Client.ThreadState.SUSPENDED);
					while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
						ThreadUtil.sleep(100);
					}
					COPITools.sendCOPICommand(CopiId.COPI_ID_FLOAT_VOLT, Tools.floatToInt(writeString), "Set Floating Volt");
					ThreadUtil.sleep(100);
					client.setState(Client.ThreadState.RUNNING);
				} else {
					// Stored under the floatingVolt tag, with a 3-second wait after the call.
					setValueMap.put(DataTag.floatingVolt.name(),
							Integer.toString(Tools.floatToInt(writeString)));
					controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
					ThreadUtil.sleep(3000);
				}
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setAdvanceMetersPanel.btSetFloatingVolt));
			}
		});
	}

	/*---------------------Get and Set Boost Charge Time --------------*/
	/* 53392 */

	public void getBoostChargeTime() {
		final Client<?> client = UPSConfigData.getClient();
		GUITools.disableButton(setAdvanceMetersPanel.btGetBoostChargeTime);
		ThreadUtil.execute(new Runnable() {

			public void run() {
				String getBoostChargeTime;
				// stop communication
				client.setState(Client.ThreadState.SUSPENDED);
				while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					ThreadUtil.sleep(100);
				}
				// Shut and HID devices read an integer by COPI; other devices use QueryQToInt with
				// QXV_GET, shown without conversion, plus a 1-second wait.
				if (Tools.isShut() || Tools.isHID()) {
					getBoostChargeTime = COPITools.getCOPICommand(CopiId.COPI_ID_BOOStCHG_TIME, "Get Boost Charge Time", DataType.IntType);
				}
				else {
					getBoostChargeTime = GetQRespond.QueryQToInt(CommandID.QXV_GET);
					ThreadUtil.sleep(1000);
				}
				ThreadUtil.sleep(100);
				// start communication
				client.setState(Client.ThreadState.RUNNING);

				SwingUtilities.invokeLater(() -> {
				GUITools.enableButton(setAdvanceMetersPanel.btGetBoostChargeTime);
				setAdvanceMetersPanel.jlabelReadBoostChargeTime
						.setText(GUITools.getResourceMsg("stringexampleresult") + "  "
								+ getBoostChargeTime);
				});
			}
		});

	}

	/* 53392 */
	public void setBoostChargeTime() {

		final String writeString = setAdvanceMetersPanel.jtextBoostChargeTime.getText().trim();
		// isInt is checked first, so the parseInt that follows cannot throw.
		if (writeString.isEmpty() || !Tools.isInt(writeString)) {
			GUITools.showErrorMessage("promptcorrectvalue");
			return;
		}
		final int value = Integer.parseInt(writeString);
		// Accepts 0 to 1200 inclusive: "1200" passes, while "1201" and "-5" are refused.
		if (value > 1200 || value < 0) {
			GUITools.showErrorMessage("promptcorrectvalue");
			return;
		}
		final Client<?> client = UPSConfigData.getClient();

		final Map<String, String> setValueMap = new HashMap<String, String>();
		GUITools.disableButton(setAdvanceMetersPanel.btSetBoostChargeTime);


		ThreadUtil.execute(new Runnable() {

			public void run() {
				if (Tools.isShut() || Tools.isHID()) {
					client.setState(Client.ThreadState.SUSPENDED);
					while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
						ThreadUtil.sleep(100);
					}
					COPITools.sendCOPICommand(CopiId.COPI_ID_BOOStCHG_TIME, value, "Set Boost Charge Time");
					ThreadUtil.sleep(100);
					client.setState(Client.ThreadState.RUNNING);
				} else {
					// The same value is formatted by MathTools.fillString once with 2 and once
					// with 4, stored under boostChargeTime and boostChargeTime6k, and both entries
					// go out in one control call; the wait that follows is 1 second.
					String write = MathTools.fillString(value, 2);
					setValueMap.put(DataTag.boostChargeTime.name(), write);

					write = MathTools.fillString(value, 4);
					setValueMap.put(DataTag.boostChargeTime6k.name(), write);

					controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
					ThreadUtil.sleep(1000);
				}
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setAdvanceMetersPanel.btSetBoostChargeTime));
			}
		});
	}

	/*---------------------Get and Set Long back up model --------------*/
	public void setLongbackupmodel() {
		// Q-type devices are refused first; the write is also allowed only while the device is in
		// standby.
		if (Tools.isQUPS()) {
			GUITools.showErrorMessage("promptqnotsupport");
			return;
		}
		// Tools.onStandby is checked against the current work mode; otherwise an output-off prompt
		// is shown and nothing is sent.
		if (!Tools.onStandby(UPSConfigData.getWorkMode())) {
			GUITools.showErrorMessage("promptoutputoff");
			return;
		}
		final Client<?> client = UPSConfigData.getClient();
		final String selected = setAdvanceMetersPanel.jcomboxLongbackupmodel.getSelectedItem().toString();
		GUITools.disableButton(setAdvanceMetersPanel.btSetLongbackupmodel);
		ThreadUtil.execute(new Runnable() {

			public void run() {

				String valueStr = selected;
				// The long-backup label maps to 1 and the standard label to 0; the labels are the
				// checkbox resource strings, not literals.
				if (valueStr.equals(GUITools.getResourceMsg("jcheckbox.longbackupmodel"))) {
					valueStr = "1";
				} else if (valueStr.equals(GUITools.getResourceMsg("jcheckbox.standardmodel"))) {
					valueStr = "0";
				}
				int value = Integer.parseInt(valueStr);

				// Only Shut and HID devices receive the COPI write.
				if (Tools.isShut() || Tools.isHID()) {
					client.setState(Client.ThreadState.SUSPENDED);
					while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
						ThreadUtil.sleep(100);
					}
					COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_BATT_LONGRUN, value, "Set Long backup model");
					ThreadUtil.sleep(100);
					client.setState(Client.ThreadState.RUNNING);
				}
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setAdvanceMetersPanel.btSetLongbackupmodel));
			}
		});
	}
	
	/* 53351 */
	public void getLongbackupmodel() {
		if (Tools.isQUPS()) {
			GUITools.showErrorMessage("promptqnotsupport");
			return;
		}
		// Both reads and writes of this setting use CopiId COPI_ID_ATE_BATT_LONGRUN.
		final Client<?> client = UPSConfigData.getClient();
		GUITools.disableButton(setAdvanceMetersPanel.btGetLongbackupmodel);
		ThreadUtil.execute(new Runnable() {

			public void run() {
				String longBackupModelStr = "";
				// stop communication
				client.setState(Client.ThreadState.SUSPENDED);
				while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					ThreadUtil.sleep(100);
				}
				if (Tools.isShut() || Tools.isHID()) {
					longBackupModelStr = COPITools.getCOPICommand(CopiId.COPI_ID_ATE_BATT_LONGRUN, "Get Long backup model", DataType.IntType);
				}
				ThreadUtil.sleep(100);
				// start communication
				client.setState(Client.ThreadState.RUNNING);

				// Unlike several other getters, any reply other than 1 or 0, including the empty
				// string left for non-COPI devices, is shown as the error text.
				if (longBackupModelStr.equals("1")) {
					longBackupModelStr = GUITools.getResourceMsg("jcheckbox.longbackupmodel");
				} else if (longBackupModelStr.equals("0")) {
					longBackupModelStr = GUITools.getResourceMsg("jcheckbox.standardmodel");
				} else {
					longBackupModelStr = GUITools.getResourceMsg("prompterror");
				}
				final String shown = longBackupModelStr;
				SwingUtilities.invokeLater(() -> {
				GUITools.enableButton(setAdvanceMetersPanel.btGetLongbackupmodel);
				setAdvanceMetersPanel.jlabelReadLongbackupmodel
						.setText(GUITools.getResourceMsg("stringexampleresult") + "  "
								+ shown);
				});
			}
		});
	}

	/*---------------------Get and Set DC BUS auto restart --------------*/
	/* 53380 */
	public void setDCBUSAutoRestore() {
		// There is no Q-type check: Shut and HID devices use COPI and all others use the control
		// API.
		final Client<?> client = UPSConfigData.getClient();
		final Map<String, String> setValueMap = new HashMap<String, String>();
		final String selected = setAdvanceMetersPanel.jcomboxDCBUSAutoRestore.getSelectedItem().toString();
		GUITools.disableButton(setAdvanceMetersPanel.btSetDCBUSAutoRestore);
		ThreadUtil.execute(new Runnable() {
			public void run() {
				String valueStr = selected;
				// Two encodings are built at once: 1 and 0 for COPI, and "00001" and "00000" for
				// the control API.
				String valueQstr="";
				if (valueStr.equals(GUITools.getResourceMsg("submenupanel.enable"))) {
					valueStr = "1";
					valueQstr="00001";
				} else if (valueStr.equals(GUITools.getResourceMsg("submenupanel.disable"))) {
					valueStr = "0";
					valueQstr="00000";
				}
				// Only the COPI branch suspends the client; the control API call runs while normal
				// polling continues.
				if (Tools.isShut() || Tools.isHID()) {
				client.setState(Client.ThreadState.SUSPENDED);
				while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					ThreadUtil.sleep(100);
				}
				COPITools.sendCOPICommand(CopiId.COPI_ID_BUSHIGH_RESTORE_ENABLE, Integer.parseInt(valueStr),
						"Set BUS DC Auto Restart");
				ThreadUtil.sleep(100);
				client.setState(Client.ThreadState.RUNNING);
				} else {
					// If the selection matches neither label, valueQstr stays empty and is sent as
					// is.
					setValueMap.put(DataTag.enableBUSDCAutoRestore.name(), valueQstr);
					controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
					ThreadUtil.sleep(3000);
				}
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setAdvanceMetersPanel.btSetDCBUSAutoRestore));
			}
		});

	}

	/* 53380 */
	public void getDCBUSAutoRestore() {
		final Client<?> client = UPSConfigData.getClient();
		GUITools.disableButton(setAdvanceMetersPanel.btGetDCBUSAutoRestore);
		ThreadUtil.execute(new Runnable() {
			public void run() {
				// stop communication
				String getDCBUSAutoRestore;
				// The COPI branch suspends the client, reads and resumes it. The other branch
				// waits 3 seconds and then reads the cached setting without suspending.
				if (Tools.isShut() || Tools.isHID()) {
				client.setState(Client.ThreadState.SUSPENDED);
				while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					ThreadUtil.sleep(100);
				}
				getDCBUSAutoRestore = COPITools.getCOPICommand(CopiId.COPI_ID_BUSHIGH_RESTORE_ENABLE, "Get DC BUS Auto Restore",
						DataType.IntType);
					ThreadUtil.sleep(100);
					client.setState(Client.ThreadState.RUNNING);
				} else {
					ThreadUtil.sleep(3000);
					getDCBUSAutoRestore = get_SettingValue(DataTag.enableBUSDCAutoRestore.name());

				}
				// The error text is kept. "0" from COPI or "00000" from the cache maps to disable,
				// and anything else, such as "1" or "00001", maps to enable.
				if (!getDCBUSAutoRestore.equals(GUITools.getResourceMsg("prompterror"))) {
				if (getDCBUSAutoRestore.equals("0")||getDCBUSAutoRestore.equals("00000")) {
					getDCBUSAutoRestore = GUITools.getResourceMsg("submenupanel.disable");
				} else {
					getDCBUSAutoRestore = GUITools.getResourceMsg("submenupanel.enable");
					}
				}
				final String shown = getDCBUSAutoRestore;
				SwingUtilities.invokeLater(() -> {
				GUITools.enableButton(setAdvanceMetersPanel.btGetDCBUSAutoRestore);
				setAdvanceMetersPanel.jlabelReadBUSDCAutoRetore
						.setText(GUITools.getResourceMsg("stringexampleresult") + "  "
								+ shown);
				});
			}
		});
	}

	/*---------------------Get and Set Battery Brand --------------*/
	public void setBatteryBrand() {
		// Like the long-backup setter, this write needs a non-Q device in standby.
		if (Tools.isQUPS()) {
			GUITools.showErrorMessage("promptqnotsupport");
			return;
		}
		if (!Tools.onStandby(UPSConfigData.getWorkMode())) {
			GUITools.showErrorMessage("promptoutputoff");
			return;
		}
		final Client<?> client = UPSConfigData.getClient();
		final String selected = setAdvanceMetersPanel.jcomboxBatteryBrand.getSelectedItem().toString();
		GUITools.disableButton(setAdvanceMetersPanel.btSetBatteryBrand);
		ThreadUtil.execute(new Runnable() {

			public void run() {
				String valueStr = selected;
				// The two brand names in the combo are compared as literal strings, not resource
				// keys, and map to 1 and 0.
				if (valueStr.equals("LEOCH")) {
					valueStr = "1";
				} else if (valueStr.equals("CSB")) {
					valueStr = "0";
				}
				int value = Integer.parseInt(valueStr);

				if (Tools.isShut() || Tools.isHID()) {
					client.setState(Client.ThreadState.SUSPENDED);
					while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
						ThreadUtil.sleep(100);
					}
					COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_MODEL_BAT_BRAND, value, "Set Battery Brand");
					ThreadUtil.sleep(100);
					client.setState(Client.ThreadState.RUNNING);
				}
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setAdvanceMetersPanel.btSetBatteryBrand));
			}
		});
	}
	
	/* 53350 */
	public void getBatteryBrand() {
		if (Tools.isQUPS()) {
			GUITools.showErrorMessage("promptqnotsupport");
			return;
		}
		final Client<?> client = UPSConfigData.getClient();
		GUITools.disableButton(setAdvanceMetersPanel.btGetBatteryBrand);
		ThreadUtil.execute(new Runnable() {

			public void run() {
				String BatteryBrandStr="";
				// stop communication
				client.setState(Client.ThreadState.SUSPENDED);
				while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					ThreadUtil.sleep(100);
				}
				if (Tools.isShut() || Tools.isHID()) {
					BatteryBrandStr = COPITools.getCOPICommand(CopiId.COPI_ID_ATE_MODEL_BAT_BRAND, "Get Battery Brand", DataType.IntType);
				}
				ThreadUtil.sleep(100);
				// start communication
				client.setState(Client.ThreadState.RUNNING);

				// This reverses the setter's mapping: 1 and 0 become the two brand names, and
				// anything else becomes the error text.
				if (BatteryBrandStr.equals("1")) {
					BatteryBrandStr = "LEOCH";
				} else if (BatteryBrandStr.equals("0")) {
					BatteryBrandStr = "CSB";
				} else {
					BatteryBrandStr = GUITools.getResourceMsg("prompterror");
				}
				final String shown = BatteryBrandStr;
				SwingUtilities.invokeLater(() -> {
				GUITools.enableButton(setAdvanceMetersPanel.btGetBatteryBrand);
				setAdvanceMetersPanel.jlabelReadBatteryBrand
						.setText(GUITools.getResourceMsg("stringexampleresult") + "  "
								+ shown);
				});
			}
		});
	}

	/*---------------------Get and Set Battery Number Cells --------------*/
	public void setBatteryNumberCell() {
		if (Tools.isQUPS()) {
			GUITools.showErrorMessage("promptqnotsupport");
			return;
		}
		if (!Tools.onStandby(UPSConfigData.getWorkMode())) {
			GUITools.showErrorMessage("promptoutputoff");
			return;
		}
		// A confirmation dialog is shown; only a NO answer cancels the write.
		if (GUITools.showConfirmMessage("promptbatterynumber") == JOptionPane.NO_OPTION)
			return;

		final Client<?> client = UPSConfigData.getClient();
		final String selected = setAdvanceMetersPanel.jcomboxBatteryNumberCell.getSelectedItem().toString();
		GUITools.disableButton(setAdvanceMetersPanel.btSetBatteryNumberCell);
		ThreadUtil.execute(new Runnable() {

			public void run() {
				String valueStr = selected;
				// The combo item text is parsed directly as the cell count, so every item must be
				// a numeric string.
				int value = Integer.parseInt(valueStr);

				if (Tools.isShut() || Tools.isHID()) {
					client.setState(Client.ThreadState.SUSPENDED);
					while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
						ThreadUtil.sleep(100);
					}
					// The write uses the set-cells CopiId, while the getter reads through a
					// separate read-cells CopiId.
					COPITools.sendCOPICommand(CopiId.COPI_ID_ATE_Set_BATT_NUMBER_CELLS, value, "Set Battery Number Cells");
					ThreadUtil.sleep(100);
					client.setState(Client.ThreadState.RUNNING);
				}
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setAdvanceMetersPanel.btSetBatteryNumberCell));
			}
		});
	}
	
	/* 53334 */
	public void getBatteryNumberCell() {
		if (Tools.isQUPS()) {
			GUITools.showErrorMessage("promptqnotsupport");
			return;
		}
		final Client<?> client = UPSConfigData.getClient();
		GUITools.disableButton(setAdvanceMetersPanel.btGetBatteryNumberCell);
		ThreadUtil.execute(new Runnable() {

			public void run() {
				String batteryNumberCellsStr="";
				// stop communication
				client.setState(Client.ThreadState.SUSPENDED);
				while (!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					ThreadUtil.sleep(100);
				}
				if (Tools.isShut() || Tools.isHID()) {
					// This reads through the read-cells id, not the id the setter writes to.
					batteryNumberCellsStr = COPITools.getCOPICommand(CopiId.COPI_ID_ATE_Read_BATT_NUMBER_CELLS, "Get battery Number Cells", DataType.IntType);
				}
				ThreadUtil.sleep(100);
				// start communication
				client.setState(Client.ThreadState.RUNNING);

				// The reply is shown raw with no mapping; for non-COPI devices it is the empty
				// string.
				final String shown = batteryNumberCellsStr;
				SwingUtilities.invokeLater(() -> {
				GUITools.enableButton(setAdvanceMetersPanel.btGetBatteryNumberCell);
				setAdvanceMetersPanel.jlabelReadBatteryNumberCell
						.setText(GUITools.getResourceMsg("stringexampleresult") + "  "
								+ shown);
				});
			}
		});
	}

}
