/*
 * Routes sub-menu button clicks to the LoadPanel method that shows the matching panel. Each
 * constructor builds a new SubMenuPanel for the frame and stores it and its LoadPanel in static
 * fields. As a result, every instance shares the most recently built pair, and earlier instances
 * switch to it too.
 */
package gui.buton.action;

import data.DataType;

import gui.ConfigGet;
import gui.SoftFrame;
import gui.panel.LoadPanel;
import gui.panel.SubMenuPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class SubMenuActionDo implements ActionListener,DataType {

	SoftFrame frame;
	JPanel panel;
	ConfigGet con;
	static SubMenuPanel subMenupanel;
	static LoadPanel loadPanel;
	/**
	 * Static count of constructed instances, raised by one in each constructor call.
	 */
	static int id=0;
	
	public SubMenuActionDo(SoftFrame frame){
		this.frame=frame;
		con=new ConfigGet();	
		subMenupanel=new SubMenuPanel(frame);
		loadPanel=subMenupanel.getLoadPanel();
		id+=1;
	}
	
	public void actionPerformed(ActionEvent e){
		String action=e.getActionCommand();
		
		// Dispatches on the action command string; commands not listed here fall through and do
		// nothing.
		switch (action){
		case "btn_search": btnAutoSearchAction();		 break;
		case "btn_UPSinfo": btnUPSinfoAction(); break;
		case "btn_global": btnGlobalMetersAction();  break;
		case "btn_input": btnInputMetersAction(); break;
		case "btn_output": btnOutputMetersAction(); break;
		case "btn_bypass": btnBypassAction(); break;
		case "btn_setmeter": btnSetMetersAction(); break;
		case "btn_advancemeter": btnSetAdvanceMetersAction(); break;
		case "btn_control": btnControlAction(); break;
		case "btn_eventlog": btnEventLogAction(); break;
		case "btn_faultlog": btnFaultLogAction(); break;
		case "btn_language": btnLanuageAction(); break;
		}
	}
	
	public void btnAutoSearchAction(){
		loadPanel.loadAutoSeachPanel();
	}
	
	public void btnUPSinfoAction(){
		loadPanel.loadUPSinfoPanel();
	}
	
	public void btnGlobalMetersAction(){
		loadPanel.loadGlobalMetersPanel();
	}
	
	public void btnInputMetersAction(){
		loadPanel.loadInputMetersPanel();
	}
	
	public void btnOutputMetersAction(){
		loadPanel.loadOutputMetersPanel();
	}
	
	public void btnBypassAction(){
		loadPanel.loadBypassPanel();
	}
	
	public void btnSetMetersAction(){
		// Passes true, while the advanced meters action passes false; what the flag changes is
		// decided inside LoadPanel.
		loadPanel.loadSetMetersPanel(true);
	}
	
	public void btnControlAction(){
		loadPanel.loadControlPanel();
	}
	
	public void btnEventLogAction(){
		loadPanel.loadEventLogPanel();
	}
	
	public void btnFaultLogAction(){
		loadPanel.loadFaultLogPanel();
	}
	
	public void btnLanuageAction(){
		loadPanel.loadLanguagePanel();
	}
	
	/**
	 * Private, so it is reached only through the "btn_advancemeter" command in actionPerformed.
	 */
	private void btnSetAdvanceMetersAction() {
		loadPanel.loadSetAdvanceMetersPanel(false);
	}
}
