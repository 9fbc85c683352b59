/*
 * Exports the event history and the fault history from the device, each driven by its own button
 * on the event-log panel. Shut and HID connections suspend the shared client, wait for the
 * handler's cycle-end flag, run a COPI history export and resume the client. Other connections
 * call QProtocolCommandHandler.initialLargeCommand, request the export through the control API,
 * and then poll that handler's static largeCommandNotSupport and largeCommandEnd flags every 100
 * ms until one is set.
 */
package gui.buton.action;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.comms.api.impl.DeviceControlApiImpl;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.spec.qprotocol.command.handler.QProtocolCommandHandler;

import data.UPSConfigData;

import gui.GUITools;
import gui.panel.EventLogPanel;
import gui.panel.SubMenuPanel;

import javax.swing.SwingUtilities;

import monitor1.COPITools;
import monitor1.Tools;

import brasanex.copi.CopiId;

public class EventsActionDo {
		
	DeviceControlApiImpl controlApi = DeviceControlApiImpl.getInstance();

	EventLogPanel eventLogPanel;

	/**
	 * Keeps the panel's EventLogPanel for its two export buttons.
	 */
	public EventsActionDo(final SubMenuPanel subMenuPanel) {

		this.eventLogPanel = subMenuPanel.getEventLogPanel();

	}

	void exportEvents() {
		
		final Client<?> client = UPSConfigData.getClient();
		
        GUITools.disableButton(eventLogPanel.btEvents);
					

		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
				
				// The connection type is read on the worker thread when the task runs.
				if (Tools.isShut() || Tools.isHID()) {
					
							client.setState(Client.ThreadState.SUSPENDED);
							
							while(!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
								
								ThreadUtil.sleep(100);
								
							}
							
							COPITools.exportHistory(CopiId.COPI_ID_READ_HISTORY, "Begin to Export Event");
							
							ThreadUtil.sleep(100);
							
							client.setState(Client.ThreadState.RUNNING);
						
						}else{
					

							QProtocolCommandHandler.initialLargeCommand();
					
							controlApi.executeExportEvents(UPSConfigData.getDeviceID());
							
							// poll until the export is finished or reported as unsupported
							while (true) {
								
								// The not-supported flag is tested first, so if both flags are set
								// the user sees the not-supported message. The loop has no time
								// limit and ends only when one of the flags is set.
								if (QProtocolCommandHandler.largeCommandNotSupport) {
									
									GUITools.showInfoMessage("promptexportnotsupport");
									
									break;
									
								} else if (QProtocolCommandHandler.largeCommandEnd) {
									
									GUITools.showInfoMessage("promptexportend");
									
									break;
								}
								
								ThreadUtil.sleep(100);
							}
						}
					
				
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						GUITools.enableButton(eventLogPanel.btEvents);
					}
				});
				
			}
		});

	}

	/**
	 * Mirrors exportEvents, using the failure-history COPI id and executeExportFaults.
	 */
	void exportFaults() {
		
		final Client<?> client = UPSConfigData.getClient();
		
        GUITools.disableButton(eventLogPanel.btFault);
					

		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
				
				if (Tools.isShut() || Tools.isHID()) {
					
							client.setState(Client.ThreadState.SUSPENDED);
							while(!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
								
								ThreadUtil.sleep(100);
								
							}
							
							COPITools.exportHistory(CopiId.COPI_ID_READ_HISTORY_FAILURE, "Begin to Export Fault");
							
							ThreadUtil.sleep(100);
							
							client.setState(Client.ThreadState.RUNNING);
						
						}else {


							QProtocolCommandHandler.initialLargeCommand();
							
							controlApi.executeExportFaults(UPSConfigData.getDeviceID());
							
							while (true) {
								
								if (QProtocolCommandHandler.largeCommandNotSupport) {
									
									GUITools.showInfoMessage("promptexportnotsupport");
									
									break;
									
								} else if (QProtocolCommandHandler.largeCommandEnd) {
									
									GUITools.showInfoMessage("promptexportend");
									
									break;
								}
								
								ThreadUtil.sleep(100);
								
							}
						}
					
				
				// The button is re-enabled only after the export branch finishes, so in the
				// Q-protocol branch it stays disabled until a flag ends the polling.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						GUITools.enableButton(eventLogPanel.btFault);
					}
				});
				
			}
		});

	}

}
