/*
 * Re-runs the submenu action named by the frame's reDoCommand string, so the matching view can be
 * built again. Each known command string calls one SubMenuActionDo method, and an unknown string
 * does nothing.
 */
package gui.buton.action;

import gui.SoftFrame;

public class RepaintActionDo {

	SoftFrame frame;
	SubMenuActionDo actionDo;
	public RepaintActionDo(SoftFrame frame, SubMenuActionDo actionDo) {
		this.frame = frame;
		this.actionDo = actionDo;
	}
	public void repaintFrame() {
		// Any exception is caught and discarded, whether it comes from a dispatched action or from
		// a null reDoCommand in the switch.
		try {
			switch(frame.reDoCommand) {
				// "btnSearchAction" dispatches to btnAutoSearchAction, not to a method of the same
				// name.
				case "btnSearchAction":
						actionDo.btnAutoSearchAction();
					break;
				case "btnInputMetersAction":
						actionDo.btnInputMetersAction();
					break;
				case "btnOutputMetersAction":
						actionDo.btnOutputMetersAction();
					break;
				case "btnGlobalMetersAction":
						actionDo.btnGlobalMetersAction();
					break;
				case "btnControlAction":
						actionDo.btnControlAction();
					break;
				case "btnSetMetersAction":
						actionDo.btnSetMetersAction();
					break;
				case "btnBypassAction":
						actionDo.btnBypassAction();
					break;
				case "btnEventLogAction":
						actionDo.btnEventLogAction();
					break;
				case "btnFaultLogAction":
						actionDo.btnFaultLogAction();
					break;
				case "btnUPSinfoAction":
						actionDo.btnUPSinfoAction();
					break;
				default:
					break;
			}
		}catch(Exception ex) {
			
		}
	}
	
}
