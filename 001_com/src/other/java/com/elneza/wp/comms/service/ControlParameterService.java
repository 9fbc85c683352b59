/*
 * Builds the list of adjustable UPS control parameters for a connected device, checks requested
 * values against that list, and hands accepted values to the device's polling client as
 * protocol-specific setting commands. Device state comes from DataBuffer and the client from
 * PollingClientManager, both looked up by device id on every call. The expected order is
 * getDeviceControlParameters to get items with ranges and settable flags, then
 * checkControlParameters with those items and the requested map, then setControlParameters, and
 * isSettingCommandQueueEmpty to see whether the client still holds setting commands. Ranges and
 * settable flags depend on rated voltage and frequency from the config map, the protocol id and
 * the current work mode.
 */
package com.elneza.wp.comms.service;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.UpsParaItem;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.constant.RangeType;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.HidPollingClient;
import com.elneza.wp.comms.polling.ModbusRtuPollingClient;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.polling.SerialPollingClient;
import com.elneza.wp.comms.spec.common.ControlItemMapper;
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
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: Control parameter service
 **/
public class ControlParameterService {
    private static final Logger log = LoggerFactory.getLogger(ControlParameterService.class);
    /**
     * Single eagerly created instance; the private constructor below keeps other code from making
     * more.
     */
    private static ControlParameterService instance = new ControlParameterService();

    private ControlParameterService() {
    }

    public static ControlParameterService getInstance() {
        return instance;
    }

    /**
     * Returns null when the device is unknown, disconnected or has no settings map; otherwise one
     * item per setting key that ControlItemMapper.cloneItem resolves and that has a non-null
     * value. Ranges use "low~high" for numeric bounds and comma lists for options, the same
     * formats checkControlParameters parses. An exception while handling one key is logged and
     * drops only that key.
     */
    public List<UpsParaItem> getDeviceControlParameters(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null || !deviceData.isConnected() || deviceData.getSetting() == null)
            return null;

        Map<String, String> upsSetting = deviceData.getSetting();
        Map<String, String> upsConfig = deviceData.getConfig();
        // Reads the same settings map as upsSetting, so enableEcoMode and enableConverterMode come
        // from the device's current settings.
        Map<String, String> sysSetting = deviceData.getSetting();
        AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();

        List<UpsParaItem> result = new ArrayList<UpsParaItem>();
        for (String field : upsSetting.keySet()) {
            try {
                UpsParaItem item = ControlItemMapper.cloneItem(field);
                String value = upsSetting.get(field);

                // Keys the mapper does not know, or whose value is null, are left out of the
                // result.
                if (ObjectUtil.hasNull(item, value))
                    continue;

                item.setValue(value);

                // check freq range
                if (field.equals(DataTag.inFreqLowLimit.name())) {
                    // Upper bound follows rated frequency: 60 gives 59.4, anything else, including
                    // a missing rating, gives 49.5. Protocol id 19 (isTitan) lowers the lower
                    // bound to 40.0.
                    if (isRatingFreq60Hz(DataUtils.getIntegerData(DataTag.ratingFreq, upsConfig))) {
                        if (isTitan(assetDeviceDao.getProtocolId()))
                            item.setRange("40.0~59.4");
                        else
                            item.setRange("54.0~59.4");
                    } else {
                        if (isTitan(assetDeviceDao.getProtocolId()))
                            item.setRange("40.0~49.5");
                        else
                            item.setRange("45.0~49.5");

                    }
                }

                if (field.equals(DataTag.inFreqHighLimit.name())) {
                    // Lower bound is 60.6 for a 60 Hz rating and 50.5 otherwise; protocol id 19
                    // raises the upper bound to 70.0.
                    if (isRatingFreq60Hz(DataUtils.getIntegerData(DataTag.ratingFreq, upsConfig))) {
                        if (isTitan(assetDeviceDao.getProtocolId()))
                            item.setRange("60.6~70.0");
                        else
                            item.setRange("60.6~66.0");

                    } else {
                        if (isTitan(assetDeviceDao.getProtocolId()))
                            item.setRange("50.5~70.0");
                        else
                            item.setRange("50.5~55.0");
                    }
                }

                // Read for every field but used only by the voltage branches. If ratingVolt is
                // absent, the unboxing at the bypass-limit lines throws and the catch drops that
                // item.
                Integer rattingVolt = DataUtils.getIntegerData(DataTag.ratingVolt, upsConfig);
                // check voltage range
                if (field.equals(DataTag.bypassVoltLowLimit.name())) {
                    // Upper bound sits 10 below the rating: with 230 V the range is "176~220", or
                    // "110~220" for protocol id 19; with 120 V it is "88~110".
                    int highLimit = rattingVolt - 10;
                    if (isLV(rattingVolt))
                        item.setRange("88~" + (highLimit));
                    else {
                        if (isTitan(assetDeviceDao.getProtocolId()))
                            item.setRange("110~" + (highLimit));
                        else
                            item.setRange("176~" + (highLimit));
                    }
                }

                if (field.equals(DataTag.bypassVoltHighLimit.name())) {
                    // Lower bound sits 10 above the rating: 230 V gives "240~276", 120 V gives
                    // "130~138".
                    int lowLimit = rattingVolt + 10;
                    if (isLV(rattingVolt))
                        item.setRange((lowLimit) + "~138");
                    else
                        item.setRange((lowLimit) + "~276");
                }

                //set self test period range : 14 ~ 99
                if (field.equals(DataTag.autoTestPeriod.name())) {
                    // Only protocol id 18 gets this range; other protocols keep the range the
                    // mapper supplied.
                    if (isCastle6(assetDeviceDao.getProtocolId()))
                        item.setRange("14~99");
                }

                //setRangeType -> option
                if (field.equals(DataTag.bypassVoltHighLimitInPercent.name())) {
                    if (isCastle6(assetDeviceDao.getProtocolId())) {
                        // Switching to an option list makes checkControlParameters accept only one
                        // of the exact strings listed.
                        item.setRangeType(RangeType.OPTION.name());
                        item.setRange("5,10,15,20");
                    }
                }
                if (field.equals(DataTag.bypassVoltLowLimitInPercent.name())) {
                    if (isCastle6(assetDeviceDao.getProtocolId())) {
                        item.setRangeType(RangeType.OPTION.name());
                        item.setRange("5,10,15,20");
                    }
                }

                // onStandbyOrBypass returns false for an unknown mode, so a missing mode locks
                // every mode-dependent item below.
                boolean onStandbyOrBypass = onStandbyOrBypass(DataUtils.getMode(deviceData));
                Integer enableConverterMode = DataUtils.getIntegerData(DataTag.enableConverterMode, sysSetting);
                Integer enableEcoMode = DataUtils.getIntegerData(DataTag.enableEcoMode, sysSetting);
                if (field.equals(DataTag.enableEcoMode.name())) {
                    // Eco and converter modes are changeable only in standby or bypass, and each
                    // is locked while it is off and the other is on. For example, in bypass with
                    // eco 0 and converter 1, eco is locked but converter stays settable so it can
                    // be switched off first.
                    if (!onStandbyOrBypass) {
                        item.setSettable(false);
                    } else {
                        if (!isEnable(enableEcoMode) && isEnable(enableConverterMode)) {
                            item.setSettable(false);
                        }
                    }
                }
                if (field.equals(DataTag.enableConverterMode.name())) {
                    if (!onStandbyOrBypass) {
                        item.setSettable(false);
                    } else {
                        if (!isEnable(enableConverterMode) && isEnable(enableEcoMode)) {
                            item.setSettable(false);
                        }
                    }
                }

                if (field.equals(DataTag.ratingVolt.name())) {
                    // Protocol id 12 gets a fixed list and skips the mode check here, but the
                    // ratingVolt/ratingFreq check below still locks it outside standby or bypass.
                    if (isClaire(assetDeviceDao.getProtocolId())) {
                        item.setRange("110,120,127,200,208,220,230,240");
                    } else {
                        if (!onStandbyOrBypass) {
                            item.setSettable(false);
                        }
                        // The offered list follows the current rating, so a unit rated below 200 V
                        // only offers low-voltage values.
                        if (isLV(rattingVolt)) {
                            item.setRange("100,110,120,125,127");
                        } else {
                            item.setRange("200,208,220,230,240,250");
                        }
                    }
                }

                // Rated frequency and voltage can only be changed while the unit is in standby or
                // bypass.
                if ((field.equals(DataTag.ratingFreq.name()) || field.equals(DataTag.ratingVolt.name()))) {
                    if (!onStandbyOrBypass) {
                        item.setSettable(false);
                    }
                }

                result.add(item);
            } catch (Exception e) {
                // Only the message is logged; the loop goes on with the next key.
                log.error(" getDeviceControlParameters error " + e.toString());
            }
        }
        return result;
    }

    /**
     * Appends every rejected key, exactly as given, to invalidParams and returns true only when
     * that list ends up empty. Entries already in the list before the call also make it return
     * false. Keys may carry a suffix after a comma: "name,1" is looked up as "name" but reported
     * as "name,1".
     */
    public boolean checkControlParameters(List<UpsParaItem> supportedParameters, Map<String, String> setValueMap,
                                          List<String> invalidParams) {

        for (Map.Entry<String, String> entry : setValueMap.entrySet()) {
            String keyWithIndex = entry.getKey();
            String[] keyArr = keyWithIndex.split("[,]");
            String key = keyArr[0];
            UpsParaItem paraItem = getParaItemFromList(supportedParameters, key);
            // Keys missing from the supported list, or marked not settable, are rejected without
            // looking at the value.
            if (paraItem == null || !paraItem.isSettable()) {
                invalidParams.add(keyWithIndex);
                continue;
            }

            String sValue = entry.getValue();
            // check if value is empty
            if (ObjectUtils.isEmpty(sValue)) {
                invalidParams.add(keyWithIndex);
                continue;
            }

            // validate option or boolean
            if (paraItem.getRangeType().equals(RangeType.BOOLEAN.name()) || paraItem.getRangeType().equals(RangeType.OPTION.name())) {
                // Boolean and option values must match an option string exactly: with
                // "5,10,15,20", "5" passes and "5.0" fails.
                List<String> options = Arrays.asList(paraItem.getRange().split(","));
                if (!options.contains(sValue))
                    invalidParams.add(keyWithIndex);
                // Option and boolean items never reach the numeric checks below, whatever the
                // outcome here.
                continue;
            }

            if (paraItem.getRangeType().equals(RangeType.IP.name())) {
                // IP items are checked only by IpUtils.validIP and have no range.
                if (!IpUtils.validIP(sValue))
                    invalidParams.add(keyWithIndex);
                continue;
            }

            // validate number range or string length
            String[] limits = paraItem.getRange().split("~");
            // A range that is not exactly "low~high", such as an option-style list on a numeric
            // item, rejects the value.
            if (limits.length != 2) {
                invalidParams.add(keyWithIndex);
                continue;
            }
            if (paraItem.getType().equals(DataType.FLOAT.name())) {
                // Float bounds are inclusive: with "45.0~49.5", "49.5" passes, "50" fails, and
                // non-numeric text fails by NumberFormatException.
                float lowLimit = Float.valueOf(limits[0]);
                float highLimit = Float.valueOf(limits[1]);

                float fValue;
                try {
                    fValue = Float.valueOf(sValue);
                } catch (NumberFormatException e) {
                    invalidParams.add(keyWithIndex);
                    continue;
                }
                if (fValue < lowLimit || fValue > highLimit) {
                    invalidParams.add(keyWithIndex);
                }
            } else if (paraItem.getType().equals(DataType.INTEGER.name())) {
                // Integer bounds are inclusive: with "14~99", "99" passes, "100" fails, and "1.5"
                // fails to parse and is rejected.
                int lowLimit = Integer.valueOf(limits[0]);
                int highLimit = Integer.valueOf(limits[1]);

                int iValue;
                try {
                    iValue = Integer.valueOf(sValue);
                } catch (NumberFormatException e) {
                    invalidParams.add(keyWithIndex);
                    continue;
                }
                if (iValue < lowLimit || iValue > highLimit) {
                    invalidParams.add(keyWithIndex);
                }
            } else if (paraItem.getType().equals(DataType.STRING.name())) {
                // For strings the two limits bound the character count, not the content. Items of
                // any other type are accepted once the range has two parts.
                int lowLimit = Integer.valueOf(limits[0]);
                int highLimit = Integer.valueOf(limits[1]);
                if (sValue.length() < lowLimit || sValue.length() > highLimit) {
                    invalidParams.add(keyWithIndex);
                }
            }
        }

        if (invalidParams.size() > 0)
            return false;

        return true;
    }

    /**
     * Returns without error when the device is unknown, disconnected, has no settings or has no
     * client. It modifies the caller's setValueMap: paired limits are filled in and -1 delays
     * rewritten before conversion.
     */
    public void setControlParameters(String deviceId, Map<String, String> setValueMap) throws IOException {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null || !deviceData.isConnected() || deviceData.getSetting() == null)
            return;
        Map<String, String> upsSetting = deviceData.getSetting();

        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null)
            return;

        // A caught exception is logged and rethrown, so the caller sees the failure after any map
        // changes already made.
        try {
            // fill in the paired low/high limit item from the current settings
            if (setValueMap.containsKey(DataTag.phaseLockHighLimitInPercent.name()) &&
                    !setValueMap.containsKey(DataTag.phaseLockLowLimitInPercent.name())) {
                // Each low/high limit pair is always sent together: when only one side is
                // requested, the other is copied from the current settings. The copied value is
                // whatever upsSetting holds, which may be null if that key is absent.
                setValueMap.put(DataTag.phaseLockLowLimitInPercent.name(), upsSetting.get(DataTag.phaseLockLowLimitInPercent.name()));
            }

            if (setValueMap.containsKey(DataTag.phaseLockLowLimitInPercent.name()) &&
                    !setValueMap.containsKey(DataTag.phaseLockHighLimitInPercent.name())) {
                setValueMap.put(DataTag.phaseLockHighLimitInPercent.name(), upsSetting.get(DataTag.phaseLockHighLimitInPercent.name()));
            }

            if (setValueMap.containsKey(DataTag.bypassVoltHighLimitInPercent.name()) &&
                    !setValueMap.containsKey(DataTag.bypassVoltLowLimitInPercent.name())) {
                setValueMap.put(DataTag.bypassVoltLowLimitInPercent.name(), upsSetting.get(DataTag.bypassVoltLowLimitInPercent.name()));
            }

            if (setValueMap.containsKey(DataTag.bypassVoltLowLimitInPercent.name()) &&
                    !setValueMap.containsKey(DataTag.bypassVoltHighLimitInPercent.name())) {
                setValueMap.put(DataTag.bypassVoltHighLimitInPercent.name(), upsSetting.get(DataTag.bypassVoltHighLimitInPercent.name()));
            }

            if (setValueMap.containsKey(DataTag.bypassFreqLowLimitInPercent.name()) &&
                    !setValueMap.containsKey(DataTag.bypassFreqHighLimitInPercent.name())) {
                setValueMap.put(DataTag.bypassFreqHighLimitInPercent.name(), upsSetting.get(DataTag.bypassFreqHighLimitInPercent.name()));
            }

            if (setValueMap.containsKey(DataTag.bypassFreqHighLimitInPercent.name()) &&
                    !setValueMap.containsKey(DataTag.bypassFreqLowLimitInPercent.name())) {
                setValueMap.put(DataTag.bypassFreqLowLimitInPercent.name(), upsSetting.get(DataTag.bypassFreqLowLimitInPercent.name()));
            }

            if (setValueMap.containsKey(DataTag.inFreqHighLimitInPercent.name()) &&
                    !setValueMap.containsKey(DataTag.inFreqLowLimitInPercent.name())) {
                setValueMap.put(DataTag.inFreqLowLimitInPercent.name(), upsSetting.get(DataTag.inFreqLowLimitInPercent.name()));
            }

            if (setValueMap.containsKey(DataTag.inFreqLowLimitInPercent.name()) &&
                    !setValueMap.containsKey(DataTag.inFreqHighLimitInPercent.name())) {
                setValueMap.put(DataTag.inFreqHighLimitInPercent.name(), upsSetting.get(DataTag.inFreqHighLimitInPercent.name()));
            }

            if (setValueMap.containsKey(DataTag.ecoFreqHighLimitInPercent.name()) &&
                    !setValueMap.containsKey(DataTag.ecoFreqLowLimitInPercent.name())) {
                setValueMap.put(DataTag.ecoFreqLowLimitInPercent.name(), upsSetting.get(DataTag.ecoFreqLowLimitInPercent.name()));
            }

            if (setValueMap.containsKey(DataTag.ecoFreqLowLimitInPercent.name()) &&
                    !setValueMap.containsKey(DataTag.ecoFreqHighLimitInPercent.name())) {
                setValueMap.put(DataTag.ecoFreqHighLimitInPercent.name(), upsSetting.get(DataTag.ecoFreqHighLimitInPercent.name()));
            }

            if (setValueMap.containsKey(DataTag.ecoVoltHighLimitInPercent.name()) &&
                    !setValueMap.containsKey(DataTag.ecoVoltLowLimitInPercent.name())) {
                setValueMap.put(DataTag.ecoVoltLowLimitInPercent.name(), upsSetting.get(DataTag.ecoVoltLowLimitInPercent.name()));
            }

            if (setValueMap.containsKey(DataTag.ecoVoltLowLimitInPercent.name()) &&
                    !setValueMap.containsKey(DataTag.ecoVoltHighLimitInPercent.name())) {
                setValueMap.put(DataTag.ecoVoltHighLimitInPercent.name(), upsSetting.get(DataTag.ecoVoltHighLimitInPercent.name()));
            }

            // For these four delay keys, a requested -1 is replaced by "99999" before command
            // conversion; other values and keys pass unchanged.
            if (setValueMap.containsKey(DataTag.ls1AutoShutdownDelay.name())
                    && setValueMap.get(DataTag.ls1AutoShutdownDelay.name()).equals("-1")) {
                setValueMap.put(DataTag.ls1AutoShutdownDelay.name(), "99999");
            }
            if (setValueMap.containsKey(DataTag.ls2AutoShutdownDelay.name())
                    && setValueMap.get(DataTag.ls2AutoShutdownDelay.name()).equals("-1")) {
                setValueMap.put(DataTag.ls2AutoShutdownDelay.name(), "99999");
            }
            if (setValueMap.containsKey(DataTag.ls1AutoRestartDelay.name())
                    && setValueMap.get(DataTag.ls1AutoRestartDelay.name()).equals("-1")) {
                setValueMap.put(DataTag.ls1AutoRestartDelay.name(), "99999");
            }
            if (setValueMap.containsKey(DataTag.ls2AutoRestartDelay.name())
                    && setValueMap.get(DataTag.ls2AutoRestartDelay.name()).equals("-1")) {
                setValueMap.put(DataTag.ls2AutoRestartDelay.name(), "99999");
            }

            // The connection type picks the command format and the client class; the commands go
            // to the polling client through addSettingCommand rather than being sent here.
            switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
                case serial:
                case usbSerial:
                    Map<CommandID, String> setCommands = QSetCommandUtils.convertParamToCommands(setValueMap, deviceData);
                    // If the client is not of the expected class, the converted commands are
                    // dropped with no error.
                    if (client instanceof SerialPollingClient)
                        ((SerialPollingClient) client).addSettingCommand(setCommands);
                    break;
                case hid:
                case shutSerial:
                    Map<HidDataCommand, String> hidSetCommands = HidSetCommandUtils.convertParamToCommands(setValueMap);
                    if (client instanceof HidPollingClient)
                        ((HidPollingClient) client).addSettingCommand(hidSetCommands);
                    break;
                case modbusSerial:
                    List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertParamToCommands(setValueMap, deviceData.getAssetDeviceDao().getProtocolId());
                    if (client instanceof ModbusRtuPollingClient)
                        ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            log.error("setControlParameters error:" + e.toString());
            throw e;
        }
    }

    /**
     * Returns true when there is no device, no client, an unhandled connection type or a client of
     * an unexpected class; otherwise it reports whether the matching client's setting command
     * queue is empty.
     */
    public boolean isSettingCommandQueueEmpty(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null)
            return true;

        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null)
            return true;

        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial:
                if (client instanceof SerialPollingClient)
                    return ((SerialPollingClient) client).isSettingCommandQueueEmpty();
                break;
            case hid:
            case shutSerial:
                if (client instanceof HidPollingClient)
                    return ((HidPollingClient) client).isSettingCommandQueueEmpty();
                break;
            case modbusSerial:
                if (client instanceof ModbusRtuPollingClient)
                    return ((ModbusRtuPollingClient) client).isSettingCommandQueueEmpty();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * True only for a rating of exactly 60; null gives false, so the 50 Hz ranges apply.
     */
    private boolean isRatingFreq60Hz(Integer ratingFreq) {
        if (ratingFreq != null && ratingFreq == 60)
            return true;
        return false;
    }

    /**
     * Protocol id 19; null gives false.
     */
    private boolean isTitan(Integer protocolId) {
        if (protocolId != null && protocolId == 19)
            return true;
        return false;
    }

    /**
     * Protocol id 18; null gives false.
     */
    private boolean isCastle6(Integer protocolId) {
        if (protocolId != null && protocolId == 18)
            return true;
        return false;
    }

    /**
     * Protocol id 12; null gives false.
     */
    private boolean isClaire(Integer protocolId) {
        if (protocolId != null && protocolId == 12)
            return true;
        return false;
    }

    /**
     * Ratings below 200 count as low voltage; null gives false, so a missing rating takes the
     * high-voltage ranges.
     */
    private boolean isLV(Integer ratingVolt) {
        if (ratingVolt != null && ratingVolt < 200)
            return true;
        return false;
    }

    /**
     * True only when the mode id equals the standby or bypass id in WorkMode.
     */
    private boolean onStandbyOrBypass(Integer mode) {
        if (mode == null)
            return false;

        if (mode.intValue() == WorkMode.StandbyMode.getId() || mode.intValue() == WorkMode.BypassMode.getId())
            return true;
        return false;
    }

    /**
     * Only 1 counts as enabled; null or any other value is disabled.
     */
    private boolean isEnable(Integer value) {
        if (value != null && value == 1)
            return true;
        return false;
    }

    /**
     * Linear search returning the first item whose name equals the key exactly, or null if none
     * matches.
     */
    private UpsParaItem getParaItemFromList(List<UpsParaItem> paraItems, String name) {
        for (UpsParaItem item : paraItems) {
            if (name.equals(item.getName()))
                return item;
        }
        return null;
    }
}
