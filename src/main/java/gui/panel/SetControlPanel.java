/*
 * Holds the Swing controls for direct UPS commands and refreshes their status from polled data.
 * The commands cover UPS control, battery test, factory reset, log and fault clearing, bypass
 * transfer, the RTU connect string and time, and a send box. The constructor fills the UPS control
 * box and ties the battery-test box to the minutes field. initJbutton must then be called with the
 * shared action handler to wire the fixed buttons. updateRealTimeData takes fresh realtime, config
 * and setting maps and rewrites the output status, test result and bypass labels; it alone
 * attaches or detaches the handler on the bypass button.
 */
package gui.panel;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.data.DataTag;

import data.UPSCommMeters;
import data.UPSConfigData;

import gui.GUITools;
import gui.buton.action.UPSDataActionDo;
import gui.language.I18nKeys;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import monitor1.Tools;

public class SetControlPanel implements I18nKeys
{	
	JLabel jlabelSN = new JLabel();
	JLabel jlabelUUID = new JLabel();
	JLabel jlabelConnectString = new JLabel();
		public 	JTextField jtextSN =new JTextField();
		public 	JTextField jtextUUID =new JTextField();
		public	JTextArea  jtextConnectString = new JTextArea();
	/**
	 * Set and get are public; the read button is package-private but is still wired and toggled
	 * with the rest.
	 */
	public 	JButton btSetConnectString=new JButton();
	public 	JButton btGetConnectString=new JButton();
	JButton btReadConnectString=new JButton();

    JLabel     jlabelUPScontrol =new JLabel();
	public 	   JButton btUPScontrol=new JButton();
	public     JComboBox<String>  jcomboxUPScontrol=new JComboBox<>();


	JLabel     jlabelOutputStatus =new JLabel();

	JLabel     jlabelBatteryTest =new JLabel();
	public 	   JButton btBatteryTest=new JButton();
	/**
	 * This class never fills this box; its item listener only decides whether jtextTestMunite, the
	 * minutes for a timed battery test, is editable.
	 */
	public     JComboBox<String>  jcomboxBatteryTest=new JComboBox<>();
	
	JLabel     jlabelTestResult =new JLabel();
	public 	   JTextField jtextTestMunite=new JTextField(5);
	JLabel     jlabelTestMuniteUnit =new JLabel("m");
	
	JLabel     jlabelResetFactory =new JLabel();
	JLabel     jlabelClearLog =new JLabel();
	JLabel     jlabelClearFault =new JLabel();
	
	JLabel     jlabelHMI =new JLabel();
	JLabel     jlabelBatteryAge =new JLabel();
	public 	   JButton btResetFactory=new JButton();
	public 	   JButton btClearLog=new JButton();
	public 	   JButton btClearFault=new JButton();
	public 	   JButton btHMI=new JButton();
	public 	   JButton btBatteryAge=new JButton();
	
	
	JLabel     jlabelTransferBypass =new JLabel();
	/**
	 * Its text, enabled state and listener are all set by updateRealTimeData from the current
	 * bypass settings.
	 */
	public 	   JButton btTransferBypass=new JButton();
	JLabel     jlableTransferBypassStatus = new JLabel();
	
	JLabel     jlabelSetRTUTime =new JLabel();
	public 	   JButton btSetRTUTime=new JButton();
	public 	   JTextField jtextSendQ=new JTextField();
	public    JButton btSendQ=new JButton();

	JLabel jlabelReceive = new JLabel();
	public 	JTextArea jTextAreaReceive = new JTextArea(4, 30);
	
	
	
	
	/**
	 * Turns off every command button, including the bypass button, which updateRealTimeData may
	 * turn back on at its next call depending on the settings.
	 */
	public void disableButton(){
		GUITools.disableButton(btUPScontrol);
		GUITools.disableButton(btBatteryTest);
		GUITools.disableButton(btClearLog);
		GUITools.disableButton(btHMI);
		GUITools.disableButton(btBatteryAge);
		
		GUITools.disableButton(btResetFactory);
	
		GUITools.disableButton(btTransferBypass);
		GUITools.disableButton(btClearFault);
		GUITools.disableButton(btSetConnectString);
		GUITools.disableButton(btGetConnectString);
		GUITools.disableButton(btReadConnectString);
		GUITools.disableButton(btSendQ);
		GUITools.disableButton(btSetRTUTime);
	}

	/**
	 * Turns the command buttons back on. The bypass button is enabled regardless of the bypass
	 * settings until updateRealTimeData next applies them.
	 */
	public void enableButton(){
		GUITools.enableButton(btUPScontrol);
		GUITools.enableButton(btBatteryTest);
		GUITools.enableButton(btClearLog);
		GUITools.enableButton(btHMI);
		GUITools.enableButton(btBatteryAge);
		

		GUITools.enableButton(btResetFactory);
	
		GUITools.enableButton(btTransferBypass);
		GUITools.enableButton(btClearFault);
		GUITools.enableButton(btSetConnectString);
		GUITools.enableButton(btGetConnectString);
		GUITools.enableButton(btReadConnectString);
		GUITools.enableButton(btSendQ);
		GUITools.enableButton(btSetRTUTime);
	}
	
	/**
	 * Wires the fixed command buttons to the shared handler, each with its own btn_ or bt_ action
	 * command. The bypass button only gets its style and a confirm caption here, because its
	 * command depends on live settings. Calling this twice would add the handler twice to each
	 * button.
	 */
	void initJbutton(UPSDataActionDo upsAction){
		
		GUITools.setDefaultButton(btUPScontrol);
		btUPScontrol.addActionListener(upsAction);
		btUPScontrol.setActionCommand("btn_UPScontrol");
		
		GUITools.setDefaultButton(btBatteryTest);
		btBatteryTest.addActionListener(upsAction);
		btBatteryTest.setActionCommand("btn_BatteryTest");
		

		GUITools.setDefaultButton(btClearLog);
		btClearLog.addActionListener(upsAction);
		btClearLog.setActionCommand("btn_ClearLog");
		
		GUITools.setDefaultButton(btClearFault);
		btClearFault.addActionListener(upsAction);
		btClearFault.setActionCommand("btn_ClearFault");
		
		GUITools.setDefaultButton(btHMI);
		btHMI.addActionListener(upsAction);
		btHMI.setActionCommand("btn_HMI");
		
		GUITools.setDefaultButton(btBatteryAge);
		btBatteryAge.addActionListener(upsAction);
		btBatteryAge.setActionCommand("btn_BatteryAge");
		
		GUITools.setDefaultButton(btResetFactory);
		btResetFactory.addActionListener(upsAction);
		btResetFactory.setActionCommand("btn_ResetFactory");
		
		GUITools.setDefaultButton(btTransferBypass);
		btTransferBypass.setText(GUITools.getResourceMsg("submenupanel.confirm"));

	
		//RTU
		GUITools.setDefaultButton(btSetConnectString);
		btSetConnectString.addActionListener(upsAction);
		btSetConnectString.setActionCommand("bt_SetConnectString");
 		
 		GUITools.setDefaultButton(btGetConnectString);
		btGetConnectString.addActionListener(upsAction);
		btGetConnectString.setActionCommand("bt_GetConnectString");
	
		GUITools.setDefaultButton(btReadConnectString);
		btReadConnectString.addActionListener(upsAction);
		btReadConnectString.setActionCommand("bt_ReadConnectString");
	
		
		GUITools.setDefaultButton(btSetRTUTime);
		btSetRTUTime.addActionListener(upsAction);
		btSetRTUTime.setActionCommand("bt_SetRTUTime");
	
		
		GUITools.setDefaultButton(btSendQ);
		btSendQ.addActionListener(upsAction);
		btSendQ.setActionCommand("bt_SendQ");
	
		
	}

	
	public void initJCombox(){
		GUITools.addItemJCombox(UPSCommMeters.UPSControl, jcomboxUPScontrol);
		
		jcomboxBatteryTest.addItemListener(new ItemListener()
		{
			// Fires both for the deselected item and for the newly selected one. JComboBox sends
			// the deselect first, so the final field state follows the new selection. The match is
			// against localized text, so the box's entries must come from the same resource
			// messages. For example, picking the timed-test entry clears and enables the field,
			// while any other entry shows "-" and disables it.
			public void itemStateChanged( ItemEvent e )
			{
				 String item = (String)e.getItem();
	                if(item.equals(GUITools.getResourceMsg("jcheckbox.testspecifictime")))
	                {
	                	
	                	jtextTestMunite.setText("");
	                	jtextTestMunite.setEnabled(true);
	                	
	                }else{
	                	jtextTestMunite.setText("-");
	                	jtextTestMunite.setEnabled(false);
	                }
					
			}
	});
		
		
		
	}

	private void jbInit() throws Exception
	{
		
		
		initJCombox();
	}
		
	
	
	/**
	 * Runs jbInit and prints any exception instead of rethrowing, so the panel object is always
	 * built.
	 */
	public SetControlPanel()
	{
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	public void updateRealTimeData(Map<String, String> realtime, Map<String, String> config, Map<String, String> setting, AssetDeviceDao assetDeviceDao, List<DeviceEvent> activeAlarms, UPSDataActionDo upsAction)
	{

		// Mode defaults to 0 when the key is missing or empty: "3" gives 3 and "" gives 0. A
		// non-numeric string makes Integer.valueOf throw NumberFormatException out of this method.
		// The parsed mode is stored through UPSConfigData before the status label uses it.
		int mode=0;
		String modeStr=realtime.get(DataTag.mode.name());
		if(modeStr!=null && !modeStr.equals(""))
			mode=Integer.valueOf(modeStr).intValue();
		UPSConfigData.setWorkMode(mode);
		
		// Standby is checked before bypass, so a mode that both Tools checks accept shows as
		// output off; any mode that is neither shows as output on.
		if(Tools.onStandby(mode))
		{
			GUITools.setComponet(jlabelOutputStatus, GUITools.getResourceMsg("submenupanel.upsstatus") 
					+GUITools.getResourceMsg("outputoff"));
		}
		else if(Tools.onBypass(mode))
		{
			GUITools.setComponet(jlabelOutputStatus, GUITools.getResourceMsg("submenupanel.upsstatus") 
					+GUITools.getResourceMsg("outputonbypass"));	
		}
		else
		{
			GUITools.setComponet(jlabelOutputStatus, GUITools.getResourceMsg("submenupanel.upsstatus") 
					+GUITools.getResourceMsg("outputon"));
		}
		String type=config.get(DataTag.upsType.name());
		// Each active alarm's translated text is followed by "\n\r". With no alarms the string
		// stays empty, which for type 1 reads as a passed test.
		String alarmStr="";
		if(activeAlarms.size()>0)
		{
			for(int i=0;i<activeAlarms.size();i++)
			{
				alarmStr +=Tools.transferAlarms(activeAlarms.get(i).getId())+"\n\r";
			}	
		}
		// UPS type 1 reports its test result through the active alarms
		if(type!=null && type.equals("1"))
		{			
			if(alarmStr.contains(GUITools.getResourceMsg("eventtestfail")))//Test Done Error
			{
				GUITools.setComponet(jlabelTestResult, GUITools.getResourceMsg("testcurrentstatus")+
						GUITools.getResourceMsg("testdoneerror"));
			}else{
				GUITools.setComponet(jlabelTestResult, GUITools.getResourceMsg("testcurrentstatus")
						+GUITools.getResourceMsg("teststauspass"));
			}
		}else{
			// Any other UPS type, including a missing one, translates the realtime test status
			// code instead.
			GUITools.setComponet(jlabelTestResult, GUITools.getResourceMsg("testcurrentstatus")
					+Tools.transferTestResult(realtime.get(DataTag.testStatus.name())));
		}
			
		
		// All three switches come from the setting map through GUITools.getIntValueForSetting. The
		// bypass caption shows enabled only when enableBypassTransfer is exactly 1.
		int enableBypassTransfer=GUITools.getIntValueForSetting(setting, DataTag.enableBypassTransfer.name());	
		int enableSwichOn=GUITools.getIntValueForSetting(setting, DataTag.switchOnControl.name());	
		int enableSwichOff=GUITools.getIntValueForSetting(setting, DataTag.switchOffControl.name());	
		String bypassTranferStatus = enableBypassTransfer ==1 ? GUITools.getResourceMsg("bypassenable") : GUITools.getResourceMsg("bypassdisable");
		GUITools.setComponet(jlableTransferBypassStatus,  GUITools.getResourceMsg("bypasstransferactive")+bypassTranferStatus);
		if(enableBypassTransfer !=1)
		{
			btTransferBypass.setText(GUITools.getResourceMsg("bypassnoactive"));
			GUITools.disableButton(btTransferBypass);
		}else{
			GUITools.enableButton(btTransferBypass);
			// removeAll clears child components only. Removing the handler before possibly adding
			// it again is what keeps repeated refreshes from stacking listeners, which would
			// deliver one click several times. For example, switchOn 1 with switchOff 0 gives the
			// exit caption and the command btn_ExitBypass.
			btTransferBypass.removeAll();
			btTransferBypass.removeActionListener(upsAction);
			// Only these two switch combinations attach the handler. Any other combination
			// disables the button and shows the not-active text.
			if(enableSwichOn==1&&enableSwichOff==0)
			{
				btTransferBypass.setText(GUITools.getResourceMsg("bypassexit"));
				btTransferBypass.addActionListener(upsAction);
				btTransferBypass.setActionCommand("btn_ExitBypass");
			}
			else if(enableSwichOn==0&& enableSwichOff==1 )
			{
				btTransferBypass.setText(GUITools.getResourceMsg("bypassgoto"));
				btTransferBypass.addActionListener(upsAction);
				btTransferBypass.setActionCommand("btn_GoBypass");
			}
			else
			{
				btTransferBypass.setText(GUITools.getResourceMsg("bypassnoactive"));
				GUITools.disableButton(btTransferBypass);
			}
		}
		
		
	
		
	}
	
	
	
	
}
