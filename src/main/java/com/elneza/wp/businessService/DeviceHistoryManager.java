/*
 * Serves history queries and maintains stored history for monitored devices. Query methods first
 * narrow the device set through resolveDeviceIds, by device id, area, alias and the caller's read
 * permission. They then read paged history rows, statistics, or live alarms from DataBuffer, and
 * fill in alias, area and sound details. Realtime snapshots from DataBuffer are written as UPS or
 * air-conditioner rows, either for every buffered device through logAllDeviceData or for one
 * device when an AbnormalDataLogEvent arrives. Scheduled jobs roll raw UPS history into daily
 * statistics at midnight and purge expired logs at noon, while user deletions and device-deleted
 * events share deleteHistoryByType.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.dynamic.datasource.annotation.DSTransactional;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.elneza.wp.bean.dto.history.DeleteHistoryDto;
import com.elneza.wp.bean.dto.history.QueryAreaHistoryDataStatisticsDto;
import com.elneza.wp.bean.dto.history.QueryHistoryDataApiDto;
import com.elneza.wp.bean.dto.history.QueryHistoryDataDto;
import com.elneza.wp.bean.dto.history.QueryHistoryDataStatisticsDto;
import com.elneza.wp.bean.dto.history.QueryHistoryEventApiDto;
import com.elneza.wp.bean.dto.history.QueryHistoryEventDto;
import com.elneza.wp.bean.dto.job.JobUpdateDto;
import com.elneza.wp.bean.dto.log.QueryBatteryDischargeListDto;
import com.elneza.wp.bean.entity.AcHistoryDataDao;
import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.BatteryDischargeDao;
import com.elneza.wp.bean.entity.HistoryDataDao;
import com.elneza.wp.bean.entity.HistoryDataStatisticsDao;
import com.elneza.wp.bean.entity.HistoryDataStatisticsTimeDao;
import com.elneza.wp.bean.entity.JobDao;
import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.bean.event.notification.sound.BeepSoundEvent;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.bean.po.sysconfig.LogSetting;
import com.elneza.wp.bean.vo.deviceData.DeviceEventVo;
import com.elneza.wp.bean.vo.history.AcHistoryDataVo;
import com.elneza.wp.bean.vo.history.DataStatisticPerDayVo;
import com.elneza.wp.bean.vo.history.DataStatisticPerHourVo;
import com.elneza.wp.bean.vo.history.HistoryDataStatisticVo;
import com.elneza.wp.bean.vo.history.HistoryDataVo;
import com.elneza.wp.bean.vo.history.HistoryEventVo;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.message.event.AbnormalDataLogEvent;
import com.elneza.wp.comms.spec.common.util.TagUtils;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.uuid.IdUtils;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AcHistoryDataService;
import com.elneza.wp.service.AreaService;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.BatteryDischargeService;
import com.elneza.wp.service.FavoriteAreaService;
import com.elneza.wp.service.HistoryDataStatisticsService;
import com.elneza.wp.service.HistoryDataStatisticsTimeService;
import com.elneza.wp.service.HistoryEventService;
import com.elneza.wp.service.HistoryDataQueryService;
import com.elneza.wp.service.IWolLogService;
import com.elneza.wp.service.JobService;
import com.elneza.wp.service.NotificationLogService;
import com.elneza.wp.service.ShutdownLogService;
import com.elneza.wp.service.SysConfigService;
import com.elneza.wp.service.UserLogService;
import com.elneza.wp.strategy.impl.sound.BeepSoundStrategyImpl;
import com.elneza.wp.support.DeviceAliasResolver;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.quartz.SchedulerException;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Spring service whose final fields are all injected through the Lombok-generated constructor, so
 * a new dependency only needs a new final field; shared runtime state lives in DataBuffer and the
 * injected services, not in this class.
 */
@Service
@Slf4j
@RequiredArgsConstructor
public class DeviceHistoryManager {

    /**
     * Service for UPS history rows: paged queries, hourly statistics, raw aggregation for
     * dailyStatistics, inserts and time-based deletion all go through it.
     */
    private final HistoryDataQueryService iHistoryDataService;
    /**
     * Air-conditioner history service, used here for paged queries and inserts.
     */
    private final AcHistoryDataService iAcHistoryDataService;

    private final HistoryEventService iHistoryEventService;

    private final SysConfigService iSysConfigService;
    private final JobService iJobService;
    private final AssetDeviceService iAssetDeviceService;
    /**
     * Supplies the device ids of an area, optionally with its sub-areas, and filters a device list
     * down to those where the user holds a given permission level.
     */
    private final FilterManager filterManager;
    private final HistoryDataStatisticsService iHistoryDataStatisticsService;
    private final HistoryDataStatisticsTimeService iHistoryDataStatisticsTimeService;
    private final AreaService iAreaService;
    private final IWolLogService iWolLogService;
    private final FavoriteAreaService iFavoriteAreaService;
    /**
     * Checks the current user's area permission on one or several devices; READ_ONLY gates the
     * queries and ADMIN gates user-requested deletion.
     */
    private final PermissionManager permissionManager;
    private final BatteryDischargeService iBatteryDischargeService;
    private final DeviceAndUserManager deviceAndUserManager;
    private final NotificationLogService iNotificationLogService;
    private final ShutdownLogService iShutdownLogService;
    private final UserLogService iUserLogService;

    /**
     * Supplies the events currently triggering sound; queryHistoryEvents uses them to narrow
     * devices and event codes and to flag matching rows.
     */
    private final BeepSoundStrategyImpl beepSoundService;

    /**
     * Entry point for paged raw history. The API dto is copied into the internal query dto, which
     * then receives the resolved device ids, so the history services never see the area or alias
     * filters directly. If no device is visible, an empty page is returned without any query. A
     * missing device type defaults to UPS, and any type other than UPS or AC also yields an empty
     * page.
     */
    public TableDataInfo queryHistoryData(QueryHistoryDataApiDto dto, PageQuery pageQuery) {
        QueryHistoryDataDto queryHistoryDataDto = BeanCopyUtil2.copy(dto, QueryHistoryDataDto.class);

        // 根据查询请求中的areaId,includeSubArea,deviceId,deviceAlias过滤设备
        List<String> deviceIds = resolveDeviceIds(dto.getAreaId(), dto.getIncludeSubArea(), dto.getDeviceId(), dto.getDeviceAlias());
        if(ObjectUtil.isEmpty(deviceIds)){
            return TableDataInfo.ofList(new ArrayList<>());
        }
        queryHistoryDataDto.setDeviceIds(deviceIds); // 设置需查询的设备

        // 根据设备类型动态查询数据
        if(ObjectUtil.isEmpty(dto.getDeviceType())){
            // The default is written onto the API dto because the branch below reads the type from
            // it, not from the copied query dto.
            dto.setDeviceType(DeviceType.UPS.getId());
        }
        if(dto.getDeviceType() == DeviceType.UPS.getId()){ // UPS
            return queryUpsHistoryData(queryHistoryDataDto, pageQuery);
        }else if(dto.getDeviceType() == DeviceType.AC.getId()){ // 空调
            return queryAcHistoryData(queryHistoryDataDto, pageQuery);
        }else {
            return TableDataInfo.ofList(new ArrayList<>());
        }
    }

    /**
     * Runs the paged query, gathers the distinct device ids on that page and resolves all their
     * aliases in one DeviceAliasResolver call instead of one lookup per row.
     */
    private TableDataInfo<HistoryDataVo> queryUpsHistoryData(QueryHistoryDataDto dto, PageQuery pageQuery){
        TableDataInfo tableDataInfo = iHistoryDataService.queryPage(dto, pageQuery);

        // 查询设备别名
        List historyDataDaoList = tableDataInfo.getData();
        // A set, so a device with many rows on the page is resolved only once.
        Set<String> deviceIds = new HashSet<>();
        if (ObjectUtil.isNotEmpty(historyDataDaoList)) {
            for (HistoryDataDao deviceData : (List<HistoryDataDao>) historyDataDaoList) {
                deviceIds.add(deviceData.getDeviceId());
            }
        }
        Map<String, String> deviceAlias = DeviceAliasResolver.resolveAliases(deviceIds);
        // 回填设备别名
        for (HistoryDataVo item : (List<HistoryDataVo>) historyDataDaoList) {
            // Map.get yields null for a device absent from the alias map, so such rows keep a null
            // alias.
            item.setDeviceAlias(deviceAlias.get(item.getDeviceId()));
        }
        return tableDataInfo;
    }

    /**
     * AC rows are returned as the service builds them, with no alias back-fill.
     */
    private TableDataInfo<AcHistoryDataVo> queryAcHistoryData(QueryHistoryDataDto dto, PageQuery pageQuery){
        return iAcHistoryDataService.queryPageList(dto, pageQuery);
    }

    /**
     * Builds one VO per device, each holding one data set per tag. If the permission check on the
     * requested device list fails, the caller gets an empty list rather than an error.
     */
    public List<HistoryDataStatisticVo> queryHistoryDataStatistics(QueryHistoryDataStatisticsDto queryHistoryDataStatisticsDto) {
        // 检查用户操作设备的权限
        if (!permissionManager.hasDevicesPermission(queryHistoryDataStatisticsDto.getDeviceIds(), AreaPermissionLevel.READ_ONLY.getValue())) {
            return new ArrayList<>();
        }
        // 查询历史数据的统计数据
        List<HistoryDataStatisticsDao> dataList = iHistoryDataStatisticsService.queryStatistics(queryHistoryDataStatisticsDto);
        List<HistoryDataStatisticVo> result = new ArrayList<>();
        if (ObjectUtil.isEmpty(dataList)) {
            return result;
        }
        // 按deviceId分组，为每组添加
        Map<String, List<HistoryDataStatisticsDao>> map = ListUtil.groupBy(dataList, HistoryDataStatisticsDao::getDeviceId);
        for (Map.Entry<String, List<HistoryDataStatisticsDao>> entry : map.entrySet()) {
            String deviceId = entry.getKey();
            List<HistoryDataStatisticsDao> deviceDataList = entry.getValue();
            // Falls back to 0 when the device is not in DataBuffer; the type is only used to look
            // up the display unit for each tag.
            int deviceType = 0;
            if(DataBuffer.getDeviceDataById(deviceId) != null){
                deviceType = DataBuffer.getDeviceDataById(deviceId).getAssetDeviceDao().getDeviceType();
            }
            HistoryDataStatisticVo dto = new HistoryDataStatisticVo();
            dto.setDeviceId(deviceId);

            // 按tag分组，将每个分组的数据存入DataSet
            Map<String, List<HistoryDataStatisticsDao>> dsMap = ListUtil.groupBy(deviceDataList, HistoryDataStatisticsDao::getTag);
            for (Map.Entry<String, List<HistoryDataStatisticsDao>> ds : dsMap.entrySet()) {
                String tag = ds.getKey();
                List<HistoryDataStatisticsDao> statisticsList = ds.getValue();
                // 过滤空值后按照date正序排序
                statisticsList = ListUtil.filter(statisticsList, item -> ObjectUtil.isNotEmpty(item.getAvgV()));
                statisticsList = ListUtil.sort(statisticsList, Comparator.comparing(HistoryDataStatisticsDao::getCreateDate));
                // 获取单位
                HistoryDataStatisticVo.DataSet dataSet = new HistoryDataStatisticVo.DataSet();
                dataSet.setTag(tag);
                dataSet.setUnit(TagUtils.getDisplayUnit(deviceType, tag));
                dataSet.setSize(statisticsList.size());
                // 设置dataSet的meterValues
                for (HistoryDataStatisticsDao statistics : statisticsList) {
                    HistoryDataStatisticVo.MeterValue meterValue = new HistoryDataStatisticVo.MeterValue();
                    // BeanUtil copies properties by matching names, so MeterValue must keep field
                    // names that match the statistics entity.
                    BeanUtil.copyProperties(statistics, meterValue);
                    dataSet.getMeterValues().add(meterValue);
                }
                dto.getDataSets().add(dataSet);
            }
            result.add(dto);
        }
        return result;
    }

    /**
     * 按小时统计区域内设备的历史数据
     */
    public List<DataStatisticPerHourVo> queryHourlyAreaStatistics(QueryAreaHistoryDataStatisticsDto queryAreaHistoryDataDto) {
        List<DataStatisticPerHourVo> result = new ArrayList<>();
        // Devices come from the area, and optionally its sub-areas, only; no single-device or
        // alias filter applies here.
        List<String> deviceIds = filterManager.listDeviceIds(queryAreaHistoryDataDto.getAreaId(), queryAreaHistoryDataDto.getIncludeSubArea());
        if (ObjectUtil.isEmpty(deviceIds)) {
            return result;
        }
        // One query per requested tag; the "yyyy-MM-dd HH:00" pattern buckets raw history by hour,
        // and a tag whose result is null or has size 0 is left out rather than returned empty.
        for (String tag : queryAreaHistoryDataDto.getTags()) {
            DataStatisticPerHourVo hourlyDto = iHistoryDataService.queryStatisticsPerHour(deviceIds, tag,
                queryAreaHistoryDataDto.getStartTime(), queryAreaHistoryDataDto.getEndTime(), "yyyy-MM-dd HH:00");
            if (Objects.nonNull(hourlyDto) && hourlyDto.getSize() > 0) {
                result.add(hourlyDto);
            }
        }
        return result;
    }

    /**
     * Daily variant of queryHourlyAreaStatistics; it reads through the statistics service, which
     * dailyStatistics fills, and uses a day pattern instead of an hour pattern. Tags with no data
     * are left out in the same way.
     */
    public List<DataStatisticPerDayVo> queryDailyAreaStatistics(QueryAreaHistoryDataStatisticsDto queryAreaHistoryDataDto) {
        List<DataStatisticPerDayVo> result = new ArrayList<>();
        List<String> deviceIds = filterManager.listDeviceIds(queryAreaHistoryDataDto.getAreaId(), queryAreaHistoryDataDto.getIncludeSubArea());
        if (ObjectUtil.isEmpty(deviceIds)) {
            return result;
        }
        for (String tag : queryAreaHistoryDataDto.getTags()) {
            DataStatisticPerDayVo dailyDto = iHistoryDataStatisticsService.getPerDayStatistics(deviceIds, tag,
                queryAreaHistoryDataDto.getStartTime(), queryAreaHistoryDataDto.getEndTime(), "yyyy-MM-dd");
            if (Objects.nonNull(dailyDto) && dailyDto.getSize() > 0) {
                result.add(dailyDto);
            }
        }
        return result;
    }

    /**
     * 查询历史事件列表，按区域、设备、消息、收藏区域和声音触发条件过滤后分页返回
     */
    public TableDataInfo<HistoryEventVo> queryHistoryEvents(QueryHistoryEventApiDto dto, PageQuery pageQuery) {
        // Internal query dto; it receives the narrowed device ids and, when sound filtering
        // applies, the sounding event codes.
        QueryHistoryEventDto queryHistoryEventDto = BeanCopyUtil2.copy(dto, QueryHistoryEventDto.class);
        // 查询用户的收藏区域ID列表
        List<String> favoriteAreaIdList = iFavoriteAreaService.getCachedFavoriteAreaIds(LoginUserHolder.getUserId());

        // 根据查询请求中的areaId,includeSubArea,deviceId,deviceAlias过滤设备
        List<String> deviceIds = resolveDeviceIds(dto.getAreaId(), dto.getIncludeSubArea(), dto.getDeviceId(), dto.getDeviceAlias());
        if(ObjectUtil.isEmpty(deviceIds)){
            return TableDataInfo.ofList(new ArrayList<>());
        }

        // 获取favoriteOnly参数
        boolean favoritesOnly = false;
        // A null favoriteOnly counts as false.
        if (ObjectUtil.isNotEmpty(dto.getFavoriteOnly()) && dto.getFavoriteOnly()) {
            favoritesOnly = true;
        }

        List<BeepSoundEvent> beepSoundEventList = new ArrayList<>();
        // Sound narrowing applies only when the caller asks for sound-triggering events and the
        // requested state is active. If no event is sounding, nothing is narrowed and the query
        // runs as usual.
        if (Objects.nonNull(dto.getIsTriggerSound()) && dto.getIsTriggerSound() && EventState.active.isActive(dto.getEventState())) {
            // 获取需要触发声音的事件列表
            beepSoundEventList = beepSoundService.getSoundActiveEventList();
            // 重新设置可查询的设备列表
            if (CollectionUtils2.isNotEmpty(beepSoundEventList)) {
                List<String> soundTriggeredDeviceIds = ListUtil.mapToList(beepSoundEventList, BeepSoundEvent::getDeviceId);
                // Keeps only the allowed devices that are sounding; for example, allowed [A, B]
                // with sounding events on B and C leaves [B], and no overlap returns an empty
                // page.
                deviceIds = deviceIds.stream().filter(soundTriggeredDeviceIds::contains).collect(Collectors.toList());
                if (ObjectUtil.isEmpty(deviceIds)) {
                    return TableDataInfo.ofList(new ArrayList<>());
                }

                //事件可能不是同一个事件code,仅需要获取事件code
                List<String> eventCodeList = ListUtil.mapToList(beepSoundEventList, BeepSoundEvent::getEventCode);
                queryHistoryEventDto.setEventCode(eventCodeList);
            }
        }

        queryHistoryEventDto.setDeviceIds(deviceIds);
        // 查询事件
        PageQuery historyEventPageQuery = new PageQuery();
        List<HistoryEventVo> historyEventVoList = iHistoryEventService.queryPageList(queryHistoryEventDto, historyEventPageQuery).getData();

        // 收集设备ID后获取别名和类型，回填别名和类型
        Set<String> historyEventDeviceIdSet = new HashSet<>();
        if (ObjectUtil.isNotEmpty(historyEventVoList)) {
            String message = dto.getMessage();
            Iterator<HistoryEventVo> iterator = historyEventVoList.iterator();
            while (iterator.hasNext()) {
                HistoryEventVo historyEventVo = iterator.next();
                // The message is generated from the event code and extra info before filtering
                // because the message filter matches this generated text, not a stored column.
                String eventMessage = EventCode.getMessage(historyEventVo.getEventCode(), historyEventVo.getExtraInfo());
                historyEventVo.setMessage(eventMessage);
                //message参数不为空,过滤不包含message的数据
                if (StringUtils.isNotBlank(message) && !historyEventVo.getMessage().contains(message)) {
                    iterator.remove();
                } else {
                    historyEventDeviceIdSet.add(historyEventVo.getDeviceId());
                }
                historyEventVo.setAdvise(EventCode.getAdviseMessage(historyEventVo.getEventId()));
            }


        }
        Map<String, String> deviceAlias = new HashMap<>();
        Map<String, String> deviceAreaId = new HashMap<>();
        Map<String, AreaDao> deviceAreaName = new HashMap<>();
        Map<String, Integer> deviceType = new HashMap<>();
        if (ObjectUtil.isNotEmpty(historyEventDeviceIdSet)) {
            // One batch lookup for the devices of all surviving rows; each device's area is then
            // fetched once, since the containsKey guard skips repeats.
            List<AssetDeviceDao> assetDeviceList = iAssetDeviceService.selectByIds(historyEventDeviceIdSet);
            if (ObjectUtil.isNotEmpty(assetDeviceList)) {
                for (AssetDeviceDao assetDeviceDao : assetDeviceList) {
                    deviceAlias.put(assetDeviceDao.getId(), assetDeviceDao.getAlias());
                    deviceType.put(assetDeviceDao.getId(), assetDeviceDao.getDeviceType());
                    if (!deviceAreaId.containsKey(assetDeviceDao.getId())) {
                        deviceAreaId.put(assetDeviceDao.getId(), assetDeviceDao.getAreaId());
                        deviceAreaName.put(assetDeviceDao.getId(), iAreaService.getById(assetDeviceDao.getAreaId()));
                    }
                }
            }

            // 回填别名，是否输出声音，和是否为收藏区域
            for (HistoryEventVo vo : historyEventVoList) {
                String currentDeviceId = vo.getDeviceId();
                vo.setDeviceAlias(deviceAlias.get(currentDeviceId));
                vo.setDeviceType(deviceType.get(currentDeviceId));
                vo.setAreaId(deviceAreaId.get(currentDeviceId));

                AreaDao areaDao = deviceAreaName.get(currentDeviceId);

                vo.setAreaName(Objects.nonNull(areaDao) ? areaDao.getAreaName() : "");
                vo.setIsFavorite(favoriteAreaIdList.contains(vo.getAreaId()));
                // The path is "Parent-Child" when the area has a parent name, the area name alone
                // otherwise, and empty when the area was not found.
                vo.setAreaPath(Objects.isNull(areaDao) ? "" : ObjectUtil.isEmpty(areaDao.getParentName())? areaDao.getAreaName(): areaDao.getParentName() + "-" + areaDao.getAreaName());

                // Flags only an active row whose exact pair of event code and device appears among
                // the sounding events; other rows keep the VO's default flag.
                if (EventState.active.isActive(vo.getEventState()) &&
                        CollectionUtils2.isNotEmpty(beepSoundEventList) &&
                        Objects.nonNull(ListUtil.findFirst(beepSoundEventList, item -> Objects.equals(item.getEventCode(), vo.getEventCode()) && Objects.equals(item.getDeviceId(), currentDeviceId)))) {
                    vo.setIsTriggerSound(true);
                }
            }

            //Only return favorites
            if (favoritesOnly) {
                // Runs after enrichment because it relies on the areaId just filled from the
                // device record.
                historyEventVoList = ListUtil.filter(historyEventVoList, item -> favoriteAreaIdList.contains(item.getAreaId()));
            }

        }
        // When no row survived, enrichment and the favorites filter were skipped, and the empty
        // list is still paged with the caller's PageQuery.
        return TableDataInfo.ofPage(historyEventVoList, pageQuery);
    }

    /**
     * Unlike queryHistoryEvents, this reads the current active alarms from the in-memory
     * DataBuffer rather than stored history, so only events that are still active appear. Device,
     * level, code and favorite filters, sorting and paging all run in memory.
     */
    public TableDataInfo<DeviceEventVo> queryDeviceEvents(QueryHistoryEventApiDto dto, PageQuery pageQuery) {
        // 查询用户的收藏区域ID列表
        List<String> favoriteAreaIdList = iFavoriteAreaService.getCachedFavoriteAreaIds(LoginUserHolder.getUserId());

        // 根据查询请求中的areaId,includeSubArea,deviceId,deviceAlias过滤设备
        List<String> deviceIds = resolveDeviceIds(dto.getAreaId(), dto.getIncludeSubArea(), dto.getDeviceId(), dto.getDeviceAlias());
        if(ObjectUtil.isEmpty(deviceIds)){
            return TableDataInfo.ofList(new ArrayList<>());
        }

        // 获取favoritesOnly参数
        boolean favoritesOnly = false;
        if (ObjectUtil.isNotEmpty(dto.getFavoriteOnly()) && dto.getFavoriteOnly()) {
            favoritesOnly = true;
        }

        // 查询缓存中的数据
        List<DeviceData> deviceDataList = DataBuffer.getAll();
        if(ObjectUtil.isEmpty(deviceDataList)){
            // An empty buffer returns TableDataInfo.success() rather than a paged empty list.
            return TableDataInfo.success();
        }

        // 从DeviceDataCache中读取当前的设备事件重新组装到 result 返回
        List<DeviceEventVo> result = new ArrayList<>();
        for(DeviceData deviceData: deviceDataList){
            List<DeviceEvent> deviceEventList = deviceData.getActiveAlarms();
            if(ObjectUtil.isEmpty(deviceEventList)){
                continue;
            }

            AssetDeviceDao deviceDao = deviceData.getAssetDeviceDao();
            // Skips devices that have no asset record or that are outside the resolved device set.
            if(Objects.isNull(deviceDao) || !deviceIds.contains(deviceDao.getId())){
                continue;
            }

            for (DeviceEvent deviceEvent : deviceEventList) {
                DeviceEventVo vo = new DeviceEventVo();
                BeanUtil.copyProperties(deviceEvent, vo);
                String message = EventCode.getMessage(deviceEvent.getName(), deviceEvent.getExtraInfo());
                vo.setMessage(message);
                vo.setAdvise(EventCode.getAdviseMessage(deviceEvent.getId()));
                vo.setDeviceId(deviceDao.getId());
                vo.setDeviceAlias(deviceDao.getAlias());
                vo.setDeviceType(deviceDao.getDeviceType());
                if(StringUtil.isNotEmpty(deviceDao.getAreaId())){
                    vo.setAreaId(deviceDao.getAreaId());
                    // The area is looked up once per event, so a device with several alarms
                    // fetches its area repeatedly.
                    AreaDao deviceAreaDao = iAreaService.getById(deviceDao.getAreaId());
                    vo.setAreaName(Objects.nonNull(deviceAreaDao) ? deviceAreaDao.getAreaName() : "");
                }

                // 过滤事件等级
                List<Integer> eventLevels = dto.getEventLevel();
                if(CollectionUtils2.isNotEmpty(eventLevels) && !eventLevels.contains(vo.getLevel())){
                    continue;
                }
                // 过滤事件名称
                List<String> eventCodes = dto.getEventCode();
                if(CollectionUtils2.isNotEmpty(eventCodes) && !eventCodes.contains(vo.getName())){
                    continue;
                }

                result.add(vo);
            }
        }

        //Only return favorites
        if (favoritesOnly && CollectionUtils2.isNotEmpty(result)) {
            // Relies on the areaId set above; events from devices without an area fail this filter
            // whenever favoritesOnly is set.
            result = ListUtil.filter(result, item -> favoriteAreaIdList.contains(item.getAreaId()));
        }

        // 按开始时间倒序，事件ID正序排序
        if(CollectionUtils2.isNotEmpty(result)){
            // Newest start time first, with ties ordered by ascending event id: two alarms that
            // started at the same moment with ids 5 and 9 list 5 first.
            result = ListUtil.sort(result, Comparator.comparing(DeviceEvent::getStartTime).reversed()
                .thenComparing(DeviceEvent::getId));
        }
        return TableDataInfo.ofPage(result, pageQuery);
    }

    /**
     * Shared device filter for the query endpoints. An explicit deviceId wins over the area and
     * yields that one id only if the user can read it, otherwise an empty list. Without a
     * deviceId, the ids come from the area, with sub-areas forced on when no area is given. A
     * non-blank alias then narrows the candidates with a database LIKE on alias restricted to
     * those ids, and no match gives an empty list.
     */
    private List<String> resolveDeviceIds(String areaId, Boolean includeSubArea, String deviceId, String deviceAlias) {
        List<String> deviceIds = new ArrayList<>();

        if (ObjectUtil.isNotEmpty(deviceId)) {
            if(permissionManager.hasDevicePermission(deviceId, AreaPermissionLevel.READ_ONLY.getValue())){
                deviceIds.add(deviceId);
            }
        } else {
            if(ObjectUtil.isEmpty(areaId)){
                // 未指定区域时从根区域开始查询
                areaId = "00000000-0000-0000-0000-000000000000";
                includeSubArea = true;
            }
            deviceIds = filterManager.listDeviceIds(areaId, includeSubArea);
        }
        if(ObjectUtil.isEmpty(deviceIds)){
            // Returning early avoids running the alias query when there is nothing left to narrow.
            return deviceIds;
        }

        if(StringUtils.isNotBlank(deviceAlias)){
            LambdaQueryWrapper<AssetDeviceDao> wrapper = new LambdaQueryWrapper<>();
            wrapper.like(AssetDeviceDao::getAlias, deviceAlias);
            wrapper.in(AssetDeviceDao::getId, deviceIds);
            List<AssetDeviceDao> deviceDaoList = iAssetDeviceService.list(wrapper);
            if (ObjectUtil.isNotEmpty(deviceDaoList)) {
                List<String> deviceIdList = ListUtil.mapToList(deviceDaoList, AssetDeviceDao::getId);
                return ObjectUtil.isEmpty(deviceIdList) ? new ArrayList<>() : deviceIdList;
            }
            return new ArrayList<>();
        }

        return deviceIds;
    }

    /**
     * Three permission modes. A single deviceId must be readable, and deviceIds is then cleared so
     * the list does not also apply. An explicit id list must pass the permission check as a whole.
     * With neither, non-admins are limited to their user group's devices and admins pass the dto
     * unchanged. Unlike the queries above, a failed check throws CustomException instead of
     * returning an empty page.
     */
    public TableDataInfo<BatteryDischargeDao> queryBatteryDischargeList(QueryBatteryDischargeListDto dto, PageQuery pageQuery) {
        // 检查用户操作设备的权限
        if (ObjectUtil.isNotEmpty(dto.getDeviceId())) {
            if (!permissionManager.hasDevicePermission(dto.getDeviceId(), AreaPermissionLevel.READ_ONLY.getValue())) {
                throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
            }
            dto.setDeviceIds(null);
        } else if (ObjectUtil.isNotEmpty(dto.getDeviceIds())) {
            if (!permissionManager.hasDevicesPermission(dto.getDeviceIds(), AreaPermissionLevel.READ_ONLY.getValue())) {
                throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
            }
        } else {
            // 如果用户不是管理员，需要根据权限进行过滤
            if(!LoginUserHolder.isAdmin()){
                // 根据用户的权限获取可查询的设备ID
                List<String> deviceIds = deviceAndUserManager.getDevicesByUserGroup(LoginUserHolder.getLoginUser().getUserGroupId());
                if(ObjectUtil.isEmpty(deviceIds)){
                    // A non-admin whose group owns no devices gets an empty page and no query is
                    // run.
                    return TableDataInfo.ofList(new ArrayList<>());
                }
                dto.setDeviceIds(deviceIds);
            }
        }
        // 分页查询电池历史放电事件列表
        return iBatteryDischargeService.queryPageList(dto, pageQuery);
    }

    /**
     * 记录所有设备的实时数据
     */
    public void logAllDeviceData() {
        List<DeviceData> deviceDataList = DataBuffer.getAll();
        for(DeviceData deviceData: deviceDataList){
            if (deviceData == null) {
                continue;
            }
            // Each buffered entry is cloned, so logging reads a copy rather than the shared
            // buffered object.
            DeviceData deviceDataVal = (DeviceData) deviceData.clone();
            logDeviceData(deviceDataVal);
        }
    }

    /**
     * 记录一个设备的时序数据，只有在连接状态
     */
    private void logDeviceData(DeviceData deviceData) {
        // Disconnected devices and devices without realtime data are not logged, and device types
        // other than UPS and AC are ignored.
        if (!deviceData.isConnected() ||
                ObjectUtil.isEmpty(deviceData.getRealtime())) {
            return;
        }

        if(deviceData.getAssetDeviceDao().getDeviceType() == DeviceType.UPS.getId()){ // UPS设备
            saveUpsDeviceData(deviceData);
        }else if(deviceData.getAssetDeviceDao().getDeviceType() == DeviceType.AC.getId()){ // 空调设备
            saveAcDeviceData(deviceData);
        }
    }

    /**
     * Runs on Spring's async executor whenever an AbnormalDataLogEvent is published, logging one
     * device outside the full pass; unlike logAllDeviceData, it passes the event's DeviceData
     * without cloning it.
     */
    @Async
    @EventListener(AbnormalDataLogEvent.class)
    public void logOneDeviceData(AbnormalDataLogEvent event) {
        DeviceData deviceData = event.getDeviceData();
        logDeviceData(deviceData);
    }

    private void saveUpsDeviceData(DeviceData deviceData){
        // UPS rows are also held back until the device has completed one full query cycle.
        if(!deviceData.isConnected() || !deviceData.isHasCompletedOneCycleQuery()){
            return;
        }
        // Realtime values are copied into the entity by matching property names; the device id,
        // the creation time and a snowflake id are set afterwards.
        HistoryDataDao historyData = BeanCopyUtil2.copy(deviceData.getRealtime(), HistoryDataDao.class);
        // 关联ID
        String deviceId = deviceData.getAssetDeviceDao().getId();
        historyData.setDeviceId(deviceId);
        // 记录时间
        historyData.setCreateTime(LocalDateTime.now());
        // 生成唯一ID
        historyData.setId(IdUtils.nextSnowflakeId());
        try {
            iHistoryDataService.save(historyData);
        } catch (Exception e) {
            // Insert failures are logged and swallowed, so one bad row does not stop the loop in
            // logAllDeviceData; the latest-log cache below is updated whether or not the insert
            // succeeded.
            log.error("logOneDeviceData error.", e);
        }
        DataBuffer.saveLatestLogData(deviceId, deviceData.getRealtime());
    }

    private void saveAcDeviceData(DeviceData deviceData){
        // AC rows skip the query-cycle check and get no explicit id here, unlike UPS rows.
        AcHistoryDataDao historyData = BeanCopyUtil2.copy(deviceData.getRealtime(), AcHistoryDataDao.class);
        // 关联ID
        String deviceId = deviceData.getAssetDeviceDao().getId();
        historyData.setDeviceId(deviceId);
        // 记录时间
        historyData.setCreateTime(LocalDateTime.now());
        try {
            iAcHistoryDataService.save(historyData);
        } catch (Exception e) {
            log.error("logOneDeviceData error.", e);
        }
        DataBuffer.saveLatestLogData(deviceId, deviceData.getRealtime());
    }

    /**
     * Runs daily at midnight. For each buffered device, it aggregates raw history per statistics
     * tag from the device's last statistics time up to today's midnight, then stores that midnight
     * as the new last time. A device never aggregated before starts one year back. For example, a
     * device last aggregated at yesterday's midnight gets one day of rows, and a second run on the
     * same day finds lastTime equal to now and skips it.
     */
    @Scheduled(cron = "0 0 0 * * ?")
    public void dailyStatistics() {
        LocalDateTime now = LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0);
        // The last-run records of all devices are loaded once and searched in memory for each
        // device.
        List<HistoryDataStatisticsTimeDao> times = iHistoryDataStatisticsTimeService.list();
        // Caches tag names per device type, so TagUtils is asked once per type rather than once
        // per device.
        Map<Integer, List<String>> fieldsMap = new HashMap<>(1);
        for (DeviceData deviceData : DataBuffer.getAll()) {
            Integer deviceType = deviceData.getAssetDeviceDao().getDeviceType();
            String deviceId = deviceData.getAssetDeviceDao().getId();
            List<String> fields;
            if (fieldsMap.containsKey(deviceType)){
                fields = fieldsMap.get(deviceType);
            }else{
                fields = TagUtils.getStatisticsTagNames(deviceType);
                fieldsMap.put(deviceType, fields);
            }
            HistoryDataStatisticsTimeDao lastStatisticsTime = ListUtil.findFirst(times, item -> item.getDeviceId().equals(deviceId));
            LocalDateTime lastTime;
            // 上次统计日期，如果没有则取当前时间一年前
            if (Objects.isNull(lastStatisticsTime)) {
                lastTime = now.minusYears(1);
            } else {
                lastTime = lastStatisticsTime.getLastTime();
            }

            // 如果上次统计日期不早于当前日期，跳过当前设备
            if (!now.isAfter(lastTime)) {
                continue;
            }

            for (String field : fields) {
                List<HistoryDataStatisticsDao> daoList = null;
                // Only UPS devices query raw history for aggregation here.
                if (deviceType == DeviceType.UPS.getId()){
                    // 查询lastTime到当前时间的统计数据
                    daoList = iHistoryDataService.queryStatistics(deviceId, field, lastTime, now, "yyyy-MM-dd");
                }
                // 批量保存到数据库
                iHistoryDataStatisticsService.saveBatch(daoList);
            }

            // A device without a last-run record gets a new one, so saveOrUpdate inserts it; an
            // existing record is updated in place.
            if (ObjectUtil.isNull(lastStatisticsTime)) {
                lastStatisticsTime = new HistoryDataStatisticsTimeDao();
                lastStatisticsTime.setDeviceId(deviceId);
            }

            // 更新统计时间
            lastStatisticsTime.setLastTime(now);
            iHistoryDataStatisticsTimeService.saveOrUpdate(lastStatisticsTime);
        }
    }

    /**
     * 处理设备删除事件
     * @param event 设备删除事件对象
     */
    @Async
    @EventListener
    public void onDeviceDeleted(DeviceDeletedEvent event) {
        // 调用 deleteHistoryByType 方法，传递设备ID和删除历史记录类型为3（删除全部）
        deleteHistoryByType(new DeleteHistoryDto(
                3,
                event.getDeviceIds(),
                LocalDateTime.now().plusYears(100)
        ));
    }

    /**
     * 删除设备相关的历史记录
     * 该方法需要开启事务管理，以确保删除操作的原子性和一致性。
     *
     * @param deleteHistoryDto 删除历史记录的数据传输对象，包含目标类型、设备ID列表和之前的时间戳
     * @return 删除操作的结果响应，包含操作信息和可能的错误码
     */
    @DSTransactional(rollbackFor = Exception.class)
    public ResponseResult deleteHistory(DeleteHistoryDto deleteHistoryDto) {
        // 检查设备ID列表是否为空
        if(ObjectUtil.isNotEmpty(deleteHistoryDto.getDeviceIds())){
            // 检查用户是否有权限操作这些设备
            if(!permissionManager.hasDevicesPermission(deleteHistoryDto.getDeviceIds(),
                    AreaPermissionLevel.ADMIN.getValue())){
                // Rejects the whole request before anything is deleted when the admin-level check
                // on the given devices fails.
                return ResponseResult.fromResultCode(ResultCode.COMMON_NO_PERMISSION);
            }
        } else if(!LoginUserHolder.isAdmin()){
            // 获取当前登录用户的组权限下的设备ID列表
            List<String> deviceIds = filterManager.filterByPermission(deviceAndUserManager.getDevicesByUserGroup(LoginUserHolder.getLoginUser().getUserGroupId()), AreaPermissionLevel.ADMIN.getValue());
            // 如果没有设备ID，返回未删除任何记录的消息
            if(ObjectUtil.isEmpty(deviceIds)){
                // Non-admins without explicit ids are limited to their group's devices on which
                // they hold admin level; if none remain, nothing is deleted, and the message
                // matches the default of deleteHistoryByType.
                return ResponseResult.ofMessage("No records have been deleted.");
            }
            // 设置设备ID列表
            deleteHistoryDto.setDeviceIds(deviceIds);
        }
        // 执行删除历史记录操作
        return ResponseResult.ofMessage(deleteHistoryByType(deleteHistoryDto));
    }

    /**
     * 根据不同的目标类型删除历史记录
     *
     * @param deleteHistoryDto 包含目标类型、设备ID列表和删除前时间的Dto对象
     * @return 返回删除操作的结果信息
     */
    private String deleteHistoryByType(DeleteHistoryDto deleteHistoryDto) {
        // Target type 1 deletes data only, 2 events only, and 3 both with separate counts; any
        // other value deletes nothing. The returned text becomes the response message.
        // onDeviceDeleted calls this method directly, without deleteHistory's permission checks,
        // using type 3 and a cutoff a hundred years ahead so that every record of the deleted
        // devices matches.
        switch (deleteHistoryDto.getTargetType()) {
            case 1 -> {
                int count = deleteDataRecords(deleteHistoryDto.getDeviceIds(), deleteHistoryDto.getBeforeTime());
                return String.format("%d data records have been deleted.", count);
            }
            case 2 -> {
                int count = deleteEventRecords(deleteHistoryDto.getDeviceIds(), deleteHistoryDto.getBeforeTime());
                return String.format("%d event records have been deleted.", count);
            }
            case 3 -> {
                // Data is deleted before events; when called through deleteHistory, both deletes
                // run under its @DSTransactional annotation.
                int dataCount = deleteDataRecords(deleteHistoryDto.getDeviceIds(), deleteHistoryDto.getBeforeTime());
                int eventCount = deleteEventRecords(deleteHistoryDto.getDeviceIds(), deleteHistoryDto.getBeforeTime());
                return String.format("%d data records and %d event records have been deleted.", dataCount, eventCount);
            }
            default -> {
                return "No records have been deleted.";
            }
        }
    }

    /**
     * 定时删除过期日志数据
     * <p>
     * 根据 LogSetting 配置中的保留时间，清理过期的设备数据记录、设备事件记录、
     * WOL记录、用户记录、关机记录和通知记录，异常时会打印错误日志。
     * </p>
     */
    @Scheduled(cron = "0 0 12 * * ?")
    public void deleteExpiredLogs() {
        // Data rows are kept for dataLogKeepTime days, while events, WOL, user, shutdown and
        // notification logs all share eventLogKeepTime. For example, an eventLogKeepTime of 30
        // removes those records older than 30 days before this noon run.
        LogSetting logSetting = iSysConfigService.getConfig(LogSetting.class);
        int deletedDataCount = 0;
        int deletedEventCount = 0;
        int deletedWolCount = 0;
        int deletedUserCount = 0;
        int deletedShutdownCount = 0;
        int deletedNotificationCount = 0;

        LocalDateTime currentDateTime = LocalDateTime.now();
        try {
            LocalDateTime deadlineOfData = currentDateTime.minusDays(logSetting.getDataLogKeepTime());
            LocalDateTime deadlineOfEvent = currentDateTime.minusDays(logSetting.getEventLogKeepTime());

            // The "all" marker makes deleteDataRecords purge every device, statistics rows
            // included, with the data cutoff.
            deletedDataCount = deleteDataRecords(Collections.singletonList("all"), deadlineOfData);
            if (deletedDataCount != 0) {
                log.info("{} expired devices data records have been deleted.", deletedDataCount);
            }
            deletedEventCount = iHistoryEventService.deleteAllDevices(deadlineOfEvent);
            if (deletedEventCount != 0) {
                log.info("{} expired devices event records have been deleted.", deletedEventCount);
            }
            deletedWolCount = iWolLogService.deleteByTime(deadlineOfEvent);
            if (deletedWolCount != 0) {
                log.info("{} expired WOL records have been deleted.", deletedWolCount);
            }
            deletedUserCount = iUserLogService.deleteByTime(deadlineOfEvent);
            if (deletedUserCount != 0) {
                log.info("{} expired User records have been deleted.", deletedUserCount);
            }
            deletedShutdownCount = iShutdownLogService.deleteByTime(deadlineOfEvent);
            if (deletedShutdownCount != 0) {
                log.info("{} expired shutdown records have been deleted.", deletedShutdownCount);
            }
            deletedNotificationCount = iNotificationLogService.deleteByTime(deadlineOfEvent);
            if (deletedNotificationCount != 0) {
                log.info("{} expired notification records have been deleted.", deletedNotificationCount);
            }
        }catch(Exception e){
            // One try block covers every step, so an exception in an early delete skips the later
            // ones until the next run, and only the exception message is logged, without a stack
            // trace.
            log.error("deleteExpiredLogs error : {}", e.getMessage());
        }
    }

    /**
     * 删除记录信息
     *
     * @param deviceIds 需要删除记录的设备ID列表，或者特殊值"all"代表所有设备
     * @param beforeTime 删除记录的时间起点，仅删除该时间之前的记录
     * @return 返回删除的数据记录数量
     */
    private int deleteDataRecords(List<String> deviceIds, LocalDateTime beforeTime) {
        int deleteCount = 0;
        // The "all" marker is honored anywhere in the list, so ["all", "x"] still purges every
        // device. Statistics rows are deleted with the same cutoff before raw history, but only
        // the raw history count is returned.
        if(deviceIds.contains("all")){
            // 删除关联型数据库的数据
            iHistoryDataStatisticsService.deleteBefore(beforeTime);
            deleteCount = iHistoryDataService.deleteBefore(beforeTime);
        }else{
            // 删除关联型数据库的指定设备的数据
            iHistoryDataStatisticsService.deleteByDeviceIdsBefore(deviceIds, beforeTime);
            deleteCount = iHistoryDataService.deleteDevicesBefore(deviceIds, beforeTime);
        }
        return deleteCount;
    }

    /**
     * 删除记录信息
     *
     * @param deviceIds 要删除记录的设备ID列表，或特殊值"all"代表删除所有设备的事件记录
     * @param beforeTime 在此时间之前的事件记录将被删除
     * @return 返回删除的事件记录数量
     */
    private int deleteEventRecords(List<String> deviceIds, LocalDateTime beforeTime) {
        int deleteCount = 0;
        // Uses the same "all" marker convention as deleteDataRecords, returning the count from the
        // event service.
        if(deviceIds.contains("all")) {
            deleteCount = iHistoryEventService.deleteAllDevices(beforeTime);
        }else{
            deleteCount = iHistoryEventService.deleteByDeviceIds(deviceIds, beforeTime);
        }
        return deleteCount;
    }

    /**
     * Validates the logging interval before saving. A given value must be 1–59 with "m", 1–23 with
     * "h", or exactly 1 with "d", otherwise CustomException is thrown. A unit without a value is
     * also rejected, and with neither the setting is saved without touching the job. Saving comes
     * before the job update because getDeviceLogCronExpression reads the setting back from
     * configuration.
     */
    public LogSetting saveLogSetting(LogSetting logSetting) {

        // 校验设备日志记录频率
        boolean deviceLogInterval = false;
        String dataLogIntervalUnit = logSetting.getDataLogIntervalUnit();
        if (logSetting.getDataLogIntervalValue() != null) {
            int dataLogIntervalValue = logSetting.getDataLogIntervalValue();

            // 校验单位：仅允许 m/h/d，且数值范围合理
            if (("m".equals(dataLogIntervalUnit) && dataLogIntervalValue >= 1 && dataLogIntervalValue <= 59) ||
                    ("h".equals(dataLogIntervalUnit) && dataLogIntervalValue >= 1 && dataLogIntervalValue <= 23) ||
                    ("d".equals(dataLogIntervalUnit) && dataLogIntervalValue == 1)) {
                deviceLogInterval = true;
            } else {
                throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "dataLogIntervalValue or dataLogIntervalUnit invalid");
            }
        } else {
            if (dataLogIntervalUnit != null) {
                throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "dataLogIntervalValue should not be empty");
            }
        }

        // 保存配置信息
        LogSetting result = iSysConfigService.saveConfig(LogSetting.class.getSimpleName(), logSetting);

        // 日志记录频率变更需要更新 Job
        if (deviceLogInterval) {
            // 查询设备日志记录任务信息
            String id = "00000000-0000-0000-0000-000000000002";
            // When the logging job is not found, the saved setting is returned without
            // rescheduling.
            JobDao job = iJobService.getJob(id);
            if (job == null) {
                return result;
            }
            // 更新Job的cron表达式
            JobUpdateDto jobUpdateParam = new JobUpdateDto();
            // Existing job properties are copied so only the cron expression changes. A
            // SchedulerException becomes CustomException, and the setting saved above stays saved
            // because this method carries no transaction annotation.
            BeanUtil.copyProperties(job, jobUpdateParam);
            jobUpdateParam.setCronExpression(getDeviceLogCronExpression());
            try {
                iJobService.updateJob(jobUpdateParam);
            } catch (SchedulerException e) {
                throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR, " update Job error");
            }
        }
        return result;
    }

    /**
     * Turns the stored interval into a Quartz cron expression. For example, "m" with 15 gives "0
     * 0/15 * * * ?", every 15 minutes from minute 0, and "h" with 6 gives "0 0 0/6 * * ?", every
     * six hours from midnight. "d" or any out-of-range value falls back to once a day at noon.
     */
    public String getDeviceLogCronExpression() {
        LogSetting logSetting = iSysConfigService.getConfig(LogSetting.class);
        String unit = logSetting.getDataLogIntervalUnit();
        int value = logSetting.getDataLogIntervalValue();

        if ("m".equals(unit) && value >= 1 && value <= 59) {
            return String.format("0 0/%d * * * ?", value);
        } else if ("h".equals(unit) && value >= 1 && value <= 23) {
            return String.format("0 0 0/%d * * ?", value);
        } else {
            return "0 0 12 * * ?";
        }
    }
}
