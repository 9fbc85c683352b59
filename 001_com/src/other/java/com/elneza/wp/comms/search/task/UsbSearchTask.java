/*
 * Finds UPS devices on USB and HID while every USB and HID polling client is suspended, and
 * resumes those clients in a finally block even after an error or early return. Each enumerated
 * device gets an asset record unless Comms already has a physical connection with the same
 * distinguisher, in which case it is skipped with a diagnostic note. Plain USB devices are probed
 * with Q-protocol commands over a short-lived UsbChannel, and they are kept only if a protocol id
 * ends up set. HID devices are not probed: they get protocol 255 and are kept directly.
 */
package com.elneza.wp.comms.search.task;

import com.elneza.comm.usb.UsbUtils;
import com.elneza.comm.usb.bean.HidDevice;
import com.elneza.comm.usb.bean.UsbDevice;
import com.elneza.comm.usb.data.SearchDataUsb;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.Physical;
import com.elneza.wp.comms.channel.HidChannel;
import com.elneza.wp.comms.channel.UsbChannel;
import com.elneza.wp.comms.channel.UsbConfig;
import com.elneza.wp.comms.polling.BasePollingClient;
import com.elneza.wp.comms.polling.config.PollingConfig;
import com.elneza.wp.comms.search.data.SearchData;
import com.elneza.wp.comms.spec.qprotocol.command.handler.UsbQProtocolCommandHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.BrasanexProfileProvider;

import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * USB search task for Q protocol和Hid device device
 * 
 *
 */

public class UsbSearchTask implements Supplier<SearchData> {

  private static final Logger log = LoggerFactory.getLogger(UsbSearchTask.class);

  /**
   * Created once per task, so repeated calls to get keep adding to the same lists.
   */
  private SearchData searchData;

  public UsbSearchTask() {
    searchData = new SearchData();
  }


  @Override
  public SearchData get() {
    log.info("start UsbSearchTask");
    // The try covers enumeration and both device loops, so the finally resume also runs after the
    // early return when no device is found.
    try {
      //先挂起所有的USB通信
      suspendUsbPolling();
      log.info( "suspendUsbPolling");
      // Enumeration runs after suspendUsbPolling, so it and the probes below happen while existing
      // USB and HID polling clients are suspended.
      SearchDataUsb searchDataUsb = UsbUtils.getInstance().searchUsbDevices();
      log.info("after searchUsbDevices");
      // An early return here leaves found unset. Otherwise found becomes true even if every device
      // is later skipped or matches no protocol.
      if (searchDataUsb.getUsbDeviceList().size() == 0 && searchDataUsb.getHidDeviceList().size() == 0) {
        log.info("no usb device found");
        return searchData;
      } else {
        log.info("number of usb devices found: " + searchDataUsb.getUsbDeviceList().size());
        log.info("number of hid devices found: " + searchDataUsb.getHidDeviceList().size());
        searchData.setFound(true);
        //usb device
        for (UsbDevice usbDevice : searchDataUsb.getUsbDeviceList()) {
          log.debug("found usb device:" + usbDevice.getVendorId() + " " + usbDevice.getProductId() + " "
              + usbDevice.getSerialNumber());
          DeviceData deviceData = new DeviceData();
          AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
          assetDeviceDao.setVendorId(usbDevice.getVendorId());
          assetDeviceDao.setProductId(usbDevice.getProductId());
          assetDeviceDao.setSerialNumber(usbDevice.getSerialNumber());
          assetDeviceDao.setAlias(StringUtils.isEmpty(usbDevice.getSerialNumber())?"USB-UPS" : "USB-UPS-"+usbDevice.getSerialNumber());
          assetDeviceDao.setIsActive(true);
          assetDeviceDao.setCreateTime(LocalDateTime.now());
          assetDeviceDao.setConnectType(ConnectionType.usbSerial.getId());

          // Built only to look up an existing Physical by the distinguisher derived from this
          // record.
          PollingConfig config = new PollingConfig(assetDeviceDao,3);
          Physical physical = Comms.getInstance().findPhysical(config);
          // A device that is already managed is neither probed nor added, which keeps it from
          // being listed twice.
          if (physical != null) {
            //已经存在这个物理连接, 跳过
            log.info("Comms already exist :" + config.getDistinguisher());
            searchData.getDiagnosticInfoList().add(config.getDistinguisher() + " already exist");
            continue;
          }

          // PI twice, then F twice. The first reply that parses ends the loop.
          CommandID[] commandIDs = {CommandID.PI,CommandID.PI,CommandID.F,CommandID.F};
          boolean found = false;
          UsbConfig usbConfig = new UsbConfig(
              usbDevice.getVendorId(),
              usbDevice.getProductId(),
              usbDevice.getSerialNumber());
          UsbChannel usbChannel = new UsbChannel(usbConfig);
          UsbQProtocolCommandHandler usbQProtocolCommandHandler = new UsbQProtocolCommandHandler(usbChannel);
          try {
            // The channel is reopened before any command. There is no catch here, so a send
            // failure disconnects in finally and then reaches the outer catch, which stops the
            // remaining USB and HID devices.
            usbChannel.reOpen();
            log.info("Begin check protocol :" + usbConfig.getDistinguisher());

            for (CommandID commandID : commandIDs) {
              log.info("get commandProfile for :" + commandID.name());
              CommandProfile commandProfile = BrasanexProfileProvider.getProfile(commandID);
              log.info("commandProfile  :" + commandProfile.getName());
              byte[] replyData = usbQProtocolCommandHandler.sendCommand(commandProfile);
              // Unlike the serial search, a successful parse is enough to stop. The protocol id is
              // not checked against QProtocolProvider.
              found = usbQProtocolCommandHandler.parseCommand(commandProfile, replyData, deviceData);
              if (found) {
                log.info("Found protocol by command:" + commandID.name());
                // An F match forces protocol id 4, and ids 4 and 12 are both tagged with the
                // LINE-INT model.
                if(commandID.equals(CommandID.F)){
                  assetDeviceDao.setProtocolId(4);
                }

                int protocolId = assetDeviceDao.getProtocolId();
                if(protocolId == 4 || protocolId == 12) {
                  assetDeviceDao.setModel("LINE-INT");
                }

                break;
              }
            }
          } finally {
            usbChannel.performDisconnect();
          }
          log.info("usb device protocol is :"+assetDeviceDao.getProtocolId());
          // The id is assigned before the keep check, so discarded records also get a UUID.
          assetDeviceDao.setId(UUID.randomUUID().toString());
          // The device is kept only if parsing or the F match set a protocol id. The probe
          // channel has been disconnected in either case.
          if(ObjectUtils.isNotEmpty(assetDeviceDao.getProtocolId())){
            searchData.getDeviceDaoList().add(assetDeviceDao);
          }
        }

        //hid device
        for (HidDevice hidDevice : searchDataUsb.getHidDeviceList()) {
          log.info("found hid device:" + hidDevice.getVendorId() + " "
              + hidDevice.getSerialNumber());
          DeviceData deviceData = new DeviceData();
          AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
          assetDeviceDao.setVendorId(hidDevice.getVendorId());
          assetDeviceDao.setSerialNumber(hidDevice.getSerialNumber());
          // HID records are complete without any probe: protocol 255 and the hid connect type are
          // fixed.
          assetDeviceDao.setId(UUID.randomUUID().toString());
          assetDeviceDao.setAlias(StringUtils.isEmpty(hidDevice.getSerialNumber())?"HID-UPS" : "HID-UPS-"+hidDevice.getSerialNumber());
          assetDeviceDao.setIsActive(true);
          assetDeviceDao.setCreateTime(LocalDateTime.now());
          assetDeviceDao.setConnectType(ConnectionType.hid.getId());
          assetDeviceDao.setProtocolId(255);

          // The same duplicate check as for USB devices, using a config built from the HID record.
          PollingConfig config = new PollingConfig(assetDeviceDao,3);
          Physical physical = Comms.getInstance().findPhysical(config);
          if (physical != null) {
            //已经存在这个物理连接, 跳过
            log.debug("Comms already exist :" + config.getDistinguisher());
            searchData.getDiagnosticInfoList().add(config.getDistinguisher() + " already exist");
            continue;
          }

          // Every HID device that is not already managed is added.
          searchData.getDeviceDaoList().add(assetDeviceDao);
        }
      }
    } catch (Exception e) {
      // Records added before the exception stay in the list, and the error text is added to the
      // diagnostics.
      e.printStackTrace();
      log.error("Search USB devices error: " + e.toString());
      searchData.getDiagnosticInfoList().add("Search USB devices error: " + e.toString());
    } finally {
      //恢复所有的USB一体通信
      resumeUsbPolling();
      log.info( "end resumeUsbPolling");
    }
    return searchData;
  }


  /**
   * 挂起所有的USB通信
   */
  private void suspendUsbPolling() {
    // Walks every Physical known to Comms but suspends only polling clients whose channel is a
    // HidChannel or UsbChannel. Clients on other channel types keep polling.
    List<Physical> physicalList = Comms.getInstance().getPhysicals();
    for (Physical physical : physicalList) {
      if (physical instanceof BasePollingClient) {
        BasePollingClient basePollingClient = (BasePollingClient) physical;
        if (basePollingClient.getChannel() instanceof HidChannel || basePollingClient.getChannel() instanceof UsbChannel) {
          basePollingClient.suspend();
        }
      }
    }
  }

  /**
   * 恢复USB通信
   */
  private void resumeUsbPolling(){
    // Applies the same test to the current physical list and resumes each matching client.
    List<Physical> physicalList = Comms.getInstance().getPhysicals();
    for (Physical physical : physicalList) {
      if (physical instanceof BasePollingClient) {
        BasePollingClient basePollingClient = (BasePollingClient) physical;
        if (basePollingClient.getChannel() instanceof HidChannel || basePollingClient.getChannel() instanceof UsbChannel) {
          basePollingClient.resume();
        }
      }
    }
  }
}
