package gui;

import java.awt.EventQueue;

import gui.language.I18nProvider;

/**
 * Start of the Service Tool: reads the language, checks the activation, then opens the window.
 */
public class StartUI {

	public static I18nProvider i18n;

	public static void main(String[] args) {
		i18n = I18nProvider.getInstance();
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The activation dialog is modal and ends the program unless a code is accepted.
				new CheckRegister().validateReg2();
				SoftFrame frame = new SoftFrame();
				frame.setVisible(true);
			}
		});
	}
}
