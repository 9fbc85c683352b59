/*
 * Applies the language picked in the language panel's combo box. It maps the item name to a locale
 * and pushes it into the submenu panel. It then refreshes the frame, the language panel and the
 * meter texts, and saves the choice under the "Language" key. Last, it rebuilds all components
 * from the stored device data, or relabels only the bypass-transfer button when no device data is
 * held.
 */
package gui.buton.action;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.api.impl.DeviceControlApiImpl;

import data.UPSCommMeters;
import data.UPSConfigData;

import gui.GUITools;
import gui.language.I18nKeys;
import gui.panel.LoadPanel;
import gui.panel.SubMenuPanel;

import org.apache.commons.lang3.LocaleUtils;

public class LanguageActionDo implements I18nKeys{
	
	SubMenuPanel subMenuPanel;
	DeviceControlApiImpl controlApi;
	LoadPanel loadPanel;
	String jcomboxLanguage;
	
	public LanguageActionDo(SubMenuPanel subMenuPanel, LoadPanel loadPanel) {
		this.subMenuPanel = subMenuPanel;
		controlApi = DeviceControlApiImpl.getInstance();
		this.loadPanel = loadPanel;
	}
	
	void setLanguage() {
		jcomboxLanguage = subMenuPanel.getLanguagePanel().jcomboxSetLanauge.getSelectedItem().toString();
		// Only "English" and "Chinese" set a locale; any other item keeps the current locale, but
		// the refresh and save steps below still run.
		if(jcomboxLanguage.equals("English")){
			subMenuPanel.setLanguage(LocaleUtils.toLocale("en"));
		}else if(jcomboxLanguage.equals("Chinese")){
			subMenuPanel.setLanguage(LocaleUtils.toLocale("zh_CN"));
		}
		subMenuPanel.getFrame().updateLanguage();
		loadPanel.loadLanguagePanel();
		UPSCommMeters.updataLanguage();
		GUITools.saveLanguageCfg("Language", jcomboxLanguage);
		DeviceData devicedata = UPSConfigData.getDeviceData();
		// Device data is null before any search has filled it, so the full component update is
		// skipped then.
		if(devicedata!=null) {
			subMenuPanel.updateAllComponetsAfterSearch(UPSConfigData.getDeviceData());			
		}else {
			subMenuPanel.getControlPanel().btTransferBypass.setText(GUITools.getResourceMsg("submenupanel.confirm"));
		}
	}
}
