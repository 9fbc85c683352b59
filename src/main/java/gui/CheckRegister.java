/*
 * Decides at startup what the registration state allows, using the status code from the
 * WinRegister singleton. Depending on the code it shows an information, error or confirm dialog,
 * opens the activation dialog, or ends the JVM. Messages come from GUITools resources, and
 * sutilTransferUPS fills the end time into them at the #UPS# placeholder. Every option pane uses
 * the shared static frame f as its parent.
 */
package gui;

import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import monitor1.WinRegister;

public class CheckRegister {
	static boolean expiredWarn = false;
	static boolean willExpireWarn = false;
	/**
	 * Placeholder in resource messages that sutilTransferUPS replaces with the formatted end time.
	 */
	public static final String UPS_STR = "#UPS#";
	/**
	 * Created when the class loads and used only as the parent window for dialogs, so they center
	 * on it.
	 */
	public static JFrame f = new JFrame("Service Tool");

	void validateReg2() {
		int regStatus = WinRegister.instance().getRegisterStatus();
		System.out.println("regStatus " + regStatus);
		// Status 0: userType is set to 2 here, which selects the activation dialog branch.
		if (regStatus == 0) {
			int userType = 2;
			if (userType == 1) {
				WinRegister.instance().initEvaluationInfo();
				Calendar endTime = WinRegister.instance().getEvaDueTime();
				if (endTime != null) {
					DateFormat df = DateFormat.getDateTimeInstance();
					String strEndTime = df.format(endTime.getTime());
					String message = GUITools.getResourceMsg("license_evaluation_endtime");
					message = sutilTransferUPS(message, strEndTime);
					JOptionPane.showMessageDialog(f, message, "Service Tool", JOptionPane.INFORMATION_MESSAGE);
				}
			} else if (userType == 2) {
				new Dialog_Activation().disPlay();
			} else {
				System.exit(0);
			}
		} else if (regStatus == 3) {
			// Status 3: an error is shown first, then the activation dialog.
			String message = GUITools.getResourceMsg("license_evaluation_expired");
			JOptionPane.showMessageDialog(f, message, "Service Tool", JOptionPane.ERROR_MESSAGE);
			new Dialog_Activation().disPlay();
		} else if (regStatus == 2) {
			// Status 2: if no due time is known (null), nothing is shown at all.
			Calendar endTime = WinRegister.instance().getEvaDueTime();
			if (endTime != null) {
				DateFormat df = DateFormat.getDateTimeInstance();
				String strEndTime = df.format(endTime.getTime());
				String message = GUITools.getResourceMsg("license_evaluation_endtime");
				message += "\n" + GUITools.getResourceMsg("license_register_now");
				message = sutilTransferUPS(message, strEndTime);
				// With OK_CANCEL_OPTION, pressing OK returns OK_OPTION, which has the same value
				// as YES_OPTION (0), so the check below matches OK.
				int result = JOptionPane.showConfirmDialog(f, message, "Service Tool", JOptionPane.OK_CANCEL_OPTION);
				if (result == JOptionPane.YES_OPTION) {
					new Dialog_Activation().disPlay();
				}
			}
		} else if (regStatus == 4) {
			// Status 4: the application exits right after the error, with no chance to activate.
			String message = GUITools.getResourceMsg("system_date_error");
			JOptionPane.showMessageDialog(f, message, "Service Tool", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		} else if (regStatus == 1) {
			// Status 1: only informs the user of the end time and never opens activation.
			Calendar endTime = WinRegister.instance().getEvaDueTime();
			if (endTime != null) {
				DateFormat df = DateFormat.getDateTimeInstance();
				String strEndTime = df.format(endTime.getTime());
				String message = GUITools.getResourceMsg("license_evaluation_endtime");
				message = sutilTransferUPS(message, strEndTime);
				JOptionPane.showMessageDialog(f, message, "Service Tool", JOptionPane.INFORMATION_MESSAGE);
			}
		} else if (regStatus == 8) {
			Calendar endTime = WinRegister.instance().getEvaDueTime();
			if (endTime != null) {
				DateFormat df = DateFormat.getDateTimeInstance();
				String strEndTime = df.format(endTime.getTime());
				// Status 8 uses its own "will be expired" text, and activation opens only if the
				// user presses OK.
				String message = GUITools.getResourceMsg("license_register_willbeexpired");
				message = sutilTransferUPS(message, strEndTime);
				int result = JOptionPane.showConfirmDialog(f, message, "Service Tool", JOptionPane.OK_CANCEL_OPTION);
				if (result == JOptionPane.YES_OPTION) {
					new Dialog_Activation().disPlay();
				}
			}
		} else if (regStatus == 7
				|| regStatus == 6
				|| regStatus == 9) {
			// Statuses 6, 7 and 9 share one message, but only 7 recreates the register file before
			// the dialog.
			String message = GUITools.getResourceMsg("license_invalidfile");
			if (regStatus == 7) {
				WinRegister.createRegisterFile();
			}
			JOptionPane.showMessageDialog(f, message, "Service Tool", JOptionPane.ERROR_MESSAGE);
			new Dialog_Activation().disPlay();
		}

	}

	/**
	 * Replaces every #UPS# in string with sUPS by rebuilding the string around each hit and
	 * searching again from index 0. Example: "Ends #UPS#." with "5pm" becomes "Ends " + "5pm" +
	 * "." = "Ends 5pm.". A null string throws NullPointerException at length().
	 */
	public static String sutilTransferUPS(String string, String sUPS) {
		int index = -1;
		int start = -1;
		int end = -1;
		start = 0;
		end = string.length();
		String tmpString;
		index = string.indexOf(UPS_STR, 0);
		while (index != -1) {
			tmpString = string.substring(start, index) + sUPS;
			tmpString = tmpString + string.substring(index + UPS_STR.length(), end);

			string = tmpString;
			index = string.indexOf(UPS_STR, 0);
			// The string length changes after each replacement, so end has to be recomputed before
			// the next pass.
			end = string.length();
		}
		return string;
	}
}
