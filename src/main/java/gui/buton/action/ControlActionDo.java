/*
 * Control-panel actions reach the device by two routes: calls on the DeviceControlApiImpl
 * singleton, or direct query and COPI commands sent by this code. The direct route first suspends
 * the shared client, waits for the handler's cycle-end flag, sends, then sets the client back to
 * RUNNING. Input is read from SetControlPanel, which the constructor fetches once from the
 * sub-menu panel. Checks and confirmations run on the calling thread, device traffic runs on a
 * hutool worker thread, and every button is re-enabled through SwingUtilities.invokeLater.
 */
package gui.buton.action;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.bean.dto.deviceControl.BatteryTestDto;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.TestAction;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.api.impl.DeviceControlApiImpl;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import data.ConnectStringData;
import data.UPSConfigData;

import gui.GUITools;
import gui.language.I18nKeys;
import gui.panel.SetControlPanel;
import gui.panel.SubMenuPanel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import monitor1.COPITools;
import monitor1.GetQRespond;
import monitor1.JsonTools;
import monitor1.RSAEncrypt;
import monitor1.Tools;

import brasanex.copi.CopiId;

/**
 * Handlers for the buttons on the control panel. Each one checks its preconditions, disables its
 * button, runs the device work on a worker thread, then re-enables the button on the event
 * dispatch thread after a fixed wait.
 */
public class ControlActionDo implements I18nKeys{

	/**
	 * Used only to get the parent frame for the file chooser in readConnectString.
	 */
	SubMenuPanel subMenuPanel;
	
	DeviceControlApiImpl controlApi;
	
	/**
	 * Fetched once in the constructor, so every handler reads and writes the controls of that one
	 * panel instance.
	 */
	SetControlPanel setControlPanel;
	
	public ControlActionDo(final SubMenuPanel subMenuPanel) {
		
		this.subMenuPanel = subMenuPanel;
		
		this.controlApi = DeviceControlApiImpl.getInstance();
		
		this.setControlPanel = subMenuPanel.getControlPanel();
		
	}
	
	/**
	 * Reads the serial number, UUID and connect string with three queries, spaced 100 ms apart,
	 * while the client is suspended. Each reply is trimmed and written into its text field on the
	 * event dispatch thread.
	 */
	void getConnectString() {
		
		// HID and shut connections are rejected before the model check, so on those connections
		// the user sees that error rather than the unit-support one.
		if (Tools.isHID() || Tools.isShut()) {
			
			GUITools.showErrorMessage("promptusbandshutnotsupport");
							
			return;
		}
		
		if (!Tools.isDragon()) {
			
			GUITools.showErrorMessage("promptunitysupport");
			
			return;
		}
		
		// The client is looked up here, before the worker starts, and the worker suspends and
		// resumes that same instance.
		final Client<?> client = UPSConfigData.getClient();
		
        GUITools.disableButton(setControlPanel.btGetConnectString);
					
		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
				
					// Suspending first and then waiting for the cycle-end flag keeps the three
					// queries below from being sent while the handler is still in the middle of a
					// command cycle.
					client.setState(Client.ThreadState.SUSPENDED);
					
					// wait until the current polling cycle has finished
					while(!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {

						ThreadUtil.sleep(100);

					}
					
					String SN = GetQRespond.QueryQ(CommandID.SASV07_GET);
					
					SwingUtilities.invokeLater(() -> {
					// A reply of 7 characters or fewer shows NAK; a longer one loses its first 7
					// characters, so a 12-character reply shows its last 5.
					if(SN.length() <= 7) {
						setControlPanel.jtextSN.setText("NAK");
					} else if (SN.length() > 7) {
						setControlPanel.jtextSN.setText(SN.substring(7));
					} else {
						setControlPanel.jtextSN.setText(SN);
					}
					});
							
					ThreadUtil.sleep(100);
					
					String UUID = GetQRespond.QueryQ(CommandID.SASU08_GET);
					
					SwingUtilities.invokeLater(() -> {
					// Same rule with a 6-character prefix: a 42-character reply shows its last 36
					// characters, and a reply of 6 or fewer shows NAK.
					if(UUID.length() <= 6) {
						setControlPanel.jtextUUID.setText("NAK");
					} else if(UUID.length() > 6) {
						setControlPanel.jtextUUID.setText(UUID.substring(6));
					} else {
						setControlPanel.jtextUUID.setText(UUID);

					}
					});
							
					ThreadUtil.sleep(100);
					
					String ConnectString = GetQRespond.QueryQ(CommandID.SASU10_GET);
					
					SwingUtilities.invokeLater(() -> {
					// The connect-string reply also drops a 6-character prefix, and a reply of 6
					// characters or fewer shows NAK.
					if(ConnectString.length() <= 6) {
						
						setControlPanel.jtextConnectString.setText("NAK");
						
					}else {
						
						if(ConnectString.length() > 6) {
							
							setControlPanel.jtextConnectString.setText(ConnectString.substring(6));
							
						}else {
							
							setControlPanel.jtextConnectString.setText(ConnectString);
							
						}
					}
					});
					
					ThreadUtil.sleep(100);
					
					// The client is resumed only after all three queries, so it stays suspended
					// for the whole exchange.
					client.setState(Client.ThreadState.RUNNING);
					
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setControlPanel.btGetConnectString));
				
			}
		});
	}
	
	/**
	 * Checks the three text fields and, if they pass, writes serial number, UUID and connect
	 * string to the device through the control API.
	 */
	void setConnectString() {
		
		if (Tools.isHID() || Tools.isShut()) {
			
			GUITools.showErrorMessage("promptusbandshutnotsupport");
							
			return;
		}
		
		if (!Tools.isDragon()) {
			
			GUITools.showErrorMessage("promptunitysupport");
			
			return;
		}
		
		// Values are trimmed, so leading and trailing spaces neither count toward the length
		// limits nor reach the device.
		final String Sn = setControlPanel.jtextSN.getText().trim();
		
		final String uuid = setControlPanel.jtextUUID.getText().trim();
		
		final String connectString = setControlPanel.jtextConnectString.getText().trim();
		
		int connectStringLength = connectString.length();
			
		// Any serial number of 0 to 20 characters passes, including an empty one.
		if(Sn.length()>20) {
			
			GUITools.showErrorMessage("promptsnerror");
			
			return;
			
		}
		
		// The UUID must be exactly 36 characters; 35 or 37 is rejected.
		if(uuid.length() !=36 ) {
			
			GUITools.showErrorMessage("promptuuiderror");
			
			return;
			
		}
		
		// The connect string must be 126 to 169 characters inclusive: 125 or 170 is rejected,
		// while 126 and 169 pass.
		if(connectStringLength>169 || connectStringLength<126) {
			
			GUITools.showErrorMessage("promptconnectstringerror");
			
			return ;
		}
		
		// The button is disabled only after every check passes, so a rejected input leaves it
		// usable.
		GUITools.disableButton(setControlPanel.btSetConnectString);
		
		

		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
				
				// The three writes go out in a fixed order, serial number, UUID, then connect
				// string, and each reads the device ID again when it runs.
				controlApi.executeSetSerialNumber(UPSConfigData.getDeviceID(), Sn);
				
				controlApi.executeSetUUID(UPSConfigData.getDeviceID(), uuid);
				
				controlApi.executeSetConnectString(UPSConfigData.getDeviceID(), connectString);
			
				// The button stays disabled for 5 s after the last write is issued.
				ThreadUtil.sleep(5000);
				
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setControlPanel.btSetConnectString));
			}
		});
	}
	
	/**
	 * Runs wholly on the calling thread: picks a JSON file, reads it into ConnectStringData,
	 * decrypts its connection string and fills the three text fields. Nothing is sent to the
	 * device here; the filled fields are what setConnectString reads later.
	 */
	void readConnectString() {
		
		if (Tools.isHID() || Tools.isShut()) {
			
			GUITools.showErrorMessage("promptusbandshutnotsupport");
							
			return;
		}
		
		if (!Tools.isDragon()) {
			
			GUITools.showErrorMessage("promptunitysupport");
			
			return;
		}
		
		try {
			// The dialog opens in the process's working directory.
			final JFileChooser fileChooser = new JFileChooser();
	        fileChooser.setCurrentDirectory(new File("."));
	        // 设置文件选择的模式（只选文件、只选文件夹、文件和文件均可选）
	        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	        fileChooser.setFileFilter(new FileFilter(){
	            //          通过文件后缀名进行区分
	                    public boolean accept(File f){
	                        // Directories stay visible so the user can navigate into them; file
	                        // names must end in ".json", and the match is case-sensitive.
	                        if(f.isDirectory() || f.getName().endsWith(".json")){
	                            return true;
	                        }
	                        return false;
	                    }
	                    //          文件的描述
	                    public String getDescription(){
	                       return "IOT configration file(*.json)";
	                   }
	                   });
	        // 打开文件选择框（线程将被阻塞, 直到选择框被关闭）
	        int returnVal = fileChooser.showOpenDialog(subMenuPanel.getFrame());
	        // Stays empty when the dialog is cancelled or the selection is not a regular file; the
	        // read below is attempted either way.
	        String fileName = "";
	        if(returnVal == JFileChooser.APPROVE_OPTION) {
	            File file = fileChooser.getSelectedFile();
	            // 判断是否为文件
	            if(file.isFile()) {
	            	fileName = file.getAbsolutePath();
	            }
	        }
			
			ConnectStringData connectStringdata = null;
			
			String serialNumber = "";
			
			String uuid = "";
			
			String connectString = "";
			
			String decryptConnectString = "";
						
			// An IOException is only printed, which leaves the data null and sends the method down
			// the silent return below.
			try {
				
				connectStringdata = JsonTools.readJsonConnectStringFromFile(fileName);
				
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			
			// A null result ends the method with no message to the user.
			if(connectStringdata == null) {
								
				return ;
				
			}
			
			// All three of sn, id and connectionString must be present; if any one is missing, no
			// field is changed.
			if (connectStringdata.getSn()==null||
					connectStringdata.getId()==null||
					connectStringdata.getConnectionString()==null) {
				
				GUITools.showErrorMessage("promptexportjsonerror");
				
				
				return;
			}

			serialNumber = connectStringdata.getSn();
			
			uuid = connectStringdata.getId();
			
			connectString = connectStringdata.getConnectionString();
			
			RSAEncrypt encrypt = new RSAEncrypt();
			
			// The file holds the connection string encrypted, and it is decrypted before display;
			// a decryption failure lands in the outer catch.
			decryptConnectString = encrypt.rsa_descrypt(connectString);
			
			setControlPanel.jtextSN.setText(serialNumber);
			
			setControlPanel.jtextUUID.setText(uuid);
			
			setControlPanel.jtextConnectString.setText(decryptConnectString);
			
            } 
            catch (Exception e) {
                // Any other exception, including one from the chooser or the decryption, shows the
                // same message as a file with a missing field.
                e.printStackTrace();
                GUITools.showErrorMessage("promptexportjsonerror");
                
            }
		
	}
	
	/**
	 * After the device checks and a yes/no confirmation, the worker asks the control API to set
	 * the battery age factor and holds the button disabled for 3 s.
	 */
	void setBatteryAge() {
		
		if (Tools.isHID() || Tools.isShut()) {
			
			GUITools.showErrorMessage("promptusbandshutnotsupport");
			
			return;
		}
		
		if (!Tools.isDragon()) {
			
			GUITools.showErrorMessage("promptunitysupport");
			
			return;
		}
		
		// Only an explicit NO_OPTION cancels; any other value returned by the dialog goes ahead.
		if(GUITools.showMessageYesNo() == JOptionPane.NO_OPTION) {
			
			return ;
		
		}
		GUITools.disableButton(setControlPanel.btBatteryAge);
		
		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {

				controlApi.executeSetAgeFactor(UPSConfigData.getDeviceID());
				
				ThreadUtil.sleep(3000);
				
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setControlPanel.btBatteryAge));
			}
		});
	}
	
	/**
	 * Runs only when the work mode is standby or bypass. On the worker, shut and HID connections
	 * send the COPI configuration reset with the client suspended, and others use the control API.
	 */
	void setResetFactory() {

		if (!Tools.onStandbyOrBypass(UPSConfigData.getWorkMode())) {
			
			GUITools.showErrorMessage("promptoutputoffbypass");
			
			return;
		}
		
		int answer = GUITools.showMessageYesNo();
		
		if (answer == JOptionPane.NO_OPTION) {
			
			return;
			
		}

		final Client<?> client = UPSConfigData.getClient();

		GUITools.disableButton(setControlPanel.btResetFactory);
					
		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {

				// The connection type is tested on the worker thread, when the task runs, not when
				// the button was pressed.
				if (Tools.isShut() || Tools.isHID()) {
					
						client.setState(Client.ThreadState.SUSPENDED);
						
						while(!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
							
							ThreadUtil.sleep(100);
							
						}
						
						// The second argument is the label text passed to COPITools along with the
						// command id.
						COPITools.sendCOPICommand(CopiId.COPI_ID_CONFIGURATION_RESET, "Begin to Reset to Factory");
						
						ThreadUtil.sleep(100);
						
						client.setState(Client.ThreadState.RUNNING);
					
				} else{
					
					controlApi.executeResetFactory(UPSConfigData.getDeviceID());
					
					// Only the API branch holds the button for 3 s; the COPI branch re-enables it
					// about 100 ms after sending.
					ThreadUtil.sleep(3000);
										
				}	SwingUtilities.invokeLater(() -> GUITools.enableButton(setControlPanel.btResetFactory));
			}
		});
		
		
	}
	
	/**
	 * The inverse work-mode rule from setResetFactory applies here: standby or bypass is rejected.
	 */
	void setBatteryTest() {

		if (Tools.onStandbyOrBypass(UPSConfigData.getWorkMode())) {
			
			GUITools.showErrorMessage("promptouputonandnotbypass");
			
			return;
		}
		
		// The combo box text is compared with localized resource strings, so the match follows the
		// current language.
		final String testAction = setControlPanel.jcomboxBatteryTest.getSelectedItem().toString();
		
		String testDuration = setControlPanel.jtextTestMunite.getText().trim();
		
		// The duration is validated only for the specific-time option; for quick test,
		// test-till-low or cancel, any text in the minutes field is ignored.
		if (testAction.equals(GUITools.getResourceMsg("jcheckbox.testspecifictime")) 
				&& !Tools.isInRangeTestDuration(testDuration)) {
			
			GUITools.showErrorMessage("prompttestduration");
			
			return;
		}

		GUITools.disableButton(setControlPanel.btBatteryTest);
					

		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {

				BatteryTestDto dto = new BatteryTestDto();
				
				// If the selected text matches none of the four options, the DTO goes out with
				// only its device ID set.
				if (testAction.equals(GUITools.getResourceMsg("jcheckbox.testquick"))) {
					
					dto.setTestAction(TestAction.QuickTest.getId());
					
				} else if (testAction.equals(GUITools.getResourceMsg("jcheckbox.testbatterylow"))) {
					
					dto.setTestAction(TestAction.TestTillLow.getId());
					
				} else if (testAction.equals(GUITools.getResourceMsg("jcheckbox.testspecifictime"))) {
					
					dto.setTestAction(TestAction.TestSpecificTime.getId());
					
					// Tools.isInRangeTestDuration has already accepted this text on the dispatch
					// thread before the worker parses it.
					dto.setTestDuration(Integer.parseInt(testDuration));
					
				} else if (testAction.equals(GUITools.getResourceMsg("jcheckbox.canceltest"))) {
					
					dto.setTestAction(TestAction.CancelTest.getId());
					
				}
				
				dto.setDeviceId(UPSConfigData.getDeviceID());
				
				controlApi.executeBatteryTest(dto);
				
				ThreadUtil.sleep(3000);

				SwingUtilities.invokeLater(() -> GUITools.enableButton(setControlPanel.btBatteryTest));
			}
		});
		
	}

	/**
	 * No connection-type or work-mode check: shut and HID send the COPI clear-history command,
	 * QUPS uses the control API, and any other connection sends nothing but still gets its button
	 * back.
	 */
	void setClearEvent() {
		
		int answer = GUITools.showMessageYesNo();
		
		if (answer == JOptionPane.NO_OPTION) {
			
			return;
			
		}
		
		final Client<?> client = UPSConfigData.getClient();
		
        GUITools.disableButton(setControlPanel.btClearLog);
					
		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
				
				if (Tools.isShut() || Tools.isHID()) {
				
							client.setState(Client.ThreadState.SUSPENDED);
							
							while(!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
								
								ThreadUtil.sleep(100);
								
							}
							
							COPITools.sendCOPICommand(CopiId.COPI_ID_CLEAR_HISTORY, "Begin to Clear Event");
							
							ThreadUtil.sleep(100);
							
							client.setState(Client.ThreadState.RUNNING);
						
				}  else if (Tools.isQUPS()) {

					controlApi.executeClearEvent(UPSConfigData.getDeviceID());
					
					ThreadUtil.sleep(3000);
					
				}  SwingUtilities.invokeLater(() -> GUITools.enableButton(setControlPanel.btClearLog));
			} 
			
		});
		
	}
	
	/**
	 * Same pattern as setResetFactory: standby or bypass is required, COPI reset-fault on shut and
	 * HID, and the control API otherwise.
	 */
	void setClearFault() {
		
		if (!Tools.onStandbyOrBypass(UPSConfigData.getWorkMode())) {
			
			GUITools.showErrorMessage("promptoutputoffbypass");
			
			return;
		}
		
		int answer = GUITools.showMessageYesNo();
		
		if (answer == JOptionPane.NO_OPTION) {
			
			return;
			
		}
		
		final Client<?> client = UPSConfigData.getClient();
		
        GUITools.disableButton(setControlPanel.btClearFault);
					

		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {

				if (Tools.isShut() || Tools.isHID()) {

							client.setState(Client.ThreadState.SUSPENDED);
							
							while(!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
								
								ThreadUtil.sleep(100);
								
							}
							
							COPITools.sendCOPICommand(CopiId.COPI_ID_RESET_FAULT, "Begin to Reset Fault");
							
							ThreadUtil.sleep(100);
							client.setState(Client.ThreadState.RUNNING);
				} else {

					controlApi.executeClearFault(UPSConfigData.getDeviceID());
					
					ThreadUtil.sleep(3000);
					
				} SwingUtilities.invokeLater(() -> GUITools.enableButton(setControlPanel.btClearFault));
			}
		});
		
		
	}
	
	/**
	 * Only a confirmation is needed; shut and HID send the COPI HMI password reset command and
	 * others call executeSetHMI.
	 */
	void setHMI() {
		
		int answer = GUITools.showMessageYesNo();
		
		if (answer == JOptionPane.NO_OPTION) {
			
			return;
			
		}
		
		final Client<?> client = UPSConfigData.getClient();
		
        GUITools.disableButton(setControlPanel.btHMI);
					

		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
				
				if (Tools.isShut() || Tools.isHID()) {
				
							client.setState(Client.ThreadState.SUSPENDED);
							
							while(!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
								
								ThreadUtil.sleep(100);
								
							}
							
							COPITools.sendCOPICommand(CopiId.COPI_ID_HMI_PASSWORD_RESET, "Begin to Reset HMI password");
							
							ThreadUtil.sleep(100);
							
							client.setState(Client.ThreadState.RUNNING);
					
				} else {

					controlApi.executeSetHMI(UPSConfigData.getDeviceID());
					
					ThreadUtil.sleep(3000);
					
				} SwingUtilities.invokeLater(() -> GUITools.enableButton(setControlPanel.btHMI));
			}
		});
	}
	
	/**
	 * Rejected on QUPS. The time is taken on the dispatch thread right after the user confirms, so
	 * a slow worker still sends the confirmation-time value.
	 */
	void setRTUTime() {
		
		if (Tools.isQUPS()) {
			
			GUITools.showErrorMessage("promptqnotsupport");
			return;
		}
		
		int answer = GUITools.showMessageYesNo();
		if (answer == JOptionPane.NO_OPTION) {
			
			return;
			
		}
		
		final long unixTimestamp = Tools.getUnixTime();

		final Map<String, String> setValueMap = new HashMap<String, String>();
		
		GUITools.disableButton(setControlPanel.btSetRTUTime);
					
		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {

				// The value is sent as a decimal string under the rtcTime tag name.
				setValueMap.put(DataTag.rtcTime.name(), String.valueOf(unixTimestamp));

				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);

				ThreadUtil.sleep(3000);
				
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setControlPanel.btSetRTUTime));
			}
		});
		
	}
	
	/**
	 * Sends the raw text in the Q-command field with the client suspended, then shows the reply in
	 * the receive area.
	 */
	void setSendQ() {
		
		if (Tools.isHID() || Tools.isShut()) {
			
			GUITools.showErrorMessage("promptusbandshutnotsupport");
			return;
		}
		
		final String QCommand = setControlPanel.jtextSendQ.getText().trim();		

		// Both the Tools.isQCommand check and the empty check must pass.
		if(!Tools.isQCommand(QCommand) || QCommand.isEmpty()) {
			
			GUITools.showErrorMessage("promptQcommand");
			return;
			
		}
			
		final Client<?> client = UPSConfigData.getClient();
		
        GUITools.disableButton(setControlPanel.btSendQ);
					
		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
				
				client.setState(Client.ThreadState.SUSPENDED);
				
				while(!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					
					ThreadUtil.sleep(100);
					
				}
				
				String replyCommand = GetQRespond.SendQCommand(QCommand);
				
				ThreadUtil.sleep(100);
				
				client.setState(Client.ThreadState.RUNNING);
				
				// The button is re-enabled and the reply shown in one task on the event dispatch
				// thread.
				SwingUtilities.invokeLater(() -> {
				GUITools.enableButton(setControlPanel.btSendQ);
				
				setControlPanel.jTextAreaReceive.setText(replyCommand);
				});
			}
		});
		
	}

	/**
	 * Turns the device on or off according to the combo box. Turn-off is refused when the device
	 * is in bypass, and that mode is checked on the worker when the task runs.
	 */
	void setUPScontrol() {
		
		final String UPScontrol = setControlPanel.jcomboxUPScontrol.getSelectedItem().toString();
		
        GUITools.disableButton(setControlPanel.btUPScontrol);
					
		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
	
				if (UPScontrol.equals(GUITools.getResourceMsg("jcheckbox.turnon"))) {
					
					controlApi.executeTurnOn(UPSConfigData.getDeviceID());
					
				} else if (UPScontrol.equals(GUITools.getResourceMsg("jcheckbox.turnoff"))) {
					
					if (Tools.onBypass(UPSConfigData.getWorkMode())) {
						
						// This early exit skips the final re-enable, so it re-enables the button
						// itself.
						SwingUtilities.invokeLater(() -> {
						GUITools.showErrorMessage("promptturnofffailonbypass");
						
						GUITools.enableButton(setControlPanel.btUPScontrol);
						});
						
						return;
					}
					
					controlApi.executeTurnOff(UPSConfigData.getDeviceID());
				}
				
				// Any path that reaches here holds the button for 5 s, including a selection that
				// matches neither option.
				ThreadUtil.sleep(5000);
				
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setControlPanel.btUPScontrol));
			}
		});
		
		
	}
	
	/**
	 * Entering bypass requires a non-QUPS device whose output is on and not already in bypass, and
	 * whose converter-mode setting is not 1.
	 */
	void setGoferBypass() {
		
		if (Tools.isQUPS()) {
			
			GUITools.showErrorMessage("promptqnotsupport");
			return;
		}
		
		if (Tools.onStandbyOrBypass(UPSConfigData.getWorkMode())) {
			
			GUITools.showErrorMessage("promptouputonandnotbypass");
			
			return;
		}
		
		// The settings come from the first DeviceData in DataBuffer, so at least one entry must
		// exist.
		DeviceData deviceData = DataBuffer.getAll().get(0);
		Map<String, String> setting = deviceData.getSetting();
		int enableConverterMode = GUITools.getIntValueForSetting(setting, DataTag.enableConverterMode.name());
		if (enableConverterMode == 1) {
			
			GUITools.showErrorMessage("promptconvertermode");
			
			return;
		}

		final Map<String, String> setValueMap = new HashMap<String, String>();
		
        GUITools.disableButton(setControlPanel.btTransferBypass);
					

		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {

				// Writes "1" under switchOnControl through the control API.
				setValueMap.put(DataTag.switchOnControl.name(), "1");
				
				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				
				// The button comes back when the handler's cycle-end flag is set or after about 10
				// s, which is roughly 100 sleeps of 100 ms, whichever comes first.
				long currentTime = System.currentTimeMillis();
				
				// wait at most 10 seconds for the polling cycle to finish
				while((System.currentTimeMillis()-currentTime)<10000 && 
						!UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					
					ThreadUtil.sleep(100);
					
				}
				
				SwingUtilities.invokeLater(() -> GUITools.enableButton(setControlPanel.btTransferBypass));
			}
		});
	}
	
	/**
	 * Only the QUPS check applies; there is no work-mode check. It shares btTransferBypass with
	 * setGoferBypass and writes "1" under switchOffControl instead.
	 */
	void setExitBypass() {
		
		if (Tools.isQUPS()) {
			
			GUITools.showErrorMessage("promptqnotsupport");
			
			return;
		}
		
		final Map<String, String> setValueMap = new HashMap<String, String>();
		
        GUITools.disableButton(setControlPanel.btTransferBypass);
					

		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
	
				setValueMap.put(DataTag.switchOffControl.name(), "1");

				controlApi.setControlParameters(UPSConfigData.getDeviceID(), setValueMap);
				
				long currentTime = System.currentTimeMillis();
				
				while((System.currentTimeMillis()-currentTime)<10000 
						&& !UPSConfigData.getHandler().getSendOneCycleComamndEndOrNot()) {
					
					ThreadUtil.sleep(100);
					
				}
				

				SwingUtilities.invokeLater(() -> GUITools.enableButton(setControlPanel.btTransferBypass));
				
			}
		});
		
		
	}
}
