/*
 * Scans for newly attached USB and HID UPS devices and returns them as candidate asset records in
 * a SearchData. get() first suspends every polling client whose channel is USB or HID so the scan
 * has those interfaces to itself, asks UsbUtils for both device lists, and then resumes those
 * clients. A raw USB device is skipped if it is already polled or already stored; otherwise it is
 * probed with Q-protocol commands over a fresh UsbChannel and kept only if a protocol is
 * identified. HID devices are kept without probing, with an unknown protocol. Skipped devices and
 * errors are reported through the diagnostic info of the shared result.
 */
package com.elneza.wp.comms.search.task;

import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.comm.usb.UsbUtils;
import com.elneza.comm.usb.bean.HidDevice;
import com.elneza.comm.usb.bean.UsbDevice;
import com.elneza.comm.usb.data.SearchDataUsb;
import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.api.device.AssetDeviceApi;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.utils.CollectionUtils;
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
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * USB Search Task to find new usb devices using hid and libusb
 *
 */
@Slf4j
public class UsbSearchTask implements Supplier<SearchData> {

  /**
   * One result object exists per task instance: every handler appends to it and get() returns it,
   * so a second call to get() on the same task adds to the earlier results instead of starting
   * fresh.
   */
  private SearchData searchData = new SearchData();


  @Override
  public SearchData get() {
    log.info("start UsbSearchTask");
    try {
      // suspend all usb polling threads to use USB interface alone
      suspendUsbPolling();
      log.info("suspendUsbPolling");
      // Runs while USB and HID polling is suspended; both lists come from this single call, and
      // either may be empty independently of the other.
      SearchDataUsb searchDataUsb = UsbUtils.getInstance().searchUsbDevices();
      log.info("after searchUsbDevices");
      List<UsbDevice> usbDeviceList = searchDataUsb.getUsbDeviceList();
      List<HidDevice> hidDeviceList = searchDataUsb.getHidDeviceList();

      // The task reports not found only when both lists are empty; polling has to be resumed here
      // too, because the early return skips the normal resume below.
      if (CollectionUtils.isEmpty(usbDeviceList) && CollectionUtils.isEmpty(hidDeviceList)) {
        log.info("no usb device found");
        resumeUsbPolling();
        return searchData;
      }
      searchData.setFound(true);
      if (CollectionUtils.isNotEmpty(usbDeviceList)) {
        log.info("number of usb devices found: {}", usbDeviceList.size());
        handleUsbDeviceSearchResult(searchDataUsb.getUsbDeviceList());
      }
      if (CollectionUtils.isNotEmpty(hidDeviceList)) {
        log.info("number of hid devices found: {}", hidDeviceList.size());
        handleHidDeviceSearchResult(searchDataUsb.getHidDeviceList());
      }
      // resume all usb polling threads
      resumeUsbPolling();
      log.info("end resumeUsbPolling");
    } catch (Exception e) {
      // Any exception during the scan or the probing ends up here: the result keeps whatever
      // devices were already added and gains a diagnostic entry with the exception text.
      log.error("Search USB devices error.", e);
      searchData.addDiagnosticInfo("Search USB devices error: " + e);
      resumeUsbPolling();
    }
    return searchData;
  }

  private void handleUsbDeviceSearchResult(List<UsbDevice> usbDeviceList) {
    for (UsbDevice usbDevice : usbDeviceList) {
      int vendorId = usbDevice.getVendorId();
      int productId = usbDevice.getProductId();
      String serialNumber = usbDevice.getSerialNumber();
      log.debug("found usb device:{} {} {}", vendorId, productId, serialNumber);
      DeviceData deviceData = new DeviceData();
      AssetDeviceDao assetDevice = deviceData.getAssetDeviceDao();
      assetDevice.setVendorId(vendorId);
      assetDevice.setProductId(productId);
      assetDevice.setSerialNumber(serialNumber);
      // A null or empty serial gives the plain alias; for example, no serial gives USB-UPS, while
      // serial ABC123 gives USB-UPS-ABC123.
      String alias =
          StringUtils.isEmpty(usbDevice.getSerialNumber()) ? "USB-UPS" : "USB-UPS-" + usbDevice.getSerialNumber();
      assetDevice.setAlias(alias);
      assetDevice.setIsActive(true);
      assetDevice.setCreateTime(LocalDateTime.now());
      assetDevice.setConnectType(ConnectionType.usbSerial.getId());
      PollingConfig config = new PollingConfig(assetDevice, 3);

      // A device already bound to a live Physical in Comms is being polled, so it is reported and
      // skipped without opening a second channel to it.
      if (Comms.getInstance().findPhysical(config) != null) {
        log.info("Comms already exist :{}", config.getDistinguisher());
        // ignore the comms already in polling
        searchData.addDiagnosticInfo(config.getDistinguisher() + " already exist");
        continue;
      }

      AssetDeviceApi assetDeviceApi = SpringUtil.getBean(AssetDeviceApi.class);
      // The second duplicate check looks in the stored assets by serial number and connection
      // type, so a device that is configured but not currently polled is skipped as well.
      boolean existAsset = assetDeviceApi.existAssetDevice(serialNumber, assetDevice.getConnectType());

      if (existAsset) {
        log.info("Comms already exist in db:{}", config.getDistinguisher());
        // ignore the comms already config
        searchData.addDiagnosticInfo(config.getDistinguisher() + " already exist");
        continue;
      }

      // PI is tried twice and then F twice; the loop stops at the first command whose reply
      // parses, so a repeated command only runs after the previous attempt failed, and commands
      // without a profile are passed over.
      CommandID[] commandIds =
          new CommandID[] {CommandID.PI, CommandID.PI, CommandID.F, CommandID.F};
      UsbConfig usbConfig =
          new UsbConfig(usbDevice.getVendorId(), usbDevice.getProductId(), usbDevice.getSerialNumber());
      UsbChannel channel = new UsbChannel(usbConfig);
      UsbQProtocolCommandHandler commandHandler = new UsbQProtocolCommandHandler(channel);
      try {
        // open the channel
        channel.reOpen();
        log.info("Begin check protocol :{}", usbConfig.getDistinguisher());
        for (CommandID commandId : commandIds) {
          log.info("get commandProfile for :{}", commandId.name());
          CommandProfile commandProfile = BrasanexProfileProvider.getProfile(commandId);
          if (Objects.isNull(commandProfile)) {
            continue;
          }
          log.info("commandProfile  :{}", commandProfile.getName());
          byte[] replyData = commandHandler.sendCommand(commandProfile);
          // parseCommand fills deviceData, whose AssetDeviceDao is assetDevice, so a successful
          // parse can set fields that are read right after it, such as the protocol id.
          boolean foundProtocol = commandHandler.parseCommand(commandProfile, replyData, deviceData);
          if (!foundProtocol) {
            continue;
          }
          log.info("Found protocol by command:{}", commandId.name());

          // A reply to F fixes the protocol id at 4, while after a PI reply the id is whatever
          // parseCommand stored; in either case, ids 4 and 12 get the LINE-INT model.
          if (commandId.equals(CommandID.F)) {
            assetDevice.setProtocolId(ProtocolID.PROTOCOL_CTLOFFLINE);
          }
          int protocolId = assetDevice.getProtocolId();
          if (protocolId == ProtocolID.PROTOCOL_CTLOFFLINE || protocolId == ProtocolID.PROTOCOL_CLAIRE) {
            assetDevice.setModel("LINE-INT");
          }
          break;
        }
      } finally {
        //  disconnect
        channel.performDisconnect();
      }

      log.info("usb device protocol is :{}", assetDevice.getProtocolId());

      // since usb devices may have no ID or device Info, so generate UUID to identity the device
      assetDevice.setId(UUID.randomUUID().toString());
      // A device is accepted only if probing produced a protocol id; otherwise nothing is added
      // for it. The probe channel has been closed in either case.
      if (Objects.nonNull(assetDevice.getProtocolId())) {
        searchData.getDeviceDaoList().add(assetDevice);
      }
    }
  }

  private void handleHidDeviceSearchResult(List<HidDevice> hidDeviceList) {
    for (HidDevice hidDevice : hidDeviceList) {
      log.info("found hid device:{} {}", hidDevice.getVendorId(), hidDevice.getSerialNumber());
      DeviceData deviceData = new DeviceData();
      AssetDeviceDao assetDevice = deviceData.getAssetDeviceDao();
      assetDevice.setVendorId(hidDevice.getVendorId());
      assetDevice.setSerialNumber(hidDevice.getSerialNumber());
      // since hid devices may have no ID or device Info, so generate UUID to identity the device
      assetDevice.setId(UUID.randomUUID().toString());
      String alias =
          StringUtils.isEmpty(hidDevice.getSerialNumber()) ? "HID-UPS" : "HID-UPS-" + hidDevice.getSerialNumber();
      assetDevice.setAlias(alias);
      assetDevice.setIsActive(true);
      assetDevice.setCreateTime(LocalDateTime.now());
      assetDevice.setConnectType(ConnectionType.hid.getId());
      // set protocolId into unknown
      assetDevice.setProtocolId(ProtocolID.PROTOCOL_HID);
      PollingConfig config = new PollingConfig(assetDevice, 3);
      // HID devices are neither probed nor checked against stored assets; only an already polling
      // Physical causes one to be skipped.
      if (Comms.getInstance().findPhysical(config) != null) {
        log.debug("Comms already exist :{}", config.getDistinguisher());
        // ignore the comms already in polling
        searchData.addDiagnosticInfo(config.getDistinguisher() + " already exist");
        continue;
      }
      searchData.getDeviceDaoList().add(assetDevice);
    }
  }

  /**
   * Only clients whose channel is HID or USB are paused; polling clients on any other channel type
   * keep running during the scan.
   */
  private void suspendUsbPolling() {
    List<Physical> physicalList = Comms.getInstance().getPhysicals();
    for (Physical physical : physicalList) {
      if (physical instanceof BasePollingClient client) {
        if (client.getChannel() instanceof HidChannel || client.getChannel() instanceof UsbChannel) {
            // suspend USB-HID polling thread
            client.suspend();
        }
      }
    }
  }

  private void resumeUsbPolling() {
    List<Physical> physicalList = Comms.getInstance().getPhysicals();
    for (Physical physical : physicalList) {
      if (physical instanceof BasePollingClient client) {
        if (client.getChannel() instanceof HidChannel || client.getChannel() instanceof UsbChannel) {
            // resume USB-HID polling thread
            client.resume();
            // Each resumed client is followed by a 500 ms pause, so with three USB or HID clients
            // resumption takes about 1.5 seconds, while other clients add no delay.
            ThreadUtil.safeSleep(500L);
        }
      }
    }
  }
}
