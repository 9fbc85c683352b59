/*
 * Holds the labels, value fields and unit labels for the three-phase output meters: voltage,
 * current, watts, VA and load percent for phases R, S and T, plus a single output frequency. The
 * fields are package-private and are not laid out here. The constructor styles every value field
 * once, and updateRealTimeData copies readings from a realtime map, keyed by DataTag names, into
 * the matching fields. Display and data follow the same order: phase R uses the tags ending in 1,
 * S those ending in 2, and T those ending in 3.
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

public class OutputMetersPanel 
{
	//OutputVoltR
	JLabel jlabelOutputVoltR = new JLabel();
	//OutputVoltS
	JLabel jlabelOutputVoltS = new JLabel();
	//OutputVoltT
	JLabel jlabelOutputVoltT = new JLabel();
	//OutputVoltR
	JTextField jtextOutputVoltR = new JTextField(20);
	//OutputVoltS
	JTextField jtextOutputVoltS = new JTextField(20);
	//OutputVoltT
	JTextField jtextOutputVoltT = new JTextField(20);
	
	//OutputCurrentR
	JLabel jlabelOutputCurrentR = new JLabel();
	//OutputCurrentS
	JLabel jlabelOutputCurrentS = new JLabel();
	//OutputCurrentT
	JLabel jlabelOutputCurrentT = new JLabel();
	//OutputCurrentR
    JTextField jtextOutputCurrentR = new JTextField(20);
	//OutputCurrentS
    JTextField jtextOutputCurrentS = new JTextField(20);
	//OutputCurrentT
    JTextField jtextOutputCurrentT = new JTextField(20);
    
	//OutputWR
	JLabel jlabelOutputWR = new JLabel();
	//OutputWS
	JLabel jlabelOutputWS = new JLabel();
	//OutputWT
	JLabel jlabelOutputWT = new JLabel();
	//OutputWR
	JTextField jtextOutputWR = new JTextField(20);
	//OutputWS
	JTextField jtextOutputWS = new JTextField(20);
	//OutputWT
	JTextField jtextOutputWT = new JTextField(20);
	
	//OutputVAR
	JLabel jlabelOutputVAR = new JLabel();
	//OutputVAS
	JLabel jlabelOutputVAS = new JLabel();
	//OutputVAT
	JLabel jlabelOutputVAT = new JLabel();
	//OutputVAR
	JTextField jtextOutputVAR = new JTextField(20);
	//OutputVAS
	JTextField jtextOutputVAS = new JTextField(20);
	//OutputVAT
	JTextField jtextOutputVAT = new JTextField(20);
	
	//OutputLoadR
	JLabel jlabelOutputLoadR = new JLabel();
	//OutputLoadS
	JLabel jlabelOutputLoadS = new JLabel();
	//OutputLoadT
	JLabel jlabelOutputLoadT = new JLabel();
	//OutputLoadR
	JTextField jtextOutputLoadR = new JTextField(20);
	//OutputLoadS
	JTextField jtextOutputLoadS = new JTextField(20);
	//OutputLoadT
	JTextField jtextOutputLoadT = new JTextField(20);
	
	//OutputFreq
	JLabel jlabelOutputFreq = new JLabel();
	//OutputFreq
	JTextField jtextOutputFreq = new JTextField(20);
	
	/**
	 * Fixed unit captions. Each metered quantity has one per phase, and some also have a version
	 * without a phase suffix.
	 */
	JLabel jlabelWUnit = new JLabel("W");
	JLabel jlabelWUnitR = new JLabel("W");
	JLabel jlabelWUnitS = new JLabel("W");
	JLabel jlabelWUnitT = new JLabel("W");
	JLabel jlabelVAUnit = new JLabel("VA");
	JLabel jlabelVAUnitR = new JLabel("VA");
	JLabel jlabelVAUnitS = new JLabel("VA");
	JLabel jlabelVAUnitT = new JLabel("VA");
	JLabel jlabelCurrentUnitR = new JLabel("A");
	JLabel jlabelCurrentUnitS = new JLabel("A");
	JLabel jlabelCurrentUnitT = new JLabel("A");
	JLabel jlabelLoadUnitR = new JLabel("%");
	JLabel jlabelLoadUnitS = new JLabel("%");
	JLabel jlabelLoadUnitT = new JLabel("%");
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
		// All sixteen value fields get the default field styling, and every field later filled by
		// updateRealTimeData appears here.
		GUITools.setDefaultFieldMode(jtextOutputVoltR);
		GUITools.setDefaultFieldMode(jtextOutputVoltS);
		GUITools.setDefaultFieldMode(jtextOutputVoltT);
		GUITools.setDefaultFieldMode(jtextOutputCurrentR);
		GUITools.setDefaultFieldMode(jtextOutputCurrentS);
		GUITools.setDefaultFieldMode(jtextOutputCurrentT);
		GUITools.setDefaultFieldMode(jtextOutputWR);
		GUITools.setDefaultFieldMode(jtextOutputWS);
		GUITools.setDefaultFieldMode(jtextOutputWT);
		GUITools.setDefaultFieldMode(jtextOutputVAR);
		GUITools.setDefaultFieldMode(jtextOutputVAS);
		GUITools.setDefaultFieldMode(jtextOutputVAT);
		GUITools.setDefaultFieldMode(jtextOutputLoadR);
		GUITools.setDefaultFieldMode(jtextOutputLoadS);
		GUITools.setDefaultFieldMode(jtextOutputLoadT);
		GUITools.setDefaultFieldMode(jtextOutputFreq);
	}
	
	/**
	 * 构造函数
	 */
	public OutputMetersPanel()
	{
		try 
		{
            // Any exception during setup is printed and swallowed, so the object is still
            // constructed, possibly with only some fields styled.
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
		// Each value is looked up by DataTag constant name. A missing key hands null to
		// setComponet, and a null realtime map throws NullPointerException.
		GUITools.setComponet(jtextOutputVoltR, realtime.get(DataTag.outputVolt1.name()));
		GUITools.setComponet(jtextOutputVoltS, realtime.get(DataTag.outputVolt2.name()));
		GUITools.setComponet(jtextOutputVoltT, realtime.get(DataTag.outputVolt3.name()));
		GUITools.setComponet(jtextOutputFreq, realtime.get(DataTag.outputFreq.name()));
		// Watts and VA come from the loadWatt and loadVa tags, not from tags named after output.
		GUITools.setComponet(jtextOutputWR, realtime.get(DataTag.loadWatt1.name()));
		GUITools.setComponet(jtextOutputWS, realtime.get(DataTag.loadWatt2.name()));
		GUITools.setComponet(jtextOutputWT, realtime.get(DataTag.loadWatt3.name()));
		GUITools.setComponet(jtextOutputVAR, realtime.get(DataTag.loadVa1.name()));
		GUITools.setComponet(jtextOutputVAS, realtime.get(DataTag.loadVa2.name()));
		GUITools.setComponet(jtextOutputVAT, realtime.get(DataTag.loadVa3.name()));
		GUITools.setComponet(jtextOutputCurrentR, realtime.get(DataTag.outputCurrent1.name()));
		GUITools.setComponet(jtextOutputCurrentS, realtime.get(DataTag.outputCurrent2.name()));
		GUITools.setComponet(jtextOutputCurrentT, realtime.get(DataTag.outputCurrent3.name()));
		// Phase R reads loadPercent, which has no numeric suffix, while S and T read loadPercent2
		// and loadPercent3.
		GUITools.setComponet(jtextOutputLoadR, realtime.get(DataTag.loadPercent.name()));
		GUITools.setComponet(jtextOutputLoadS, realtime.get(DataTag.loadPercent2.name()));
		GUITools.setComponet(jtextOutputLoadT, realtime.get(DataTag.loadPercent3.name()));
    }
}
