/*
 * Probes one serial port for a UPS and reports what it finds in a SearchData. It first resets the
 * shut device to its initial mode, then tries 2400 and then 9600 baud: at each rate it opens a
 * SerialChannel and sends a fixed run of Q-protocol commands, parsing each reply into one shared
 * DeviceData. The first reply that parses and maps to a known Protocol fills the asset record and
 * ends the search. If neither rate matches, it resets the shut device again and tries a shut
 * serial search at 2400 baud. Errors are logged and added as diagnostic info instead of being
 * thrown.
 */
package com.elneza.wp.comms.search.task;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.channel.SerialChannel;
import com.elneza.wp.comms.channel.SerialConfig;
import com.elneza.wp.comms.channel.ShutSerialChannel;
import com.elneza.wp.comms.search.data.SearchData;
import com.elneza.wp.comms.spec.qprotocol.Protocol;
import com.elneza.wp.comms.spec.qprotocol.QProtocolProvider;
import com.elneza.wp.comms.spec.qprotocol.command.handler.QProtocolCommandHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.BrasanexProfileProvider;

import java.time.LocalDateTime;
import java.util.UUID;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import brasanex.serial.xcp.XCPData;
import brasanex.shut.xcp.XcpShutDevice;

/**
 * serial task
 *
 */
public class SerialSearchTask implements Supplier<SearchData> {

	private static final Logger log = LoggerFactory.getLogger(SerialSearchTask.class);
	
	/**
	 * Port name used for every channel config, the shut device, each log line and the device
	 * alias.
	 */
	private String comPort;

	/**
	 * search result data
	 */
	private SearchData searchData;
	
	/**
	 * Each task gets its own SearchData, and every call to get appends into that same object.
	 */
	public SerialSearchTask(String comport) {
		comPort = comport;
		searchData = new SearchData();
	}

	/**
	 * 1.check Q protocol at each baud rate <br>
	 * 2.check shut protocol
	 */
	@Override
	public SearchData get() {
		// The outer catch turns any unexpected exception into a diagnostic entry, so get still
		// returns searchData.
		try {
			// One DeviceData and its asset record are reused for both baud rates and the shut
			// fallback, so fields written by an earlier probe are still set when later probes run.
			DeviceData deviceData = new DeviceData();
			AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
			XcpShutDevice shut = new XcpShutDevice(comPort);
			shut.forceToInitialMode();
			// Rates are tried in order and a match returns at once, so 9600 is probed only when
			// 2400 yields nothing.
			int baudRates[] = { 2400, 9600 };
			QProtocolCommandHandler qProtocolCommandHandler = null;
			CommandProfile commandProfile = null;
			SerialConfig serialConfig = null;
			SerialChannel serialChannel = null;
			// PI four times, then F twice. The loop stops at the first reply that parses and
			// resolves to a Protocol.
			CommandID commandIDs[] = {
					CommandID.PI,
					CommandID.PI,
					CommandID.PI,
					CommandID.PI,
					CommandID.F,
					CommandID.F
			};
			for (int baudRate : baudRates) {
				serialConfig = new SerialConfig(comPort, baudRate, ConnectionType.serial.name(), true);
				serialChannel = new SerialChannel(serialConfig);
				try {
					serialChannel.connect();
					qProtocolCommandHandler = new QProtocolCommandHandler(serialChannel);
					for (CommandID commandID : commandIDs) {
						commandProfile = BrasanexProfileProvider.getProfile(commandID);
						log.info(comPort+ "send command :" + commandID.name());
						byte[]replyData = qProtocolCommandHandler.sendCommand(commandProfile);
						log.info(comPort+ "replyData  :" + StrUtils.byteToStr(replyData));
						// Found only means the reply was recognised; the device is kept only if
						// the protocol lookup below is non-null, otherwise the next command is
						// tried.
						boolean found = qProtocolCommandHandler.parseCommand(commandProfile, replyData, deviceData);
						log.info(comPort+ "found  :" + found);
						if (found) {
							// An F match forces protocol id 4; after a PI match the id is whatever
							// parsing wrote. Example: F matches, the id becomes 4, and the model
							// is set to LINE-INT.
							if(commandID.equals(CommandID.F)) 
								assetDeviceDao.setProtocolId(4);
							int protocolId = assetDeviceDao.getProtocolId();
							if(protocolId == 4 || protocolId == 12) {
								assetDeviceDao.setModel("LINE-INT");
							}
							Protocol protocol = QProtocolProvider.getProtocol(protocolId);
							if (protocol != null) {
								assetDeviceDao.setComPort(comPort);
								assetDeviceDao.setBaudRate(baudRate);
								assetDeviceDao.setConnectType(ConnectionType.serial.getId());
								assetDeviceDao.setId(UUID.randomUUID().toString());
								assetDeviceDao.setAlias(comPort+ "-UPS");
								assetDeviceDao.setIsActive(true);
								assetDeviceDao.setCreateTime(LocalDateTime.now());
								searchData.getDeviceDaoList().add(assetDeviceDao);
								searchData.setFound(true);
								serialChannel.disconnect();
								log.info("找到串口UPS："+assetDeviceDao.getAlias());
								return searchData;
							}
						}
					}
				} catch (ConnectionException e) {
					// A failed connect at one rate is only logged, and the loop moves on to the
					// next rate.
					log.error(serialConfig.getDistinguisher() + " connect failed for " + e.toString());
				} finally {
					// Runs on every exit from the try, including the early return above.
					serialChannel.disconnect();
				}
			}
			shut.forceToInitialMode();
			// The shut search is fixed at 2400 baud, which is why 2400 is recorded as the baud
			// rate below.
			serialConfig = new SerialConfig(comPort, 2400, ConnectionType.serial.name(), false);
			ShutSerialChannel serial = new ShutSerialChannel(serialConfig);
			try {
				log.info(comPort + " search shut " + comPort);
				if (serial.search())
				{
					log.info(comPort + "  shut connect OK" + comPort);
					new XCPData();
					// Protocol id 255 and the shutSerial connect type mark a device found by the
					// shut search rather than by Q protocol.
					assetDeviceDao.setProtocolId(255);
					assetDeviceDao.setComPort(comPort);
					assetDeviceDao.setBaudRate(2400);
					assetDeviceDao.setConnectType(ConnectionType.shutSerial.getId());
					assetDeviceDao.setId(UUID.randomUUID().toString());
					assetDeviceDao.setAlias(comPort + "-UPS");
					assetDeviceDao.setIsActive(true);
					assetDeviceDao.setCreateTime(LocalDateTime.now());
					searchData.getDeviceDaoList().add(assetDeviceDao);
					searchData.setFound(true);
					serial.disconnect();
					log.info("Found shut UPS:"+assetDeviceDao.getAlias());
					return searchData;
				}
				else
				{
					serial.exitShutMode();
					serial.disconnect();
				}
			} catch (Exception ignore ) {
				// Shut search errors are logged and recorded, then the finally block disconnects
				// the channel.
				log.error("Serial shut search error " + ignore.getMessage());
				searchData.addDiagnosticInfo("Search " + comPort + " error: " + ignore.getMessage());
			}
			finally {
				serial.disconnect();
			}
		} catch (Exception e) {
			log.error("Serial search task error " + e.getMessage());
			searchData.addDiagnosticInfo("Search " + comPort + " error: " + e.getMessage());
			log.info("结束搜索："+comPort+JsonUtils.objectToJsonString(searchData));
		}
		// When nothing matched, the list is empty, found is not set by this method, and
		// diagnostics may hold errors.
		return searchData;
	}

}
