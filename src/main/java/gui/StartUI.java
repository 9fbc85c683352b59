package gui;

import java.awt.EventQueue;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.businessService.LicenseInitManager;
import com.elneza.wp.common.core.config.ApplicationConfig;
import com.elneza.wp.comms.api.impl.ComPortApiImpl;
import com.elneza.wp.comms.api.impl.CommApiImpl;
import com.elneza.wp.comms.api.impl.DeviceControlApiImpl;
import com.elneza.wp.comms.api.impl.SearchApiImpl;
import com.elneza.wp.comms.search.client.SearchClientProvider;
import com.elneza.wp.comms.service.BatteryTestService;
import com.elneza.wp.comms.service.ControlParameterService;
import com.elneza.wp.comms.service.ShutdownService;
import com.elneza.wp.comms.util.DeviceLicenseUtils;

import gui.language.I18nProvider;

/**
 * Start of the Service Tool: reads the language, checks the activation, then starts the comms
 * layer and opens the window.
 */
public class StartUI {

	/** Set when the class loads, so that every start (also another class's main) has it. */
	public static I18nProvider i18n = I18nProvider.getInstance();

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The activation dialog is modal and ends the program unless a code is accepted.
				new CheckRegister().validateReg2();
				startComms();
				SoftFrame frame = new SoftFrame();
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Starts the beans of the comms layer that CommApiImpl, SearchApiImpl, ComPortApiImpl and
	 * DeviceControlApiImpl.getInstance() return. The device limit is the server's free licence, as
	 * the server has without a licence file, since found devices are polled only within it.
	 */
	public static void startComms() {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.register(SpringUtil.class, ApplicationConfig.class, ComPortApiImpl.class, CommApiImpl.class,
				SearchApiImpl.class, SearchClientProvider.class, DeviceControlApiImpl.class,
				ControlParameterService.class, BatteryTestService.class, ShutdownService.class);
		context.refresh();
		DeviceLicenseUtils.updateLicenseDao(new LicenseInitManager(null).applyFreeLimits(null));
	}
}
