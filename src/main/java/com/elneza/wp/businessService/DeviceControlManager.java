/*
 * Validates device control requests and forwards them to the device control API: reading flat and
 * grouped control parameters, setting parameters on one device or on many, and starting battery
 * tests. Writes first fetch the device's parameter definitions and check the submitted values
 * against them, so nothing is sent when a value fails. The batch path checks all devices before
 * writing to any of them. It then writes the merged parameters device by device and reports the
 * failures together at the end.
 */
package com.elneza.wp.businessService;

import com.elneza.wp.bean.dto.deviceControl.BatteryTestDto;
import com.elneza.wp.bean.dto.deviceControl.DeviceBatchSettingDto;
import com.elneza.wp.bean.model.UpsParaItem;
import com.elneza.wp.common.core.constant.ups.TestAction;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.comms.api.DeviceControlApi;
import com.elneza.wp.comms.util.DeviceControlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class DeviceControlManager {

    /**
     * Every method here reads definitions from, or sends commands through, this API.
     */
    private final DeviceControlApi deviceControlApi;

    public List<UpsParaItem> getParams(String deviceId) {
        return deviceControlApi.getDeviceControlParameters(deviceId);
    }

    public Map<String, List<List<UpsParaItem>>> getParamGroups(String deviceId) {
        return deviceControlApi.getDeviceTableControlParameters(deviceId);
    }

    public void setParams(String deviceId, Map<String, String> params) throws IOException {
        List<UpsParaItem> paramItems = deviceControlApi.getDeviceControlParameters(deviceId);
        // A null list means the device is unknown or has no settable parameters; an empty list is
        // not rejected here and is left to the check below.
        if (Objects.isNull(paramItems)) {
            throw new CustomException(ResultCode.COMMON_OBJECT_NOT_EXIST, "Device not exist or no parameter can be set");
        }
        List<String> invalidParamNames = new ArrayList<>();
        // The check fills invalidParamNames as a side output; for names a and b the buffer below
        // ends as "[a,b]", but only the generic invalid-parameter code is thrown.
        if (!deviceControlApi.checkControlParameters(paramItems,params,invalidParamNames)) {
            //拼接无效参数名（当前未放入异常信息）
            StringBuffer invalidNames = new StringBuffer(); {
            for (String para : invalidParamNames) {
                if (!invalidNames.isEmpty()) invalidNames.append(",");
                else invalidNames.append("[");
                invalidNames.append(para);
            }
            invalidNames.append("]");
            }
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID);
        }

        deviceControlApi.setControlParameters(deviceId, params);
    }

    public void setParamsInBatch(DeviceBatchSettingDto deviceBatchSettingDto) {
        // A null or empty device list is rejected before any lookup.
        if (ObjectUtils.isEmpty(deviceBatchSettingDto.getDeviceIds())) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID,"deviceIds");
        }
        List<Map<String, Map<String, String>>> params = deviceBatchSettingDto.getParams();
        // Validation runs over every device before any write, so one bad parameter on any device
        // aborts the batch with nothing sent.
        for (String deviceId : deviceBatchSettingDto.getDeviceIds()) {
            validateBatchParams(deviceId,params);
        }
        // Categories are flattened into one map; if two categories carry the same key, the value
        // put last wins, and every device receives this same map.
        Map<String, String> allParams = new HashMap<>();
        for (Map<String, Map<String, String>> categoryName2ParamMap:params) {                      //遍历所有类型参数
            categoryName2ParamMap.forEach((categoryName,paramMap) -> {         //遍历当前类型的所有参数组
                allParams.putAll(paramMap);
            });
        }
        List<Exception> exceptions = new ArrayList<>();
        // A failure on one device is collected rather than thrown, so the remaining devices are
        // still written.
        for (String deviceId : deviceBatchSettingDto.getDeviceIds()) {
            try {
                deviceControlApi.setControlParameters(deviceId, allParams);
            } catch (Exception e) {
                exceptions.add(e);
            }
        }

        if (ObjectUtils.isNotEmpty(exceptions)) {
            StringBuffer sb = new StringBuffer();
            // Only CustomException details are joined, each followed by ";". For two such failures
            // with details x and y the message is "x;y;", while other exception types add no text.
            for (Exception ex:exceptions) {
                if (ex instanceof CustomException) {
                    sb.append(((CustomException) ex).getDetail() + ";");
                }
            }
            throw new CustomException(ResultCode.COMMON_EXECUTION_ERROR,sb.toString());
        }
    }

    /**
     * Throws on the first parameter the device does not define. The "system" category is checked
     * against the flat parameter list, and any other category against the grouped table of that
     * name, which must exist and be non-empty.
     */
    private void validateBatchParams(String deviceId, List<Map<String, Map<String, String>>> params) {
        //参数不全，存在未知参数时，不下发命令，并返回失败
        List<UpsParaItem> paramItems = deviceControlApi.getDeviceControlParameters(deviceId);
        Map<String, List<List<UpsParaItem>>> paramGroups = deviceControlApi.getDeviceTableControlParameters(deviceId);
        for (Map<String, Map<String, String>> categoryName2ParamMap:params) {                      //遍历所有类型参数
            categoryName2ParamMap.forEach((categoryName,paramMap) -> {         //遍历当前类型的所有参数组
                if (categoryName.equals("system")) {
                    List<String> invalidParamNames = new ArrayList<>();
                    if (!deviceControlApi.checkControlParameters(paramItems, paramMap,invalidParamNames)) {
                        throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID,deviceId+":"+BeanCopyUtil2.formatList(invalidParamNames));
                    }
                } else {
                    List<List<UpsParaItem>> paramsGroupForEachModule = paramGroups.get(categoryName);
                    if(CollectionUtils2.isEmpty(paramsGroupForEachModule)) {
                        throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID,deviceId+":"+categoryName);
                    }
                    // Only the first module's definitions are used, so the values are judged
                    // against that module's parameter set.
                    List<UpsParaItem> paramItemForEachModule = paramsGroupForEachModule.getFirst();
                    List<String> invalidParamNames = new ArrayList<>();
                    if (!deviceControlApi.checkControlParameters(paramItemForEachModule, paramMap,invalidParamNames)) {
                        throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID,deviceId+":"+ BeanCopyUtil2.formatList(invalidParamNames));
                    }
                }

            });
        }

    }

    public void startBatteryTest(BatteryTestDto batteryTestDto) {
        // A fixed-duration test needs a duration; other actions skip this check.
        if (batteryTestDto.getTestAction() == TestAction.TestSpecificTime.getId()) {
            if (ObjectUtils.isEmpty(batteryTestDto.getTestDuration())) {
                throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "testDuration cannot be empty");
            }
        }

        // Support is decided per device and per action before the command goes out.
        if (!DeviceControlUtils.isTestTypeSupported(batteryTestDto.getDeviceId(), batteryTestDto.getTestAction())) {
            throw new CustomException(ResultCode.SCHEDULE_TEST_TYPE_NOT_SUPPORTED);
        }

        deviceControlApi.executeBatteryTest(batteryTestDto);
    }
}
