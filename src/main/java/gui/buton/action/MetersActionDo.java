/*
 * Checks values read from the settings panel, asks for confirmation where needed, and gives each
 * change to the device control API as a map from DataTag names to string values for the current
 * device ID. Settings that depend on the work mode check it before anything else. The serial
 * number goes by a separate COPI command on some connections, with the polling client suspended
 * around the send. Each worker task ends by re-enabling its button through
 * SwingUtilities.invokeLater, so Swing state is only touched on the event thread.
 */
package gui.buton.action;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.api.impl.DeviceControlApiImpl;
import com.elneza.wp.comms.client.Client;

import data.DataType;
import data.UPSConfigData;

import gui.GUITools;
import gui.panel.LoadPanel;
import gui.panel.SetMetersPanel;
import gui.panel.SubMenuPanel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import monitor1.COPITools;
import monitor1.MathTools;
import monitor1.Tools;

import brasanex.copi.CopiId;

/**
 * Button handlers for the settings panel. Each setter disables its button, runs on a worker thread
 * a task that sends a tag/value map through setControlParameters, waits 3 s and re-enables the
 * button, so one click cannot send the same setting twice in that window.
 */
public class MetersActionDo implements DataType{
	
	SubMenuPanel subMenuPanel;
	DeviceControlApiImpl controlApi;
	SetMetersPanel setMetersPanel;
	/**
	 * A field, not a local, because it is reassigned after padding and an anonymous Runnable can
	 * only capture effectively final locals.
	 */
	String batteryCapacity;
	/**
	 * Used only by setSerialNumber, to offer a new search after a COPI serial-number write.
	 */
	SearchActionDo searchActionDo;
	
	public MetersActionDo(SubMenuPanel subMenuPanel, LoadPanel loadPanel) {
		this.subMenuPanel = subMenuPanel;
		controlApi = DeviceControlApiImpl.getInstance();
		setMetersPanel = subMenuPanel.getMetersPanel();
		searchActionDo = new SearchActionDo(subMenuPanel, loadPanel);
	}
	
	void setBatteryCapacity() {
		Map<String, String> setValueMap = new HashMap<>();
		batteryCapacity = setMetersPanel.jtextSetBatteryCapacity.getText().trim();
		// Empty or non-integer text is rejected before any range check or dialog.
		if(batteryCapacity.isEmpty() || !Tools.isInt(batteryCapacity)) {
			GUITools.showErrorMessage("promptcorrectvalue");
			return;
		}
		// On QUPS models the value must lie in 0..300 and is then formatted by
		// MathTools.fillString to width 4; other models send the trimmed text as typed.
		if(Tools.isQUPS()) {
			if(Integer.parseInt(batteryCapacity) > 300 || Integer.parseInt(batteryCapacity) < 0) {
				GUITools.showErrorMessage("promptbatterycapacity");
				return;
			}		
			batteryCapacity =  MathTools.fillString(Integer.parseInt(batteryCapacity), 4);
		}
		// Confirmation comes only after validation, so bad input never shows the yes/no dialog;
		// only NO_OPTION aborts.
		if(GUITools.showMessageYesNo()==JOptionPane.NO_OPTION) return;
		// Disabled on the event thread before the task starts; the worker re-enables it after its
		// 3 s pause.
		GUITools.disableButton(setMetersPanel.btSetBatteryCapacity);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				setValueMap.put(DataTag.designBatteryCapacity.name(), batteryCapacity);
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetBatteryCapacity));
			}
		});	
	}
	
	/**
	 * Sends the value Tools.getConfigCurrent maps the selected combo index to; the index is read
	 * after confirmation.
	 */
	void setConfigCurrent13K() {
		if(GUITools.showMessageYesNo()==JOptionPane.NO_OPTION) return;
		Map<String, String> setValueMap = new HashMap<>();
		// Captured as final on the event thread so the Runnable can use it; Tools.getConfigCurrent
		// turns it into the value on the worker thread.
		final int configCurrentIndex = setMetersPanel.jcomboxlSetCurrentConfig.getSelectedIndex();
		GUITools.disableButton(setMetersPanel.btConfigCurrent);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				setValueMap.put(DataTag.configCurrent.name(), Tools.getConfigCurrent(configCurrentIndex));
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btConfigCurrent));
			}
		});
	}
	/**
	 * Takes a decimal ampere value with at most one fractional digit and sends it multiplied by
	 * ten. For example, "12.5" becomes 125 and "13" becomes 130. "12.55" gives 125.5, so
	 * intValueExact throws and the error is shown.
	 */
	void setConfigCurrent620K() {
		Map<String, String> setValueMap = new HashMap<>();
		String configCurrent = setMetersPanel.jtextConfigCurrent.getText().trim();
		if(configCurrent.isEmpty()) {
			GUITools.showErrorMessage("promptcorrectvalue");
			return;
		}
		if(!Tools.isInteger(configCurrent)) {
			GUITools.showErrorMessage("promptconfigcurrentvalueerror");
			return;
		}
		int configCurrentInt;
		try {
			configCurrentInt = new BigDecimal(configCurrent).multiply(BigDecimal.TEN).intValueExact();			
		}catch(ArithmeticException e) {
			GUITools.showErrorMessage("promptconfigcurrentvalueerror");
			return;
		}
		// The scaled value must lie in 0..130, that is 0 to 13.0 as typed. Out of range shows the
		// error only; the else branch keeps the send from running even without a return.
		if(configCurrentInt<0 || configCurrentInt>130) {
			GUITools.showErrorMessage("promptsetconfigcurrent");
		}else {
			if(GUITools.showMessageYesNo()==JOptionPane.NO_OPTION) return;
			GUITools.disableButton(setMetersPanel.btConfigCurrent);
			ThreadUtil.execute(new Runnable() {
				
				@Override
				public void run() {
					setValueMap.put(DataTag.configCurrent.name(), String.valueOf(configCurrentInt));
					controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
					ThreadUtil.sleep(3000L);
					SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btConfigCurrent));
				}
			});
			
		}
	}
	/**
	 * 6K models use the free-text entry; all others use the combo-index entry.
	 */
	void setConfigCurrent() {
		if(UPSConfigData.getIs6KUPS()) {
			setConfigCurrent620K();
		}else {
			setConfigCurrent13K();
		}
	}
	
	/**
	 * Sends enableAudible as "1" or "0" from the Yes radio button, with no confirmation dialog.
	 */
	void setBuzerAlarmAction() {
		Map<String, String> setValueMap = new HashMap<>();
		// The radio state is read on the event thread; the map is only filled later on the worker.
		final boolean selected = setMetersPanel.jRadioButtonBuzerAlarmYes.isSelected();
		GUITools.disableButton(setMetersPanel.btSetBuzerAlarm);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				if(selected) {
					setValueMap.put(DataTag.enableAudible.name(),"1");
				}else {
					setValueMap.put(DataTag.enableAudible.name(),"0");
				}
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetBuzerAlarm));
			}
		});
	}
	/**
	 * Allowed only when Tools.onStandby accepts the current work mode.
	 */
	void setConverterAction() {
		if(!Tools.onStandby(UPSConfigData.getWorkMode())) {
			GUITools.showErrorMessage("promptoutputoff");
			return;
		}
		// A LinkedHashMap keeps insertion order, so enabling converter mode lists enableEcoMode=0
		// before enableConverterMode=1; the two modes are written as mutually exclusive.
		Map<String, String> setValueMap = new LinkedHashMap<>();
		final boolean selected = setMetersPanel.jRadioButtonConverterYes.isSelected();
		GUITools.disableButton(setMetersPanel.btSetConverter);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				if(selected) {
					setValueMap.put(DataTag.enableEcoMode.name(), "0");
					setValueMap.put(DataTag.enableConverterMode.name(), "1");
				}else {
					setValueMap.put(DataTag.enableConverterMode.name(),"0");
				}
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetConverter));
			}
		});
	}
	
	/**
	 * Mirror of setConverterAction, but standby or bypass is accepted; enabling ECO first clears
	 * converter mode in the same ordered map.
	 */
	void setECOAction() {
		if(!Tools.onStandbyOrBypass(UPSConfigData.getWorkMode())) {
			GUITools.showErrorMessage("promptoutputoffbypass");
			return;
		}
		Map<String, String> setValueMap = new LinkedHashMap<>();
		final boolean selected = setMetersPanel.jRadioButtonECOYes.isSelected();
		GUITools.disableButton(setMetersPanel.btSetECO);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				if(selected) {
					setValueMap.put(DataTag.enableConverterMode.name(), "0");
					setValueMap.put(DataTag.enableEcoMode.name(), "1");
				}else {
					setValueMap.put(DataTag.enableEcoMode.name(),"0");
				}
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetECO));
			}
		});
	}

	/**
	 * Sends enableLineReverseAlarm as "1" or "0", with no confirmation dialog.
	 */
	void setLNAction() {
		Map<String, String> setValueMap = new HashMap<>();
		final boolean selected = setMetersPanel.jRadioButtonSetLNYes.isSelected();
		GUITools.disableButton(setMetersPanel.btSetLN);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				if(selected) {
					setValueMap.put(DataTag.enableLineReverseAlarm.name(), "1");
				}else {
					setValueMap.put(DataTag.enableLineReverseAlarm.name(),"0");
				}
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetLN));
			}
		});
	}
	/**
	 * Unlike the other toggles, enabling sends "2" for enableRPO, not "1"; disabling sends "0".
	 */
	void setRPOAction() {
		Map<String, String> setValueMap = new HashMap<>();
		final boolean selected = setMetersPanel.jRadioButtonSetRPOYes.isSelected();
		GUITools.disableButton(setMetersPanel.btSetRPO);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				if(selected) {
					setValueMap.put(DataTag.enableRPO.name(), "2");
				}else {
					setValueMap.put(DataTag.enableRPO.name(),"0");
				}
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetRPO));
			}
		});
	}
	/**
	 * Sends enableROO as "1" or "0" from the Yes radio button.
	 */
	void setROOAction() {
		Map<String, String> setValueMap = new HashMap<>();
		final boolean selected = setMetersPanel.jRadioButtonSetROOYes.isSelected();
		GUITools.disableButton(setMetersPanel.btSetROO);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				if(selected) {
					setValueMap.put(DataTag.enableROO.name(), "1");
				}else {
					setValueMap.put(DataTag.enableROO.name(),"0");
				}
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetROO));
			}
		});
	}
	
	/**
	 * Enabling sets both enableBypassWhenTurnOff and enableBypassAuto to "1"; disabling sends only
	 * enableBypassWhenTurnOff as "0" and does not send enableBypassAuto.
	 */
	void setBypassAction() {
		Map<String, String> setValueMap = new HashMap<>();
		final boolean selected = setMetersPanel.jRadioButtonBypassOn.isSelected();
		GUITools.disableButton(setMetersPanel.btSetBypass);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				if(selected) {
					setValueMap.put(DataTag.enableBypassWhenTurnOff.name(), "1");
					ThreadUtil.sleep(100L);
					setValueMap.put(DataTag.enableBypassAuto.name(), "1");
				}else {
					setValueMap.put(DataTag.enableBypassWhenTurnOff.name(),"0");
				}
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetBypass));
			}
		});
	}
	
	/**
	 * Sends enableAutoRestart as "1" or "0".
	 */
	void setRebootAction() {
		Map<String, String> setValueMap = new HashMap<>();
		final boolean selected = setMetersPanel.jRadioButtonRebootOn.isSelected();
		GUITools.disableButton(setMetersPanel.btSetReboot);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				if(selected) {
					setValueMap.put(DataTag.enableAutoRestart.name(), "1");
				}else {
					setValueMap.put(DataTag.enableAutoRestart.name(),"0");
				}
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetReboot));
			}
		});
	}
	
	/**
	 * Confirms first, then sends the selected combo index itself as outputDryContact; for example,
	 * the third entry sends "2", so reordering the combo entries changes what is sent.
	 */
	void setDryout() {
		if(GUITools.showMessageYesNo()==JOptionPane.NO_OPTION) return;
		Map<String, String> setValueMap = new HashMap<>();
		final int dryout = setMetersPanel.jcomboxlSetDryout.getSelectedIndex();
		GUITools.disableButton(setMetersPanel.btSetDryout);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				setValueMap.put(DataTag.outputDryContact.name(), String.valueOf(dryout));
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetDryout));
			}
		});
	
	}  
	
	/**
	 * Requires standby or bypass, then confirms, then sends the selected item's text unchanged as
	 * ratingFreq.
	 */
	void setRateFreq() {
		if(!Tools.onStandbyOrBypass(UPSConfigData.getWorkMode())) {
			GUITools.showErrorMessage("promptoutputoffbypass");
			return;
		}
		if(GUITools.showMessageYesNo()==JOptionPane.NO_OPTION) return;
		Map<String, String> setValueMap = new HashMap<>();
		final String rateFreq = setMetersPanel.jcomboxlSetOutputFreq.getSelectedItem().toString();
		GUITools.disableButton(setMetersPanel.btSetOutputFreq);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				setValueMap.put(DataTag.ratingFreq.name(), rateFreq);
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetOutputFreq));
			}
		});
	}  
	
	/**
	 * Stricter than setRateFreq: only standby is accepted. The selected item's text is sent as
	 * ratingVolt.
	 */
	void setRateVolt() {
		if(!Tools.onStandby(UPSConfigData.getWorkMode())) {
			GUITools.showErrorMessage("promptoutputoff");
			return;
		}
		if(GUITools.showMessageYesNo()==JOptionPane.NO_OPTION) return;
		Map<String, String> setValueMap = new HashMap<>();
		final String rateVolt = setMetersPanel.jcomboxSetRateVolt.getSelectedItem().toString();
		GUITools.disableButton(setMetersPanel.btSetRateVolt);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				setValueMap.put(DataTag.ratingVolt.name(), rateVolt);
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetRateVolt));
			}
		});
	}
	
	/**
	 * Checks delays by the load-segment count from UPSConfigData.getLSnumber: "1" checks the two
	 * ls1 fields with Tools.isInRangeLS, and "2" checks all four. There is no confirmation dialog.
	 */
	void setLoadSegment() {
		Map<String, String> setValueMap = new HashMap<>();
		String ls1shutdown = setMetersPanel.jtextLS1shutdown.getText().trim();
		String ls1startup = setMetersPanel.jtextLS1startup.getText().trim();
		String ls2shutdown = setMetersPanel.jtextLS2shutdown.getText().trim();
		String ls2startup = setMetersPanel.jtextLS2startup.getText().trim();
		if(UPSConfigData.getLSnumber().equals("1")) {
			if(!Tools.isInRangeLS(ls1shutdown) || 
					!Tools.isInRangeLS(ls1startup)) {
				GUITools.showErrorMessage("promptLSsetting");
				return;
			}
		}else if(UPSConfigData.getLSnumber().equals("2")) {			
			if(!Tools.isInRangeLS(ls1shutdown) || 
					!Tools.isInRangeLS(ls1startup) || 
					!Tools.isInRangeLS(ls2shutdown) || 
					!Tools.isInRangeLS(ls2startup)) {
				GUITools.showErrorMessage("promptLSsetting");
				return;
			}
		}
		GUITools.disableButton(setMetersPanel.btSetLoadSegment);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				// The count is read again on the worker thread, and the checked delays go as
				// trimmed text: two tags for one segment, four for two.
				if(UPSConfigData.getLSnumber().equals("1")) {
					setValueMap.put(DataTag.ls1AutoShutdownDelay.name(), ls1shutdown);					
					setValueMap.put(DataTag.ls1AutoRestartDelay.name(), ls1startup);					
				}else if(UPSConfigData.getLSnumber().equals("2")) {
					setValueMap.put(DataTag.ls1AutoShutdownDelay.name(), ls1shutdown);					
					setValueMap.put(DataTag.ls1AutoRestartDelay.name(), ls1startup);					
					setValueMap.put(DataTag.ls2AutoShutdownDelay.name(), ls2shutdown);					
					setValueMap.put(DataTag.ls2AutoRestartDelay.name(), ls2startup);					
				}
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetLoadSegment));
			}
		});
	}
	
	/**
	 * Confirms before validating, then requires 1 to 20 characters after trimming.
	 */
	void setSerialNumber() {
		if(GUITools.showMessageYesNo()==JOptionPane.NO_OPTION) return;
		String serialNumber =  setMetersPanel.jtextFieldSetSerialNumber.getText().trim();
		if(serialNumber==null || serialNumber.isEmpty()) {
			GUITools.showErrorMessage("promptnotnull");
			return;
		}else if(serialNumber.length() >20) {
			GUITools.showErrorMessage("promptsnerror");
			return;
		}		
		// The client is fetched on the event thread and captured for the worker.
		Client<?> client = UPSConfigData.getClient();
		GUITools.disableButton(setMetersPanel.btSetSerialNumber);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				// When Tools.isShut or Tools.isHID is true, the serial number goes as a COPI
				// string command; otherwise it goes through executeSetSerialNumber on the control
				// API.
				if(Tools.isShut() || Tools.isHID()) {
					// suspend polling and wait for the current command cycle before sending the COPI command
					client.setState(Client.ThreadState.SUSPENDED);		
					// Polls in 100 ms steps with no time limit, unlike the 10 s cap in
					// updateUPSMetersAction.
					while(!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
						ThreadUtil.sleep(100L);
					}
					COPITools.sendCOPIStringCommand(CopiId.COPI_ID_SERIAL_NUMBER, serialNumber, "Set Serial number");
					ThreadUtil.sleep(100L);
					// Polling resumes 100 ms after the COPI send.
					client.setState(Client.ThreadState.RUNNING);	
					// Only the COPI path offers a new search afterwards; YES runs launchAllSearch
					// on the event thread.
					SwingUtilities.invokeLater(() -> {
					int answer = GUITools.showConfirmMessage("searchagainafterserialnumber");
					if(answer == JOptionPane.YES_OPTION) {
						searchActionDo.launchAllSearch();						
					}
					});
				}else {
					controlApi.executeSetSerialNumber(UPSConfigData.getDeviceID(), serialNumber);
					ThreadUtil.sleep(3000L);
				}
				// Runs in both branches. The COPI path has no 3 s pause, so the button comes back
				// soon after polling resumes.
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetSerialNumber));
			}
		});
	}
	
	/**
	 * Sends nothing to the device. It waits up to 10 s for the handler to finish its current
	 * command cycle, and then 2 s more. After that it re-enables the button and calls
	 * updateSettingData on the event thread.
	 */
	void updateUPSMetersAction() {
		GUITools.disableButton(setMetersPanel.btUpdate);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				while((System.currentTimeMillis()-currentTime)<10000L &&
					!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					ThreadUtil.sleep(100L);
				}
				// The extra 2 s runs even after a timeout, so the total wait is about 2 to 12 s.
				ThreadUtil.sleep(2000L);
				SwingUtilities.invokeLater(() -> {
					GUITools.enableButton(setMetersPanel.btUpdate);
					setMetersPanel.updateSettingData();
				});
			}
		});
	}
	
	/**
	 * Sends enableBypassTransfer as "1" or "0".
	 */
	void setBypassTransferAction() {
		Map<String, String> setValueMap = new HashMap<>();
		final boolean selected = setMetersPanel.jRadioButtonBypassTransferOn.isSelected();
		GUITools.disableButton(setMetersPanel.btSetBypassTransfer);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				if(selected) {
					setValueMap.put(DataTag.enableBypassTransfer.name(), "1");
				}else {
					setValueMap.put(DataTag.enableBypassTransfer.name(),"0");
				}
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				ThreadUtil.sleep(3000L);
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setMetersPanel.btSetBypassTransfer));
			}
		});
	}
}
