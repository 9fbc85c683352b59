/*
 * Fills and reads back a UPS settings form made of Swing comboboxes, text fields, paired Yes/No
 * radio buttons and set/get buttons. The constructor runs jbInit, which loads combobox items from
 * UPSCommMeters lists, adds the calibration listener, groups the radio pairs and colours them;
 * initJbutton must be called separately with a UPSDataActionDo so each set button reports to that
 * one listener. updateSettingData copies the first DeviceData in DataBuffer into the controls and
 * enables each set button only when its value was readable. enableButton, disableButton and
 * resetRadioButton change many controls at once.
 */
package gui.panel;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.data.DataBuffer;

import data.UPSCommMeters;
import data.UPSConfigData;

import gui.GUITools;
import gui.buton.action.MetersActionDo;
import gui.buton.action.UPSDataActionDo;
import gui.language.I18nKeys;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import monitor1.Tools;

public class SetMetersPanel implements I18nKeys {
	public JTextField jtextFieldSetSerialNumber = new JTextField(12);
	public JButton btSetSerialNumber = new JButton();
	
	JLabel jlabelSetRateVolt = new JLabel();
	JLabel jlabelSetOutputFreq = new JLabel();
	JLabel jlabelSetBatteryCapacity = new JLabel();
	public JTextField jtextSetBatteryCapacity = new JTextField(5);
	JLabel jlabelDryout = new JLabel();
	JLabel jlabelConfigCurrent = new JLabel(); 
	JLabel jlabelConfigCurrentNote1 = new JLabel(); 
	JLabel jlabelConfigCurrentNote2 = new JLabel();
	public JTextField jtextConfigCurrent = new JTextField(5);
    
	JLabel jlabelSetLN = new JLabel();
	JLabel jlabelSetAudible = new JLabel();
	JLabel jlabelAutoStart = new JLabel();
	JLabel jlabelSetCoverter = new JLabel();
	JLabel jlabelSetECO = new JLabel();
	JLabel jlabelSetBypassAuto = new JLabel();
	JLabel jlabelSetBypassStart = new JLabel();
	JLabel jlabelBypassTransfer = new JLabel();
	JLabel jlabelRPO = new JLabel();
	JLabel jlabelROO = new JLabel();
	
	public JButton btSetRateVolt = new JButton();
	public JButton btSetOutputFreq = new JButton();
	public JButton btSetBatteryCapacity = new JButton();
    public JButton btSetDryout = new JButton();
    public JButton btConfigCurrent = new JButton();
	
	public JComboBox<String> jcomboxSetRateVolt = new JComboBox<String>();
	public JComboBox<String> jcomboxlSetOutputFreq = new JComboBox<String>();
	public JComboBox<String> jcomboxlSetCalibration= new JComboBox<String>();
	public JComboBox<String> jcomboxlSetDryout = new JComboBox<String>();
	public JComboBox<String> jcomboxlSetCurrentConfig=new JComboBox<String>();
	
	public JRadioButton jRadioButtonECOYes = new JRadioButton();
	JRadioButton jRadioButtonECONo = new JRadioButton();
	
	public JRadioButton jRadioButtonBypassOn = new JRadioButton();
	JRadioButton jRadioButtonBypassOff = new JRadioButton();
	
	public JRadioButton jRadioButtonRebootOn = new JRadioButton();
	JRadioButton jRadioButtonRebootOff = new JRadioButton();
	
	public JRadioButton jRadioButtonConverterYes = new JRadioButton();
	/**
	 * The BUSDCAutoRestore pair is put in no ButtonGroup by initRadioGroup; in this class only
	 * initRadioButton and resetRadioButton touch it.
	 */
	JRadioButton jRadioButtonBUSDCAutoRestoreYes=new JRadioButton();
	JRadioButton jRadioButtonBUSDCAutoRestoreNo=new JRadioButton();
	public JRadioButton jRadioButtonBypassTransferOn=new JRadioButton();
	JRadioButton jRadioButtonBypassTransferOff=new JRadioButton();
	JRadioButton jRadioButtonConverterNo=new JRadioButton();
	
	public JRadioButton jRadioButtonBuzerAlarmYes = new JRadioButton();
	JRadioButton jRadioButtonBuzerAlarmNo = new JRadioButton();
	
	public JRadioButton jRadioButtonSetLNYes = new JRadioButton();
    JRadioButton jRadioButtonSetLNNo = new JRadioButton();
    
    public JRadioButton jRadioButtonSetRPOYes = new JRadioButton();
    JRadioButton jRadioButtonSetRPONo = new JRadioButton();
    
    public JRadioButton jRadioButtonSetROOYes = new JRadioButton();
    JRadioButton jRadioButtonSetROONo = new JRadioButton();
	
	/**
	 * Each group holds one Yes/No (or On/Off) pair, so selecting one button of a pair deselects
	 * the other; buttonTypeStartBypass is given no members here.
	 */
	ButtonGroup buttonTypeBuzerAlarm = new ButtonGroup();
	ButtonGroup buttonTypeConverter = new ButtonGroup();
	ButtonGroup buttonTypeECO = new ButtonGroup();
	ButtonGroup buttonTypeBypass = new ButtonGroup();
	ButtonGroup buttonTypeReboot = new ButtonGroup();
	ButtonGroup buttonTypeRPO = new ButtonGroup();
	ButtonGroup buttonTypeROO = new ButtonGroup();
	ButtonGroup buttonLN = new ButtonGroup();
	ButtonGroup buttonTypeStartBypass = new ButtonGroup();
	ButtonGroup buttonTypeBypassTransfer = new ButtonGroup();

	public JButton btSetBuzerAlarm= new JButton();
	public JButton btSetConverter= new JButton();
	public JButton btSetECO= new JButton();
	public JButton btSetBypass= new JButton();
	public JButton btSetReboot= new JButton();
	public JButton btSetLN= new JButton();
	public JButton btSetRPO = new JButton();
	public JButton btSetROO = new JButton();
	JButton btSetStartBypass = new JButton();
	public JButton btSetBypassTransfer=new JButton();
	JLabel jlabelCalibration = new JLabel();
	public JButton btSetCalibration = new JButton();
	public JButton btGetCalibration = new JButton();
	public JTextField jtextCalibration = new JTextField(5);
	public JLabel jlabelCalibrationNote = new JLabel();
	JLabel jlabelLS1shutdown =new JLabel();
	public JTextField jtextLS1shutdown=new JTextField(4);
	JLabel jlabelLS1startup =new JLabel();
	public JTextField jtextLS1startup=new JTextField(3);
	JLabel jlabelLS2shutdown =new JLabel();
	public JTextField jtextLS2shutdown=new JTextField(4);
	JLabel jlabelLS2startup =new JLabel();
	public JTextField jtextLS2startup=new JTextField(3);
	JLabel jlabelNOLS=new JLabel();
	public JButton btSetLoadSegment=new JButton();	
	
	
	public JButton btUpdate = new JButton();
	JLabel jlabelUpdateMeters = new JLabel();
	MetersActionDo metersActionDo;
	/**
	 * Any exception from jbInit is printed and swallowed, so the panel is still constructed even
	 * if initialisation stopped partway through.
	 */
	public SetMetersPanel() {
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void initJlable(){
		jlabelCalibrationNote.setForeground(Color.red);
	}
	/**
	 * Only four comboboxes get items here; the calibration box only gets a listener, so its
	 * entries must match the resource texts tested below for the matching branches to be taken.
	 */
	public void initJCombox(){
		GUITools.addItemJCombox(UPSCommMeters.RATINGHV,jcomboxSetRateVolt);
		GUITools.addItemJCombox(UPSCommMeters.RATINGF,jcomboxlSetOutputFreq);
		GUITools.addItemJCombox(UPSCommMeters.DRYOUT,jcomboxlSetDryout);
		GUITools.addItemJCombox(UPSCommMeters.CurrentConfig,jcomboxlSetCurrentConfig);
		jcomboxlSetCalibration.addItemListener(new ItemListener() {
			// JComboBox fires a DESELECTED event for the old item and then a SELECTED event for
			// the new one, so this body runs twice per change and the state set for the newly
			// selected item is what remains.
			public void itemStateChanged(ItemEvent e) {
				String item = (String) e.getItem();
				// Items are compared with localized resource texts, not keys, so the match holds
				// only while the combobox entries come from the same GUITools.getResourceMsg
				// calls.
				if (item.equals(GUITools.getResourceMsg("jcheckbox.batteryvoltcalibration"))|| item.equals(GUITools.getResourceMsg("jcheckbox.chargervoltcalibration")) )
				{
					jlabelCalibrationNote.setText(GUITools.getResourceMsg("stringexample2"));
					jtextCalibration.setText("");
					jtextCalibration.setEnabled(true);
					btSetCalibration.setEnabled(true);
					btGetCalibration.setEnabled(true);
				}
				else if (item.equals(GUITools.getResourceMsg("jcheckbox.outputcurrentrcalibration"))||item.equals(GUITools.getResourceMsg("jcheckbox.outputcurrentscalibration")) || item.equals(GUITools.getResourceMsg("jcheckbox.outputcurrenttcalibration"))  )
				{
					jlabelCalibrationNote.setText(GUITools.getResourceMsg("stringexample3"));
					jtextCalibration.setText("");
					jtextCalibration.setEnabled(true);
					btSetCalibration.setEnabled(true);
					btGetCalibration.setEnabled(true);
				}else if (item.equals(GUITools.getResourceMsg("jcheckbox.openrelayturnoncharger"))||item.equals(GUITools.getResourceMsg("jcheckbox.closerelaychargeroff")) || item.equals(GUITools.getResourceMsg("jcheckbox.closerelaychargeron"))|| item.equals(GUITools.getResourceMsg("jcheckbox.exitcalibrationcloserelay"))  )
				{
					// These commands take no value: the field shows "-" and is locked, only Set
					// stays enabled.
					jlabelCalibrationNote.setText(GUITools.getResourceMsg("stringexamplenowrite"));
					jtextCalibration.setText("-");
					jtextCalibration.setEnabled(false);
					btSetCalibration.setEnabled(true);
					btGetCalibration.setEnabled(false);
				}else if (item.equals(GUITools.getResourceMsg("jcheckbox.querychargerstatus"))||item.equals(GUITools.getResourceMsg("jcheckbox.querycharervolt")) ){
					// Query-only entries: the field is locked with "-", Set is disabled and only
					// Get can be used.
					jlabelCalibrationNote.setText(GUITools.getResourceMsg("stringexampleresult"));
					jtextCalibration.setText("-");
					jtextCalibration.setEnabled(false);
					btSetCalibration.setEnabled(false);
					btGetCalibration.setEnabled(true);
				}
				else
				{
					// Any item not matched above, including an unknown text, falls back to an
					// editable empty field with both Set and Get enabled.
					jlabelCalibrationNote.setText(GUITools.getResourceMsg("stringexample1"));
					jtextCalibration.setText("");
					jtextCalibration.setEnabled(true);
					btSetCalibration.setEnabled(true);
					btGetCalibration.setEnabled(true);
				}
			}
		});
	}
	/**
	 * Disables all twenty buttons, including btSetStartBypass; updateSettingData later enables
	 * buttons one by one based on the data, so calling enableButton after it would override those
	 * per-value states.
	 */
	public void disableButton(){
		GUITools.disableButton(btSetSerialNumber);
		GUITools.disableButton(btSetBuzerAlarm);
		GUITools.disableButton(btSetConverter);
		GUITools.disableButton(btSetECO);
		GUITools.disableButton(btSetBypass);
		GUITools.disableButton(btSetStartBypass);
		GUITools.disableButton(btSetBypassTransfer);
		GUITools.disableButton(btSetReboot);
		GUITools.disableButton(btSetLN);
		GUITools.disableButton(btSetRateVolt);
	    GUITools.disableButton(btSetOutputFreq);
	    GUITools.disableButton(btSetBatteryCapacity);
	    GUITools.disableButton(btSetCalibration);
	    GUITools.disableButton(btGetCalibration);
	    GUITools.disableButton(btSetLoadSegment);
	    GUITools.disableButton(btUpdate);
	    GUITools.disableButton(btSetRPO);
	    GUITools.disableButton(btSetROO);
	    GUITools.disableButton(btSetDryout);
	    GUITools.disableButton(btConfigCurrent);
	}
	/**
	 * Enables every button listed in disableButton, regardless of whether the matching setting was
	 * readable.
	 */
	public void enableButton(){
		GUITools.enableButton(btSetSerialNumber);
		GUITools.enableButton(btSetBuzerAlarm);
		GUITools.enableButton(btSetConverter);
		GUITools.enableButton(btSetECO);
		GUITools.enableButton(btSetBypass);
		GUITools.enableButton(btSetStartBypass);
		GUITools.enableButton(btSetBypassTransfer);
		GUITools.enableButton(btSetReboot);
		GUITools.enableButton(btSetLN);
		GUITools.enableButton(btSetRateVolt);
	    GUITools.enableButton(btSetOutputFreq);
	    GUITools.enableButton(btSetBatteryCapacity);
	    GUITools.enableButton(btSetCalibration);
	    GUITools.enableButton(btGetCalibration);
	    GUITools.enableButton(btSetLoadSegment);
	    GUITools.enableButton(btUpdate);
	    GUITools.enableButton(btSetRPO);
	    GUITools.enableButton(btSetROO);
	    GUITools.enableButton(btSetDryout);
	    GUITools.enableButton(btConfigCurrent);
	}
	/**
	 * Setup order here: label colour, combobox items and listener, radio groups, radio colours and
	 * listeners; button wiring is not part of it and needs initJbutton.
	 */
	private void jbInit() throws Exception {		
		initJlable();
		initJCombox();
		initRadioGroup();
		initRadioButton();
	}
	
	/**
	 * Every button gets the same upsAction instance, so the action command string set here is what
	 * tells the buttons apart in the ActionEvent it receives. Calling this method twice adds the
	 * listener twice, and each click would then be delivered twice.
	 */
	void initJbutton(UPSDataActionDo upsAction) {
		
		GUITools.setDefaultButton(btUpdate);
		btUpdate.addActionListener(upsAction);
		btUpdate.setActionCommand("btn_UpdateUPSMeters");
		
		GUITools.setDefaultButton(btSetBuzerAlarm);
		btSetBuzerAlarm.addActionListener(upsAction);
		btSetBuzerAlarm.setActionCommand("btn_SetBuzerAlarm");
		
		GUITools.setDefaultButton(btSetConverter);
		btSetConverter.addActionListener(upsAction);
		btSetConverter.setActionCommand("btn_SetConverter");
		GUITools.setDefaultButton(btSetECO);
		btSetECO.addActionListener(upsAction);
		btSetECO.setActionCommand("btn_SetECO");
		GUITools.setDefaultButton(btSetBypass);
		btSetBypass.addActionListener(upsAction);
		btSetBypass.setActionCommand("btn_SetBypass");
		GUITools.setDefaultButton(btSetStartBypass);
		btSetStartBypass.addActionListener(upsAction);
		btSetStartBypass.setActionCommand("btn_SetStartBypass");
		GUITools.setDefaultButton(btSetBypassTransfer);
		btSetBypassTransfer.addActionListener(upsAction);
		btSetBypassTransfer.setActionCommand("btn_SetBypassTransfer");
		GUITools.setDefaultButton(btSetReboot);
		btSetReboot.addActionListener(upsAction);
		btSetReboot.setActionCommand("btn_SetReboot");
		GUITools.setDefaultButton(btSetLN);
		btSetLN.addActionListener(upsAction);
		btSetLN.setActionCommand("btn_SetLN");
		GUITools.setDefaultButton(btSetRateVolt);
		btSetRateVolt.addActionListener(upsAction);
		btSetRateVolt.setActionCommand("btn_SetRateV");
		GUITools.setDefaultButton(btSetOutputFreq);
		btSetOutputFreq.addActionListener(upsAction);
		btSetOutputFreq.setActionCommand("btn_SetRateF");
		
		GUITools.setDefaultButton(btSetBatteryCapacity);
		btSetBatteryCapacity.addActionListener(upsAction);
		btSetBatteryCapacity.setActionCommand("btn_SetBatteryCapacity");
		GUITools.setDefaultButton(btSetSerialNumber);
		btSetSerialNumber.addActionListener(upsAction);
		btSetSerialNumber.setActionCommand("btn_SetSerialNumber");
		
		GUITools.setDefaultButton(btSetLoadSegment);
		btSetLoadSegment.addActionListener(upsAction);
		// This command string is spelled differently from the "btn_" pattern of the other buttons;
		// whatever handles it must use this exact text.
		btSetLoadSegment.setActionCommand("bt_SetLoadSement");
		
		GUITools.setDefaultButton(btSetCalibration);
		btSetCalibration.addActionListener(upsAction);
		btSetCalibration.setActionCommand("btn_SetCalibration");
		GUITools.setDefaultButton(btGetCalibration);
		btGetCalibration.addActionListener(upsAction);
		btGetCalibration.setActionCommand("btn_GetCalibration");
		GUITools.setDefaultButton(btSetRPO);
		btSetRPO.addActionListener(upsAction);
		btSetRPO.setActionCommand("btn_SetRPO");
		GUITools.setDefaultButton(btSetROO);
		btSetROO.addActionListener(upsAction);
		btSetROO.setActionCommand("btn_SetROO");
		
		GUITools.setDefaultButton(btSetDryout);
		btSetDryout.addActionListener(upsAction);
		btSetDryout.setActionCommand("btn_SetDryout");
		GUITools.setDefaultButton(btConfigCurrent);
		btConfigCurrent.addActionListener(upsAction);
		btConfigCurrent.setActionCommand("btn_ConfigCurrent");
	}
	/**
	 * After this, clearSelection on a group is the only way to leave both buttons of a pair
	 * unselected, which resetRadioButton relies on.
	 */
	public void initRadioGroup(){
		buttonTypeBypass.add(jRadioButtonBypassOn);
		buttonTypeBypass.add(jRadioButtonBypassOff);
		
		buttonTypeReboot.add(jRadioButtonRebootOn);
		buttonTypeReboot.add(jRadioButtonRebootOff);
		
		buttonTypeBypassTransfer.add(jRadioButtonBypassTransferOn);
		buttonTypeBypassTransfer.add(jRadioButtonBypassTransferOff);
		
		buttonTypeECO.add(jRadioButtonECOYes);
		buttonTypeECO.add(jRadioButtonECONo);
		
		buttonTypeConverter.add(jRadioButtonConverterYes);
		buttonTypeConverter.add(jRadioButtonConverterNo);
		
		buttonTypeBuzerAlarm.add(jRadioButtonBuzerAlarmYes);
		buttonTypeBuzerAlarm.add(jRadioButtonBuzerAlarmNo);
		
		buttonLN.add(jRadioButtonSetLNYes);
		buttonLN.add(jRadioButtonSetLNNo);
		
		buttonTypeRPO.add(jRadioButtonSetRPOYes);
		buttonTypeRPO.add(jRadioButtonSetRPONo);
		
		buttonTypeROO.add(jRadioButtonSetROOYes);
		buttonTypeROO.add(jRadioButtonSetROONo);
	}
	
	/**
	 * For each pair, the group selection is cleared and then checkRadioSelect is called with -1,
	 * the same value updateSettingData treats as an unreadable setting.
	 */
	public void resetRadioButton(){
		buttonTypeBuzerAlarm.clearSelection();
		GUITools.checkRadioSelect(-1, jRadioButtonBuzerAlarmYes, jRadioButtonBuzerAlarmNo);
		
		buttonTypeReboot.clearSelection();
		GUITools.checkRadioSelect(-1, jRadioButtonRebootOn, jRadioButtonRebootOff);
		
		buttonTypeBypassTransfer.clearSelection();
		GUITools.checkRadioSelect(-1, jRadioButtonBypassTransferOn, jRadioButtonBypassTransferOff);
		
		buttonTypeECO.clearSelection();
		GUITools.checkRadioSelect(-1, jRadioButtonECOYes, jRadioButtonECONo);
		
		buttonTypeConverter.clearSelection();
		GUITools.checkRadioSelect(-1, jRadioButtonConverterYes, jRadioButtonConverterNo);
		
		buttonLN.clearSelection();
		GUITools.checkRadioSelect(-1, jRadioButtonSetLNYes, jRadioButtonSetLNNo);
		
		buttonTypeBypass.clearSelection();
		GUITools.checkRadioSelect(-1, jRadioButtonBypassOn, jRadioButtonBypassOff);
		// This pair has no group, so no clearSelection call precedes it.
		GUITools.checkRadioSelect(-1, jRadioButtonBUSDCAutoRestoreYes, jRadioButtonBUSDCAutoRestoreNo);
		
		buttonTypeRPO.clearSelection();
		GUITools.checkRadioSelect(-1, jRadioButtonSetRPOYes, jRadioButtonSetRPONo);
		
		buttonTypeROO.clearSelection();
		GUITools.checkRadioSelect(-1, jRadioButtonSetROOYes, jRadioButtonSetROONo);
		
	}
	
	public void initRadioButton(){
		
		jRadioButtonBypassOn.setBackground(Color.WHITE);
		jRadioButtonBypassOff.setBackground(Color.WHITE);
		
		jRadioButtonRebootOn.setBackground(Color.WHITE);
		jRadioButtonRebootOff.setBackground(Color.WHITE);
		
		jRadioButtonBypassTransferOn.setBackground(Color.WHITE);
		jRadioButtonBypassTransferOff.setBackground(Color.WHITE);
		
		jRadioButtonECOYes.setBackground(Color.WHITE);
		jRadioButtonECONo.setBackground(Color.WHITE);
		
		jRadioButtonConverterYes.setBackground(Color.WHITE);
		jRadioButtonConverterNo.setBackground(Color.WHITE);
		
		jRadioButtonBuzerAlarmYes.setBackground(Color.WHITE);
		jRadioButtonBuzerAlarmNo.setBackground(Color.WHITE);
		
		jRadioButtonSetLNYes.setBackground(Color.WHITE);
		jRadioButtonSetLNNo.setBackground(Color.WHITE);
		
		jRadioButtonSetRPOYes.setBackground(Color.WHITE);
		jRadioButtonSetRPONo.setBackground(Color.WHITE);
		
		jRadioButtonSetROOYes.setBackground(Color.WHITE);
		jRadioButtonSetROONo.setBackground(Color.WHITE);
		
		jRadioButtonBUSDCAutoRestoreYes.setBackground(Color.WHITE);
		jRadioButtonBUSDCAutoRestoreNo.setBackground(Color.WHITE);
		
		// ECO Yes and Converter Yes exclude each other: clicking one forces the other's No button.
		// These are ActionListeners, so they react to user clicks; a plain setSelected call does
		// not fire them.
		jRadioButtonECOYes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jRadioButtonConverterNo.setSelected(true);
				
			}});
		jRadioButtonConverterYes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jRadioButtonECONo.setSelected(true);
				
			}});
	}
	/**
	 * Reads only the first DeviceData in DataBuffer. If the buffer is empty, or its config or
	 * setting map is empty, it returns at once and every control keeps its previous content and
	 * enabled state.
	 */
	public void updateSettingData(){
		// readerData holds the complete data read from the UPS
		
		if(DataBuffer.getAll().size() < 1){
			 	return;
		}
		
		DeviceData readerData= DataBuffer.getAll().get(0);
		Map<String, String> config = readerData.getConfig();
		Map<String, String> setting = readerData.getSetting();
		
        if (config.size() < 1 || setting.size() < 1) {
            return;
        }

		// A rating not found in RATINGHV is shown as "220"; likewise an unknown frequency below is
		// shown as "50".
		String rateVolt = config.get(DataTag.ratingVolt.name());
		if(UPSCommMeters.RATINGHV.contains(rateVolt))
		{
			jcomboxSetRateVolt.setSelectedItem(rateVolt);
		}
		else
		{
			jcomboxSetRateVolt.setSelectedItem("220");
		}
		String rateFreq = config.get(DataTag.ratingFreq.name());
		if(UPSCommMeters.RATINGF.contains(rateFreq))
		{
			jcomboxlSetOutputFreq.setSelectedItem(rateFreq);
		}
		else
		{
			jcomboxlSetOutputFreq.setSelectedItem("50");
		}
		// The setting is used directly as a combobox index. With, say, three items, values 0 to 2
		// select an entry and enable Set, while 3 or -1 clear the selection and disable the
		// button.
		int dryout=GUITools.getIntValueForSetting(setting, DataTag.outputDryContact.name());
		if(dryout>=0 && dryout<jcomboxlSetDryout.getItemCount())
		{
			jcomboxlSetDryout.setSelectedIndex(dryout);
			GUITools.enableButton(btSetDryout);
		}
		else
		{
			jcomboxlSetDryout.setSelectedIndex(-1);
			GUITools.disableButton(btSetDryout);
		}
		
	
		// setText with a null value clears the field, and the Set button is enabled only for a
		// non-null, non-empty capacity.
		String designCapacity = config.get(DataTag.designBatteryCapacity.name());
		jtextSetBatteryCapacity.setText(designCapacity);
		if(designCapacity!= null && !designCapacity.isEmpty())
		{
			GUITools.enableButton(btSetBatteryCapacity);
		}
		else
		{
			GUITools.disableButton(btSetBatteryCapacity);
		}
		
		// The serial number comes from the asset record, not the config or setting maps; a null
		// value clears the text field.
		String serialNumber=readerData.getAssetDeviceDao().getSerialNumber();
		if(serialNumber!=null && serialNumber!="")
		{
			serialNumber=serialNumber.trim();
		}
		jtextFieldSetSerialNumber.setText(serialNumber);
		
		// The button is disabled and the combobox cleared first, so they stay that way unless one
		// of the branches below accepts the value.
		String configCurrent=setting.get(DataTag.configCurrent.name());
		GUITools.disableButton(btConfigCurrent);
		jcomboxlSetCurrentConfig.setSelectedIndex(-1);
		if(configCurrent!=null && !configCurrent.isEmpty())
		{
			// For the 6K model the raw string goes into the text field unchanged; for other models
			// the combobox is used, and in that branch the text field is left as it was.
			if(UPSConfigData.getIs6KUPS()){
				jtextConfigCurrent.setText(configCurrent);
				GUITools.enableButton(btConfigCurrent);
			}else{
				// Normalises the number before matching, for example "10.50" becomes "10.5" and
				// "20.0" becomes "20". A non-numeric string makes the BigDecimal constructor throw
				// NumberFormatException, which leaves every later control in this method not
				// updated.
				String result=new BigDecimal(configCurrent).stripTrailingZeros().toPlainString();
				// Only a value accepted by Tools.isConfigCurrent selects a combobox entry and
				// enables the button; any other value leaves both cleared and disabled.
				if(Tools.isConfigCurrent(result)){
					GUITools.setCurrentConfig(result,jcomboxlSetCurrentConfig);
					GUITools.enableButton(btConfigCurrent);
				}
			}
		}

		// below are the settings of the UPS
		int enableAudible=GUITools.getIntValueForSetting(setting, DataTag.enableAudible.name());
		// Each setting below follows the same steps: read it as an int, pass it to
		// checkRadioSelect for its pair, and disable its Set button when the result is -1.
		GUITools.checkRadioSelect(enableAudible, jRadioButtonBuzerAlarmYes, jRadioButtonBuzerAlarmNo);
		if(enableAudible==-1){
			GUITools.disableButton(btSetBuzerAlarm);
		}
		else{
			GUITools.enableButton(btSetBuzerAlarm);
		}
		
			
		int enableAutoRestart=GUITools.getIntValueForSetting(setting, DataTag.enableAutoRestart.name());
		GUITools.checkRadioSelect(enableAutoRestart, jRadioButtonRebootOn, jRadioButtonRebootOff);
		if(enableAutoRestart==-1){
			GUITools.disableButton(btSetReboot);
		}
		else{
			GUITools.enableButton(btSetReboot);
		}
		
		int enableEcoMode=GUITools.getIntValueForSetting(setting, DataTag.enableEcoMode.name());
	    GUITools.checkRadioSelect(enableEcoMode, jRadioButtonECOYes, jRadioButtonECONo);
	    if(enableEcoMode==-1){
	    	GUITools.disableButton(btSetECO);
	    }
	    else{
	    	GUITools.enableButton(btSetECO);
	    }
		
		int enableConverterMode=GUITools.getIntValueForSetting(setting, DataTag.enableConverterMode.name());
	    GUITools.checkRadioSelect(enableConverterMode, jRadioButtonConverterYes, jRadioButtonConverterNo);
	    if(enableConverterMode==-1){
	    	 GUITools.disableButton(btSetConverter);
	    }
	    else{
	    	GUITools.enableButton(btSetConverter);
	    }
		 
		int enableBypassMode=GUITools.getIntValueForSetting(setting, DataTag.enableBypassWhenTurnOff.name());
	    GUITools.checkRadioSelect(enableBypassMode, jRadioButtonBypassOn, jRadioButtonBypassOff);
	    if(enableBypassMode==-1){
	    	GUITools.disableButton(btSetBypass);
	    }
	    else{
	    	GUITools.enableButton(btSetBypass);
	    }
			
			
		int enableBypassTransfer=GUITools.getIntValueForSetting(setting, DataTag.enableBypassTransfer.name());
        GUITools.checkRadioSelect(enableBypassTransfer, jRadioButtonBypassTransferOn, jRadioButtonBypassTransferOff);
        if(enableBypassTransfer==-1){
        	GUITools.disableButton(btSetBypassTransfer);
        }
        else{
        	GUITools.enableButton(btSetBypassTransfer);
        }
        
        // The LN pair is driven by the enableLineReverseAlarm setting.
        int enableLN=GUITools.getIntValueForSetting(setting, DataTag.enableLineReverseAlarm.name());
        
    	GUITools.checkRadioSelect(enableLN, jRadioButtonSetLNYes, jRadioButtonSetLNNo);
    	if(enableLN==-1){
    		GUITools.disableButton(btSetLN);
    	}
    	else{
    		GUITools.enableButton(btSetLN);
    	}
    	
    	int enableRPO=GUITools.getIntValueForSetting(setting, DataTag.enableRPO.name());
    	GUITools.checkRadioSelect(enableRPO, jRadioButtonSetRPOYes, jRadioButtonSetRPONo);
    	// Unlike the settings above, RPO enables its button only for the values 0 and 2; -1, 1 and
    	// any other value disable it.
    	if(enableRPO==0 || enableRPO==2){
    		GUITools.enableButton(btSetRPO);
    	}
    	else{
    		GUITools.disableButton(btSetRPO);
    	}
    	
    	int enableROO=GUITools.getIntValueForSetting(setting, DataTag.enableROO.name());
    	GUITools.checkRadioSelect(enableROO, jRadioButtonSetROOYes, jRadioButtonSetROONo);
    	// ROO enables its button only for 0 and 1; -1, 2 and any other value disable it.
    	if(enableROO==0 || enableROO==1){
    		GUITools.enableButton(btSetROO);
    	}
    	else{
    		GUITools.disableButton(btSetROO);
    	}
	
    	// The four delays are read as raw strings; a missing key gives null, which clears the
    	// matching field.
    	String LS1shutdown=setting.get(DataTag.ls1AutoShutdownDelay.name());
    	String LS2shutdown=setting.get(DataTag.ls2AutoShutdownDelay.name());
    	String LS1startup=setting.get(DataTag.ls1AutoRestartDelay.name());
    	String LS2startup=setting.get(DataTag.ls2AutoRestartDelay.name());
    	 
    	// When Tools.valueIs99999 reports a value, the field shows "-1" instead of the raw text.
    	if (Tools.valueIs99999(LS1shutdown)) {
    		LS1shutdown="-1";
		}
		 if (Tools.valueIs99999(LS2shutdown)) {
		   LS2shutdown="-1";
		 }
		 if (Tools.valueIs99999(LS1startup)) {
		 LS1startup="-1";
		}
		 if (Tools.valueIs99999(LS2startup)) {
		 LS2startup="-1";
		 }
				
    	// These fields are filled without changing btSetLoadSegment, whose state is set only by
    	// enableButton and disableButton.
    	jtextLS1shutdown.setText(LS1shutdown);
    	jtextLS1startup.setText(LS1startup);
    	jtextLS2shutdown.setText(LS2shutdown);
    	jtextLS2startup.setText(LS2startup);
	}
}
