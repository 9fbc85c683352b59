/*
 * Manages the right-hand area of the main window. It builds every sub-panel, wires their buttons
 * to one shared UPSDataActionDo, and passes device data out to them. After a device search,
 * updateAllComponetsAfterSearch fills the calibration and battery-test choices from the device's
 * phase counts and supported controls. On each update, updateRealTimeData hands the realtime,
 * config, setting, asset and alarm data to the display panels. Command buttons are enabled or
 * disabled as a group, and the getters expose the panels to other classes.
 */
package gui.panel;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.ControlSupported;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.data.DataTag;

import data.UPSCommMeters;
import data.UPSConfigData;

import gui.ConfigGet;
import gui.GUITools;
import gui.SoftFrame;
import gui.StartUI;
import gui.buton.action.UPSDataActionDo;
import gui.language.I18nKeys;

import java.awt.Color;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import monitor1.BattaryPack;
import monitor1.Tools;

public class SubMenuPanel implements I18nKeys {

	/**
	 * Owning window, set once in the constructor and returned by getFrame.
	 */
	SoftFrame frame = null;

	/****************************************************
	* components in the right panel of the frame.
	*
	***************************************************/
	GlobalMetersPanel globalMetersPanel;
	UPSinfoPanel upsInfoPanel;
	InputMetersPanel inputMetersPanel;
	OutputMetersPanel outputMetersPanel;
	BypassPanel bypassPanel;
	SetMetersPanel setMetersPanel;
	SetControlPanel setControlPanel;
	// broad set only one UPS
	SetAdvanceMetersPanel setAdvanceMetersPanel;
	EventLogPanel eventLogPanel;
	LanguagePanel languagePanel;
	AutoSearchPanel autoSearchPanel;
	String displayLanguage;
	/**
	 * Right-hand container of the frame, taken in the constructor; repaintPanel empties it.
	 */
	JPanel panel;
	
//		 Device Picture
	JLabel jlableDevice = new JLabel(new ConfigGet()
			.getImgUrl("icon.png"));
	
	UPSDataActionDo upsAction;
//	loadpanel
	LoadPanel loadPanel;
	
//	check the first time to get monitor value
	boolean sencondTime = false;

	boolean supportTest = false;

	public SubMenuPanel(SoftFrame frame) {
		this.frame = frame;
		// The frame's panel chain must already be built, otherwise this dereference throws
		// NullPointerException.
		panel = frame.panel.m_panel.p_right;// get JPanel from class SoftFame
		globalMetersPanel =  new GlobalMetersPanel();
		upsInfoPanel =  new UPSinfoPanel();
		inputMetersPanel =  new InputMetersPanel();
		outputMetersPanel =  new OutputMetersPanel();
		bypassPanel =  new BypassPanel();
		setMetersPanel =  new SetMetersPanel();
		setControlPanel =  new SetControlPanel();
		setAdvanceMetersPanel =  new SetAdvanceMetersPanel();
		eventLogPanel =  new EventLogPanel();
		languagePanel =  new LanguagePanel();
		autoSearchPanel =  new AutoSearchPanel();
		// LoadPanel receives this instance and the action handler needs both, so these two are
		// created after the other panels and before jbInit, whose initJbutton hands upsAction to
		// the button panels.
		loadPanel = new LoadPanel(this) ;
		upsAction = new UPSDataActionDo(this, loadPanel);

	  	// A failure while setting up fields or buttons is printed and swallowed, so the object is
	  	// still returned with its panels built.
	  	try
	  	{
	    	jbInit();
	  	}
	  	catch(Exception e)
	  	{
	   		e.printStackTrace();
	  	}
	}
	
	/**
	 * Field initializers run before the constructor body whatever their position in the class, so
	 * this pack exists by the time jbInit runs.
	 */
	BattaryPack batteryPack = new BattaryPack();

	/**
	 * Text fields get their default mode before the buttons are wired to the shared action
	 * handler.
	 */
	private void jbInit() throws Exception {
		initTextfield();
		initJbutton();
	}
	
	
   /**
    * The locale is stored in the application-wide StartUI.i18n holder, so the change reaches every
    * class that reads messages from it, not only these panels.
    */
   public void  setLanguage(Locale locale){
	   StartUI.i18n.setLocale(locale);
   }
   
   public Locale  getLanguage( ){
	   return  StartUI.i18n.getLocale();
   }
   

	public SoftFrame getFrame() {
		return frame;
	}
	
	/**
	 * Rebuilds the calibration list and the battery-test list for a newly found device and shows
	 * the connection type. A missing phase count is treated as 1; a non-numeric count makes
	 * Integer.parseInt throw NumberFormatException out of this method.
	 */
	public void updateAllComponetsAfterSearch(DeviceData deviceData) {
		// Set calibration list
		Map<String, String> config = deviceData.getConfig();
		String inputPhaseNumber = config.get(DataTag.inputPhaseNumber.name());
		if (inputPhaseNumber == null) {
			inputPhaseNumber = "1";
		}
		String outputPhaseNumber = config.get(DataTag.outputPhaseNumber.name());
		if (outputPhaseNumber == null) {
			outputPhaseNumber = "1";
		}
		// Old entries are cleared first, so a new search does not append to the previous device's
		// list.
		setMetersPanel.jcomboxlSetCalibration.removeAllItems();
		
		// Shut or HID connections use the Shut calibration lists, and any other connection uses
		// the Q lists. For example, input 3 with output 1 picks CalibrationShut3Phase1 on a Shut
		// link and CalibrationQ3Phase1 otherwise. Input 1 with output 3 matches neither phase test
		// and gets the single-phase list.
		if (Tools.isShut() ||
				Tools.isHID()) {
			
			if (Integer.parseInt(outputPhaseNumber) == 3 &&
					Integer.parseInt(inputPhaseNumber) == 3){
				GUITools.addItemJCombox(UPSCommMeters.CalibrationShut3Phase3, setMetersPanel.jcomboxlSetCalibration);
			}else if (Integer.parseInt(outputPhaseNumber) == 1 &&
					Integer.parseInt(inputPhaseNumber) == 3){
				GUITools.addItemJCombox(UPSCommMeters.CalibrationShut3Phase1, setMetersPanel.jcomboxlSetCalibration);
			}else{
				GUITools.addItemJCombox(UPSCommMeters.CalibrationShut, setMetersPanel.jcomboxlSetCalibration);
			}
		}else{
			if (Integer.parseInt(outputPhaseNumber) == 3 &&
					Integer.parseInt(inputPhaseNumber) == 3){
				GUITools.addItemJCombox(UPSCommMeters.CalibrationQ3Phase3, setMetersPanel.jcomboxlSetCalibration);
			}else if (Integer.parseInt(outputPhaseNumber) == 1 &&
					Integer.parseInt(inputPhaseNumber) == 3){
				GUITools.addItemJCombox(UPSCommMeters.CalibrationQ3Phase1, setMetersPanel.jcomboxlSetCalibration);
			}else{
				GUITools.addItemJCombox(UPSCommMeters.CalibrationQ, setMetersPanel.jcomboxlSetCalibration);
			}
		}
		
        setMetersPanel.jlabelCalibrationNote.setText(GUITools.getResourceMsg("stringexample1"));
 
		// jtextConnectType is static, so this writes the one field shared by every UPSinfoPanel.
		UPSinfoPanel.jtextConnectType.setText(UPSConfigData.getConnecterType());
		
		ControlSupported control = deviceData.getControlSupported();
		// With no control info, the shutdown button and the test list keep their earlier state.
		if (control != null) {
			boolean shutdown = control.getSupportShutdown();
			if (!shutdown) {
				// disable shutdown button
				GUITools.disableButton(setControlPanel.btUPScontrol);
			}

			boolean testQuick = control.getSupportQuickTest();
			boolean testDeep = control.getSupportDeepTest();
			boolean testduration = control.getSupportTestDuration();
			
			setControlPanel.jcomboxBatteryTest.removeAllItems();
			
			// Only the first supported option counts: duration wins over deep, and deep wins over
			// quick. A device that reports none of them still gets the quick-test list.
			if (testduration) {
				GUITools.addItemJCombox(
						UPSCommMeters.supportTestDuration,
						setControlPanel.jcomboxBatteryTest);
			} else if (testDeep) {
				GUITools.addItemJCombox(
						UPSCommMeters.notSupportTestDuration,
						setControlPanel.jcomboxBatteryTest);
			} else if (testQuick) {
				GUITools.addItemJCombox(UPSCommMeters.UPSTestQuick,
						setControlPanel.jcomboxBatteryTest);
			} else {
				GUITools.addItemJCombox(UPSCommMeters.UPSTestQuick,
						setControlPanel.jcomboxBatteryTest);
			}

		}
	}
	
	
	/**
	 * The settings panel is refreshed through this method, not through updateRealTimeData.
	 */
	public void updateSettingData() {
		//Set meter
		setMetersPanel.updateSettingData();
	}

 
	/**
	 * Extracts the five data sets once and passes the same references to each display panel and
	 * the control panel. The meter-setting, advanced, language and search panels are not touched
	 * here.
	 */
	public void updateRealTimeData(DeviceData deviceData) {
		Map<String, String> realtime = deviceData.getRealtime();
		AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
		Map<String, String> config = deviceData.getConfig();
		List<DeviceEvent> activeAlarms = deviceData.getActiveAlarms();
		Map<String, String> setting = deviceData.getSetting();

//		Update the real time data of all menu.
		globalMetersPanel.updateRealTimeData(realtime, config, setting, assetDeviceDao, activeAlarms, upsAction);
		upsInfoPanel.updateRealTimeData(realtime, config, setting, assetDeviceDao, activeAlarms, upsAction);
		inputMetersPanel.updateRealTimeData(realtime, config, setting, assetDeviceDao, activeAlarms, upsAction);
		outputMetersPanel.updateRealTimeData(realtime, config, setting, assetDeviceDao, activeAlarms, upsAction);
		bypassPanel.updateRealTimeData(realtime, config, setting, assetDeviceDao, activeAlarms, upsAction);
		eventLogPanel.updateRealTimeData(realtime, config, setting, assetDeviceDao, activeAlarms, upsAction);
		
		// set control meters
		setControlPanel.updateRealTimeData(realtime, config, setting, assetDeviceDao, activeAlarms, upsAction);
 
	}

	
	
//	show fields when program starting
	public void initTextfield(){
		globalMetersPanel.initTextfield();
		upsInfoPanel.initTextfield();
		inputMetersPanel.initTextfield();
		outputMetersPanel.initTextfield();
		bypassPanel.initTextfield();
		eventLogPanel.initTextfield();
	}
	/**
	 * Only the four panels that carry commands are toggled together; the display, language and
	 * search panels keep their button state.
	 */
	public void enableAllButton(){
		setMetersPanel.enableButton();
		setControlPanel.enableButton();
		setAdvanceMetersPanel.enableButton();
		eventLogPanel.enableButton();
	}
	
	public void disableAllButton(){
		setMetersPanel.disableButton();
		setControlPanel.disableButton(); 
		setAdvanceMetersPanel.disableButton();
		eventLogPanel.disableButton();
	}
	
	
	/**
	 * Every button panel gets the single handler created in the constructor, so actions from any
	 * of them go through the same UPSDataActionDo.
	 */
	public void initJbutton(){
		setMetersPanel.initJbutton(upsAction);
		setControlPanel.initJbutton(upsAction);
		setAdvanceMetersPanel.initJbutton(upsAction);
		eventLogPanel.initJbutton(upsAction);
		languagePanel.initJbutton(upsAction);
		autoSearchPanel.initJbutton(upsAction);
	}
	
	/**
	 * Removes all children of the right-hand container and repaints it with a white background,
	 * leaving an empty area for the next panel to be added.
	 */
	public void repaintPanel(){
		panel.removeAll();
		panel.repaint();
		panel.setBackground(Color.white);
	}

	public LoadPanel getLoadPanel() {
		return loadPanel;
	}
 
 
	public SetMetersPanel getMetersPanel() {
		return setMetersPanel;
	}
  	public SetControlPanel getControlPanel() {
		return setControlPanel;
	}
 
	public EventLogPanel getEventLogPanel() {
		return eventLogPanel;
	}
	public SetAdvanceMetersPanel getAdvanceMetersPanel() {
		return setAdvanceMetersPanel;
	}

	public UPSinfoPanel getUPSinfoPanel() {
		return upsInfoPanel;
	}
 	public InputMetersPanel getInputMetersPanel() {
		return inputMetersPanel;
	}
	
	public BypassPanel getBypassPanel() {
		return bypassPanel;
	}

	public OutputMetersPanel getOutputMetersPanel() {
		return outputMetersPanel;
	}

	public LanguagePanel getLanguagePanel() {
 		return languagePanel;
	}

	public GlobalMetersPanel getGlobalMetersPanel() {
		return globalMetersPanel;
	}
	
	public AutoSearchPanel getAutoSearchPanel() {
		return autoSearchPanel;
	}
 
 
}
