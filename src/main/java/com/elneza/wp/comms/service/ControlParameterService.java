/*
 * Serves the settable parameters of a connected device and applies new values to it, using the
 * live snapshot that DataBuffer holds for each device id. getDeviceControlParameters and
 * getDeviceTableControlParameters turn the device's current setting maps into UpsParaItem
 * descriptors, adjusting ranges and settability by rating, protocol id and work mode.
 * checkControlParameters validates a requested value map against those descriptors.
 * setControlParameters then converts the values into protocol commands for the device's polling
 * client. isSettingCommandQueueEmpty lets a caller poll until queued commands have been sent.
 */
package com.elneza.wp.comms.service;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.UpsParaItem;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.constant.ups.data.DataUnit;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.constant.RangeType;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.HidPollingClient;
import com.elneza.wp.comms.polling.ModbusRtuPollingClient;
import com.elneza.wp.comms.polling.ModbusTcpPollingClient;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.polling.SerialPollingClient;
import com.elneza.wp.comms.polling.SnmpPollingClient;
import com.elneza.wp.comms.spec.hid.profile.HidDataCommand;
import com.elneza.wp.comms.spec.hid.util.HidSetCommandUtils;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.util.ModbusSetCommandUtils;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;
import com.elneza.wp.comms.spec.qprotocol.util.QSetCommandUtils;
import com.elneza.wp.comms.util.DataUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.snmp4j.event.ResponseEvent;
import org.springframework.stereotype.Service;

import static com.elneza.wp.common.core.constant.ups.WorkMode.BypassMode;
import static com.elneza.wp.common.core.constant.ups.WorkMode.StandbyMode;
import static com.elneza.wp.common.core.constant.ups.data.DataTag.*;
import static com.elneza.wp.comms.spec.common.ControlItemMapper.cloneItem;

/**
 * Keeps no fields of its own: device state comes from DataBuffer and the client from
 * PollingClientManager on every call, so results always reflect the latest polled snapshot.
 */
@Slf4j
@Service
public class ControlParameterService {

    /**
     * Builds one descriptor per known scalar setting. The value comes from the device's setting
     * map, while ratingFreq and ratingVolt are read from its config map to pick ranges. Returns
     * null, not an empty list, when the device is unknown, disconnected or has no settings.
     */
    public List<UpsParaItem> getDeviceControlParameters(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if(Objects.isNull(deviceData) || !deviceData.isConnected() || Objects.isNull(deviceData.getSetting())) {
            return null;
        }
        Map<String, String> sysSetting = deviceData.getSetting();
        Map<String, String> sysConfig = deviceData.getConfig();

        AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
        List<UpsParaItem> result = new ArrayList<>();
        // Each entry has its own try block, so a failure while building one item is logged, only
        // that item is dropped, and the rest of the list is still returned.
        for (Map.Entry<String, String> entry: sysSetting.entrySet()) {
            try {
                String field = entry.getKey();
                // Fields that cloneItem does not recognise yield null and are skipped, so the
                // result only contains names with a descriptor template.
                UpsParaItem item = cloneItem(field);
                if (Objects.isNull(item)) continue;

                String value = entry.getValue();
                if (ObjectUtil.hasNull(item, value)) {
                    continue;
                }

                item.setValue(value);
                // Input frequency low limit range depends on rating and protocol: with ratingFreq
                // 60 and protocol 19 it becomes "40.0~59.4"; a 50 or missing rating with another
                // protocol gives "45.0~49.5".
                if (field.equals(inFreqLowLimit.name())) {
                    if (isRatingFreq60Hz(DataUtils.getIntegerData(ratingFreq,sysConfig))) {
                        if (isTitan(assetDeviceDao.getProtocolId())) {
                            item.setRange("40.0~59.4");
                        } else {
                            item.setRange("54.0~59.4");
                        }
                    } else {
                        if (isTitan(assetDeviceDao.getProtocolId())) {
                            item.setRange("40.0~49.5");
                        } else {
                            item.setRange("45.0~49.5");
                        }
                    }
                }
                // The high-limit ranges mirror the low-limit ones, so at 60 Hz the two limits
                // cannot overlap: low tops out at 59.4 and high starts at 60.6.
                if (field.equals(inFreqHighLimit.name())) {
                    if (isRatingFreq60Hz(DataUtils.getIntegerData(ratingFreq,sysConfig))) {
                        if (isTitan(assetDeviceDao.getProtocolId())) {
                            item.setRange("60.6~70.0");
                        } else {
                            item.setRange("60.6~66.0");
                        }
                    } else {
                        if (isTitan(assetDeviceDao.getProtocolId())) {
                            item.setRange("50.5~70.0");
                        } else {
                            item.setRange("50.5~55.0");
                        }
                    }
                }
                // The rating voltage is looked up for every entry but is only used for bypass
                // limits and ratingVolt itself. When it is null, both bypass voltage items keep
                // their template range.
                Integer rattingVolt = DataUtils.getIntegerData(ratingVolt, sysConfig);
                if (field.equals(bypassVoltLowLimit.name()) && Objects.nonNull(rattingVolt)) {
                    // The bypass low limit must sit at least 10 below the rating, e.g. a 230
                    // rating on a non-19 protocol gives "176~220" and a 120 rating gives "88~110".
                    int highLimit = rattingVolt - 10;
                    if (isLV(rattingVolt)) {
                        item.setRange("88~" + highLimit);
                    } else {
                        if (isTitan(assetDeviceDao.getProtocolId())) {
                            item.setRange("110~" + highLimit);
                        } else {
                            item.setRange("176~" + highLimit);
                        }
                    }
                }
                if (field.equals(bypassVoltHighLimit.name()) && Objects.nonNull(rattingVolt)) {
                    // The high limit mirrors that 10-unit gap upward, e.g. rating 230 gives
                    // "240~276" and rating 120 gives "130~138".
                    int lowLimit = rattingVolt + 10;
                    if (isLV(rattingVolt)) {
                        item.setRange(lowLimit + "~138");
                    } else {
                        item.setRange(lowLimit + "~276");
                    }
                }

                // Protocol 18 overrides: the auto test period becomes "14~99", and both bypass
                // voltage percent limits switch to a fixed option list.
                if (field.equals(autoTestPeriod.name()) && isCastle6(assetDeviceDao.getProtocolId())) {
                    item.setRange("14~99");
                }

                if (field.equals(bypassVoltHighLimitInPercent.name()) && isCastle6(assetDeviceDao.getProtocolId())) {
                    item.setRangeType(RangeType.OPTION.name());
                    item.setRange("5,10,15,20");
                }

                if (field.equals(bypassVoltLowLimitInPercent.name()) && isCastle6(assetDeviceDao.getProtocolId())) {
                    item.setRangeType(RangeType.OPTION.name());
                    item.setRange("5,10,15,20");
                }

                // Work mode and the two mode-enable flags are re-read for every entry. The flags
                // come from the setting map, not from the config map.
                boolean onStandbyOrBypass = onStandbyOrBypass(DataUtils.getMode(deviceData));
                Integer enableConverterMode = DataUtils.getIntegerData(DataTag.enableConverterMode, sysSetting);
                Integer enableEcoMode = DataUtils.getIntegerData(DataTag.enableEcoMode, sysSetting);

                // The eco and converter modes are mutually exclusive and can only change in
                // standby or bypass. For example, in bypass with converter=1 and eco=0, eco is
                // locked, but converter stays settable so it can be turned off first.
                if (field.equals(DataTag.enableEcoMode.name())) {
                    if (!onStandbyOrBypass) {
                        item.setSettable(false);
                    } else if (!isEnable(enableEcoMode)) {
                        if (isEnable(enableConverterMode)) {
                            item.setSettable(false);
                        }
                    }
                }
                if (field.equals(DataTag.enableConverterMode.name())) {
                    if (!onStandbyOrBypass) {
                        item.setSettable(false);
                    } else if (!isEnable(enableConverterMode)) {
                        if (isEnable(enableEcoMode)) {
                            item.setSettable(false);
                        }
                    }
                }

                // Protocol 12 gets a fixed voltage list spanning both low and high ratings. Other
                // protocols get the list matching the current rating class, and a null rating
                // falls into the 200+ list.
                if (field.equals(ratingVolt.name())) {
                    if (isClaire(assetDeviceDao.getProtocolId())) {
                        item.setRange("110,120,127,200,208,220,230,240");
                    } else {
                        if (!onStandbyOrBypass) {
                            item.setSettable(false);
                        }
                        if (isLV(rattingVolt)) {
                            item.setRange("100,110,120,125,127");
                        } else {
                            item.setRange("200,208,220,230,240,250");
                        }
                    }
                }

                // This check runs after the protocol branch above, so ratingVolt is locked outside
                // standby or bypass even for protocol 12.
                if ((field.equals(ratingFreq.name())) || (field.equals(ratingVolt.name()))) {
                    if (!onStandbyOrBypass) {
                        item.setSettable(false);
                    }
                }

                result.add(item);
            } catch (Exception e) {
                log.error("getDeviceControlParameters error {}", e.getMessage());
            }
        }

        return result;
    }

    /**
     * Returns table name mapped to rows, each row a list of descriptors built from that row's
     * field values. Returns null when the device is unknown, disconnected or has no table
     * settings.
     */
    public Map<String, List<List<UpsParaItem>>> getDeviceTableControlParameters(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if(deviceData == null || !deviceData.isConnected() || ObjectUtil.isEmpty(deviceData.getTableSettings())) {
            return null;
        }
        Map<String, List<List<UpsParaItem>>> result = new HashMap<>();
        Map<String, List<Map<String, String>>> tableSettings = deviceData.getTableSettings();
        if(ObjectUtil.isNotEmpty(tableSettings)){
            // One row list is added per stored row, even when none of its fields produce a
            // descriptor. Row positions therefore match the positions in the device's stored table
            // rows.
            tableSettings.forEach((k, v) -> {
                List<List<UpsParaItem>> tableParams = new ArrayList<>();
                result.put(k, tableParams);
                for (int i = 0; i < v.size(); i++) {
                    Map<String, String> tableValues = v.get(i);
                    List<UpsParaItem>  tableParam = new ArrayList<>();
                    // The row index is copied into an effectively final local so the inner lambda
                    // can use it to look up the matching sensor row.
                    int finalI = i;
                    tableValues.forEach((field, value) -> {
                        UpsParaItem item = cloneItem(field);
                        if (!ObjectUtil.hasNull(item, value)) {
                            item.setValue(value);
                            // Wind limits take their unit from the sensor value in the same row
                            // index of the sensorEntry table. Only when that unit is FTPS are the
                            // unit and range "0~83.6" overridden; otherwise the template stays.
                            if (CollectionUtils.containsAny(item.getName(), new Object[]{ DataTag.windLowLimit.name(), DataTag.windHighLimit.name()})) {
                                // check if the unit is FTPS
                                String sensorValue = DataUtils.getTableValue(deviceData.getTables(), DataTag.sensorEntry.name(), DataTag.sensorValue.name(), finalI);
                                if (sensorValue != null) {
                                    String unit = DataUtils.getUnit(sensorValue, "W=");
                                    if (DataUnit.FTPS.getDisplayName().equals(unit)) {
                                        item.setUnit(unit);
                                        item.setRange("0~83.6");
                                    }
                                }
                            }
                            tableParam.add(item);
                        }
                    });
                    tableParams.add(tableParam);
                }
            });
        }
        return result;
    }

    /**
     * Appends every rejected key to invalidParams and returns true only when that list is empty.
     * Entries already in the list on entry therefore also make it return false.
     */
    public boolean checkControlParameters(List<UpsParaItem> supportedParameters, Map<String, String> setValueMap, List<String> invalidParams) {
        for (Map.Entry<String, String> entry : setValueMap.entrySet()) {
            // Table parameters: the key carries a row index after a comma
            String keyWithIndex = entry.getKey();
            // A table key such as "windLowLimit,2" is matched by its name part "windLowLimit". The
            // full key, index included, is what gets reported as invalid.
            String[] keyArr = keyWithIndex.split("[,]"); // strip the table row index
            String key = keyArr[0];
            UpsParaItem paraItem = getParaItemFromList(supportedParameters, key);
            // Unknown or non-settable parameters are rejected before their value is looked at.
            // Empty values are rejected next.
            if(paraItem == null || !paraItem.isSettable()){
                invalidParams.add(keyWithIndex);
                continue;
            }
            String sValue = entry.getValue();
            if(ObjectUtils.isEmpty(sValue)){
                invalidParams.add(keyWithIndex);
                continue;
            }

            // For boolean and option types the value must exactly equal one of the comma-separated
            // range entries, e.g. "10" passes for "5,10,15,20" but "10.0" does not.
            if (paraItem.getRangeType().equals(RangeType.BOOLEAN.name()) || paraItem.getRangeType().equals(RangeType.OPTION.name())) {
                List<String> options = Arrays.asList(paraItem.getRange().split(","));
                if (!options.contains(sValue)) {
                    invalidParams.add(keyWithIndex);
                }
            } else if (paraItem.getRangeType().equals(RangeType.IP.name())) {
                if(!IpUtils.isValidIpv4(sValue)){
                    invalidParams.add(keyWithIndex);
                }
            } else {
                // All remaining types need a range of the form "low~high"; any other shape rejects
                // the key.
                String[] limits = paraItem.getRange().split("~");
                if (limits.length != 2) {
                    invalidParams.add(keyWithIndex);
                    continue;
                }
                if (paraItem.getType().equals(DataType.FLOAT.name())) {
                    // Float bounds are inclusive. With range "45.0~49.5", the value "49.5" passes
                    // and "49.6" is rejected.
                    float lowLimit = Float.parseFloat(limits[0]);
                    float highLimit = Float.parseFloat(limits[1]);
                    float fValue;
                    try {
                        fValue = Float.parseFloat(sValue);
                    } catch (NumberFormatException e) {
                        invalidParams.add(keyWithIndex);
                        continue;
                    }
                    if (!(fValue >= lowLimit && fValue <= highLimit)) {
                        invalidParams.add(keyWithIndex);
                    }
                } else if (paraItem.getType().equals(DataType.INTEGER.name())) {
                    int lowLimit = Integer.parseInt(limits[0]);
                    int highLimit = Integer.parseInt(limits[1]);
                    int iValue;
                    try {
                        iValue = Integer.parseInt(sValue);
                    } catch (NumberFormatException e) {
                        invalidParams.add(keyWithIndex);
                        continue;
                    }
                    if ( iValue < lowLimit || iValue > highLimit) {
                        invalidParams.add(keyWithIndex);
                    }
                } else if (paraItem.getType().equals(DataType.STRING.name())) {
                    // For strings the range bounds the text length, not its value. Types other
                    // than float, integer and string pass once the range has two parts.
                    int lowLimit = Integer.parseInt(limits[0]);
                    int highLimit = Integer.parseInt(limits[1]);
                    if (sValue.length() < lowLimit || sValue.length() > highLimit) {
                        invalidParams.add(keyWithIndex);
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(invalidParams)) {
            return false;
        }
        return true;
    }

    /**
     * Converts the requested values into commands for the device's connection type. Serial, HID
     * and Modbus types only queue commands on their polling client; SNMP sends at once and checks
     * the reply. setValueMap is modified in place, so callers see the added pair partners and
     * replaced delays.
     */
    public void setControlParameters(String deviceId, Map<String, String> setValueMap) throws IOException {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        // Both failure cases throw rather than return, so a caller never assumes a set was queued
        // for an absent device or client.
        if(deviceData == null || !deviceData.isConnected()){
            throw new CustomException(ResultCode.COMMON_EXECUTION_ERROR, deviceId + ": Device not exist or disconnected");
        }
        Map<String, String> upsSetting = deviceData.getSetting();

        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            // throw exception and inform user that client is null
            throw new CustomException(ResultCode.COMMON_EXECUTION_ERROR, deviceId + ": Polling client is null");
        }
        try {
            // fill in the paired percent limit from the current settings
            if (setValueMap.containsKey(phaseLockHighLimitInPercent.name()) && !setValueMap.containsKey(phaseLockLowLimitInPercent.name())) {
                // Percent limits are always sent as a pair. If only the high phase-lock limit is
                // requested, the current low value from the device settings is added so both
                // travel together.
                setValueMap.put(phaseLockLowLimitInPercent.name(), upsSetting.get(phaseLockLowLimitInPercent.name()));
            }
            if (setValueMap.containsKey(phaseLockLowLimitInPercent.name()) && !setValueMap.containsKey(phaseLockHighLimitInPercent.name()))  {
                setValueMap.put(phaseLockHighLimitInPercent.name(), upsSetting.get(phaseLockHighLimitInPercent.name()));
            }
            if (setValueMap.containsKey(bypassVoltHighLimitInPercent.name()) && !setValueMap.containsKey(bypassVoltLowLimitInPercent.name()))  {
                setValueMap.put(bypassVoltLowLimitInPercent.name(), upsSetting.get(bypassVoltLowLimitInPercent.name()));
            }
            if (setValueMap.containsKey(bypassVoltLowLimitInPercent.name()) && !setValueMap.containsKey(bypassVoltHighLimitInPercent.name())) {
                setValueMap.put(bypassVoltHighLimitInPercent.name(), upsSetting.get(bypassVoltHighLimitInPercent.name()));
            }
            if (setValueMap.containsKey(bypassFreqLowLimitInPercent.name()) && !setValueMap.containsKey(bypassFreqHighLimitInPercent.name()))  {
                setValueMap.put(bypassFreqHighLimitInPercent.name(), upsSetting.get(bypassFreqHighLimitInPercent.name()));
            }
            if (setValueMap.containsKey(bypassFreqHighLimitInPercent.name()) && !setValueMap.containsKey(bypassFreqLowLimitInPercent.name())) {
                setValueMap.put(bypassFreqLowLimitInPercent.name(), upsSetting.get(bypassFreqLowLimitInPercent.name()));
            }
            if (setValueMap.containsKey(inFreqHighLimitInPercent.name()) && !setValueMap.containsKey(inFreqLowLimitInPercent.name())) {
                setValueMap.put(inFreqLowLimitInPercent.name(), upsSetting.get(inFreqLowLimitInPercent.name()));
            }
            if (setValueMap.containsKey(inFreqLowLimitInPercent.name()) && !setValueMap.containsKey(inFreqHighLimitInPercent.name())) {
                setValueMap.put(inFreqHighLimitInPercent.name(), upsSetting.get(inFreqHighLimitInPercent.name()));
            }
            if (setValueMap.containsKey(ecoFreqHighLimitInPercent.name()) && !setValueMap.containsKey(ecoFreqLowLimitInPercent.name())) {
                setValueMap.put(ecoFreqLowLimitInPercent.name(), upsSetting.get(ecoFreqLowLimitInPercent.name()));
            }
            if (setValueMap.containsKey(ecoFreqLowLimitInPercent.name()) && !setValueMap.containsKey(ecoFreqHighLimitInPercent.name())) {
                setValueMap.put(ecoFreqHighLimitInPercent.name(), upsSetting.get(ecoFreqHighLimitInPercent.name()));
            }
            if (setValueMap.containsKey(ecoVoltHighLimitInPercent.name()) && !setValueMap.containsKey(ecoVoltLowLimitInPercent.name())) {
                setValueMap.put(ecoVoltLowLimitInPercent.name(), upsSetting.get(ecoVoltLowLimitInPercent.name()));
            }
            if (setValueMap.containsKey(ecoVoltLowLimitInPercent.name()) && !setValueMap.containsKey(ecoVoltHighLimitInPercent.name())) {
                setValueMap.put(ecoVoltHighLimitInPercent.name(), upsSetting.get(ecoVoltHighLimitInPercent.name()));
            }
            // A requested load-segment delay of "-1" is rewritten to "99999" before conversion;
            // any other value is passed on unchanged.
            if (setValueMap.containsKey(ls1AutoShutdownDelay.name()) && setValueMap.get(ls1AutoShutdownDelay.name()).equals("-1")) {
                setValueMap.put(ls1AutoShutdownDelay.name(), "99999");
            }
            if (setValueMap.containsKey(ls2AutoShutdownDelay.name()) && setValueMap.get(ls2AutoShutdownDelay.name()).equals("-1")) {
                setValueMap.put(ls2AutoShutdownDelay.name(), "99999");
            }
            if (setValueMap.containsKey(ls1AutoRestartDelay.name()) && setValueMap.get(ls1AutoRestartDelay.name()).equals("-1")) {
                setValueMap.put(ls1AutoRestartDelay.name(), "99999");
            }

            if (setValueMap.containsKey(ls2AutoRestartDelay.name()) && setValueMap.get(ls2AutoRestartDelay.name()).equals("-1")) {
                setValueMap.put(ls2AutoRestartDelay.name(), "99999");
            }


            // If the client's runtime class does not match the connection type, the branch does
            // nothing and the call returns without error, so no command is queued.
            switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
                case serial:
                case usbSerial:
                    // The Q-protocol converter receives the whole device data, whereas the Modbus
                    // converters below only receive the protocol id.
                    Map<CommandID, String> setCommands = QSetCommandUtils.convertParamToCommands(setValueMap, deviceData);
                    if (client instanceof SerialPollingClient) {
                        ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                    }
                    break;
                case hid:
                case shutSerial:
                    Map<HidDataCommand, String> hidSetCommands = HidSetCommandUtils.convertParamToCommands(setValueMap);
                    if (client instanceof HidPollingClient) {
                        ((HidPollingClient) client).addSettingCommand(hidSetCommands);
                    }
                    break;
                case modbusTcp:
                    List<ModbusCommand> modbusTcpSetCommands = ModbusSetCommandUtils.convertParamToCommands(setValueMap, deviceData.getAssetDeviceDao().getProtocolId());
                    if (client instanceof ModbusTcpPollingClient) {
                        ((ModbusTcpPollingClient) client).addSettingCommand(modbusTcpSetCommands, deviceId);
                    }
                    break;
                case modbusSerial:
                    List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertParamToCommands(setValueMap, deviceData.getAssetDeviceDao().getProtocolId());
                    if (client instanceof ModbusRtuPollingClient) {
                        ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                    }
                    break;
                // SNMP is synchronous. A reply with a non-zero error status throws with a
                // localized failure reason, and a missing event or reply throws a generic
                // execution error.
                case snmp:
                    if (client instanceof SnmpPollingClient) {
                        ResponseEvent responseEvent = ((SnmpPollingClient) client).sendSetCommand(setValueMap, deviceId);
                        if (responseEvent != null && responseEvent.getResponse() != null) {
                            if (responseEvent.getResponse().getErrorStatus() != 0) {
                                throw new CustomException(ResultCode.COMMON_EXECUTION_ERROR, ": " + MessageUtils.message("reason.for.params.setting.failure"));
                            }
                        } else {
                            throw new CustomException(ResultCode.COMMON_EXECUTION_ERROR);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // The exception is logged with the device id and rethrown unchanged, so callers still
            // receive the original failure.
            log.error("setControlParameters error for deviceId {}: {}", deviceId, e.getMessage());
            throw e;
        }
    }

    /**
     * Reports true whenever there is nothing to wait for: unknown device, no client, SNMP (which
     * keeps no queue) or a client of unexpected type. Only a matching queued client can report
     * false.
     */
    public boolean isSettingCommandQueueEmpty(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return true;
        }
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return true;
        }
        // The per-client checks take different keys: serial by device data, Modbus TCP by device
        // id, HID and Modbus RTU with no key.
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType()) ) {
            case serial:
            case usbSerial:
                if (client instanceof SerialPollingClient) {
                    return ((SerialPollingClient)client).isSettingCommandQueueEmpty(deviceData);
                }
                break;
            case hid:
            case shutSerial:
                if (client instanceof HidPollingClient) {
                    return ((HidPollingClient)client).isSettingCommandQueueEmpty();
                }
                break;
            case modbusTcp:
                if (client instanceof ModbusTcpPollingClient)  {
                    return ((ModbusTcpPollingClient)client).isSettingCommandQueueEmpty(deviceId);
                }
                break;
            case modbusSerial:
                if (client instanceof ModbusRtuPollingClient)  {
                    return ((ModbusRtuPollingClient)client).isSettingCommandQueueEmpty();
                }
                break;
        }
        return true;
    }

    /**
     * This and the protocol and voltage checks below treat a null value as false. A device with no
     * protocol id therefore falls into the default branch of every range choice.
     */
    private boolean isRatingFreq60Hz(Integer ratingFreq) {
        return ratingFreq == null ? false : ratingFreq == 60;
    }

    private boolean isTitan(Integer protocolId) {
        return protocolId == null ? false : protocolId == ProtocolID.PROTOCOL_TITAN;
    }

    private boolean isCastle6(Integer protocolId) {
        return protocolId == null ? false : protocolId == ProtocolID.PROTOCOL_CASTLE6_20;
    }

    private boolean isClaire(Integer protocolId) {
        return protocolId == null ? false : protocolId == ProtocolID.PROTOCOL_CLAIRE;
    }

    /**
     * A rating below 200 counts as the low-voltage class, so 127 is low and 200 is not.
     */
    private boolean isLV(Integer ratingVolt) {
        return ratingVolt == null ? false : ratingVolt < 200;
    }

    /**
     * Only standby and bypass unlock mode-sensitive settings; a missing mode locks them.
     */
    private boolean onStandbyOrBypass(Integer mode) {
        if (mode == null) return false;
        return mode == StandbyMode.getId() || mode == BypassMode.getId();
    }

    /**
     * Only the value 1 counts as enabled; 0, null and any other number count as disabled.
     */
    private boolean isEnable(Integer value) {
        return value == null ? false : value == 1;
    }

    /**
     * Returns the first descriptor whose name equals the given name, or null if the list is null
     * or has no match.
     */
    private UpsParaItem getParaItemFromList(List<UpsParaItem> paraitems, String name) {
        if (paraitems == null) {
            return null;
        }
        for (UpsParaItem item : paraitems) {
            if (name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }
}
