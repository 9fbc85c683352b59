/*
 * Builds the device-search controls: three search buttons, their labels, and a serial-port
 * drop-down. The owner must call initJbutton to style the buttons and route them to the shared
 * UPSDataActionDo listener, and initJcomboxSerial to fill the drop-down from the port list that
 * ComPortApiImpl returns. The constructor runs jbInit inside a catch that only prints the stack
 * trace, so a failure there still returns a usable panel object.
 */
package gui.panel;

import com.elneza.wp.comms.api.impl.ComPortApiImpl;

import gui.GUITools;
import gui.buton.action.UPSDataActionDo;

import java.awt.Color;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class AutoSearchPanel {
	
	JLabel jlabelSearchAll = new JLabel();
	JLabel jlabelSearchOneSerial = new JLabel();
	public JComboBox<String> jcomboxSerial=new JComboBox<>();
	JLabel jlabelSearchUSB = new JLabel();
	
	public JButton btSearchAll = new JButton();
	public JButton btSearchOneSerial = new JButton();
	public JButton btSearchUSB = new JButton();
	
	public AutoSearchPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	 private void jbInit() throws Exception {
		 
	    }
	 
	 /**
		 * 初始化搜索按钮，并绑定到动作监听；
		 */
		void initJbutton(UPSDataActionDo upsAction){
			GUITools.setDefaultButton(btSearchAll);
			btSearchAll.addActionListener(upsAction);
			btSearchAll.setActionCommand("bt_SearchAll");
			
			GUITools.setDefaultButton(btSearchOneSerial);
			btSearchOneSerial.addActionListener(upsAction);
			btSearchOneSerial.setActionCommand("bt_SearchOneSerial");
			
			GUITools.setDefaultButton(btSearchUSB);
			btSearchUSB.addActionListener(upsAction);
			btSearchUSB.setActionCommand("bt_SearchUSB");
		}
		
		/**
		 * 初始化串口的下拉列表；
		 */
		void initJcomboxSerial(){
			// Because the list is cleared first, calling this again (for example after plugging in
			// a port) replaces the entries instead of appending duplicates.
			jcomboxSerial.removeAllItems();// 初始化移除所有的下拉框内容；
			jcomboxSerial.setBackground(Color.WHITE);
			List<String> sComPorts = ComPortApiImpl.getInstance().refreshComPorts();
			// With no ports found, a single placeholder entry is added, so the drop-down is never
			// empty and shows "No Serial" as its only choice.
			if(sComPorts.size()==0){
				sComPorts.add("No Serial");
			}
			for (int i = 0; i < sComPorts.size(); i++) {// 添加下拉的value 到combox中；
				jcomboxSerial.addItem(sComPorts.get(i));
			}
		}
}
