/*
 * Shows the current alarm list in a text area and owns two export buttons, one for events and one
 * for faults. initJbutton wires both buttons to the shared UPSDataActionDo listener with distinct
 * action commands. enableButton and disableButton always toggle both buttons together. On each
 * refresh, updateRealTimeData rebuilds the event text from the active alarm list.
 */
package gui.panel;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceEvent;

import gui.GUITools;
import gui.buton.action.UPSDataActionDo;

import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import monitor1.Tools;

public class EventLogPanel {

	JTextArea jTextAreaEvents = new JTextArea(15, 80);
	public JButton btEvents = new JButton();
	JLabel jlabelEvent = new JLabel();
	JLabel jlabeleventPath = new JLabel();

	JTextArea jTextAreatFault = new JTextArea(20, 80);
	public JButton btFault = new JButton();
	JLabel jlabelFault = new JLabel();
	JLabel jlabelfaultPath = new JLabel();

	/**
	 * Only the events area gets GUITools' default field mode here; the fault area keeps its Swing
	 * defaults.
	 */
	private void jbInit() throws Exception {
		initTextfield();
	}

	/**
	 * 恢复导出按钮；
	 */
	public void enableButton(){
		GUITools.enableButton(btEvents);
		GUITools.enableButton(btFault);
	}
	/**
	 * 锁住导出按钮；
	 */
	public void disableButton(){
		GUITools.disableButton(btEvents);
		GUITools.disableButton(btFault);
	}
	/**
	 * Must be called once before the buttons do anything. Calling it again adds the listener a
	 * second time, so each click would then be handled twice.
	 */
	void initJbutton(final UPSDataActionDo upsAction) {
		GUITools.setDefaultButton(btEvents);
		btEvents.addActionListener(upsAction);
		btEvents.setActionCommand("btn_ExportEvents");

		GUITools.setDefaultButton(btFault);
		btFault.addActionListener(upsAction);
		btFault.setActionCommand("btn_ExportFault");

	}
	
	public void initTextfield() {
		GUITools.setDefaultFieldMode(jTextAreaEvents);
	}

	public EventLogPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新当前告警事件列表；
	 */
	public void updateRealTimeData(Map<String, String> realtime, Map<String, String> config, Map<String, String> setting, AssetDeviceDao assetDeviceDao,
			List<DeviceEvent> activeAlarms, UPSDataActionDo upsAction) {
		// The text is rebuilt from scratch on every call, so alarms that have cleared disappear.
		// An empty list leaves the area blank.
		String alarmStr = "";
		if (activeAlarms.size() > 0) {
			for (int i = 0; i < activeAlarms.size(); i++) {
				// Each alarm's id is turned into display text by Tools.transferAlarms, and its
				// separator is appended. For two active alarms, the area holds text1 + separator +
				// text2 + separator.
				String alarmText = Tools.transferAlarms(activeAlarms.get(i).getId());
				alarmStr += alarmText + "\n\r";
			}
		}
		jTextAreaEvents.setText(alarmStr);
	}
}
