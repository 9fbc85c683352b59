/*
 * Turns requests such as AC-fail shutdown, turn on and off, bypass transfer, factory reset, event
 * and fault export or clearing, and device settings into protocol-specific commands. It then hands
 * those commands to the polling client that serves the device. Each public execute method looks
 * the device up in DataBuffer, refuses unknown or disconnected devices, and then calls a private
 * add method. The add method fetches the device's client from PollingClientManager and picks a
 * command family from the connection type: Q-protocol maps for serial and usbSerial, HID maps for
 * hid and shutSerial, Modbus lists for modbusSerial. A true result means a family was chosen, not
 * that the device ran anything.
 */
package com.elneza.wp.comms.service;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.HidPollingClient;
import com.elneza.wp.comms.polling.ModbusRtuPollingClient;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.polling.SerialPollingClient;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.spec.hid.profile.HidDataCommand;
import com.elneza.wp.comms.spec.hid.util.HidSetCommandUtils;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.util.ModbusSetCommandUtils;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;
import com.elneza.wp.comms.spec.qprotocol.util.QSetCommandUtils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Queues shutdown, power and setting commands for connected ups devices.
 */
public class ShutdownService {
    private static final Logger log = LoggerFactory.getLogger(ShutdownService.class);

    /**
     * Created eagerly when the class is initialised, so getInstance never returns null and every
     * caller shares this one object; the class keeps no per-request state in fields.
     */
    private static ShutdownService instance = new ShutdownService();

    /**
     * Private, so getInstance is the only way to reach the service.
     */
    private ShutdownService() {}

    public static ShutdownService getInstance() {
        return instance;
    }

    /**
     * Queues an AC-fail shutdown for the device. The delay is passed unchanged to the protocol
     * converter, so its unit and valid range are whatever that converter expects. Returns false
     * for an unknown or disconnected device, for a missing client, or for a connection type with
     * no branch.
     */
    public boolean executeAcFailShutdown(String deviceId,
                                         int shutdownDelay) {
        // A null from DataBuffer means the id is not known. The add step depends on this check,
        // because it repeats the same lookup and dereferences the result without testing it.
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        // A known but disconnected device is refused before any client lookup, so nothing is
        // queued for it to run later.
        if (!deviceData.isConnected()) {
            return false;
        }
        // The if only mirrors the add step's boolean. True means a connection-type branch was
        // taken, even when the client was of another polling class and nothing was queued.
        if (addAcFailShutdownCommandToQueue(deviceId,
                                            shutdownDelay)) {
            return true;
        }
        return false;
    }

    /**
     * Queues a turn-on command. Unlike most setting commands here it has a HID form, so hid and
     * shutSerial devices can return true, as serial and Modbus ones can.
     */
    public boolean executeTurnOn(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addTurnOnCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Queues a bypass transfer. Like turn-on and turn-off, it is served on all three command
     * families, so once the device checks pass, only a missing client or an unmatched connection
     * type gives false.
     */
    public boolean executeBypassTransfer(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addBypassTransferCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Queues a factory reset. The add step returns false for hid and shutSerial devices, so for
     * them this returns false even though the device is known and connected.
     */
    public boolean executeResetFactory(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addResetFactoryCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Queues the export-events command through the same two device checks. Only serial, usbSerial
     * and modbusSerial connections are served by the add step.
     */
    public boolean executeExportEvents(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addExportEventsCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Same flow as executeExportEvents but with the fault-export converters. A false result does
     * not say whether the device was missing, disconnected, on a HID-family link, or without a
     * client.
     */
    public boolean executeExportFaults(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addExportFaultsCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Queues a clear-events command. Example: a connected device whose connect type maps to hid
     * passes both checks here, reaches the hid case of the add step, and gets false.
     */
    public boolean executeClearEvent(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addClearEventCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Queues a clear-faults command. The add step builds it from the device's protocol id, so the
     * same request can produce different commands for devices that use different protocols.
     */
    public boolean executeClearFault(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addClearFaultCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Takes only the device id. The converters receive nothing but the protocol id, so no
     * caller-supplied value reaches this command.
     */
    public boolean executeSetHMI(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addSetHMICommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Like executeSetHMI, no value comes from the caller. The converter for the device's family is
     * given only the protocol id.
     */
    public boolean executeSetAgeFactor(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addSetAgeFactorCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * The serial number is forwarded unchanged to the converter for the device's protocol. No
     * length or format check is made here, and a null value is passed along as is.
     */
    public boolean executeSetSerialNumber(String deviceId,
                                          String sn) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addSetSerialNumberCommandToQueue(deviceId,
                                             sn)) {
            return true;
        }
        return false;
    }

    /**
     * Same checks and flow as executeSetSerialNumber, but for the UUID. Devices on hid and
     * shutSerial links get false.
     */
    public boolean executeSetUUID(String deviceId,
                                  String uuid) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addSetUUIDCommandToQueue(deviceId,
                                     uuid)) {
            return true;
        }
        return false;
    }

    /**
     * The connect string reaches the add step as its second argument and goes from there to the
     * converters without change.
     */
    public boolean executeSetConnectString(String deviceId,
                                           String connectString) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addSetConnectStringCommandToQueue(deviceId,
                                              connectString)) {
            return true;
        }
        return false;
    }

    /**
     * The argument order differs from the other methods: the device id comes last, after the
     * calibration type and the value. Both of those are forwarded as given to the converter for
     * the device's protocol.
     */
    public boolean executeCalibration(Integer type,
                                      String setValue,
                                      String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        // Returns the add step's result directly. This is the same value the other execute methods
        // return through their if statements.
        return addCalibrationCommandToQueue(type,
                                            setValue,
                                            deviceId);
    }


    /**
     * Queues a turn-off command. The HID family uses a converter that takes no protocol id, while
     * the serial and Modbus converters receive it.
     */
    public boolean executeTurnOff(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addTurnOffCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    private boolean addScheduleShutdownCommandToQueue(String deviceId,
                                                      int shutdownDelay,
                                                      int restartDelay) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertScheduleShutdownCommand(shutdownDelay,
                                                                                                    restartDelay);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                Map<HidDataCommand, String> hidSetCommands = HidSetCommandUtils.convertShutdownAndStartupCommand(shutdownDelay,
                                                                                                                 restartDelay);
                if (client instanceof HidPollingClient) {
                    ((HidPollingClient) client).addSettingCommand(hidSetCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertShutdownAndStartupCommand(
                        shutdownDelay,
                        restartDelay,
                        deviceData.getAssetDeviceDao().getProtocolId());

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Builds and queues the turn-on command for the device's connection type. Precondition: the
     * caller has already confirmed that DataBuffer holds the device, because deviceData is
     * dereferenced without a null check. Returns false when there is no client or no branch for
     * the type. Otherwise it returns true, whether or not the client's class matched the branch.
     */
    private boolean addTurnOnCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        // Clients are looked up by the device's asset record. Null means no polling client serves
        // the device, so nothing can be queued and the result is false.
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        // intValue unboxes the protocol id, so a null protocol id throws here before any branch
        // runs. The value is read on every path, even though the HID branch does not use it.
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        // idOf maps the stored connect type to a ConnectionType. serial and usbSerial share the
        // Q-protocol converters, and hid and shutSerial share the HID ones.
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertTurnOnCommand(protocolId);
                // Both tests must hold. A client of another class, or an empty map from the
                // converter for this protocol, leaves the queue untouched while the method still
                // returns true.
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                // The HID converter takes no arguments, so every device in the HID family gets the
                // same turn-on map.
                Map<HidDataCommand, String> hidSetCommands = HidSetCommandUtils.convertTurnOnCommand();
                // This branch has no size check, so an empty HID map would still be handed to the
                // client.
                if (client instanceof HidPollingClient) {
                    ((HidPollingClient) client).addSettingCommand(hidSetCommands);
                }
                break;
            }

            case modbusSerial: {
                // Modbus commands come back as a list rather than a map keyed by command id, and
                // the protocol id chooses which commands it holds.
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertTurnOnCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            // Any connection type other than the five named above returns false without touching
            // the client.
            default:
                return false;
        }

        // Reached only after a handled branch breaks out of the switch.
        return true;
    }

    /**
     * Mirror of addTurnOnCommandToQueue using the turn-off converters. It has the same
     * precondition on deviceData and the same rule that any handled branch yields true.
     */
    private boolean addTurnOffCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertTurnOffCommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                // HID turn-off likewise needs no protocol id, even though one was read above.
                Map<HidDataCommand, String> hidSetCommands = HidSetCommandUtils.convertTurnOffCommand();
                if (client instanceof HidPollingClient) {
                    ((HidPollingClient) client).addSettingCommand(hidSetCommands);
                }
                break;
            }

            case modbusSerial: {
                // The protocol id decides which Modbus commands the converter returns; the client
                // is only given the list if it is a ModbusRtuPollingClient.
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertTurnOffCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Only serial-family and Modbus devices get a fault-export command. hid and shutSerial fall
     * into an explicit false branch, so HID clients never receive it.
     */
    private boolean addExportFaultsCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertExportFaultsCommand(protocolId);
                // Example: a usbSerial device whose converter returns an empty map for its
                // protocol id queues nothing, yet the method still reaches the final return true.
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertExportFaultsCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            // Kept apart from default so the unsupported HID family is visible; the outcome,
            // false, is the same as for an unknown type.
            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Same shape as the fault export: a Q-protocol map for the serial types, a Modbus list for
     * modbusSerial, and false for the HID types and anything else.
     */
    private boolean addExportEventsCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertExportEventsCommand(protocolId);
                // The map is handed over only when the client really is a serial polling client
                // and the converter produced at least one entry.
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertExportEventsCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Queues the factory-reset command for serial and Modbus links only; HID-family devices get
     * false before any command is built.
     */
    private boolean addResetFactoryCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        // As in the other add methods, the protocol id is read once and passed to whichever
        // converter runs, and that converter chooses the command variant.
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertResetFactoryCommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertResetFactoryCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Clear-events counterpart of the export methods, with the same families served and the same
     * false result for HID and unknown types.
     */
    private boolean addClearEventCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertClearEventCommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }

            case modbusSerial: {
                // A Modbus device whose client is of another polling class queues nothing here,
                // but the method still returns true.
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertClearEventCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Clear-faults version of the same pattern; only the converter names differ from
     * addClearEventCommandToQueue.
     */
    private boolean addClearFaultCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertClearFaultCommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertClearFaultCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Builds the HMI setting from the protocol id alone, for the serial and Modbus families.
     */
    private boolean addSetHMICommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertSetHMICommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertSetHMICommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Age-factor setting, served for the serial and Modbus families; the converters are given only
     * the protocol id.
     */
    private boolean addSetAgeFactorCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertSetAgeFactorCommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertSetAgeFactorCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Passes the calibration type and value to the converter together with the protocol id. The
     * Q-protocol and Modbus converters receive type and value in the same order, with the protocol
     * id last.
     */
    private boolean addCalibrationCommandToQueue(Integer type,
                                                 String setValue,
                                                 String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        // Must run after the null-client check, because an absent client has already returned
        // false before the protocol id is read.
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertSetCalibration(type,
                                                                                            setValue,
                                                                                            protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertSetCalibration(type,
                                                                                                       setValue,
                                                                                                       protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Like turn-on, all three families are served. The HID converter takes no protocol id, while
     * the others are given it.
     */
    private boolean addBypassTransferCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertBypassTransferCommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }
            case hid:
            case shutSerial: {
                Map<HidDataCommand, String> hidSetCommands = HidSetCommandUtils.convertBypassTransferCommand();
                if (client instanceof HidPollingClient) {
                    ((HidPollingClient) client).addSettingCommand(hidSetCommands);
                }
                break;
            }
            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertBypassTransferCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * The serial number is the second converter argument, after the protocol id, on both the
     * Q-protocol and Modbus paths.
     */
    private boolean addSetSerialNumberCommandToQueue(String deviceId,
                                                     String sn) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertSetSerialNumberCommand(protocolId,
                                                                                                    sn);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }
            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertSetSerialNumberCommand(protocolId,
                                                                                                               sn);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }
            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * UUID setting for the serial and Modbus families; the uuid is passed after the protocol id,
     * exactly as the serial number is.
     */
    private boolean addSetUUIDCommandToQueue(String deviceId,
                                             String uuid) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertSetUUIDCommand(protocolId,
                                                                                            uuid);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }
            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertSetUUIDCommand(protocolId,
                                                                                                       uuid);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }
            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * The parameter named uuid holds the connect string passed in by executeSetConnectString, and
     * it goes to both converters after the protocol id.
     */
    private boolean addSetConnectStringCommandToQueue(String deviceId,
                                                      String uuid) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertSetConnectStringCommand(protocolId,
                                                                                                     uuid);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }
            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertSetConnectStringCommand(protocolId,
                                                                                                                uuid);
                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }
            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Each family builds the shutdown from different inputs: the serial family needs the line type
     * and the delay, HID only the delay, and Modbus the delay and the protocol id.
     */
    private boolean addAcFailShutdownCommandToQueue(String deviceId,
                                                    int shutdownDelay) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        // Unlike most add methods, this one does not unbox the protocol id up front. Only the
        // Modbus branch reads it, and it passes the value exactly as getProtocolId returns it.
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                // DataHandler derives the line type from the current device data, so the command
                // reflects what the buffer held at the moment of this call.
                int lineType = DataHandler.getLineType(deviceData);
                Map<CommandID, String> setCommands = QSetCommandUtils.convertAcFailShutdownCommand(lineType,
                                                                                                   shutdownDelay);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                // The HID shutdown takes only the delay and ignores both the line type and the
                // protocol id.
                Map<HidDataCommand, String> hidSetCommands = HidSetCommandUtils.convertAcFailShutdownCommand(shutdownDelay);
                if (client instanceof HidPollingClient) {
                    ((HidPollingClient) client).addSettingCommand(hidSetCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertAcFailShutdownCommand(
                        shutdownDelay,
                        deviceData.getAssetDeviceDao().getProtocolId());

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            // As elsewhere, a connection type without a branch returns false and no command is
            // built.
            default:
                return false;
        }

        return true;
    }
}
