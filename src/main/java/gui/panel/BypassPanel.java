/*
 * Shows the bypass input readings: three phase voltages, three phase currents and frequency, each
 * as a text field with a label and unit label. On construction, jbInit calls initTextfield, which
 * applies GUITools' default field mode to all seven text fields. A refresh passes the decoded data
 * maps to updateRealTimeData, which copies the bypass voltage and frequency values from the
 * realtime map into their fields. The config, setting, device, alarm and listener parameters share
 * the same signature as the other panels' update methods and are not read here.
 */
package gui.panel;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.data.DataTag;

import gui.GUITools;
import gui.buton.action.UPSDataActionDo;

import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class BypassPanel {


	JLabel jlabelBypassVoltR = new JLabel();
	JLabel jlabelBypassVoltS = new JLabel();
	JLabel jlabelBypassVoltT = new JLabel();
	JTextField jtextBypassVoltR = new JTextField(20);
	JTextField jtextBypassVoltS = new JTextField(20);
	JTextField jtextBypassVoltT = new JTextField(20);

	JLabel jlabelBypassCurrentR = new JLabel();
	JLabel jlabelBypassCurrentS = new JLabel();
	JLabel jlabelBypassCurrentT = new JLabel();
	JTextField jtextBypassCurrentR = new JTextField(20);
	JTextField jtextBypassCurrentS = new JTextField(20);
	JTextField jtextBypassCurrentT = new JTextField(20);

	JLabel jlabelBypassFreq = new JLabel();
	JTextField jtextBypassFreq = new JTextField(20);

	/**
	 * Fixed unit captions shown beside the R, S and T voltage fields and the frequency field;
	 * their text is set at construction and is not changed by any method in this class.
	 */
	JLabel jlabelVoltBypassUnitR = new JLabel("V");
	JLabel jlabelVoltBypassUnitS = new JLabel("V");
	JLabel jlabelVoltBypassUnitT = new JLabel("V");
	JLabel jlabelFreqUnit = new JLabel("Hz");

	public BypassPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initTextfield() {
		GUITools.setDefaultFieldMode(jtextBypassVoltR);
		GUITools.setDefaultFieldMode(jtextBypassVoltS);
		GUITools.setDefaultFieldMode(jtextBypassVoltT);
		GUITools.setDefaultFieldMode(jtextBypassCurrentR);
		GUITools.setDefaultFieldMode(jtextBypassCurrentS);
		GUITools.setDefaultFieldMode(jtextBypassCurrentT);
		GUITools.setDefaultFieldMode(jtextBypassFreq);
	}

	private void jbInit() throws Exception {
		initTextfield();
	}

	/**
	 * 更新界面上实时数据区域的数值；
	 */
	public void updateRealTimeData(Map<String, String> realtime,Map<String, String> config,Map<String, String> setting, AssetDeviceDao assetDeviceDao, List<DeviceEvent> activeAlarms, UPSDataActionDo upsAction) {
		// 更新bypass V;
		GUITools.setComponet(jtextBypassVoltR, realtime.get(DataTag.bypassVolt1.name()));
		GUITools.setComponet(jtextBypassVoltS, realtime.get(DataTag.bypassVolt2.name()));
		GUITools.setComponet(jtextBypassVoltT, realtime.get(DataTag.bypassVolt3.name()));
		GUITools.setComponet(jtextBypassFreq, realtime.get(DataTag.bypassFreq.name()));
	}
}
