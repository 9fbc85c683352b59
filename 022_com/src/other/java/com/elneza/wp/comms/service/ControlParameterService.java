/*
 * Serves UPS control parameters from the in-memory device cache and pushes new values back to the
 * device. getDeviceControlParameters and getTableParameters read a device's cached settings and
 * table settings. They attach each parameter's spec from UpsParaSpecs, then adjust its range and
 * settable flag using the rated frequency, rated voltage, protocol id and current work mode.
 * validateSetParams checks a requested value map against such a list and collects the rejected
 * keys. setControlParameters fills in paired limits and rewritten values, then hands the map to an
 * encoder and polling client chosen by the device's connection type. isSettingQueueEmpty reports
 * whether queued setting commands are still pending on that client.
 */
package com.elneza.wp.comms.service;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.UpsParaItem;
import com.elneza.wp.comms.cache.DeviceDataCache;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.constant.ups.data.DataUnit;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.constant.RangeType;
import com.elneza.wp.comms.polling.HidPollingClient;
import com.elneza.wp.comms.polling.ListPollingClient;
import com.elneza.wp.comms.polling.ModbusTcpPollingClient;
import com.elneza.wp.comms.polling.PollingChannelManager;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.polling.SerialPollingClient;
import com.elneza.wp.comms.spec.hid.codec.HidCommandCodec;
import com.elneza.wp.comms.spec.modbus.codec.ModbusRegisterEncoder;
import com.elneza.wp.comms.spec.para.UpsParaSpecs;
import com.elneza.wp.comms.spec.qprotocol.codec.QProtocolEncoder;
import com.elneza.wp.comms.util.TableDataUtil;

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

/**
 * Has no fields. All public methods except validateSetParams read device state from the static
 * DeviceDataCache, and the setter and queue check get their client from the PollingClientManager
 * singleton. Results therefore reflect whatever the polling side last stored.
 */
@Service
@Slf4j
public class ControlParameterService {

    /**
     * 获取设备可配置参数
     * @param deviceId 设备ID
     * @return 可配置参数列表
     */
    public List<UpsParaItem> getDeviceControlParameters(String deviceId) {
        // Returns null, not an empty list, when the device is unknown, disconnected or has no
        // setting map, so callers must handle null separately from "no parameters".
        DeviceData deviceData = DeviceDataCache.getDeviceData(deviceId);
        if (Objects.isNull(deviceData) || !deviceData.isConnected() || Objects.isNull(deviceData.getSetting())) {
            return null;
        }
        // Settings hold the current parameter values; config holds rated values such as ratingFreq
        // and ratingVolt that drive the ranges below; the asset record supplies the protocol id.
        Map<String, String> settingData = deviceData.getSetting();
        Map<String, String> configData = deviceData.getConfig();
        AssetDeviceDao assetDevice = deviceData.getAssetDeviceDao();
        List<UpsParaItem> upsParameters = new ArrayList<>();
        // One item is produced per setting entry that has a spec and a non-null value, in the
        // setting map's iteration order.
        for (Map.Entry<String, String> entry : settingData.entrySet()) {
            try {
                String pName = entry.getKey();
                // The returned spec item is changed in place below (value, range, range type,
                // settable) before it is added to the result.
                UpsParaItem upsPara = UpsParaSpecs.getParaItem(pName);
                if (Objects.isNull(upsPara)) {
                    continue;
                }
                String pValue = entry.getValue();
                // upsPara is already known to be non-null here, so this check only drops entries
                // whose current value is null.
                if (ObjectUtil.hasNull(upsPara, pValue)) {
                    continue;
                }
                upsPara.setValue(pValue);
                // The range's upper bound follows the rated frequency: 59.4 when rated at 60, else
                // 49.5. Protocol 19 lowers the minimum to 40.0. A missing ratingFreq counts as not
                // 60, so it gets the 49.5 bound.
                if (pName.equals(DataTag.inFreqLowLimit.name())) {
                    Integer ratingFreq = TableDataUtil.getIntValue(DataTag.ratingFreq, configData);
                    if (isRatingFreq60(ratingFreq)) {
                        if (isProtocol19(assetDevice.getProtocolId())) {
                            upsPara.setRange("40.0~59.4");
                        } else {
                            upsPara.setRange("54.0~59.4");
                        }
                    } else {
                        if (isProtocol19(assetDevice.getProtocolId())) {
                            upsPara.setRange("40.0~49.5");
                        } else {
                            upsPara.setRange("45.0~49.5");
                        }
                    }
                }
                // Mirrors the low limit: the minimum is 60.6 for a 60 rating and 50.5 otherwise,
                // and protocol 19 raises the maximum to 70.0.
                if (pName.equals(DataTag.inFreqHighLimit.name())) {
                    Integer ratingFreq = TableDataUtil.getIntValue(DataTag.ratingFreq, configData);
                    if (isRatingFreq60(ratingFreq)) {
                        if (isProtocol19(assetDevice.getProtocolId())) {
                            upsPara.setRange("60.6~70.0");
                        } else {
                            upsPara.setRange("60.6~66.0");
                        }
                    } else {
                        if (isProtocol19(assetDevice.getProtocolId())) {
                            upsPara.setRange("50.5~70.0");
                        } else {
                            upsPara.setRange("50.5~55.0");
                        }
                    }
                }
                // Read for every entry. When ratingVolt is absent from config, neither bypass
                // voltage limit gets a derived range and each keeps the spec's own range.
                Integer ratingVolt = TableDataUtil.getIntValue(DataTag.ratingVolt, configData);
                if (pName.equals(DataTag.bypassVoltLowLimit.name()) && Objects.nonNull(ratingVolt)) {
                    // The low-limit ceiling sits 10 below the rating. For example, 230 gives 220;
                    // 230 is not below 200, so a non-19 protocol gets "176~220", and a rating of
                    // 120 gives "88~110".
                    int ratingVoltaLowLimit = ratingVolt - 10;
                    if (isRatingVoltBelow200(ratingVolt)) {
                        upsPara.setRange("88~" + ratingVoltaLowLimit);
                    } else if (isProtocol19(assetDevice.getProtocolId())) {
                        upsPara.setRange("110~" + ratingVoltaLowLimit);
                    } else {
                        upsPara.setRange("176~" + ratingVoltaLowLimit);
                    }
                }
                if (pName.equals(DataTag.bypassVoltHighLimit.name()) && Objects.nonNull(ratingVolt)) {
                    // The high-limit floor sits 10 above the rating. For example, 230 gives
                    // "240~276" and 120 gives "130~138".
                    int ratingVoltaHighLimit = ratingVolt + 10;
                    if (isRatingVoltBelow200(ratingVolt)) {
                        upsPara.setRange(ratingVoltaHighLimit + "~138");
                    } else {
                        upsPara.setRange(ratingVoltaHighLimit + "~276");
                    }
                }
                // Protocol 18 replaces the spec's range for the auto test period with 14 to 99.
                if (pName.equals(DataTag.autoTestPeriod.name()) && isProtocol18(assetDevice.getProtocolId())) {
                    upsPara.setRange("14~99");
                }
                if (pName.equals(DataTag.bypassVoltHighLimitInPercent.name()) && isProtocol18(assetDevice.getProtocolId())) {
                    // Switching the range type to OPTION makes validateSetParams test membership
                    // in this comma list instead of parsing a min~max range.
                    upsPara.setRangeType(RangeType.OPTION.name());
                    upsPara.setRange("5,10,15,20");
                }
                if (pName.equals(DataTag.bypassVoltLowLimitInPercent.name()) && isProtocol18(assetDevice.getProtocolId())) {
                    upsPara.setRangeType(RangeType.OPTION.name());
                    upsPara.setRange("5,10,15,20");
                }
                // The work mode and both mode flags are re-read on every iteration. Mode and
                // rating changes are only offered while the UPS is in standby or bypass mode; a
                // missing work mode counts as neither.
                boolean isUpsStandbyMode = isStandbyOrBypassMode(TableDataUtil.getWorkMode(deviceData));
                Integer enableConverterMode = TableDataUtil.getIntValue(DataTag.enableConverterMode, settingData);
                Integer enableEcoMode = TableDataUtil.getIntValue(DataTag.enableEcoMode, settingData);
                // ECO and converter mode are exclusive. When converter is already 1 and ECO is 0,
                // ECO is locked, and the converter check below mirrors this. When both are 0, both
                // stay settable.
                if (pName.equals(DataTag.enableEcoMode.name())) {
                    if (!isUpsStandbyMode) {
                        upsPara.setSettable(false);
                    } else {
                        // 不能同时设置为true
                        if (!isFlagOn(enableEcoMode) && isFlagOn(enableConverterMode)) {
                            upsPara.setSettable(false);
                        }
                    }
                }
                if (pName.equals(DataTag.enableConverterMode.name())) {
                    if (!isUpsStandbyMode) {
                        upsPara.setSettable(false);
                    } else {
                        // 不能同时设置为true
                        if (!isFlagOn(enableConverterMode) && isFlagOn(enableEcoMode)) {
                            upsPara.setSettable(false);
                        }
                    }
                }
                // Protocol 12 is offered one list spanning both voltage classes. Other protocols
                // only get the list of the current class, and a missing rating falls into the
                // 200-and-above list.
                if (pName.equals(DataTag.ratingVolt.name())) {
                    if (isProtocol12(assetDevice.getProtocolId())) {
                        upsPara.setRange("110,120,127,200,208,220,230,240");
                    } else {
                        if (!isUpsStandbyMode) {
                            upsPara.setSettable(false);
                        }
                        if (isRatingVoltBelow200(ratingVolt)) {
                            upsPara.setRange("100,110,120,125,127");
                        } else {
                            upsPara.setRange("200,208,220,230,240,250");
                        }
                    }
                }
                // Applies to every protocol, so on protocol 12 the rated voltage is also locked
                // outside standby or bypass mode.
                if ((pName.equals(DataTag.ratingFreq.name()) || pName.equals(DataTag.ratingVolt.name())) && !isUpsStandbyMode) {
                    upsPara.setSettable(false);
                }
                upsParameters.add(upsPara);
            }
            catch (Exception e) {
                // A failure on one entry logs only the message and drops that entry; the remaining
                // entries are still processed.
                log.error("getDeviceControlParameters error {}", e.getMessage());
            }
        }
        return upsParameters;
    }

    /**
     * 获取表格参数
     * @param deviceId 设备ID
     * @return 表格数据
     */
    public Map<String, List<List<UpsParaItem>>> getTableParameters(String deviceId) {
        DeviceData deviceData = DeviceDataCache.getDeviceData(deviceId);
        // Same null contract as getDeviceControlParameters, but keyed on the table settings being
        // non-empty.
        if (deviceData == null || !deviceData.isConnected() || ObjectUtil.isEmpty(deviceData.getTableSettings())) {
            return null;
        }
        Map<String, List<List<UpsParaItem>>> chartMap = new HashMap<>();
        Map<String, List<Map<String, String>>> tableSettingData = deviceData.getTableSettings();
        if (ObjectUtil.isNotEmpty(tableSettingData)) {
            // Builds table name to rows, each row being a list of items in that row map's
            // iteration order. A table with no rows still appears, with an empty list.
            tableSettingData.forEach((tableName, tableValueList) -> {
                List<List<UpsParaItem>> rows = new ArrayList<>();
                chartMap.put(tableName, rows);
                for (int i = 0; i < tableValueList.size(); i++) {
                    Map<String, String> data = tableValueList.get(i);
                    List<UpsParaItem> row = new ArrayList<>();
                    // The lambda below needs an effectively final copy of the row index to look up
                    // the matching sensor row.
                    final int i1 = i;
                    data.forEach((k, v) -> {
                        UpsParaItem upsPara = UpsParaSpecs.getParaItem(k);
                        // Returning here skips only this cell; the rest of the row is still built.
                        if (ObjectUtil.hasNull(upsPara, v)) {
                            return;
                        }
                        upsPara.setValue(v);
                        // Wind limits take their unit from sensor row i1. They read the
                        // sensorValue column of the sensorEntry table in the live tables, then
                        // extract the "W=" sub-field. When that equals the FTPS display name, the
                        // item's unit and range are replaced; otherwise the spec's own unit and
                        // range stay.
                        if (CollectionUtils2.equalsAny(upsPara.getName(), DataTag.windLowLimit.name(), DataTag.windHighLimit.name())) {
                            String windSpeed = TableDataUtil.getTableCellValue(
                                    deviceData.getTables(),
                                    DataTag.sensorEntry.name(),
                                    DataTag.sensorValue.name(),
                                    i1
                            );
                            if (Objects.nonNull(windSpeed)) {
                                String speedUnitStr = TableDataUtil.getSubValue(windSpeed, "W=");
                                if (DataUnit.FTPS.getDisplayName().equals(speedUnitStr)) {
                                    upsPara.setUnit(speedUnitStr);
                                    upsPara.setRange("0~83.6");
                                }
                            }
                        }
                        row.add(upsPara);
                    });
                    rows.add(row);
                }
            });
        }
        return chartMap;
    }

    /**
     * 校验下发的参数是否合法
     * @param supportedParas 支持的参数
     * @param setValueMap 需要下发的参数
     * @param invalidParas 非法参数
     * @return 校验结果
     */
    public boolean validateSetParams(List<UpsParaItem> supportedParas, Map<String, String> setValueMap, List<String> invalidParas) {
        for (Map.Entry<String, String> entry : setValueMap.entrySet()) {
            String key = entry.getKey();
            // Keys may carry a suffix after a comma; only the part before the first comma selects
            // the spec. For example, "ratingVolt,1" is checked as ratingVolt, but the full key is
            // what gets reported as invalid.
            String paraName = key.split("[,]")[0];
            UpsParaItem tempItem = findParaItem(supportedParas, paraName);
            // Unknown names and items with settable false are rejected. When the list comes from
            // getDeviceControlParameters, this is how its mode and mutual-exclusion locks are
            // enforced.
            if (tempItem == null || !tempItem.isSettable()) {
                invalidParas.add(key);
                continue;
            }

            String value = entry.getValue();
            // Null or empty values are rejected before any range parsing.
            if (ObjectUtils.isEmpty(value)) {
                invalidParas.add(key);
                continue;
            }

            if (tempItem.getRangeType().equals(RangeType.BOOLEAN.name()) || tempItem.getRangeType().equals(RangeType.OPTION.name())) {
                // Membership is an exact string match against the comma list. For example, "10"
                // passes against "5,10,15,20", while "10.0" and " 10" do not.
                if (!Arrays.asList(tempItem.getRange().split(",")).contains(value)) {
                    invalidParas.add(key);
                }
            } else if (tempItem.getRangeType().equals(RangeType.IP.name())) {
                if (!IpUtils.isValidIpv4(value)) {
                    invalidParas.add(key);
                }
            } else {
                // Every other range type must carry exactly one "min~max" pair, such as "176~220";
                // any other shape rejects the key.
                String[] rangeArr = tempItem.getRange().split("~");
                if (rangeArr.length != 2) {
                    invalidParas.add(key);
                    continue;
                }
                // Float bounds are inclusive. Against "54.0~59.4", 59.4 passes and 59.5 is
                // rejected. An item type other than FLOAT, INTEGER or STRING leaves this block
                // with no check and is accepted.
                if (tempItem.getType().equals(DataType.FLOAT.name())) {
                    float min = Float.parseFloat(rangeArr[0]);
                    float max = Float.parseFloat(rangeArr[1]);
                    float setValue;
                    try {
                        setValue = Float.parseFloat(value);
                    } catch (NumberFormatException e) {
                        invalidParas.add(key);
                        continue;
                    }
                    if (setValue < min || setValue > max) {
                        invalidParas.add(key);
                    }
                } else if (tempItem.getType().equals(DataType.INTEGER.name())) {
                    // Integer bounds are inclusive, and a fractional value such as "220.5" fails
                    // parseInt and is rejected.
                    int min = Integer.parseInt(rangeArr[0]);
                    int max = Integer.parseInt(rangeArr[1]);
                    int setValue;
                    try {
                        setValue = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        invalidParas.add(key);
                        continue;
                    }
                    if (setValue < min || setValue > max) {
                        invalidParas.add(key);
                    }
                } else if (tempItem.getType().equals(DataType.STRING.name())) {
                    // For strings the range gives the allowed length rather than a value. For
                    // example, "1~16" accepts any value of 1 to 16 characters.
                    int len = Integer.parseInt(rangeArr[0]);
                    int maxLen = Integer.parseInt(rangeArr[1]);
                    if (value.length() < len || value.length() > maxLen) {
                        invalidParas.add(key);
                    }
                }
            }
        }
        // Keys are appended to the caller's list without clearing it, so any entry already present
        // before the call also makes the result false.
        return !CollectionUtils2.isNotEmpty(invalidParas);
    }

    /**
     * 设置设备控制参数
     * @param deviceId 设备ID
     * @param setValueMap 需要下发的参数
     * @throws IOException IO异常
     */
    public void setControlParameters(String deviceId, Map<String, String> setValueMap) throws IOException {
        // Unlike the getters, a missing or disconnected device raises CustomException instead of
        // returning quietly.
        DeviceData deviceData = DeviceDataCache.getDeviceData(deviceId);
        if (deviceData == null || !deviceData.isConnected()) {
            throw new CustomException(ResultCode.COMMON_EXECUTION_ERROR, deviceId + ": Device not exist or disconnected");
        }
        // The current settings supply the partner of any half-specified limit pair below.
        Map<String, String> paraValuesMap = deviceData.getSetting();
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            throw new CustomException(ResultCode.COMMON_EXECUTION_ERROR, deviceId + ": Polling client is null");
        }
        try {
            // The limit pairs below are sent as pairs. When a request holds only one side, the
            // other is copied from the current settings into the caller's map. For example,
            // {bypassVoltHighLimitInPercent: "15"} with a stored low of "10" becomes both keys.
            // The copied value is null if the setting map lacks that tag.
            if (setValueMap.containsKey(DataTag.phaseLockHighLimitInPercent.name())
                    && !setValueMap.containsKey(DataTag.phaseLockLowLimitInPercent.name())
            ) {
                setValueMap.put(
                        DataTag.phaseLockLowLimitInPercent.name(),
                        paraValuesMap.get(DataTag.phaseLockLowLimitInPercent.name())
                );
            }
            if (setValueMap.containsKey(DataTag.phaseLockLowLimitInPercent.name())
                    && !setValueMap.containsKey(DataTag.phaseLockHighLimitInPercent.name())
            ) {
                setValueMap.put(
                        DataTag.phaseLockHighLimitInPercent.name(),
                        paraValuesMap.get(DataTag.phaseLockHighLimitInPercent.name())
                );
            }
            if (setValueMap.containsKey(DataTag.bypassVoltHighLimitInPercent.name())
                    && !setValueMap.containsKey(DataTag.bypassVoltLowLimitInPercent.name())
            ) {
                setValueMap.put(
                        DataTag.bypassVoltLowLimitInPercent.name(),
                        paraValuesMap.get(DataTag.bypassVoltLowLimitInPercent.name())
                );
            }
            if (setValueMap.containsKey(DataTag.bypassVoltLowLimitInPercent.name())
                    && !setValueMap.containsKey(DataTag.bypassVoltHighLimitInPercent.name())
            ) {
                setValueMap.put(
                        DataTag.bypassVoltHighLimitInPercent.name(),
                        paraValuesMap.get(DataTag.bypassVoltHighLimitInPercent.name())
                );
            }
            if (setValueMap.containsKey(DataTag.bypassFreqLowLimitInPercent.name())
                    && !setValueMap.containsKey(DataTag.bypassFreqHighLimitInPercent.name())
            ) {
                setValueMap.put(
                        DataTag.bypassFreqHighLimitInPercent.name(),
                        paraValuesMap.get(DataTag.bypassFreqHighLimitInPercent.name())
                );
            }
            if (setValueMap.containsKey(DataTag.bypassFreqHighLimitInPercent.name())
                    && !setValueMap.containsKey(DataTag.bypassFreqLowLimitInPercent.name())
            ) {
                setValueMap.put(
                        DataTag.bypassFreqLowLimitInPercent.name(),
                        paraValuesMap.get(DataTag.bypassFreqLowLimitInPercent.name())
                );
            }

            if (setValueMap.containsKey(DataTag.inFreqHighLimitInPercent.name())
                    && !setValueMap.containsKey(DataTag.inFreqLowLimitInPercent.name())
            ) {
                setValueMap.put(
                        DataTag.inFreqLowLimitInPercent.name(),
                        paraValuesMap.get(DataTag.inFreqLowLimitInPercent.name())
                );
            }
            if (setValueMap.containsKey(DataTag.inFreqLowLimitInPercent.name())
                    && !setValueMap.containsKey(DataTag.inFreqHighLimitInPercent.name())
            ) {
                setValueMap.put(
                        DataTag.inFreqHighLimitInPercent.name(),
                        paraValuesMap.get(DataTag.inFreqHighLimitInPercent.name())
                );
            }

            if (setValueMap.containsKey(DataTag.ecoFreqHighLimitInPercent.name())
                    && !setValueMap.containsKey(DataTag.ecoFreqLowLimitInPercent.name())
            ) {
                setValueMap.put(
                        DataTag.ecoFreqLowLimitInPercent.name(),
                        paraValuesMap.get(DataTag.ecoFreqLowLimitInPercent.name())
                );
            }
            if (setValueMap.containsKey(DataTag.ecoFreqLowLimitInPercent.name())
                    && !setValueMap.containsKey(DataTag.ecoFreqHighLimitInPercent.name())
            ) {
                setValueMap.put(
                        DataTag.ecoFreqHighLimitInPercent.name(),
                        paraValuesMap.get(DataTag.ecoFreqHighLimitInPercent.name())
                );
            }

            if (setValueMap.containsKey(DataTag.ecoVoltHighLimitInPercent.name())
                    && !setValueMap.containsKey(DataTag.ecoVoltLowLimitInPercent.name())
            ) {
                setValueMap.put(
                        DataTag.ecoVoltLowLimitInPercent.name(),
                        paraValuesMap.get(DataTag.ecoVoltLowLimitInPercent.name())
                );
            }
            if (setValueMap.containsKey(DataTag.ecoVoltLowLimitInPercent.name())
                    && !setValueMap.containsKey(DataTag.ecoVoltHighLimitInPercent.name())
            ) {
                setValueMap.put(
                        DataTag.ecoVoltHighLimitInPercent.name(),
                        paraValuesMap.get(DataTag.ecoVoltHighLimitInPercent.name())
                );
            }

            // A requested delay of "-1" is rewritten to "99999" before encoding; the same rewrite
            // is applied to both outputs' shutdown and restart delays.
            if (setValueMap.containsKey(DataTag.ls1AutoShutdownDelay.name()) && setValueMap.get(DataTag.ls1AutoShutdownDelay.name()).equals("-1")) {
                setValueMap.put(DataTag.ls1AutoShutdownDelay.name(), "99999");
            }
            if (setValueMap.containsKey(DataTag.ls2AutoShutdownDelay.name()) && setValueMap.get(DataTag.ls2AutoShutdownDelay.name()).equals("-1")) {
                setValueMap.put(DataTag.ls2AutoShutdownDelay.name(), "99999");
            }

            if (setValueMap.containsKey(DataTag.ls1AutoRestartDelay.name()) && setValueMap.get(DataTag.ls1AutoRestartDelay.name()).equals("-1")) {
                setValueMap.put(DataTag.ls1AutoRestartDelay.name(), "99999");
            }
            if (setValueMap.containsKey(DataTag.ls2AutoRestartDelay.name()) && setValueMap.get(DataTag.ls2AutoRestartDelay.name()).equals("-1")) {
                setValueMap.put(DataTag.ls2AutoRestartDelay.name(), "99999");
            }

            // Each branch encodes the map with the connection's encoder and queues the result on
            // the client only when the client has the expected class. On a class mismatch nothing
            // is queued and no error is raised. Queued commands go out later through the polling
            // client, which isSettingQueueEmpty reports on.
            switch (ConnectionType.fromId(deviceData.getAssetDeviceDao().getConnectType())) {
                case serial, usbSerial -> {
                    // The Q-protocol encoder also receives the device data, and the serial client
                    // keeps its queue per device, so the device is passed along with the commands.
                    Map settingCmdMap = QProtocolEncoder.buildSettingCommands(setValueMap, deviceData);
                    if (client instanceof SerialPollingClient) {
                        ((SerialPollingClient) client).addSettingCommands(deviceData, settingCmdMap);
                    }
                }
                case hid, shutSerial -> {
                    Map settingCmdMap = HidCommandCodec.buildSettingCommands(setValueMap);
                    if (client instanceof HidPollingClient) {
                        ((HidPollingClient) client).addSettingCommands(settingCmdMap);
                    }
                }
                case modbusTcp -> {
                    // Modbus register layout depends on the protocol id, so the same map can
                    // encode differently per device protocol.
                    List commands = ModbusRegisterEncoder.buildSettingCommands(setValueMap, deviceData.getAssetDeviceDao().getProtocolId().intValue());
                    if (client instanceof ModbusTcpPollingClient) {
                        ((ModbusTcpPollingClient) client).addSettingCommands(commands, deviceId);
                    }
                }
                case modbusSerial -> {
                    List commands = ModbusRegisterEncoder.buildSettingCommands(setValueMap, deviceData.getAssetDeviceDao().getProtocolId().intValue());
                    if (client instanceof ListPollingClient) {
                        ((ListPollingClient) client).addSettingCommands(commands);
                    }
                }
                // SNMP is the only branch that sends at once and checks the reply. No response
                // raises a plain execution error, and a non-zero error status raises one carrying
                // the localized failure reason.
                case snmp -> {
                    if (client instanceof PollingChannelManager) {
                        ResponseEvent responseEvent = ((PollingChannelManager) client).sendSetRequest(setValueMap, deviceId);
                        if (responseEvent == null || responseEvent.getResponse() == null) {
                            throw new CustomException(ResultCode.COMMON_EXECUTION_ERROR);
                        }
                        if (responseEvent.getResponse().getErrorStatus() != 0) {
                            throw new CustomException(ResultCode.COMMON_EXECUTION_ERROR, ": "
                                    + MessageUtils.getMessage("reason.for.params.setting.failure")
                            );
                        }
                    }
                }
                // Connection types without a branch accept the request and send nothing.
                default -> {
                }
            }
        }
        catch (Exception e) {
            // Logs with the device id and rethrows the same exception, so callers still see
            // CustomException or IOException unchanged.
            log.error("setControlParameters error for deviceId {}: {}", deviceId, e.getMessage());
            throw e;
        }
    }

    /**
     * 判断设备的命令队列是否为空
     * @param deviceId 设备ID
     * @return 命令队列是否为空
     */
    public boolean isSettingQueueEmpty(String deviceId) {
        // Returns true, meaning nothing pending, when the device or client is missing. SNMP and
        // unhandled types also return true because they have no setting queue here.
        DeviceData deviceData = DeviceDataCache.getDeviceData(deviceId);
        if (deviceData == null) {
            return true;
        }
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return true;
        }
        // The arrow cases do not fall through; a case whose client class does not match reaches
        // the final return true.
        switch (ConnectionType.fromId(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial, usbSerial -> {
                if (client instanceof SerialPollingClient) {
                    return ((SerialPollingClient) client).isSettingCommandQueueEmpty(deviceData);
                }
            }
            case hid, shutSerial -> {
                if (client instanceof HidPollingClient) {
                    return ((HidPollingClient) client).isSettingCommandQueueEmpty();
                }
            }
            case modbusTcp -> {
                if (client instanceof ModbusTcpPollingClient) {
                    return ((ModbusTcpPollingClient) client).isSettingCommandQueueEmpty(deviceId);
                }
            }
            case modbusSerial -> {
                if (client instanceof ListPollingClient) {
                    return ((ListPollingClient) client).isSettingCommandQueueEmpty();
                }
            }
            default -> {

            }
        }
        return true;
    }

    /**
     * This and the following helpers treat a null input as false, so missing config or protocol
     * values fall into the default branches above.
     */
    private boolean isRatingFreq60(Integer ratingFreq) {
        if (ratingFreq == null) {
            return false;
        }
        return ratingFreq == 60;
    }

    private boolean isProtocol19(Integer protocolId) {
        if (protocolId == null) {
            return false;
        }
        return protocolId == 19;
    }

    private boolean isProtocol18(Integer protocolId) {
        if (protocolId == null) {
            return false;
        }
        return protocolId == 18;
    }

    private boolean isProtocol12(Integer protocolId) {
        if (protocolId == null) {
            return false;
        }
        return protocolId == 12;
    }

    private boolean isRatingVoltBelow200(Integer ratingVolt) {
        if (ratingVolt == null) {
            return false;
        }
        return ratingVolt < 200;
    }

    private boolean isStandbyOrBypassMode(Integer workMode) {
        if (workMode == null) {
            return false;
        }
        // Compares against the ids of StandbyMode and BypassMode; every other mode locks the mode
        // and rating parameters.
        return workMode.intValue() == WorkMode.StandbyMode.getId() || workMode.intValue() == WorkMode.BypassMode.getId();
    }

    private boolean isFlagOn(Integer value) {
        if (value == null) {
            return false;
        }
        // Only exactly 1 counts as on; 0, null or any other number is off.
        return value == 1;
    }

    /**
     * Linear search returning the first item whose name matches exactly; a null list yields null,
     * so every key is then reported invalid.
     */
    private UpsParaItem findParaItem(List<UpsParaItem> paras, String paraName) {
        if (paras == null) {
            return null;
        }
        for (UpsParaItem item : paras) {
            if (paraName.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }
}
