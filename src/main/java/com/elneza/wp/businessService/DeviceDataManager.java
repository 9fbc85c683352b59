/*
 * Serves live device data from the in-memory DataBuffer, joined with asset records, area trees and
 * the current user's favorite areas. Device pages come from DeviceManager's listing, which is
 * looked up in the buffer, filtered by status and only then paged. The area overview walks the
 * user's area tree recursively, collecting the buffered devices whose area id equals each node's,
 * and adds each child's status counts into its parent. The warranty query takes devices in the
 * user's areas whose warranty ends within a configured number of days (or has already ended), and
 * builds each one's "Parent-Child" area path.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.base.TreeSelect;
import com.elneza.wp.bean.comparator.AreaStatusComparator;
import com.elneza.wp.bean.dto.assetdevice.QueryDeviceDataApiDto;
import com.elneza.wp.bean.dto.deviceData.QueryDeviceDataOverview;
import com.elneza.wp.bean.dto.warranty.QueryDeviceWarrantyDto;
import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.bean.po.sysconfig.WarrantySetting;
import com.elneza.wp.bean.vo.assetdevice.AssetDeviceVo;
import com.elneza.wp.bean.vo.deviceData.DeviceDataVo;
import com.elneza.wp.bean.vo.deviceData.DeviceEventVo;
import com.elneza.wp.bean.vo.overview.AreaDeviceOverviewVo;
import com.elneza.wp.bean.vo.overview.model.DeviceOverviewData;
import com.elneza.wp.bean.vo.overview.model.DeviceStatusStatisticsVo;
import com.elneza.wp.bean.vo.warranty.DeviceWarrantyInfoVo;
import com.elneza.wp.bean.vo.warranty.DeviceWarrantyVo;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.UpsConstants;
import com.elneza.wp.common.core.constant.ups.WarrantyStatus;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AreaService;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.FavoriteAreaService;
import com.elneza.wp.service.SysConfigService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 设备数据管理器
 *
 */
@RequiredArgsConstructor
@Service
public class DeviceDataManager {

    private final DeviceManager deviceManager;

    private final AssetDeviceService iAssetDeviceService;

    private final FavoriteAreaService iFavoriteAreaService;

    private final AreaService iAreaService;

    /**
     * Orders sibling area nodes in sortAreaTree at every level of the overview tree.
     */
    private final AreaStatusComparator areaStatusComparator;

    private final SysConfigService iSysConfigService;

    public TableDataInfo<DeviceDataVo> queryDeviceDataPage(QueryDeviceDataApiDto dto, PageQuery pageQuery) {
        // The caller's pageQuery is not used for this listing; it is applied only when the
        // filtered result is wrapped, so each page holds only devices that are buffered and pass
        // the status filter.
        TableDataInfo<AssetDeviceVo> tableDataInfo = deviceManager.listDevices(dto, new PageQuery());
        return buildDeviceDataPage(tableDataInfo, dto, pageQuery);
    }

    /**
     * 返回当前页面设备实时数据
     */
    private TableDataInfo<DeviceDataVo> buildDeviceDataPage(TableDataInfo<AssetDeviceVo> tableDataInfo, QueryDeviceDataApiDto dto,
        PageQuery pageQuery) {
        List<DeviceDataVo> deviceDataVoList = new ArrayList<>();
        // Devices with no entry in DataBuffer are left out of the result entirely rather than
        // being reported as offline.
        for (AssetDeviceVo assetDeviceVo : tableDataInfo.getData()) {
            DeviceData deviceData = DataBuffer.getDeviceDataById(assetDeviceVo.getId());
            if (deviceData == null) {
                continue;
            }
            if (!matchesStatusFilter(dto.getStatus(), deviceData)) {
                continue;
            }
            // Realtime fields come from the buffered object, and the asset record from the listing
            // is attached so the view carries both.
            DeviceDataVo deviceDataVo = BeanCopyUtil2.copy(deviceData, DeviceDataVo.class);
            deviceDataVo.setAssetDevice(assetDeviceVo);

            List<DeviceEvent> activeAlarms = deviceData.getActiveAlarms();
            List<DeviceEventVo> activeAlarmsVo = new ArrayList<>();
            // When the device has no active alarms, setActiveAlarms is never called, so the view
            // keeps whatever the copy left there.
            if (ObjectUtil.isNotEmpty(activeAlarms)) {
                for (DeviceEvent event : activeAlarms) {
                    DeviceEventVo deviceEventVo = new DeviceEventVo();
                    BeanUtil.copyProperties(event, deviceEventVo);
                    // The message is resolved from the event name plus its extra info, while the
                    // advice is looked up by event id.
                    deviceEventVo.setMessage(EventCode.getMessage(event.getName(), event.getExtraInfo()));
                    deviceEventVo.setAdvise(EventCode.getAdviseMessage(event.getId()));
                    activeAlarmsVo.add(deviceEventVo);
                }
                deviceDataVo.setActiveAlarms(activeAlarmsVo);
            }
            deviceDataVoList.add(deviceDataVo);
        }
        return TableDataInfo.ofPage(deviceDataVoList, pageQuery);
    }

    /**
     * 筛选设备状态
     */
    private boolean matchesStatusFilter(List<Integer> status, DeviceData deviceData) {
        // A null or empty status list means no filter, so every buffered device passes.
        if (ObjectUtil.isEmpty(status)) {
            return true;
        }
        // 离线状态需单独判断
        if (status.contains(UpsConstants.UPS_STATUS_COMM_LOST) && !deviceData.isConnected()) {
            return true;
        }
        String deviceStatus = deviceData.getRealtime().get(DataTag.status.name());
        // Example: filter [2, 3] with realtime status "3" matches, while a blank or missing status
        // never matches; a non-numeric status makes Integer.valueOf throw NumberFormatException.
        return StringUtils.isNotBlank(deviceStatus) && status.contains(Integer.valueOf(deviceStatus));
    }

    public DeviceDataVo findDeviceData(String deviceId) {
        QueryDeviceDataApiDto queryDeviceDataApiDto = new QueryDeviceDataApiDto();
        // Filtering by id alone, this runs the same path as the page query, so a device that has
        // no entry in DataBuffer yields null instead of an offline view.
        queryDeviceDataApiDto.setId(deviceId);
        TableDataInfo<DeviceDataVo> tableData = queryDeviceDataPage(queryDeviceDataApiDto, new PageQuery());
        if (ObjectUtil.isEmpty(tableData.getData())) {
            return null;
        }
        return tableData.getData().getFirst();
    }

    /**
     * 区域设备概览
     */
    public List<AreaDeviceOverviewVo> queryAreaOverview(QueryDeviceDataOverview queryDeviceDataOverview) {
        // 查询出指定区域
        List<AreaDao> areas = listAreas(queryDeviceDataOverview.getAreaId(), queryDeviceDataOverview.getFavoriteOnly());
        // The root call passes a null parent, so each top-level area path is just its own name.
        return buildAreaOverviewTree(iAreaService.toTreeSelects(areas), iFavoriteAreaService.getCachedFavoriteAreaIds(LoginUserHolder.getUserId()), null);
    }

    /**
     * 查询当前用户所有有权限的区域
     */
    private List<AreaDao> listAreas(String areaId, Boolean favoriteOnly) {
        String userId = LoginUserHolder.getUserId();
        List<AreaDao> areas = iAreaService.listSubAreasForUser(userId, areaId);
        if (CollectionUtil.isEmpty(areas)) {
            // An empty result returns early, before the favorite list is read.
            return areas;
        }
        List<String> favoriteAreas = iFavoriteAreaService.getCachedFavoriteAreaIds(userId);
        // 只保留已收藏的区域
        if (!ObjectUtil.isNull(favoriteOnly) && favoriteOnly) {
            // Only areas whose own id is a favorite are kept, so children of a favorite area are
            // dropped unless they are favorites too.
            areas = ListUtil.filter(areas, areaDao -> favoriteAreas.contains(areaDao.getAreaId()));
        }
        return areas;
    }

    /**
     * 构建区域概览树: 返回每个区域的子节点设备实时数据
     */
    private List<AreaDeviceOverviewVo> buildAreaOverviewTree(List<TreeSelect> areaTreeSelect, List<String> favoriteAreaIds,
        AreaDeviceOverviewVo parentNode) {
        List<AreaDeviceOverviewVo> result = new ArrayList<>();
        for (TreeSelect node : areaTreeSelect) {
            String areaId = node.getAreaId();
            AreaDeviceOverviewVo areaDeviceOverviewVo = new AreaDeviceOverviewVo();
            // 1.构建区域概览对象
            areaDeviceOverviewVo.setAreaId(areaId);
            areaDeviceOverviewVo.setAreaName(node.getName());
            areaDeviceOverviewVo.setParentId(node.getParentId());
            areaDeviceOverviewVo.setAreaLevel(node.getAreaLevel());
            // 区域是否收藏
            areaDeviceOverviewVo.setIsFavorite(favoriteAreaIds.contains(areaId));
            // 构建区域路径
            String areaPath = parentNode == null ? node.getName() : parentNode.getAreaPath() + "-" + node.getName();
            areaDeviceOverviewVo.setAreaPath(areaPath);

            List<DeviceOverviewData> dataList = new ArrayList<>();
            // 2.构建设备基本数据
            // 从缓存中获取当前区域下的所有设备数据
            List<DeviceData> filteredList = ListUtil.filter(DataBuffer.getAll(), deviceDataVo -> {
                if (deviceDataVo != null && deviceDataVo.getAssetDeviceDao() != null) {
                    return deviceDataVo.getAssetDeviceDao().getAreaId().equals(areaId);
                }
                return false;
            });

            // 从数据库查询对应设备，查询sortOrder
            List<String> deviceIds = ListUtil.map(filteredList, deviceData -> deviceData.getAssetDeviceDao().getId());
            // The database sort order takes precedence; the buffered asset's sortOrder is used
            // only when no row with that id is returned.
            List<AssetDeviceDao> assetDeviceDaoList = iAssetDeviceService.listByIds(deviceIds);

            DeviceStatusStatisticsVo deviceStatusStatisticsVo = new DeviceStatusStatisticsVo();
            // 构造设备概览基础数据
            for (DeviceData deviceData : filteredList) {
                DeviceOverviewData data = new DeviceOverviewData();
                data.setDeviceId(deviceData.getAssetDeviceDao().getId());
                data.setDeviceAlias(deviceData.getAssetDeviceDao().getAlias());

                Integer deviceDataType = deviceData.getAssetDeviceDao().getDeviceType();
                data.setDeviceType(deviceDataType);

                // 当前设备
                AssetDeviceDao assetDeviceDao = ListUtil.findFirst(assetDeviceDaoList, assetDevice -> assetDevice.getId().equals(data.getDeviceId()));
                if (Objects.nonNull(assetDeviceDao)) {
                    data.setSortOrder(assetDeviceDao.getSortOrder());
                } else {
                    data.setSortOrder(deviceData.getAssetDeviceDao().getSortOrder());
                }

                Map<String, String> realtimes = deviceData.getRealtime();
                Map<String, String> configMap = deviceData.getConfig();
                // A device with no realtime data is shown as offline, and its type-specific fields
                // stay unset.
                if (ObjectUtil.isEmpty(realtimes)) {
                    data.setStatus(UpsConstants.UPS_STATUS_COMM_LOST);
                } else {
                    // If the status tag is missing this stays null, and countStatus then counts
                    // the device as offline.
                    data.setStatus(readInteger(realtimes, DataTag.status));
                    // A null device type falls through to the UPS branch, so only an explicit PDU
                    // id reads the PDU fields.
                    if (deviceDataType != null && DeviceType.PDU.getId() == deviceDataType.intValue()) {
                        // PDU
                        // 输入电流
                        data.setInputCurrent1(readFloat(realtimes, DataTag.inputCurrent1));
                        data.setInputCurrent2(readFloat(realtimes, DataTag.inputCurrent2));
                        data.setInputCurrent3(readFloat(realtimes, DataTag.inputCurrent3));
                        // 耗电量
                        data.setPowerEnergyKWH(readFloat(realtimes, DataTag.powerEnergyKWH));
                        // 额定功率
                        data.setRatedPowerWatt1(readInteger(configMap, DataTag.ratedPowerWatt1));
                        data.setRatedPowerWatt2(readInteger(configMap, DataTag.ratedPowerWatt2));
                        data.setRatedPowerWatt3(readInteger(configMap, DataTag.ratedPowerWatt3));
                        // 负载的剩余功率
                        data.setRemainLoadWatt1(readInteger(realtimes, DataTag.remainLoadWatt1));
                        data.setRemainLoadWatt2(readInteger(realtimes, DataTag.remainLoadWatt2));
                        data.setRemainLoadWatt3(readInteger(realtimes, DataTag.remainLoadWatt3));
                    } else {
                        // UPS
                        data.setMode(readInteger(realtimes, DataTag.mode));
                        data.setLoadPercent(readInteger(realtimes, DataTag.loadPercent));
                        data.setBatRemainTime(readInteger(realtimes, DataTag.batRemainTime));
                        data.setBatCapacity(readInteger(realtimes, DataTag.batCapacity));
                    }
                }
                dataList.add(data);
                // Counts reflect only this area's own devices at this point; descendants are added
                // after the children are built.
                countStatus(deviceStatusStatisticsVo, data.getStatus());
            }
            // Devices are sorted by sortOrder ascending within the area.
            areaDeviceOverviewVo.setDeviceOverviewDataList(ListUtil.sort(dataList, Comparator.comparing(DeviceOverviewData::getSortOrder)));
            areaDeviceOverviewVo.setStatusStatistic(deviceStatusStatisticsVo);

            // 3. 构建子层节点
            if (ObjectUtil.isNotEmpty(node.getChildren())) {
                List<AreaDeviceOverviewVo> childNodes = buildAreaOverviewTree(node.getChildren(), favoriteAreaIds, areaDeviceOverviewVo);
                // 合并子节点的设备状态统计
                for (AreaDeviceOverviewVo child : childNodes) {
                    // Merging makes a parent's totals include all descendants: a root with 2
                    // normal devices whose child has 1 faulty device reports 2 normal and 1 fault.
                    areaDeviceOverviewVo.getStatusStatistic().merge(child.getStatusStatistic());
                }
                areaDeviceOverviewVo.setChildren(childNodes);
            }
            result.add(areaDeviceOverviewVo);
        }
        // Siblings are sorted after their statistics are complete, since areaStatusComparator
        // works on the finished nodes.
        return sortAreaTree(result);
    }

    /**
     * 从实时数据取Integer
     * @param realtimes 实时数据
     * @param tag 数据标签
     * @return Integer
     */
    private Integer readInteger(Map<String, String> realtimes, DataTag tag) {
        if (realtimes.containsKey(tag.name())) {
            // Returns null when the tag is absent; a present but non-numeric value throws
            // NumberFormatException.
            return Integer.valueOf(realtimes.get(tag.name()));
        }
        return null;
    }

    /**
     * 从实时数据取Float
     * @param realtimes 实时数据
     * @param tag 数据标签
     * @return Float
     */
    private Float readFloat(Map<String, String> realtimes, DataTag tag) {
        if (realtimes.containsKey(tag.name())) {
            // Same contract as readInteger, parsing with Float.valueOf.
            return Float.valueOf(realtimes.get(tag.name()));
        }
        return null;
    }

    /**
     * 统计设备状态
     */
    private void countStatus(DeviceStatusStatisticsVo statistic, Integer status) {
        if (status == null) {
            statistic.incrementOfflineDevices();
            return;
        }
        // Status codes other than the four listed are not counted in any bucket, so the bucket
        // totals can be fewer than the devices listed.
        switch (status) {
            case UpsConstants.UPS_STATUS_NORMAL -> statistic.incrementNormalDevices();
            case UpsConstants.UPS_STATUS_ALARM -> statistic.incrementAlarmDevices();
            case UpsConstants.UPS_STATUS_FAULT -> statistic.incrementFaultDevices();
            case UpsConstants.UPS_STATUS_COMM_LOST -> statistic.incrementOfflineDevices();
            default -> {
            }
        }
    }

    /**
     * 区域树进行排序
     */
    private List<AreaDeviceOverviewVo> sortAreaTree(List<AreaDeviceOverviewVo> areaDeviceOverviewVoList) {
        // Recurses into each node's children so every level of the tree is ordered by the same
        // comparator.
        List<AreaDeviceOverviewVo> result = ListUtil.sort(areaDeviceOverviewVoList, areaStatusComparator);
        for (AreaDeviceOverviewVo areaDeviceOverviewVo : result) {
            if (ObjectUtil.isNotEmpty(areaDeviceOverviewVo.getChildren())) {
                areaDeviceOverviewVo.setChildren(sortAreaTree(areaDeviceOverviewVo.getChildren()));
            }
        }
        return result;
    }

    /**
     * 在当前区域及其子区域下，查询即将过保的设备和已过保的设备
     */
    public DeviceWarrantyInfoVo queryWarrantyInfo(QueryDeviceWarrantyDto dto) {
        DeviceWarrantyInfoVo deviceWarrantyInfoVo = new DeviceWarrantyInfoVo();
        WarrantySetting warrantySetting = iSysConfigService.getConfig(WarrantySetting.class);
        deviceWarrantyInfoVo.setAutoSetStartTime(warrantySetting.getAutoSetStartTime());
        List<DeviceWarrantyVo> deviceWarrantyList = new ArrayList<>();
        // The list is attached before any early return, so callers always get a non-null (possibly
        // empty) list.
        deviceWarrantyInfoVo.setDeviceWarrantyList(deviceWarrantyList);

        List<AreaDao> areaDaoTreeList = listAreas(dto.getAreaId(), dto.getFavoriteOnly());
        if (ObjectUtil.isEmpty(areaDaoTreeList)) {
            return deviceWarrantyInfoVo;
        }
        List<String> areaIds = ListUtil.map(areaDaoTreeList, AreaDao::getAreaId);

        // 遍历所有设备数据，筛选出即将过保的设备和已过保的设备
        LocalDateTime now = LocalDateTime.now();
        // Example: with alarmWhenTimeLessThan of 30 and a period of 3 years, a device whose
        // warranty ends in 10 days is included, one that ended 5 days ago is included, and one
        // ending in 40 days is skipped.
        LocalDateTime expireTime = now.plusDays(warrantySetting.getAlarmWhenTimeLessThan().intValue());
        AtomicInteger numWithWarrantyStartTime = new AtomicInteger();
        AtomicInteger numWithoutWarrantyStartTime = new AtomicInteger();

        List<DeviceData> warrantyDevices = ListUtil.filter(DataBuffer.getAll(), deviceData -> {
            if (deviceData != null && deviceData.getAssetDeviceDao() != null) {
                AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
                // 过滤指定区域设备
                if (!areaIds.contains(deviceData.getAssetDeviceDao().getAreaId())) {
                    return false;
                }
                // 设备无保修开始时间
                if (ObjectUtil.isEmpty(assetDeviceDao.getWarrantyStartTime())) {
                    numWithoutWarrantyStartTime.set(numWithoutWarrantyStartTime.get() + 1);
                    return false;
                }
                numWithWarrantyStartTime.set(numWithWarrantyStartTime.get() + 1);
                // 保修结束时间 = 开始时间 + 保修年限，晚于预警时间则跳过
                if (assetDeviceDao.getWarrantyStartTime().plusYears(warrantySetting.getPeriod().intValue()).isAfter(expireTime)) {
                    return false;
                }
                return true;
            }
            return false;
        });
        // 有保修开始时间设备总数
        deviceWarrantyInfoVo.setNumWithWarrantyStartTime(numWithWarrantyStartTime.get());
        // 无保修开始时间
        deviceWarrantyInfoVo.setNumWithoutWarrantyStartTime(numWithoutWarrantyStartTime.get());

        if (ObjectUtil.isEmpty(warrantyDevices)) {
            return deviceWarrantyInfoVo;
        }
        // 收藏的区域
        List<String> favoriteAreaIds = iFavoriteAreaService.getCachedFavoriteAreaIds(LoginUserHolder.getUserId());
        for (DeviceData deviceData : warrantyDevices) {
            DeviceWarrantyVo deviceWarrantyVo = new DeviceWarrantyVo();
            AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
            deviceWarrantyVo.setDeviceAlias(assetDeviceDao.getAlias());
            deviceWarrantyVo.setDeviceId(assetDeviceDao.getId());
            deviceWarrantyVo.setWarrantyStartTime(assetDeviceDao.getWarrantyStartTime());
            deviceWarrantyVo.setWarrantyEndTime(assetDeviceDao.getWarrantyStartTime().plusYears(warrantySetting.getPeriod().intValue()));
            // An end time already past gives Expired; an end time still ahead but inside the
            // window gives ExpiresSoon.
            if (deviceWarrantyVo.getWarrantyEndTime().isBefore(now)) {
                deviceWarrantyVo.setWarrantyStatus(WarrantyStatus.Expired.getId());
            } else {
                deviceWarrantyVo.setWarrantyStatus(WarrantyStatus.ExpiresSoon.getId());
            }
            deviceWarrantyVo.setAreaId(assetDeviceDao.getAreaId());
            deviceWarrantyVo.setIsFavorite(favoriteAreaIds.contains(assetDeviceDao.getAreaId()));
            // 构建区域路径
            String areaPath = buildAreaPath(iAreaService.listSubAreasForUser(LoginUserHolder.getUserId(), dto.getAreaId()),
                assetDeviceDao.getAreaId(), null);
            deviceWarrantyVo.setAreaPath(areaPath);
            deviceWarrantyList.add(deviceWarrantyVo);
        }

        // Ascending end time puts the longest-expired devices first and the latest-ending ones
        // last.
        deviceWarrantyInfoVo.setDeviceWarrantyList(ListUtil.sort(deviceWarrantyList, Comparator.comparing(DeviceWarrantyVo::getWarrantyEndTime)));
        return deviceWarrantyInfoVo;
    }

    // 从当前区域向上逐级拼接区域路径
    private String buildAreaPath(List<AreaDao> allAreaList, String areaId, String areaPath) {
        // Recursion ends at an empty parent id or at an area absent from the list, returning the
        // path built so far, which is null if the starting area is not found.
        if (ObjectUtil.isEmpty(areaId)) {
            return areaPath;
        }
        AreaDao areaDao = ListUtil.findFirst(allAreaList, area -> area.getAreaId().equals(areaId));
        if (ObjectUtil.isNull(areaDao)) {
            return areaPath;
        }
        if (ObjectUtil.isEmpty(areaPath)) {
            return buildAreaPath(allAreaList, areaDao.getParentId(), areaDao.getAreaName());
        }

        // Each step prepends the ancestor's name; example: C under B under A, with all three
        // listed, gives "A-B-C".
        return buildAreaPath(allAreaList, areaDao.getParentId(), areaDao.getAreaName() + "-" + areaPath);
    }

}
