/*
 * Holds the labels and text fields that show a UPS's identity and rated output. The constructor
 * puts every field into its default mode through GUITools. updateRealTimeData then fills serial
 * number and firmware from the asset record, and the model type and ratings from the config map.
 * The connection-type field is static and is written from outside this class.
 */
package gui.panel;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.data.DataTag;

import gui.GUITools;
import gui.buton.action.UPSDataActionDo;
import gui.language.I18nKeys;

import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class UPSinfoPanel implements I18nKeys {

	JLabel jlabelSerialNumber = new JLabel();
	JLabel jlabelModelName = new JLabel();
	JLabel jlabelFWVersion = new JLabel();
	JLabel jlabelConnectType = new JLabel();
	JTextField jtextFieldSerialNumber = new JTextField();
	JTextField jtextModelName = new JTextField(20);
	JTextField jtextFWVersion = new JTextField(20);
	/**
	 * Static, so all instances share this field; SubMenuPanel writes it directly after a device
	 * search.
	 */
	static JTextField jtextConnectType = new JTextField(20);

	JLabel jlabelOutputWRate = new JLabel();
	JLabel jlabelOutputVARate = new JLabel();
	JLabel jlabelOutputFreqRate = new JLabel();
	JLabel jlabelOutputVoltRate = new JLabel();
	JTextField jtextOutputWRate = new JTextField(20);
	JTextField jtextOutputVARate = new JTextField(20);
	JTextField jtextOutputFreqRate = new JTextField(20);
	JTextField jtextOutputVoltRate = new JTextField(20);
	/**
	 * Unit captions with fixed text; they are not translated through the i18n keys.
	 */
	JLabel jlabelFreqUnit = new JLabel("Hz");
	JLabel jlabelVoltUnit = new JLabel("V");
	JLabel jlabelVoltUnitR = new JLabel("V");
	JLabel jlabelVoltUnitS = new JLabel("V");
	JLabel jlabelVoltUnitT = new JLabel("V");
	
	JLabel jlabelWUnit = new JLabel("W");
	JLabel jlabelVAUnit = new JLabel("VA");

	
	
	/**
	 * Applies the GUITools default mode to each of the eight text fields, including the shared
	 * connection-type field.
	 */
	public void initTextfield(){
		GUITools.setDefaultFieldMode(jtextFieldSerialNumber);
		GUITools.setDefaultFieldMode( jtextModelName);
		GUITools.setDefaultFieldMode( jtextFWVersion);
		GUITools.setDefaultFieldMode(jtextConnectType);
		GUITools.setDefaultFieldMode(jtextOutputWRate);
		GUITools.setDefaultFieldMode(jtextOutputVARate);
		GUITools.setDefaultFieldMode(jtextOutputFreqRate);
		GUITools.setDefaultFieldMode(jtextOutputVoltRate);
	}
	
	
	private void jbInit() throws Exception
	{
		initTextfield();
 	}

	/**
	 * A failure in setup is printed and swallowed, so construction still completes.
	 */
	public UPSinfoPanel( ){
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
	 * Only assetDeviceDao and config are read; assetDeviceDao is dereferenced directly, so a null
	 * record throws NullPointerException.
	 */
	public void updateRealTimeData(Map<String, String> realtime, Map<String, String> config,
			Map<String, String> setting, AssetDeviceDao assetDeviceDao,
			List<DeviceEvent> activeAlarms, UPSDataActionDo upsAction) {

		GUITools.setComponet(jtextFieldSerialNumber,
				assetDeviceDao.getSerialNumber());
		// The type code maps as follows: "1" shows LINE-INT, and any other value, or no value at
		// all, shows ON-LINE.
		String type = config.get(DataTag.upsType.name());
		 
		// Transfer ups type
		if (type == null) {
			GUITools.setComponet(jtextModelName, "ON-LINE");
		} else {
			if (type.equals("1")) {
				GUITools.setComponet(jtextModelName, "LINE-INT");
			} else {
				GUITools.setComponet(jtextModelName, "ON-LINE");
			}
		}
		
		GUITools.setComponet(jtextFWVersion,
				assetDeviceDao.getFirmwareVersion());
		// Rating values are passed on as the raw strings stored under each DataTag name, with no
		// unit conversion.
		GUITools.setComponet(jtextOutputVoltRate,
				config.get(DataTag.ratingVolt.name()));
		GUITools.setComponet(jtextOutputFreqRate,
				config.get(DataTag.ratingFreq.name()));
		GUITools.setComponet(jtextOutputVARate,
				config.get(DataTag.ratingVa.name()));
		GUITools.setComponet(jtextOutputWRate,
				config.get(DataTag.ratingW.name()));

	}
}
