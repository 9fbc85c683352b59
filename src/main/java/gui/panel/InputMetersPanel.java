/*
 * Holds the labels, value fields and unit labels for the three input voltage phases (R, S, T) and
 * the input frequency, without laying them out itself. The fields are package-private so other
 * classes in gui.panel can reach them. The constructor styles the value fields once, and
 * updateRealTimeData refreshes their text from a realtime data map.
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

public class InputMetersPanel 
{
	//inputVoltR
	JLabel jlabelInputVoltR = new JLabel();
	//inputVoltS
	JLabel jlabelInputVoltS = new JLabel();
	//inputVoltT
	JLabel jlabelInputVoltT = new JLabel();
	//inputFreq
	JLabel jlabelInputFreq = new JLabel();
	
	
	//inputVoltR
	JTextField jtextInputVoltR = new JTextField(20);
	//inputVoltS
	JTextField jtextInputVoltS = new JTextField(20);
	//inputVoltT
	JTextField jtextInputVoltT = new JTextField(20);
	//inputFreq
	JTextField jtextInputFreq = new JTextField(20);
	
	JLabel jlabelInputFreqUnit = new JLabel("Hz");
	JLabel jlabelFreqUnit = new JLabel("Hz");
	JLabel jlabelVoltUnit = new JLabel("V");
	JLabel jlabelVoltUnitR = new JLabel("V");
	JLabel jlabelVoltUnitS = new JLabel("V");
	JLabel jlabelVoltUnitT = new JLabel("V");
	
	/**
	 * 初始化界面
	 * @throws Exception
	 */
	private void jbInit() throws Exception 
	{
		initTextfield();
	}
	/**
	 * 初始化文本框
	 */
	public void initTextfield()
    {
		GUITools.setDefaultFieldMode(jtextInputVoltR);
		GUITools.setDefaultFieldMode(jtextInputVoltS);
		GUITools.setDefaultFieldMode(jtextInputVoltT);
		GUITools.setDefaultFieldMode(jtextInputFreq);
    }
	
	/**
	 * 构造函数
	 */
	public InputMetersPanel()
	{
		try 
		{
            // Any exception from the field setup is printed and swallowed, so construction always
            // completes, possibly with fields only partly styled.
            jbInit();
        } 
		catch (Exception e) 
		{
            e.printStackTrace();
        }
	}
	
	/**
	 * 更新实时数据
	 * @param realtime
	 * @param config
	 * @param setting
	 * @param assetDeviceDao
	 * @param activeAlarms
	 * @param upsAction
	 */
	public void updateRealTimeData(Map<String, String> realtime,
    		                       Map<String, String> config, 
    		                       Map<String, String> setting, 
    		                       AssetDeviceDao assetDeviceDao, 
    		                       List<DeviceEvent> activeAlarms, 
    		                       UPSDataActionDo upsAction)
    {
		// Keys are DataTag constant names. Phases R, S and T map to inputVolt1, inputVolt2 and
		// inputVolt3, and a key that is missing passes null on to setComponet. A null realtime map
		// throws NullPointerException here.
		GUITools.setComponet(jtextInputVoltR, realtime.get(DataTag.inputVolt1.name()));
		GUITools.setComponet(jtextInputVoltS, realtime.get(DataTag.inputVolt2.name()));
		GUITools.setComponet(jtextInputVoltT, realtime.get(DataTag.inputVolt3.name()));
		GUITools.setComponet(jtextInputFreq, realtime.get(DataTag.inputFreq.name()));
    }
}
