/*
 * Runs device searches over a list of ports and reports the result in the load panel. Each launch
 * method builds a port list and passes it to launchSearch: all serial ports plus "USB", only
 * "USB", or the one serial port picked in the combo box. launchSearch greys out the menu and
 * queues the search on the Swing event thread. It then re-enables the menu and lists what was
 * found. The static first flag lets only the first btnSearchAction call start a search without
 * asking.
 */
package gui.buton.action;

import com.elneza.wp.comms.api.impl.ComPortApiImpl;
import com.elneza.wp.comms.api.impl.DeviceControlApiImpl;

import gui.ConfigGet;
import gui.GUITools;
import gui.SoftFrame;
import gui.panel.AutoSearchPanel;
import gui.panel.LoadPanel;
import gui.panel.SubMenuPanel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import monitor1.ProtocolSwitchTools;
import monitor1.SearchAllDevice;
import monitor1.Tools;

public class SearchActionDo {

	DeviceControlApiImpl controlApi=DeviceControlApiImpl.getInstance();
	AutoSearchPanel autoSearchPanel;
	SubMenuPanel subMenuPanel;
	LoadPanel loadPanel;
	/**
	 * Static, so once any instance has searched, every later instance asks for confirmation first.
	 */
	public static boolean first=true;
	
	public SearchActionDo(SubMenuPanel subMenuPanel,LoadPanel loadPanel){
		this.autoSearchPanel=subMenuPanel.getAutoSearchPanel();
		this.subMenuPanel=subMenuPanel;
		this.loadPanel=loadPanel;
	}
	
	
	//handle of auto-search after know serial number
	public void btnSearchAfterSerialNumberAction(){	
		launchAllSearch();	
	}
	
	//disable all menu buttons
		public void disableAllButton(){
			// The search button is included, so it stays disabled until enableAllButton runs at
			// the end of the queued search.
			GUITools.disableMenuButton(SoftFrame.btn_UPSinfo);
			GUITools.disableMenuButton(SoftFrame.btn_product);
			GUITools.disableMenuButton(SoftFrame.btn_status);
			GUITools.disableMenuButton(SoftFrame.btn_setting);
			GUITools.disableMenuButton(SoftFrame.btn_logs);
			GUITools.disableMenuButton(SoftFrame.btn_search);
			GUITools.disableMenuButton(SoftFrame.btn_language);
			GUITools.disableMenuButton(SoftFrame.btn_setmeter);
			GUITools.disableMenuButton(SoftFrame.btn_advancemeter);
			GUITools.disableMenuButton(SoftFrame.btn_control);
			
			subMenuPanel.getFrame().panel.menupanel.setBackground(Color.gray);			
		}
	
	
	
	//enable all menu buttons
	public void enableAllButton(){
		GUITools.enableMenuButton(SoftFrame.btn_UPSinfo);
		GUITools.enableMenuButton(SoftFrame.btn_product);
		GUITools.enableMenuButton(SoftFrame.btn_status);
		GUITools.enableMenuButton(SoftFrame.btn_setting);
		GUITools.enableMenuButton(SoftFrame.btn_logs);
		GUITools.enableMenuButton(SoftFrame.btn_search);
		GUITools.enableMenuButton(SoftFrame.btn_language);
		GUITools.enableMenuButton(SoftFrame.btn_setmeter);
		GUITools.enableMenuButton(SoftFrame.btn_advancemeter);
		GUITools.enableMenuButton(SoftFrame.btn_control);
		
		subMenuPanel.getFrame().panel.menupanel.setBackground(ConfigGet.blueColor);
	}

	public void launchAllSearch(){
		// "USB" is appended after the refreshed serial port names, so it sits last in the list
		// passed on.
		final List<String> sComPorts = ComPortApiImpl.getInstance().refreshComPorts();
		sComPorts.add("USB");
		launchSearch(sComPorts);
	}
	
	public void launchUSBSearch(){
		final List<String> sComPorts = new ArrayList<String>();
	sComPorts.add("USB");
		launchSearch(sComPorts);
	}
	
	public void launchOneSerialSearch(){
		final List<String> sComPorts = new ArrayList<String>();
		String comportName=autoSearchPanel.jcomboxSerial.getSelectedItem().toString();
		// "No Serial" is the placeholder choice; when it is selected, nothing is searched and the
		// menu is left untouched.
		if (!comportName.equals("No Serial")){
		// When this check holds, the port is first passed to ProtocolSwitchTools.ModbusToQ before
		// it is added to the list.
		if (Tools.isSalicru())
			ProtocolSwitchTools.ModbusToQ(comportName);
		sComPorts.add(comportName);
		launchSearch(sComPorts);	
		}
	}

	public void launchSearch(final List<String> sComPorts){
		loadPanel.loadSearchPanel(GUITools.getResourceMsg("startsearch"));
		
		disableAllButton();
		// invokeLater runs the search later on the event dispatch thread, after this handler
		// returns, so the start message and disabled menu are set first; the search itself still
		// occupies that thread while it runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SearchAllDevice searchall=new SearchAllDevice(subMenuPanel);
				searchall.search(sComPorts);
				enableAllButton();
				String showString="";
				int i=0;
				int deviceNumber=searchall.getDeviceNumber();
				if (deviceNumber!=0 ){
					showString=String.format(GUITools.getResourceMsg("devicefound"),deviceNumber)+"\r\n";
					for (i=0; i<deviceNumber;i++){
						showString+=String.format(GUITools.getResourceMsg("devicename"),i+1,searchall.getDeviceList().get(i))+"\r\n";
					}
					// After the loop i equals deviceNumber, so the note is added only for two or
					// more devices: 3 devices leave i=3 and add it, while 1 device leaves i=1 and
					// does not.
					if (i>1)
					    showString+=GUITools.getResourceMsg("communicatewithfirst");
				}
				else
					showString=GUITools.getResourceMsg("nodevicefound");
				loadPanel.loadSearchPanel(showString);
			}
		});
	}
	

	//handle one time of search
	public void btnSearchAction(){
		//Show information to confirm if the search needs to be launched again
		if (first){
			launchAllSearch();
			first=false;
		}
		else {
			// Later calls show the not-launched message, then search again only on an OK answer;
			// any other answer leaves that message shown.
			loadPanel.loadSearchPanel(GUITools.getResourceMsg("searchnotlaunch"));
			int answer=GUITools.showConfirmMessage("searchagain");
			if (answer==JOptionPane.OK_OPTION)
				launchAllSearch();
		}
		
	}
	
	
}
