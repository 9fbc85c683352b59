/*
 * Builds and wires the Swing controls for a set of advanced UPS battery and DC-bus settings. Each
 * setting is a row of caption label, an entry text field or option combo box, set and get buttons,
 * and a label for a read value. The constructor only fills the combo boxes through jbInit; the
 * caller must then run initJbutton with the shared action handler, because until then no button
 * has a listener. enableButton and disableButton switch the same set/get buttons on and off
 * together. The class places none of its components in a container, so layout is done by whatever
 * code reaches the public fields.
 */
package gui.panel;

import data.UPSCommMeters;

import gui.GUITools;
import gui.buton.action.UPSDataActionDo;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SetAdvanceMetersPanel{

	
	/**
	 * Boost charge time row: a five-column entry field with a fixed "min" unit label. The caption
	 * and unit labels stay package-private, while the field, buttons and read label are public for
	 * code outside the class.
	 */
	JLabel     jlabelBoostChargeTime =new JLabel();
	public 	   JTextField  jtextBoostChargeTime = new JTextField(5);
	JLabel     jlabelBoostChargeTimeUnit =new JLabel("min");	
	public 	   JButton btSetBoostChargeTime=new JButton();
	public 	   JButton btGetBoostChargeTime=new JButton();
	public 	   JLabel jlabelReadBoostChargeTime =new JLabel();
	
	
	


	
	/**
	 * Floating voltage row, laid out like the boost charge row but with a "V" unit label.
	 */
	JLabel     jlabelFloatingVolt =new JLabel();	
	public 	   JTextField  jtextFloatingVolt = new JTextField(5);
	JLabel     jlabelFloatingVoltUnit =new JLabel("V");	
	public 	   JButton btSetFloatingVolt=new JButton();
	public 	   JButton btGetFloatingVolt=new JButton();
	public 	   JLabel jlabelReadFloatingVolt =new JLabel();
	
	
	
	
	/**
	 * Deep-discharge back voltage row, also entered as free text next to a "V" unit label.
	 */
	JLabel     jlabelDeepDischargeBackVolt =new JLabel();
	public 	   JTextField  jtextDeepDischargeBackVolt = new JTextField(5);
	JLabel     jlabelDeepDischargeBackVoltUnit =new JLabel("V");	
	public 	   JButton btSetDeepDischargeBackVolt=new JButton();
	public 	   JButton btGetDeepDischargeBackVolt=new JButton();
	public 	   JLabel jlabelReadDeepDischargeBackVolt =new JLabel();
	
	
	
	/**
	 * From here on, rows pick their value from a combo box instead of a text field; initJCombox
	 * supplies each box's options.
	 */
	JLabel     jlabelBatteryTempCompensation =new JLabel();
	public 	   JButton btSetBatteryTempCompensation=new JButton();
	public 	   JButton btGetBatteryTempCompensation=new JButton();
	public 	   JLabel jlabelReadBatteryTempCompensation =new JLabel();
	
		
	/**
	 * Filled with the same UPSCommMeters.Enable options as the deep-discharge protect, battery
	 * disconnect and DC-bus auto-restore boxes.
	 */
	public 	   JComboBox<String>  jcomboxBatteryTempCompensation=new JComboBox<>();
	
	
	
	
	JLabel     jlabelBatteryDeepDischargeProtect =new JLabel();
	public 	   JButton btSetBatteryDeepDischargeProtect=new JButton();
	public 	   JButton btGetBatteryDeepDischargeProtect=new JButton();
	public 	   JLabel jlabelReadBatteryDeepDischargeProtect =new JLabel();
	public 	   JComboBox<String>  jcomboxBatteryDeepDischargeProtect=new JComboBox<>();
	
	
	
	JLabel     jlabelDisableBatteryDisconnect =new JLabel();
	public 	   JButton btSetDisableBatteryDisconnect=new JButton();
	public 	   JButton btGetDisableBatteryDisconnect=new JButton();
	public 	   JLabel jlabelReadDisableBatteryDisconnect =new JLabel();
	public 	   JComboBox<String>  jcomboxDisableBatteryDisconnect=new JComboBox<>();

	
	
	/**
	 * The long backup, battery brand and cell count boxes each get their own option list from
	 * UPSCommMeters in initJCombox.
	 */
	JLabel     jlabelLongbackupmodel =new JLabel();
	public 	   JButton btSetLongbackupmodel=new JButton();
	public 	   JButton btGetLongbackupmodel=new JButton();
	public 	   JLabel jlabelReadLongbackupmodel =new JLabel();
	public 	   JComboBox<String>  jcomboxLongbackupmodel=new JComboBox<>();
	

	
	
	JLabel     jlabelBatteryBrand =new JLabel();
	public 	   JButton btSetBatteryBrand=new JButton();
	public 	   JButton btGetBatteryBrand=new JButton();
	public 	   JLabel jlabelReadBatteryBrand =new JLabel();
	public 	   JComboBox<String>  jcomboxBatteryBrand=new JComboBox<>();
	

	
	
	
	JLabel     jlabelBatteryNumberCell =new JLabel();
	public 	   JButton btSetBatteryNumberCell=new JButton();
	public	   JButton btGetBatteryNumberCell=new JButton();
	public 	   JLabel jlabelReadBatteryNumberCell =new JLabel();
	public 	   JComboBox<String>  jcomboxBatteryNumberCell=new JComboBox<>();

	
	
	
	/**
	 * DC-bus auto-restore row; its buttons are wired and toggled first, even though the row is
	 * declared last.
	 */
	JLabel     jlabelBUSDCAutoRetore=new JLabel();
	public 	   JLabel jlabelReadBUSDCAutoRetore =new JLabel();
	ButtonGroup buttonTypeDCBUSAutoRestore=new ButtonGroup();
	public 	   JButton btSetDCBUSAutoRestore=new JButton();
	public 	   JButton btGetDCBUSAutoRestore=new JButton();
	public 	   JComboBox<String>  jcomboxDCBUSAutoRestore=new JComboBox<>();
	
	

	

	
	
	/**
	 * Setup hook for the text fields, run by jbInit before the combo boxes are filled. Its body is
	 * empty, so the text fields keep the column widths given where they are declared.
	 */
	public void initTextfield(){
	
	}

	
		
	/**
	 * One-time setup run from the constructor. Any exception it throws is caught there, so a
	 * failure inside initJCombox leaves later combo boxes unfilled without stopping construction.
	 */
	private void jbInit() throws Exception
	{
		
		
		
		initTextfield();
		
		
		initJCombox();
	}
	

	
	
	/**
	 * Gives every set/get button the common style from GUITools.setDefaultButton, registers the
	 * one shared handler and tags the button with a distinct action command. The handler can tell
	 * the buttons apart only by these strings, so a renamed command must also be renamed wherever
	 * it is compared. This method is package-private and the constructor does not call it. Calling
	 * it twice registers the handler twice, because Swing keeps duplicate listeners, and each
	 * click would then be handled twice.
	 */
	void initJbutton(UPSDataActionDo upsAction){
		
	
		
		GUITools.setDefaultButton(btSetDCBUSAutoRestore);
		btSetDCBUSAutoRestore.addActionListener(upsAction);
		btSetDCBUSAutoRestore.setActionCommand("bt_SetDCBUSAutoRestore");
		
		GUITools.setDefaultButton(btGetDCBUSAutoRestore);
		btGetDCBUSAutoRestore.addActionListener(upsAction);
		btGetDCBUSAutoRestore.setActionCommand("bt_GetDCBUSAutoRestore");
		
		
		// Commands follow the pattern "bt_" plus Set or Get plus the setting name; for example,
		// the boost charge set button sends "bt_SetBoostChargeTime".
		GUITools.setDefaultButton(btSetBoostChargeTime);
		btSetBoostChargeTime.addActionListener(upsAction);
		btSetBoostChargeTime.setActionCommand("bt_SetBoostChargeTime");
		
		GUITools.setDefaultButton(btGetBoostChargeTime);
		btGetBoostChargeTime.addActionListener(upsAction);
		btGetBoostChargeTime.setActionCommand("bt_GetBoostChargeTime");
		
		GUITools.setDefaultButton(btSetFloatingVolt);
		btSetFloatingVolt.addActionListener(upsAction);
		btSetFloatingVolt.setActionCommand("bt_SetFloatingVolt");
		
		GUITools.setDefaultButton(btGetFloatingVolt);
		btGetFloatingVolt.addActionListener(upsAction);
		btGetFloatingVolt.setActionCommand("bt_GetFloatingVolt");
	
		GUITools.setDefaultButton(btSetDeepDischargeBackVolt);
		btSetDeepDischargeBackVolt.addActionListener(upsAction);
		btSetDeepDischargeBackVolt.setActionCommand("bt_SetDeepDischargeBackVolt");
		
		GUITools.setDefaultButton(btGetDeepDischargeBackVolt);
		btGetDeepDischargeBackVolt.addActionListener(upsAction);
		btGetDeepDischargeBackVolt.setActionCommand("bt_GetDeepDischargeBackVolt");
	
	
		GUITools.setDefaultButton(btSetBatteryTempCompensation);
		btSetBatteryTempCompensation.addActionListener(upsAction);
		btSetBatteryTempCompensation.setActionCommand("bt_SetBatteryTempCompensation");
		
		GUITools.setDefaultButton(btGetBatteryTempCompensation);
		btGetBatteryTempCompensation.addActionListener(upsAction);
		btGetBatteryTempCompensation.setActionCommand("bt_GetBatteryTempCompensation");
	
	
		GUITools.setDefaultButton(btSetBatteryDeepDischargeProtect);
		btSetBatteryDeepDischargeProtect.addActionListener(upsAction);
		btSetBatteryDeepDischargeProtect.setActionCommand("bt_SetBatteryDeepDischargeProtect");
		
		GUITools.setDefaultButton(btGetBatteryDeepDischargeProtect);
		btGetBatteryDeepDischargeProtect.addActionListener(upsAction);
		btGetBatteryDeepDischargeProtect.setActionCommand("bt_GetBatteryDeepDischargeProtect");
	
	
		GUITools.setDefaultButton(btSetDisableBatteryDisconnect);
		btSetDisableBatteryDisconnect.addActionListener(upsAction);
		btSetDisableBatteryDisconnect.setActionCommand("bt_SetDisableBatteryDisconnect");
		
		GUITools.setDefaultButton(btGetDisableBatteryDisconnect);
		btGetDisableBatteryDisconnect.addActionListener(upsAction);
		btGetDisableBatteryDisconnect.setActionCommand("bt_GetDisableBatteryDisconnect");
	

		GUITools.setDefaultButton(btSetLongbackupmodel);
		btSetLongbackupmodel.addActionListener(upsAction);
		btSetLongbackupmodel.setActionCommand("bt_SetLongbackupmodel");
		
		GUITools.setDefaultButton(btGetLongbackupmodel);
		btGetLongbackupmodel.addActionListener(upsAction);
		btGetLongbackupmodel.setActionCommand("bt_GetLongbackupmodel");
	
	
		GUITools.setDefaultButton(btSetBatteryBrand);
		btSetBatteryBrand.addActionListener(upsAction);
		btSetBatteryBrand.setActionCommand("bt_SetBatteryBrand");
		
		GUITools.setDefaultButton(btGetBatteryBrand);
		btGetBatteryBrand.addActionListener(upsAction);
		btGetBatteryBrand.setActionCommand("bt_GetBatteryBrand");
	
	
		GUITools.setDefaultButton(btSetBatteryNumberCell);
		btSetBatteryNumberCell.addActionListener(upsAction);
		btSetBatteryNumberCell.setActionCommand("bt_SetBatteryNumberCell");
		
		GUITools.setDefaultButton(btGetBatteryNumberCell);
		btGetBatteryNumberCell.addActionListener(upsAction);
		btGetBatteryNumberCell.setActionCommand("bt_GetBatteryNumberCell");
	
		


	}
	
	
	/**
	 * Turns on the same set/get buttons that disableButton turns off. A button added to one list
	 * must also be added to the other, or it stays stuck in one state.
	 */
	public void enableButton(){
		
		GUITools.enableButton(btSetDCBUSAutoRestore);
		GUITools.enableButton(btGetDCBUSAutoRestore);

		GUITools.enableButton(btSetBoostChargeTime);
		GUITools.enableButton(btGetBoostChargeTime);
		
		GUITools.enableButton(btSetFloatingVolt);
		GUITools.enableButton(btGetFloatingVolt);
		
		GUITools.enableButton(btSetDeepDischargeBackVolt);
		GUITools.enableButton(btGetDeepDischargeBackVolt);
		GUITools.enableButton(btSetBatteryTempCompensation);
		GUITools.enableButton(btGetBatteryTempCompensation);
		GUITools.enableButton(btSetBatteryDeepDischargeProtect);
		GUITools.enableButton(btGetBatteryDeepDischargeProtect);
		GUITools.enableButton(btSetDisableBatteryDisconnect);
		GUITools.enableButton(btGetDisableBatteryDisconnect);
		GUITools.enableButton(btSetLongbackupmodel);
		GUITools.enableButton(btGetLongbackupmodel);
		GUITools.enableButton(btSetBatteryBrand);
		GUITools.enableButton(btGetBatteryBrand);
		GUITools.enableButton(btSetBatteryNumberCell);
		GUITools.enableButton(btGetBatteryNumberCell);

	}
	
	
	public void disableButton(){
		GUITools.disableButton(btSetDCBUSAutoRestore);
		GUITools.disableButton(btGetDCBUSAutoRestore);
		
		GUITools.disableButton(btSetBoostChargeTime);
		GUITools.disableButton(btGetBoostChargeTime);
		
		GUITools.disableButton(btSetFloatingVolt);
		GUITools.disableButton(btGetFloatingVolt);
		
		GUITools.disableButton(btSetDeepDischargeBackVolt);
		GUITools.disableButton(btGetDeepDischargeBackVolt);
		
		GUITools.disableButton(btSetBatteryTempCompensation);
		GUITools.disableButton(btGetBatteryTempCompensation);
		
		GUITools.disableButton(btSetBatteryDeepDischargeProtect);
		GUITools.disableButton(btGetBatteryDeepDischargeProtect);
	
		GUITools.disableButton(btSetDisableBatteryDisconnect);
		GUITools.disableButton(btGetDisableBatteryDisconnect);
	
		GUITools.disableButton(btSetLongbackupmodel);
		GUITools.disableButton(btGetLongbackupmodel);

		GUITools.disableButton(btSetBatteryBrand);
		GUITools.disableButton(btGetBatteryBrand);

		GUITools.disableButton(btSetBatteryNumberCell);
		GUITools.disableButton(btGetBatteryNumberCell);
	
		
	}
	
	/**
	 * Loads each combo box with its option list from UPSCommMeters. Four boxes share the Enable
	 * list, so they offer the same choices in the same order.
	 */
	public void initJCombox(){
		
		
		GUITools.addItemJCombox(UPSCommMeters.Enable, jcomboxBatteryTempCompensation);
		GUITools.addItemJCombox(UPSCommMeters.Enable, jcomboxBatteryDeepDischargeProtect);
		GUITools.addItemJCombox(UPSCommMeters.Enable, jcomboxDisableBatteryDisconnect);
		GUITools.addItemJCombox(UPSCommMeters.Enable, jcomboxDCBUSAutoRestore);
		GUITools.addItemJCombox(UPSCommMeters.BACKUPModel, jcomboxLongbackupmodel);
		GUITools.addItemJCombox(UPSCommMeters.BATTERTBrand, jcomboxBatteryBrand);
		GUITools.addItemJCombox(UPSCommMeters.BATTERTCell, jcomboxBatteryNumberCell);
	
	}
	
	
	
	/**
	 * Runs jbInit and prints any exception's stack trace instead of rethrowing, so construction
	 * returns an object even if setup failed part-way. The buttons still need initJbutton
	 * afterwards.
	 */
	public SetAdvanceMetersPanel()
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


	
	
}
