/*
 * Turns stored shutdown conditions and live UPS readings into ShutdownDo tasks for remote shutdown
 * targets, and also offers paging and lookup queries over condition rows. getShutdownDosByDeviceId
 * serves one UPS and getShutdownDosByCompositeId serves a composite of UPSes. Each one loads the
 * remotes fed by the source, keeps the enabled conditions tied to those remotes, and reads alarms
 * and realtime values from DataBuffer. It then checks the four battery conditions and adds
 * output-segment tasks through addShutdownDos. Each call builds one task list that the helper
 * methods append to. setOutputShutdownDelay runs last so it sees every task already in the list.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.shutdown.ShutdownConditionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.bean.entity.ShutdownConditionDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.SegmentsEnum;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.enums.shutdown.ShutdownCondition;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.DateTimeUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.util.DeviceFilterUtils;
import com.elneza.wp.mapper.AssetDeviceMapper;
import com.elneza.wp.mapper.AssetRemoteDeviceMapper;
import com.elneza.wp.mapper.ShutdownConditionMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.service.ShutdownConditionService;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Spring service built on MyBatis-Plus ServiceImpl, so baseMapper, list and getOne act on the
 * condition table. It holds no mutable state of its own; each evaluation builds its own lists.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ShutdownConditionServiceImpl
        extends ServiceImpl<ShutdownConditionMapper, ShutdownConditionDao>
        implements ShutdownConditionService {
    /**
     * Looked up with a one-element id list to find the remote shutdown targets attached to a UPS
     * or composite id.
     */
    private final AssetRemoteDeviceMapper assetRemoteDeviceMapper;
    /**
     * Gives the UPS devices that make up a composite.
     */
    private final AssetDeviceMapper assetDeviceMapper;
    /**
     * Gives the enabled shutdown actions of a remote and how long they take; the delay checks and
     * the output-delay calculation depend on these times.
     */
    private final ShutdownActionService shutdownActionService;

    /**
     * pageQuery.build() supplies the page and ordering, and the wrapper supplies the filters, so
     * an empty DTO pages over every condition row.
     */
    @Override
    public TableDataInfo<ShutdownConditionDao> pageByCondition(ShutdownConditionDto shutdownRemoteConditionDto,
                                                               PageQuery pageQuery) {
        Page<ShutdownConditionDao> page = baseMapper.selectPage(pageQuery.build(), buildQueryWrapper(shutdownRemoteConditionDto));
        return TableDataInfo.build(page);
    }

    /**
     * Each clause is added only when its flag is true, and the clauses are ANDed together.
     * MyBatis-Plus like matches a substring anywhere in the column, so even the numeric id filter
     * is a partial match rather than an exact lookup.
     */
    private LambdaQueryWrapper<ShutdownConditionDao> buildQueryWrapper(ShutdownConditionDto shutdownRemoteConditionDto) {
        LambdaQueryWrapper<ShutdownConditionDao> wrapper = Wrappers.lambdaQuery();

        // ID 不为空时，使用 like 比较
        wrapper.like(Objects.nonNull(shutdownRemoteConditionDto.getId()),
                ShutdownConditionDao::getId, shutdownRemoteConditionDto.getId()
        );

        // 资产 ID 不为空时，使用 like 比较
        wrapper.like(StringUtil.isNotBlank(shutdownRemoteConditionDto.getPowerSourceId()),
                ShutdownConditionDao::getPowerSourceId, shutdownRemoteConditionDto.getPowerSourceId()
        );

        // 远程关机 ID 不为空时，使用 like 比较
        wrapper.like(StringUtil.isNotBlank(shutdownRemoteConditionDto.getShutdownId()),
                ShutdownConditionDao::getShutdownId, shutdownRemoteConditionDto.getShutdownId()
        );

        // 条件名称不为空时，使用 like 比较
        wrapper.like(StringUtil.isNotBlank(shutdownRemoteConditionDto.getConditionName()),
                ShutdownConditionDao::getConditionName, shutdownRemoteConditionDto.getConditionName()
        );

        // 条件状态不为空时，使用 eq 比较
        wrapper.eq(Objects.nonNull(shutdownRemoteConditionDto.getConditionStatus()),
                ShutdownConditionDao::getConditionStatus, shutdownRemoteConditionDto.getConditionStatus()
        );

        return wrapper;
    }


    /**
     * A null status leaves the status clause out, so conditions in every status for that power
     * source are returned.
     */
    @Override
    public List<ShutdownConditionDao> listByPowerSourceAndStatus(String powerSourceId, Boolean status) {
        LambdaQueryWrapper<ShutdownConditionDao> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ShutdownConditionDao::getPowerSourceId, powerSourceId);
        if (Objects.nonNull(status)) {
            wrapper.eq(ShutdownConditionDao::getConditionStatus, status);
        }
        return list(wrapper);
    }

    /**
     * status is a primitive here, so the status clause is always applied; rows come from any power
     * source the remote is attached to.
     */
    @Override
    public List<ShutdownConditionDao> listByShutdownId(String shutdownId, boolean status) {
        LambdaQueryWrapper<ShutdownConditionDao> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ShutdownConditionDao::getShutdownId, shutdownId);
        wrapper.eq(ShutdownConditionDao::getConditionStatus, status);
        return list(wrapper);
    }

    /**
     * Returns conditions in every status, because this pair of filters does not include the status
     * column.
     */
    @Override
    public List<ShutdownConditionDao> listByShutdownAndPowerSource(String shutdownId, String powerSourceId) {
        LambdaQueryWrapper<ShutdownConditionDao> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ShutdownConditionDao::getShutdownId, shutdownId);
        wrapper.eq(ShutdownConditionDao::getPowerSourceId,powerSourceId);
        return list(wrapper);
    }

    /**
     * The power source, remote and condition name together are expected to select at most one row.
     * MyBatis-Plus getOne returns null when nothing matches and fails when several rows match.
     */
    @Override
    public ShutdownConditionDao getByPowerSourceShutdownAndName(String powerSourceId, String assetDeviceRemoteId, String conditionName) {
        LambdaQueryWrapper<ShutdownConditionDao> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(ShutdownConditionDao::getPowerSourceId, powerSourceId);
        wrapper.eq(ShutdownConditionDao::getShutdownId, assetDeviceRemoteId);
        wrapper.eq(ShutdownConditionDao::getConditionName, conditionName);
        return getOne(wrapper);
    }

    /**
     * Duplicate check for saving a condition. A null id becomes -1, which no stored row uses, so
     * for a new record any existing row with the same power source, remote and name counts as a
     * conflict. When editing id 5, a found row with id 5 is the record itself and gives false,
     * while a found row with id 7 gives true. The outlet argument does not take part in the
     * lookup.
     */
    @Override
    public boolean hasOtherCondition(String powerSourceId, Integer powerSourceOutLet, String assetDeviceRemoteId, String conditionName, Long id) {
        long excludedId = Objects.isNull(id) ? -1L : id;
        ShutdownConditionDao shutdownConditionDao = baseMapper.selectOne(new LambdaQueryWrapper<ShutdownConditionDao>()
                .eq(ShutdownConditionDao::getPowerSourceId, powerSourceId)
                .eq(ShutdownConditionDao::getShutdownId, assetDeviceRemoteId)
                .eq(ShutdownConditionDao::getConditionName, conditionName));
        return Objects.nonNull(shutdownConditionDao) && shutdownConditionDao.getId() != excludedId;
    }

    @Override
    public boolean isShutdownByUps(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        // True when the UPS-shutdown condition is enabled. Otherwise, any enabled condition row of
        // this remote on its own power source counts.
        ShutdownConditionDao shutdownConditionDao = getByPowerSourceShutdownAndName(assetRemoteDeviceDao.getPowerSourceId(), assetRemoteDeviceDao.getId(), ShutdownCondition.SD_BY_UPS_SD.getValue());
        if (Objects.nonNull(shutdownConditionDao) && shutdownConditionDao.getConditionStatus()) {
            return true;
        }
        // The query spans all power sources of this remote; the filter on the next step narrows it
        // in memory to the remote's current power source.
        List<ShutdownConditionDao> shutdownConditionDaos = listByShutdownId(assetRemoteDeviceDao.getId(), true);
        if (CollectionUtils2.isNotEmpty(shutdownConditionDaos)) {
            List<ShutdownConditionDao> shutdownConditionDaoList = ListUtil.filter(shutdownConditionDaos, condition -> Objects.equals(condition.getPowerSourceId(), assetRemoteDeviceDao.getPowerSourceId()));
            return CollectionUtils2.isNotEmpty(shutdownConditionDaoList);
        }
        return false;
    }

    /**
     * Same first check as isShutdownByUps but with no fallback, so only an enabled UPS-shutdown
     * row for the remote's own power source gives true.
     */
    @Override
    public boolean isUpsShutdownEnabled(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        ShutdownConditionDao shutdownConditionDao = getByPowerSourceShutdownAndName(assetRemoteDeviceDao.getPowerSourceId(), assetRemoteDeviceDao.getId(), ShutdownCondition.SD_BY_UPS_SD.getValue());
        return Objects.nonNull(shutdownConditionDao) && shutdownConditionDao.getConditionStatus();
    }


    /**
     * Used by the composite path once per UPS. It returns an empty list when there are no
     * conditions or when DataBuffer holds no data for the UPS. Otherwise it concatenates the four
     * battery evaluators in a fixed order: battery low, discharge time, capacity, then remaining
     * time. Only the battery-low evaluator checks conditionStatus itself; the composite caller
     * passes only enabled rows anyway.
     */
    private List<ShutdownDo> collectShutdownDos(AssetDeviceDao assetDeviceDao, List<ShutdownConditionDao> shutdownConditionDaos) {
        List<ShutdownDo> shutdownDoList = new ArrayList<>();
        if(CollectionUtils2.isEmpty(shutdownConditionDaos)){
            return shutdownDoList;
        }
        DeviceData deviceData = DataBuffer.getDeviceDataById(assetDeviceDao.getId());
        if (Objects.isNull(deviceData)) {
            return shutdownDoList;
        }
        List<DeviceEvent> events = deviceData.getActiveAlarms();
        LocalDateTime dischargeTime = findBatteryDischargeStartTime(events);
        List<ShutdownDo> eventShutdownDoList = new ArrayList<>();
        eventShutdownDoList.addAll(batteryLowShutdowns(events, shutdownConditionDaos));
        eventShutdownDoList.addAll(dischargeTimeShutdowns(dischargeTime, shutdownConditionDaos));
        // MapUtil.getInt yields null when the realtime map lacks the tag or cannot convert it, and
        // both the capacity and remaining-time evaluators skip their conditions when the reading
        // is null.
        eventShutdownDoList.addAll(batteryCapacityShutdowns(MapUtil.getInt(deviceData.getRealtime(), DataTag.batCapacity.name()), shutdownConditionDaos));
        eventShutdownDoList.addAll(batteryRemainTimeShutdowns(MapUtil.getInt(deviceData.getRealtime(), DataTag.batRemainTime.name()), shutdownConditionDaos));
        return  eventShutdownDoList;
    }

    /**
     * Produces the output-segment tasks for one UPS. It always passes true as the trigger flag, so
     * segment delays longer than the action time appear as warnings for SPS and local remotes
     * instead of being dropped.
     */
    private List<ShutdownDo> collectRemoteShutdownDos(AssetDeviceDao assetDeviceDao, List<AssetRemoteDeviceDao> assetRemoteDeviceDaos, List<ShutdownConditionDao> shutdownConditionDaos) {
        List<ShutdownDo> shutdownDoList = new ArrayList<>();
        if(CollectionUtils2.isEmpty(shutdownConditionDaos)){
            return shutdownDoList;
        }
        addShutdownDos(DataBuffer.getDeviceDataById(assetDeviceDao.getId()), assetRemoteDeviceDaos, shutdownConditionDaos, shutdownDoList, true);
        return shutdownDoList;
    }

    /**
     * Takes the first OnBattery alarm in list order and returns its start time as the start of
     * discharge. It returns null when no such alarm is active, and callers then skip every
     * discharge-time condition.
     */
    private LocalDateTime findBatteryDischargeStartTime(List<DeviceEvent> events) {
        List<DeviceEvent> onBatteryEvents = ListUtil.filter(events, e -> e.getName().equals(EventCode.OnBattery.name()));
        if (CollectionUtils2.isEmpty(onBatteryEvents)) {
            return null;
        }
        DeviceEvent deviceEvent = onBatteryEvents.getFirst();
        if (Objects.isNull(deviceEvent)) {
            return null;
        }
        return deviceEvent.getStartTime();
    }

    /**
     * Does nothing unless a BatteryLow alarm is active. In that case it adds one immediate
     * shutdown task, with 0 seconds remaining, for each enabled battery-low condition.
     */
    private List<ShutdownDo> batteryLowShutdowns(List<DeviceEvent> events, List<ShutdownConditionDao> shutdownConditionDaos) {
        List<ShutdownDo> shutdownDoList = new ArrayList<>();
        List<DeviceEvent> batteryLowEvents = ListUtil.filter(events, e -> Objects.equals(e.getName(), EventCode.BatteryLow.name()));
        if (CollectionUtils2.isNotEmpty(batteryLowEvents)) {
            List<ShutdownConditionDao> activeConditions = ListUtil.filter(shutdownConditionDaos, shutdownConditionDao ->
                    shutdownConditionDao.getConditionStatus()
                            && Objects.equals(shutdownConditionDao.getConditionName(), ShutdownCondition.SD_WHEN_BATTERY_LOW.getValue()));
            if (CollectionUtils2.isEmpty(activeConditions)) {
                return shutdownDoList;
            }
            for (ShutdownConditionDao shutdownConditionDao : activeConditions) {
                ShutdownDo shutdownDo = new ShutdownDo();
                shutdownDo.setShutdownId(shutdownConditionDao.getShutdownId());
                shutdownDo.setShutdownType(shutdownConditionDao.getShutdownType());
                shutdownDo.setPowerSourceOutlet(shutdownConditionDao.getPowerSourceOutlet());
                shutdownDo.setPowerSourceId(shutdownConditionDao.getPowerSourceId());
                shutdownDo.setState("shutdown");
                shutdownDo.setType("event");
                shutdownDo.setRemainTime(0);
                shutdownDo.setReason("upsBattLow");
                shutdownDoList.add(shutdownDo);
            }
            return shutdownDoList;
        }

        return shutdownDoList;
    }

    /**
     * Elapsed discharge time is taken as an absolute value, because now.until of a past instant is
     * negative. Example: a condition value of 300 with discharge that began 120 s ago gives a
     * warning with 180 s remaining. At 300 s or more it gives a shutdown with 0 s remaining. With
     * no discharge start, nothing is emitted.
     */
    private List<ShutdownDo> dischargeTimeShutdowns(LocalDateTime dischargeTime, List<ShutdownConditionDao> shutdownConditionDaos) {
        List<ShutdownDo> shutdownDoList = new ArrayList<>();
        for (ShutdownConditionDao shutdownConditionDao : shutdownConditionDaos) {
            if (!ShutdownCondition.SD_AFTER_DISCHARGE_SECONDS.getValue().equals(shutdownConditionDao.getConditionName())) {
                continue;
            }
            if (Objects.isNull(dischargeTime)) {
                continue;
            }
            ShutdownDo shutdownDo = new ShutdownDo();
            shutdownDo.setShutdownId(shutdownConditionDao.getShutdownId());
            shutdownDo.setShutdownType(shutdownConditionDao.getShutdownType());
            shutdownDo.setPowerSourceOutlet(shutdownConditionDao.getPowerSourceOutlet());
            shutdownDo.setPowerSourceId(shutdownConditionDao.getPowerSourceId());
            shutdownDo.setType("event");
            shutdownDo.setReason("batteryDischargingSet");
            long diffSeconds = Math.abs(LocalDateTime.now().until(dischargeTime, ChronoUnit.SECONDS));
            if (diffSeconds >= (shutdownConditionDao.getConditionValue())) {
                shutdownDo.setState("shutdown");
                shutdownDo.setRemainTime(0);
            } else {
                shutdownDo.setState("warning");
                // The cast is safe in range because diffSeconds is below the int condition value
                // on this branch.
                shutdownDo.setRemainTime(shutdownConditionDao.getConditionValue() - (int) diffSeconds);
            }
            shutdownDoList.add(shutdownDo);
        }
        return shutdownDoList;
    }

    /**
     * Fires only when capacity is strictly below the condition value, and never produces a
     * warning. Example: capacity 19 against 20 gives a shutdown, while capacity 20 gives nothing.
     */
    private List<ShutdownDo> batteryCapacityShutdowns(Integer capacity, List<ShutdownConditionDao> shutdownConditionDaos) {
        List<ShutdownDo> shutdownDoList = new ArrayList<>();
        for (ShutdownConditionDao shutdownConditionDao : shutdownConditionDaos) {
            Integer conditionValue = shutdownConditionDao.getConditionValue();
            if (!ShutdownCondition.SD_AFTER_BATTERY_CAPACITY_LOWER.getValue().equals(shutdownConditionDao.getConditionName())
                    || capacity == null
                    || conditionValue == null
                    || capacity >= conditionValue
            ) {
                continue;
            }
            ShutdownDo shutdownDo = new ShutdownDo();
            shutdownDo.setShutdownId(shutdownConditionDao.getShutdownId());
            shutdownDo.setShutdownType(shutdownConditionDao.getShutdownType());
            shutdownDo.setPowerSourceOutlet(shutdownConditionDao.getPowerSourceOutlet());
            shutdownDo.setPowerSourceId(shutdownConditionDao.getPowerSourceId());
            shutdownDo.setState("shutdown");
            shutdownDo.setType("event");
            shutdownDo.setRemainTime(0);
            shutdownDo.setReason("battCapaBelowSet");
            shutdownDoList.add(shutdownDo);
        }
        return shutdownDoList;
    }

    /**
     * Unlike capacity, this emits an entry whenever both numbers are present. If the remaining
     * time is at or below the value, it is a shutdown with 0 s. Otherwise it is a warning with the
     * difference: remaining 600 against 300 gives a warning with 300 s left.
     */
    private List<ShutdownDo> batteryRemainTimeShutdowns(Integer remainTime, List<ShutdownConditionDao> shutdownConditionDaos) {
        List<ShutdownDo> shutdownDoList = new ArrayList<>();
        for (ShutdownConditionDao shutdownConditionDao : shutdownConditionDaos) {
            Integer conditionValue = shutdownConditionDao.getConditionValue();
            if (!ShutdownCondition.SD_AFTER_BATTERY_REMAINING_TIME_LOWER.getValue().equals(shutdownConditionDao.getConditionName())
                    || remainTime == null
                    || conditionValue == null
            ) {
                continue;
            }
            ShutdownDo shutdownDo = new ShutdownDo();
            shutdownDo.setShutdownId(shutdownConditionDao.getShutdownId());
            shutdownDo.setShutdownType(shutdownConditionDao.getShutdownType());
            shutdownDo.setPowerSourceOutlet(shutdownConditionDao.getPowerSourceOutlet());
            shutdownDo.setPowerSourceId(shutdownConditionDao.getPowerSourceId());
            shutdownDo.setType("event");
            shutdownDo.setReason("battTimeBelowSet");
            if (remainTime <= conditionValue) {
                shutdownDo.setState("shutdown");
                shutdownDo.setRemainTime(0);
            } else {
                shutdownDo.setState("warning");
                shutdownDo.setRemainTime(remainTime - conditionValue);
            }

            shutdownDoList.add(shutdownDo);
        }
        return shutdownDoList;
    }

    /**
     * Composite evaluation. It finds the remotes fed by the composite, optionally narrowed to one
     * remote, and keeps the enabled composite conditions that belong to those remotes. It then
     * keeps only member UPSes whose output is normal. Each early return gives an empty list after
     * logging the reason.
     */
    @Override
    public List<ShutdownDo> getShutdownDosByCompositeId(String compositeId, AssetRemoteDeviceDao shutdownAssetDeviceRemoteDao, boolean isTriggerByNmcG2) {
        List<ShutdownDo> shutdownDoList = new ArrayList<>();
        List<AssetRemoteDeviceDao> shutdownRemoteDaoList = assetRemoteDeviceMapper.getAssetRemoteDeviceList(Collections.singletonList(compositeId));
        if(CollectionUtils2.isEmpty(shutdownRemoteDaoList)){
            log.debug("no shutdown remote of compositeId:{}", compositeId);
            return shutdownDoList;
        }
        if(Objects.nonNull(shutdownAssetDeviceRemoteDao)){
            shutdownRemoteDaoList = ListUtil.filter(shutdownRemoteDaoList, shutdownRemoteDao -> Objects.equals(shutdownRemoteDao.getId(), shutdownAssetDeviceRemoteDao.getId()));
        }
        if(CollectionUtils2.isEmpty(shutdownRemoteDaoList)){
            log.info("no shutdown remote of compositeId:{}", compositeId);
            return shutdownDoList;
        }
        List<String> remoteIdList = ListUtil.map(shutdownRemoteDaoList, AssetRemoteDeviceDao::getId);
        List<ShutdownConditionDao> shutdownConditionDaos = listByPowerSourceAndStatus(compositeId, true);
        List<ShutdownConditionDao> connectedConditionDaos = ListUtil.filter(shutdownConditionDaos, shutdownConditionDao -> remoteIdList.contains(shutdownConditionDao.getShutdownId()));
        if(CollectionUtils2.isEmpty(connectedConditionDaos)){
            log.info("no condition of connected shutdown remote of compositeId:{}", compositeId);
            return shutdownDoList;
        }
        List<AssetDeviceDao> assetDeviceDaos = assetDeviceMapper.getAssetDeviceListByComposite(compositeId);
        if(CollectionUtils2.isEmpty(assetDeviceDaos)){
            log.info("no ups of compositeId:{}", compositeId);
            return shutdownDoList;
        }
        List<AssetDeviceDao> compositeAssetDeviceList = ListUtil.filter(assetDeviceDaos, assetDeviceDao -> DeviceFilterUtils.isInNormalOutputMode(DataBuffer.getDeviceDataById(assetDeviceDao.getId())));
        if (CollectionUtils2.isEmpty(compositeAssetDeviceList)) {
            log.info("no ups of compositeId:{} with normal output", compositeId);
            return shutdownDoList;
        }
        // Without the NMC G2 trigger, every remaining UPS must be in AC-fail-on-battery mode. A
        // single UPS still in normal mode suppresses all tasks.
        if (!isTriggerByNmcG2) {
            List<AssetDeviceDao> notOnSdModeAssetDeviceList = ListUtil.filter(compositeAssetDeviceList, assetDeviceDao -> !DeviceFilterUtils.isAcFailAndOnBattery(DataBuffer.getDeviceDataById(assetDeviceDao.getId())));
            if (CollectionUtils2.isNotEmpty(notOnSdModeAssetDeviceList)) {
                log.info("at least one ups of compositeId:{} on normal mode", compositeId);
                return shutdownDoList;
            }
        }


        // Conditions are grouped per remote, and each remote is checked against every UPS of the
        // composite. Shutdown tasks are kept only while each UPS in turn yields at least one
        // shutdown-state task. The first UPS that does not yield one clears the list and sets
        // allShutdown false for the rest of the loop. Example: UPS A reaches its capacity
        // threshold but UPS B only has warnings, so the remote gets no shutdown task.
        Map<String, List<ShutdownConditionDao>> upsShutdownConditionMap = connectedConditionDaos.stream().collect(Collectors.groupingBy(ShutdownConditionDao::getShutdownId));
        for (Map.Entry<String, List<ShutdownConditionDao>> upsShutdownConditionMapEntry : upsShutdownConditionMap.entrySet()) {
            List<ShutdownConditionDao> remoteShutdownConditionList = upsShutdownConditionMapEntry.getValue();
            List<ShutdownDo> upsShutdownDoList = new ArrayList<>();
            ShutdownDo sd = null;
            boolean allShutdown = true;
            for (AssetDeviceDao assetDeviceDao : compositeAssetDeviceList) {
                List<ShutdownDo> shutdownDos = collectShutdownDos(assetDeviceDao, remoteShutdownConditionList);
                Map<String, List<ShutdownDo>> shutdownDoMap = shutdownDos.stream().collect(Collectors.groupingBy(ShutdownDo::getState));
                List<ShutdownDo> shutdownStateDos = shutdownDoMap.get("shutdown");
                List<ShutdownDo> warningStateDos = shutdownDoMap.get("warning");
                if(allShutdown && CollectionUtils2.isNotEmpty(shutdownStateDos)){
                    upsShutdownDoList.addAll(shutdownDos);
                }
                else{
                    allShutdown = false;
                    upsShutdownDoList.clear();
                }
                // For each UPS the warning with the least remaining time is taken, and across
                // UPSes sd keeps the largest of those minima. Example: minima of 120 s and 300 s
                // leave sd at 300 s, the time of the UPS that lasts longest.
                if (CollectionUtils2.isNotEmpty(warningStateDos)) {
                    // 取剩余时间最小的
                    ShutdownDo warningShutdownDo = ListUtil.sort(warningStateDos, Comparator.comparing(ShutdownDo::getRemainTime)).getFirst();
                    if (sd == null) {
                        sd = warningShutdownDo;
                    } else if (sd.getRemainTime() < warningShutdownDo.getRemainTime()) {
                        sd = warningShutdownDo;
                    }
                }
            }
            shutdownDoList.addAll(upsShutdownDoList);
            if(sd != null){
                shutdownDoList.add(sd);
            }
        }
        // Only the NMC G2 trigger adds the output-segment tasks of each UPS, evaluated per remote
        // by groupedShutdownDos.
        if(isTriggerByNmcG2){
            List<ShutdownDo> nmcG2ShutdownDoList = groupedShutdownDos(connectedConditionDaos, compositeAssetDeviceList, shutdownRemoteDaoList);
            if(CollectionUtils2.isNotEmpty(nmcG2ShutdownDoList)){
                shutdownDoList.addAll(nmcG2ShutdownDoList);
            }
        }


        // Runs after every task has been added, so the longest action time is measured over the
        // full list.
        setOutputShutdownDelay(shutdownRemoteDaoList, shutdownDoList);


        return shutdownDoList;
    }

    /**
     * For each remote, every UPS must produce output-segment tasks. The first UPS that produces
     * none clears the remote's collected list and stops its loop, although any warning already
     * chosen into sd stays. The same shutdown-state and warning selection rules as the composite
     * loop apply.
     */
    private List<ShutdownDo> groupedShutdownDos(List<ShutdownConditionDao> shutdownConditionDaos, List<AssetDeviceDao> devices, List<AssetRemoteDeviceDao> shutdownRemoteDaoList) {
        List<ShutdownDo> shutdownDoList = new ArrayList<>();
        Map<String, List<ShutdownConditionDao>> remoteShutdownConditionMap = ListUtil.groupBy(shutdownConditionDaos, ShutdownConditionDao::getShutdownId);
        for (Map.Entry<String, List<ShutdownConditionDao>> entry : remoteShutdownConditionMap.entrySet()) {
            List<ShutdownConditionDao> shutdownConditionList = entry.getValue();
            String shutdownId = entry.getKey();
            List<ShutdownDo> remoteShutdownDoList = new ArrayList<>();
            ShutdownDo sd = null;
            boolean allShutdown = true;
            List<ShutdownDo> remoteWarningShutdownDos = new ArrayList<>();
            for (AssetDeviceDao assetDeviceDao : devices) {
                // The remote list is narrowed to the remote being grouped, so each UPS is
                // evaluated only for this remote's segment.
                List<ShutdownDo> shutdownDos = collectRemoteShutdownDos(assetDeviceDao, ListUtil.filter(shutdownRemoteDaoList, assetDeviceRemoteDao -> assetDeviceRemoteDao.getId().equals(shutdownId)), shutdownConditionList);
                if (CollectionUtils2.isEmpty(shutdownDos)) {
                    remoteShutdownDoList.clear();
                    break;
                }
                Map<String, List<ShutdownDo>> shutdownDoMap = ListUtil.groupBy(shutdownDos, ShutdownDo::getState);
                List<ShutdownDo> shutdownStateDos = shutdownDoMap.get("shutdown");
                List<ShutdownDo> warningStateDos = shutdownDoMap.get("warning");
                if (allShutdown && CollectionUtils2.isNotEmpty(shutdownStateDos)) {
                    remoteShutdownDoList.addAll(shutdownDos);
                } else {
                    allShutdown = false;
                    remoteShutdownDoList.clear();
                }
                if (CollectionUtils2.isNotEmpty(warningStateDos)) {
                    ShutdownDo warningShutdownDo = ListUtil.sort(warningStateDos, Comparator.comparing(ShutdownDo::getRemainTime)).getFirst();
                    remoteWarningShutdownDos.add(warningShutdownDo);
                    if (sd == null) {
                        sd = warningShutdownDo;
                    } else if (sd.getRemainTime() < warningShutdownDo.getRemainTime()) {
                        sd = warningShutdownDo;
                    }
                }
            }
            shutdownDoList.addAll(remoteShutdownDoList);
            // If some but not all UPSes produced a warning, the method returns the list built so
            // far, so remotes later in map iteration order are not evaluated.
            if (CollectionUtils2.isNotEmpty(remoteWarningShutdownDos) && remoteWarningShutdownDos.size() < devices.size()) {
                return shutdownDoList;
            }
            if (sd != null) {
                shutdownDoList.add(sd);
            }
        }
        return shutdownDoList;
    }

    /**
     * Returns null, not an empty list, when the power source has no enabled conditions; the
     * caller's isEmpty check handles both. Otherwise it keeps conditions whose remote and power
     * source both match a given remote, in the order of the remote list.
     */
    private List<ShutdownConditionDao> getConnectedConditions(List<AssetRemoteDeviceDao> connectAssetRemoteDeviceList, String powerSourceId) {
        List<ShutdownConditionDao> allShutdownConditionList = listByPowerSourceAndStatus(powerSourceId, true);
        if(CollectionUtils2.isEmpty(allShutdownConditionList)){
            return null;
        }
        List<ShutdownConditionDao> shutdownConditionList = new ArrayList<>();
        connectAssetRemoteDeviceList.forEach(shutdownRemoteDao -> {
            List<ShutdownConditionDao> shutdownConditions = ListUtil.filter(allShutdownConditionList, shutdownConditionDao -> Objects.equals(shutdownConditionDao.getShutdownId(), shutdownRemoteDao.getId()) && Objects.equals(shutdownConditionDao.getPowerSourceId(), shutdownRemoteDao.getPowerSourceId()));
            if(CollectionUtils2.isNotEmpty(shutdownConditions)){
                shutdownConditionList.addAll(shutdownConditions);
            }
        });
        return shutdownConditionList;
    }

    /**
     * Single-UPS evaluation. It narrows the attached remotes, keeps their enabled conditions and
     * reads the UPS's buffered alarms and realtime values. It then builds the battery-condition
     * tasks and adds output-segment and local-action tasks into the same list before the delay is
     * set. A missing remote, condition or device data gives an empty list.
     */
    @Override
    public List<ShutdownDo> getShutdownDosByDeviceId(String powerSourceId,AssetRemoteDeviceDao shutdownAssetDeviceRemoteDao, boolean isTriggerByNmcG2) {
        List<ShutdownDo> shutdownDoList = new ArrayList<>();
        List<AssetRemoteDeviceDao> shutdownRemoteDaoList = assetRemoteDeviceMapper.getAssetRemoteDeviceList(Collections.singletonList(powerSourceId));
        if(CollectionUtils2.isEmpty(shutdownRemoteDaoList)){
            log.debug("no shutdown remote of deviceId:{}", powerSourceId);
            return shutdownDoList;
        }
        if(Objects.nonNull(shutdownAssetDeviceRemoteDao)){
            shutdownRemoteDaoList = ListUtil.filter(shutdownRemoteDaoList, shutdownRemoteDao -> Objects.equals(shutdownRemoteDao.getId(), shutdownAssetDeviceRemoteDao.getId()));
        }
        if(CollectionUtils2.isEmpty(shutdownRemoteDaoList)){
            log.debug("no connected shutdown remote of deviceId:{}", powerSourceId);
            return shutdownDoList;
        }
        List<ShutdownConditionDao> shutdownConditionList = getConnectedConditions(shutdownRemoteDaoList, powerSourceId);
        if(CollectionUtils2.isEmpty(shutdownConditionList)){
            log.debug("shutdownConditionList is null for deviceId:{}", powerSourceId);
            return shutdownDoList;
        }
        DeviceData deviceData = DataBuffer.getDeviceDataById(powerSourceId);
        if (Objects.isNull(deviceData)) {
            log.debug("no device data for deviceId:{}", powerSourceId);
            return shutdownDoList;
        }
        List<DeviceEvent> events = deviceData.getActiveAlarms();
        Integer batRemainTime = MapUtil.getInt(deviceData.getRealtime(), DataTag.batRemainTime.name());
        // Battery low is taken from whether any active alarm carries the BatteryLow name, not from
        // a numeric threshold.
        boolean isBatteryLow = CollectionUtils2.isNotEmpty(ListUtil.filter(events, e -> Objects.equals(e.getName(), EventCode.BatteryLow.name())));
        Integer batCapacity = MapUtil.getInt(deviceData.getRealtime(), DataTag.batCapacity.name());
        LocalDateTime batDischargeStartTime = findBatteryDischargeStartTime(events);
        log.debug("设备ID:{},电池开始放电时间:{}", deviceData.getAssetDeviceDao().getId(), DateTimeUtils.format(batDischargeStartTime, "yyyy-MM-dd HH:mm:ss"));
        List<ShutdownDo> eventShutdownDoList = buildEventShutdowns(powerSourceId,batCapacity, batRemainTime, batDischargeStartTime, isBatteryLow, shutdownConditionList,isTriggerByNmcG2);
        log.debug("关机条件触发>shutdownDoList-count:{}",eventShutdownDoList.size());
        addShutdownDos(deviceData, shutdownRemoteDaoList, shutdownConditionList, eventShutdownDoList, isTriggerByNmcG2);
        setOutputShutdownDelay(shutdownRemoteDaoList, eventShutdownDoList);
        return eventShutdownDoList;
    }

    /**
     * 添加各输出段 UPS 关机触发的关机任务
     * @param deviceData            设备数据
     * @param shutdownRemoteDaoList 远程关机配置列表
     * @param shutdownConditionList 关机条件
     * @param shutdownDoList        关机任务
     * @param isTriggerByNmcG2      是否输出 warning 状态的关机任务
     */
    private void addShutdownDos(DeviceData deviceData, List<AssetRemoteDeviceDao> shutdownRemoteDaoList, List<ShutdownConditionDao> shutdownConditionList, List<ShutdownDo> shutdownDoList, boolean isTriggerByNmcG2) {
        // LS0 输出关机延时
        Integer dataScatterShutDown = DataBuffer.getMasterShutDownDelay(deviceData);
        // Each of the three output segments is checked with its own delay read from the device
        // data. Segment level 0 is passed first, and all three calls append to the same list.
        addOutletShutdowns(deviceData, shutdownRemoteDaoList, shutdownConditionList, dataScatterShutDown, 0, shutdownDoList, isTriggerByNmcG2);

        // LS1 输出关机延时
        Integer dataScatterShutDownLs1 = DataBuffer.getLs1ShutDownDelay(deviceData);
        addOutletShutdowns(deviceData, shutdownRemoteDaoList, shutdownConditionList, dataScatterShutDownLs1, 1, shutdownDoList, isTriggerByNmcG2);

        // LS2 输出关机延时
        Integer dataScatterShutDownLs2 = DataBuffer.getLs2ShutDownDelay(deviceData);
        addOutletShutdowns(deviceData, shutdownRemoteDaoList, shutdownConditionList, dataScatterShutDownLs2, 2, shutdownDoList, isTriggerByNmcG2);
        // Runs after all segments so it can find a local shutdown-state task produced by any of
        // them.
        applyLocalShutdownActions(shutdownRemoteDaoList, shutdownConditionList, shutdownDoList);
    }

    /**
     * One ShutdownDo is built per condition, defaulting to shutdown state with the battery
     * remaining time clamped at 0. It is added only when one of the checks below accepts it. A
     * condition whose name matches none of the checks, such as the UPS-shutdown condition, adds
     * nothing here.
     */
    private List<ShutdownDo> buildEventShutdowns(String powerSourceId, Integer capacity,
                                                 Integer remainTime,
                                                 LocalDateTime dischargeTime,
                                                 boolean isBatteryLow,
                                                 List<ShutdownConditionDao> shutdownConditionList, boolean isTriggerByNmcG2) {
        List<ShutdownDo> eventShutdownDoList = new ArrayList<>();
        for (ShutdownConditionDao shutdownConditionDao : shutdownConditionList) {
            Integer powerSourceOutLet = shutdownConditionDao.getPowerSourceOutlet();
            Integer shutdownConditionValue = shutdownConditionDao.getConditionValue();
            ShutdownDo shutdownDo = new ShutdownDo();
            shutdownDo.setShutdownId(shutdownConditionDao.getShutdownId());
            shutdownDo.setShutdownType(shutdownConditionDao.getShutdownType());
            shutdownDo.setPowerSourceOutlet(powerSourceOutLet);
            shutdownDo.setPowerSourceId(powerSourceId);
            shutdownDo.setState("shutdown");
            shutdownDo.setType("event");
            if (Objects.nonNull(remainTime)) {
                shutdownDo.setRemainTime(Math.max(remainTime, 0));
            }
            //电池放电后时间
            String conditionName = shutdownConditionDao.getConditionName();
            boolean afterDischargeSeconds = ShutdownCondition.SD_AFTER_DISCHARGE_SECONDS.getValue().equals(conditionName);
            if (afterDischargeSeconds) {
                if (Objects.nonNull(dischargeTime)) {
                    long diffSeconds = Math.abs(LocalDateTime.now().until(dischargeTime, ChronoUnit.SECONDS));
                    // The reason carries the elapsed and configured seconds after the tag,
                    // separated by semicolons. Example: 120 s elapsed against 300 gives remaining
                    // 180, and Math.max keeps it at 0 once elapsed passes the value.
                    shutdownDo.setReason("batteryDischargingSet" + ";" + diffSeconds + ";" + shutdownConditionValue);
                    shutdownDo.setRemainTime(Math.max((int) (shutdownConditionValue - diffSeconds), 0));
                    // Without the NMC G2 trigger, the entry is added in shutdown state even before
                    // the threshold is reached, still carrying the computed remaining seconds.
                    // Only the G2 trigger turns it into a warning.
                    if (diffSeconds >= shutdownConditionValue || !isTriggerByNmcG2) {
                        eventShutdownDoList.add(shutdownDo);
                    } else {
                        shutdownDo.setState("warning");
                        eventShutdownDoList.add(shutdownDo);
                    }
                }
            }
            // 电池低电量关机
            if (ShutdownCondition.SD_WHEN_BATTERY_LOW.getValue().equals(conditionName) && isBatteryLow) {
                shutdownDo.setReason("upsBattLow");
                shutdownDo.setRemainTime(0);
                eventShutdownDoList.add(shutdownDo);
            }
            // 电池容量低于
            if (ShutdownCondition.SD_AFTER_BATTERY_CAPACITY_LOWER.getValue().equals(conditionName)
                    && Objects.nonNull(capacity)
                    && Objects.nonNull(shutdownConditionValue) && capacity < shutdownConditionValue) {
                // Strictly below: capacity 19 against 20 is added with 0 s remaining, while 20
                // adds nothing.
                shutdownDo.setReason("battCapaBelowSet" + ";" + capacity + ";" + shutdownConditionValue);
                shutdownDo.setRemainTime(0);
                eventShutdownDoList.add(shutdownDo);
            }
            // 电池剩余时间
            if (ShutdownCondition.SD_AFTER_BATTERY_REMAINING_TIME_LOWER.getValue().equals(conditionName) && Objects.nonNull(remainTime)
                    && Objects.nonNull(shutdownConditionValue)) {
                String reason = "battTimeBelowSet" + ";" + remainTime + ";" + shutdownConditionValue;
                // At or below the value, the entry is a shutdown with 0 s. Above it with the G2
                // trigger, it becomes a warning with the difference, for example 600 against 300
                // gives 300. Above it without the trigger, the entry is still added unchanged:
                // shutdown state, no reason, and the clamped battery remaining time.
                if (Objects.nonNull(shutdownConditionValue) && remainTime <= shutdownConditionValue) {
                    shutdownDo.setReason(reason);
                    shutdownDo.setRemainTime(0);
                } else if (isTriggerByNmcG2) {
                    shutdownDo.setState("warning");
                    shutdownDo.setReason(reason);
                    shutdownDo.setRemainTime(remainTime - shutdownConditionValue);
                }
                eventShutdownDoList.add(shutdownDo);
            }

        }

        return eventShutdownDoList;
    }

    private void addOutletShutdowns(DeviceData deviceData,
                                    List<AssetRemoteDeviceDao> shutdownRemoteDaoList,
                                    List<ShutdownConditionDao> shutdownConditionDaoList,
                                    Integer dataScatterKey,
                                    Integer powerSourceOutletLevel,
                                    List<ShutdownDo> shutdownDoList,
                                    boolean isTriggerByNmcG2) {
        // 如果未设置、小于等于0或为99999，则不触发出口的关机任务
        if (Objects.isNull(dataScatterKey) || dataScatterKey <= 0 || dataScatterKey == 99999) {
            return;
        }
        List<AssetRemoteDeviceDao> remoteDaos;
        // Compared as int values so the test does not rely on Integer identity. The MASTER segment
        // takes every attached remote, while another level, for example 1, takes only remotes
        // whose outlet equals 1.
        if (powerSourceOutletLevel.intValue() == SegmentsEnum.MASTER.getValue().intValue()) {
            remoteDaos = new ArrayList<>(shutdownRemoteDaoList);
        } else {
            remoteDaos = ListUtil.filter(shutdownRemoteDaoList, shutdownRemoteDao ->
                    Objects.equals(powerSourceOutletLevel, shutdownRemoteDao.getPowerSourceOutlet()));
        }
        // Each selected remote is passed the same segment delay and the shared result list.
        for (AssetRemoteDeviceDao assetRemoteDao : remoteDaos) {
            addUpsShutdownForRemote(deviceData, assetRemoteDao, shutdownConditionDaoList, dataScatterKey, powerSourceOutletLevel, shutdownDoList,isTriggerByNmcG2);
        }
    }

    /**
     * Adds at most one output-shutdown task for the remote. It needs an enabled UPS-shutdown
     * condition on the remote's own power source and at least one enabled action. The action
     * durations are summed; a total of 0 means the actions are already done and nothing is added.
     */
    private void addUpsShutdownForRemote(DeviceData deviceData,
                                         AssetRemoteDeviceDao assetRemoteDao,
                                         List<ShutdownConditionDao> allShutdownConditionDaoList,
                                         Integer dataScatterKey,
                                         Integer powerSourceOutletLevel,
                                         List<ShutdownDo> shutdownDoList,
                                         boolean isTriggerByNmcG2
    ) {
        // 远程关机任务条件
        List<ShutdownConditionDao> shutdownConditionDaoList = ListUtil.filter(allShutdownConditionDaoList, shutdownConditionDao ->
                Objects.equals(assetRemoteDao.getPowerSourceId(), shutdownConditionDao.getPowerSourceId())
                        && Objects.equals(assetRemoteDao.getId(), shutdownConditionDao.getShutdownId())
                        && Objects.equals(ShutdownCondition.SD_BY_UPS_SD.getValue(), shutdownConditionDao.getConditionName()));
        if (CollectionUtils2.isEmpty(shutdownConditionDaoList)) {
            return;
        }
        // Only the first matching condition row decides whether the remote is enabled for UPS
        // shutdown.
        ShutdownConditionDao shutdownConditionDao = shutdownConditionDaoList.getFirst();
        if(Objects.nonNull(shutdownConditionDao) && !shutdownConditionDao.getConditionStatus()){
            return;
        }
        List<ShutdownActionDao> shutdownActionDaoList = shutdownActionService.getShutdownActionListByShutdownId(assetRemoteDao.getId(), true);
        if (CollectionUtils2.isEmpty(shutdownActionDaoList)) {
            return;
        }
        int actionDuration = 0;
        for (ShutdownActionDao shutdownActionDao : shutdownActionDaoList) {
            int duration = shutdownActionService.getDurationTimeByShutdownAction(assetRemoteDao, shutdownActionDao);
            actionDuration +=  duration;
        }
        if(actionDuration == 0){
            log.debug("actionDuration == 0,already done action");
            return;
        }
        log.info("关机设备({})-{}的LS{}关机-outputShutdownDelay(orTimeout)={}-actionDuration={}", assetRemoteDao.getName(), deviceData.getAssetDeviceDao().getAlias(), powerSourceOutletLevel, dataScatterKey, actionDuration);
        if (!StringUtil.equalsAny(assetRemoteDao.getShutdownType(),
                ShutdownType.SPS.getValue(),
                ShutdownType.LOCAL.getValue())) {
            // Only SPS and local remotes may receive warning tasks. For other types the local flag
            // is cleared, so a delay longer than the action time produces nothing.
            isTriggerByNmcG2 = false;
        }
        // The segment delay is compared with the time the remote's actions need. Example: a delay
        // of 300 against 120 s of actions still leaves time, so a warning is emitted only if
        // allowed. A delay of 60 against 120 means the remote must start now.
        if (dataScatterKey > actionDuration) {
            log.info("{}关机时间未到,ups({}) shutdownDelay({}s)大于关机设备的关机耗时({}s),忽略UPS关机触发关机条件", assetRemoteDao.getName(), deviceData.getAssetDeviceDao().getAlias(), dataScatterKey, actionDuration);
            if(!isTriggerByNmcG2){
                return;
            }
        }else{
            log.info("{}关机时间到,ups({}) shutdownDelay({}s)小于等于关机设备的关机耗时({}s),UPS关机触发关机条件生效", assetRemoteDao.getName(), deviceData.getAssetDeviceDao().getAlias(), dataScatterKey, actionDuration);
        }

        ShutdownDo shutdownDo = new ShutdownDo();
        shutdownDo.setShutdownId(assetRemoteDao.getId());
        shutdownDo.setHostname(assetRemoteDao.getHostname());
        shutdownDo.setShutdownType(assetRemoteDao.getShutdownType());
        shutdownDo.setPowerSourceOutlet(assetRemoteDao.getPowerSourceOutlet());
        shutdownDo.setPowerSourceId(assetRemoteDao.getPowerSourceId());
        shutdownDo.setState("shutdown");
        shutdownDo.setType("event");
        shutdownDo.setRemainTime(0);
        shutdownDo.setReason("outputShutdown");
        // Example: a delay of 300 minus 120 s of actions gives a warning with 180 s remaining;
        // otherwise the task stays a shutdown with 0 s.
        if(dataScatterKey > actionDuration){
            shutdownDo.setState("warning");
            shutdownDo.setRemainTime(dataScatterKey - actionDuration);
        }

        shutdownDoList.add(shutdownDo);
    }


    /**
     * Acts only when the list already holds a local shutdown-state task, and only when that
     * remote's enabled actions include shutting down the UPS, an OS shutdown or hibernation.
     * Hutool isAllEmpty is true when all three lookups are null, and then nothing is added.
     */
    private void applyLocalShutdownActions(List<AssetRemoteDeviceDao> shutdownRemoteDaoList, List<ShutdownConditionDao> shutdownConditionList, List<ShutdownDo> remoteShutdownList) {
        // 查询本地关机动作
        ShutdownDo localShutdown = ListUtil.findFirst(remoteShutdownList, e -> Objects.equals(e.getShutdownType(), ShutdownType.LOCAL.getValue()) && e.getState().equals("shutdown"));
        if(Objects.nonNull(localShutdown)) {
            List<ShutdownActionDao> shutdownActionDaos = shutdownActionService.getShutdownActionListByShutdownId(localShutdown.getShutdownId(), true);
            ShutdownActionDao shutdownUpsAction = ListUtil.findFirst(shutdownActionDaos, action -> action.getActionValue().equals(ShutDownAction.SHUTDOWN_UPS.getValue()));
            ShutdownActionDao osShutdownAction = ListUtil.findFirst(shutdownActionDaos, action -> action.getActionValue().equals(ShutDownAction.SHUT_DOWN.getValue()));
            ShutdownActionDao hibernateAction = ListUtil.findFirst(shutdownActionDaos, action -> action.getActionValue().equals(ShutDownAction.HIBERNATE.getValue()));
            if(ObjectUtil.isAllEmpty(shutdownUpsAction, osShutdownAction, hibernateAction)){
                return;
            }
            // 对设置了 ups 关机条件的非本地关机设备添加输出关机任务
            for (AssetRemoteDeviceDao assetRemoteDeviceDao : shutdownRemoteDaoList) {
                // The match uses the power source and condition name, not the remote id. One
                // non-local UPS-shutdown condition on a power source therefore qualifies every
                // remote on that power source for an immediate output shutdown.
                ShutdownConditionDao upsShutdownCondition = ListUtil.findFirst(shutdownConditionList, shutdownConditionDao -> !Objects.equals(shutdownConditionDao.getShutdownType(), ShutdownType.LOCAL.getValue()) && Objects.equals(assetRemoteDeviceDao.getPowerSourceId(), shutdownConditionDao.getPowerSourceId())
                && Objects.equals(ShutdownCondition.SD_BY_UPS_SD.getValue(), shutdownConditionDao.getConditionName()));
                if(Objects.nonNull(upsShutdownCondition)){
                    addOutputShutdown(assetRemoteDeviceDao, remoteShutdownList);
                }

            }
        }
    }

    /**
     * Skips remotes that already have a shutdown-state task, so repeated calls add at most one
     * such task per remote. The new task is immediate, with 0 s remaining and 0 output delay.
     */
    private void addOutputShutdown(AssetRemoteDeviceDao assetRemoteDeviceDao, List<ShutdownDo> remoteShutdownList){
        ShutdownDo existingShutdownDo = ListUtil.findFirst(remoteShutdownList, shutdownDo -> shutdownDo.getShutdownId().equals(assetRemoteDeviceDao.getId()) && shutdownDo.getState().equals("shutdown"));
        if(Objects.nonNull(existingShutdownDo)){
            return;
        }
        ShutdownDo shutdownDo = new ShutdownDo();
        shutdownDo.setShutdownId(assetRemoteDeviceDao.getId());
        shutdownDo.setHostname(assetRemoteDeviceDao.getHostname());
        shutdownDo.setShutdownType(assetRemoteDeviceDao.getShutdownType());
        shutdownDo.setPowerSourceOutlet(assetRemoteDeviceDao.getPowerSourceOutlet());
        shutdownDo.setPowerSourceId(assetRemoteDeviceDao.getPowerSourceId());
        shutdownDo.setState("shutdown");
        shutdownDo.setType("event");
        shutdownDo.setRemainTime(0);
        shutdownDo.setOutputShutDownDelay(0);
        shutdownDo.setReason("outputShutdown");
        remoteShutdownList.add(shutdownDo);
    }

    /**
     * When a local shutdown-state task exists and its remote has an enabled UPS-shutdown action,
     * that task's output delay is set to the longest action time among remotes that hold a
     * shutdown-state task. Example: remotes needing 90 s and 240 s give 240. If no remote
     * qualifies, the delay becomes 0.
     */
    private void setOutputShutdownDelay(List<AssetRemoteDeviceDao> shutdownRemoteDaoList, List<ShutdownDo> shutdownDoList) {
        // 查询本地关机动作
        ShutdownDo localShutdown = ListUtil.findFirst(shutdownDoList, e -> Objects.equals(e.getShutdownType(), ShutdownType.LOCAL.getValue()) && e.getState().equals("shutdown"));
        if(Objects.isNull(localShutdown)) {
            return;
        }

        List<ShutdownActionDao> shutdownActionDaos = shutdownActionService.getShutdownActionListByShutdownId(localShutdown.getShutdownId(), true);


        ShutdownActionDao shutdownActionDao = ListUtil.findFirst(shutdownActionDaos, action -> action.getActionValue().equals(ShutDownAction.SHUTDOWN_UPS.getValue()));
        if (Objects.isNull(shutdownActionDao)) {
            return;
        }
        int allActionDuration = 0;
        for (AssetRemoteDeviceDao assetRemoteDeviceDao : shutdownRemoteDaoList) {
            // A remote counts only if it has a task in shutdown state; warnings do not extend the
            // delay.
            List<ShutdownDo> shutdownStateDos = ListUtil.filter(shutdownDoList, shutdownDo -> shutdownDo.getShutdownId().equals(assetRemoteDeviceDao.getId()) && shutdownDo.getState().equals("shutdown"));
            if(ObjectUtil.isNotEmpty(shutdownStateDos)){
                int duration = shutdownActionService.getShutdownActionsNeedTime(assetRemoteDeviceDao);
                allActionDuration = Integer.max(allActionDuration, duration);
            }
        }

        localShutdown.setOutputShutDownDelay(allActionDuration);
    }
}
