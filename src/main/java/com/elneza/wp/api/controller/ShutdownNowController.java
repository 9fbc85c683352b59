/*
 * Builds a live status snapshot for one remote shutdown device and its power source. It loads the
 * remote device and resolves the power source id either as a plain asset device or, failing that,
 * as a composite device. It then collects jobs, enabled conditions and enabled actions. Only when
 * the source is a plain asset device does it read the buffered live alarms and realtime values
 * from DataBuffer to fill the battery flags and shutdown delays. It finishes by keeping the
 * pending shutdown entries for this shutdown id and splitting them by state into cancel, shutdown
 * and warning lists.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.map.MapUtil;

import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownConditionDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.bean.vo.shutdown.ShutdownNowVo;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.service.AssetCompositeDeviceService;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.JobService;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.service.ShutdownConditionService;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "ShutdownLog API", description = "get shutdown current details")
@RestController
@RequestMapping("/api/v1/shutdownNow")
@RequiredArgsConstructor
@Hidden
public class ShutdownNowController {

    /**
     * Each service is only read from here; nothing in this controller writes through them.
     */
    private final AssetDeviceService iAssetDeviceService;

    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    private final AssetCompositeDeviceService iAssetCompositeDeviceService;

    private final ShutdownConditionService iShutdownConditionService;
    private final ShutdownActionService iShutdownActionService;
    private final JobService iJobService;


    /**
     * 获取关机实时数据
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Operation(description = "get shutdown current details", hidden = true)
    @GetMapping
    @ApiLog(name = "get shutdown current details", module = "ShutdownNow", businessType = BusinessType.SELECT)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<ShutdownNowVo> getInfo(@RequestParam("id") String shutdownId) {
        // A missing device is answered with an error result rather than an exception.
        AssetRemoteDeviceDao shutdownDevice = iAssetRemoteDeviceService.getInfo(shutdownId);
        if (Objects.isNull(shutdownDevice)) {
            return ResponseResult.fromErrorCode(ResultCode.REMOTE_DEVICE_NOT_EXIST);
        }
        String powerSourceId = shutdownDevice.getPowerSourceId();
        ShutdownNowVo shutdownNowVo = new ShutdownNowVo();
        shutdownNowVo.setAssetRemoteDeviceDao(shutdownDevice);
        // Stays null when the power source id is blank or is not a plain asset device. That null
        // later selects the composite branch for the initial shutdown list.
        AssetDeviceDao assetDeviceDao = null;
        if (StringUtil.isNotBlank(powerSourceId)) {
            assetDeviceDao = iAssetDeviceService.getById(powerSourceId);
            shutdownNowVo.setAssetDeviceDao(assetDeviceDao);
            // The composite lookup is tried only when the id did not resolve to an asset device,
            // so at most one of the two device fields is filled.
            if (Objects.isNull(assetDeviceDao)) {
                shutdownNowVo.setAssetCompositeDeviceDao(iAssetCompositeDeviceService.getById(powerSourceId));
            }
            // Jobs are looked up with these fixed group and name strings, keyed by the power
            // source id.
            shutdownNowVo.setJobs(iJobService.listJobs("SHUTDOWN", powerSourceId, "remoteShutdownJob"));
            List<ShutdownConditionDao> sdConditionList = iShutdownConditionService.listByShutdownAndPowerSource(shutdownId, powerSourceId);
            if (CollectionUtils2.isNotEmpty(sdConditionList)) {
                // Keeps the conditions whose conditionStatus predicate holds; an empty lookup
                // leaves enabledShutdownConditions unset.
                shutdownNowVo.setEnabledShutdownConditions(ListUtil.filter(sdConditionList
                        , ShutdownConditionDao::getConditionStatus));
            }

        }
        // Runs even when no power source is configured, since actions are looked up by shutdown id
        // alone.
        shutdownNowVo.setEnabledShutdownActions(iShutdownActionService.getShutdownActionListByShutdownId(shutdownId, true));
        if (Objects.nonNull(assetDeviceDao)) {
            // Live values come from the in-memory DataBuffer, not from a database query.
            DeviceData deviceData = DataBuffer.getDeviceDataById(powerSourceId);
            List<DeviceEvent> activeAlarms = deviceData.getActiveAlarms();
            Map<String, ?> realtime = deviceData.getRealtime();
            shutdownNowVo.setActiveAlarms(activeAlarms);
            // Hutool's MapUtil.getInt converts the map value to Integer and yields null when the
            // tag is absent, so missing readings stay null in the view.
            shutdownNowVo.setBatRemainTime(MapUtil.getInt(realtime, DataTag.batRemainTime.name()));

            // Active OnBattery alarms are collected so the start time of the first one can be
            // reported as when battery discharge began.
            List<DeviceEvent> activeBatteryStartEvent = ListUtil.filter(activeAlarms
                    , event -> event.getName().equals(EventCode.OnBattery.name()));
            if (CollectionUtils2.isNotEmpty(activeBatteryStartEvent)) {
                // List.getFirst requires Java 21 or later.
                DeviceEvent deviceEvent = activeBatteryStartEvent.getFirst();
                if (Objects.nonNull(deviceEvent)) {
                    shutdownNowVo.setBatDischargeStartTime(deviceEvent.getStartTime());
                }
            }

            // Each of the three flags is true when at least one active alarm carries that event
            // name, for example a single BatteryLow alarm makes isBatteryLow true.
            shutdownNowVo.setIsBatteryLow(!
                    ListUtil.filter(activeAlarms, event -> Objects.equals(event.getName(), EventCode.BatteryLow.name())).isEmpty());
            shutdownNowVo.setIsOnBattery(!
                    ListUtil.filter(activeAlarms, event -> Objects.equals(event.getName(), EventCode.OnBattery.name())).isEmpty());
            shutdownNowVo.setIsAcFail(!
                    ListUtil.filter(activeAlarms, event -> Objects.equals(event.getName(), EventCode.ACFail.name())).isEmpty());
            shutdownNowVo.setBatCapacity(MapUtil.getInt(realtime, DataTag.batCapacity.name()));
            // Delays are reported only under the conditions below. For example, with masterStatus
            // 2 and an ls1Status reading present, the master and ls1 delays both stay null.
            Integer masterStatus = MapUtil.getInt(realtime, DataTag.masterStatus.name());
            if (Objects.isNull(masterStatus) || Objects.equals(masterStatus, 4)) {
                shutdownNowVo.setMasterShutDownDelay(MapUtil.getInt(realtime, DataTag.masterShutdownDelay.name()));
            }
            // The fallback test here uses masterStatus, not ls1Status, so a master value of 4
            // exposes this delay whatever ls1Status is.
            if (Objects.isNull(MapUtil.getInt(realtime, DataTag.ls1Status.name())) || Objects.equals(masterStatus, 4)) {
                shutdownNowVo.setLs1ShutDownDelay(MapUtil.getInt(realtime, DataTag.ls1ShutdownDelay.name()));
            }
            if (Objects.isNull(MapUtil.getInt(realtime, DataTag.ls2Status.name())) || Objects.equals(masterStatus, 4)) {
                shutdownNowVo.setLs2ShutDownDelay(MapUtil.getInt(realtime, DataTag.ls2ShutdownDelay.name()));
            }

            // The null second argument and true third argument are passed unchanged to the
            // condition service for the device case.
            shutdownNowVo.setInitShutdownDoList(iShutdownConditionService.getShutdownDosByDeviceId(powerSourceId, null, true));
        } else {
            // Also reached when the power source id is blank, in which case that blank id is
            // passed to the composite lookup.
            shutdownNowVo.setInitShutdownDoList(iShutdownConditionService.getShutdownDosByCompositeId(powerSourceId, null, true));
        }
        // Drops entries belonging to other shutdown devices on the same power source, keeping only
        // those whose shutdownId equals the requested id.
        shutdownNowVo.setInitShutdownDoList(ListUtil.filter(shutdownNowVo.getInitShutdownDoList()
                , (ShutdownDo sd) -> Objects.equals(sd.getShutdownId(), shutdownId)));

        if (CollectionUtils2.isNotEmpty(shutdownNowVo.getInitShutdownDoList())) {
            // After the filter above, every entry has the same shutdownId, so this map has at most
            // one key and the loop body runs at most once.
            Map<String, List<ShutdownDo>> sdMap = shutdownNowVo.getInitShutdownDoList()
                    .stream().collect(Collectors.groupingBy(ShutdownDo::getShutdownId));

            for (List<ShutdownDo> shutdownDoList : sdMap.values()) {
                // Collectors.groupingBy rejects a null key, so every remaining entry needs a
                // non-null state.
                Map<String, List<ShutdownDo>> stateSdMap =
                        shutdownDoList.stream().collect(Collectors.groupingBy(ShutdownDo::getState));
                // A state with no entries leaves its list null, for example no "cancel" entries
                // gives a null cancelList.
                shutdownNowVo.setCancelList(stateSdMap.get("cancel"));
                shutdownNowVo.setShutdownList(stateSdMap.get("shutdown"));
                shutdownNowVo.setWarnList(stateSdMap.get("warning"));

            }
        }
        // The view is returned as success even when the power source is missing and most fields
        // are unset.
        return ResponseResult.successWithData(shutdownNowVo);
    }
}
