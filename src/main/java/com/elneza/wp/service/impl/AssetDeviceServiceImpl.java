/*
 * Manages asset device rows through MyBatis-Plus: filtered paging, lookups by IP, id, area and COM
 * port, and single and batch updates. Most lookups build a LambdaQueryWrapper that selects one
 * column and read it back with listObjs. Every update writes the database first and only then
 * patches the device's entry in DataBuffer, so the in-memory copy follows the stored row. Area
 * changes go through moveDevice, which refuses the move while schedules, remote-device links or a
 * composite id are attached; after a successful write, a DeviceMovedEvent is published.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.assetdevice.AssetDeviceSortOrderDto;
import com.elneza.wp.bean.dto.assetdevice.AssetDeviceUpdateDto;
import com.elneza.wp.bean.dto.assetdevice.QueryDeviceDto;
import com.elneza.wp.bean.dto.warranty.BatchUpdateDeviceWarrantyDto;
import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ScheduleBatteryTestDao;
import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.bean.event.device.DeviceMovedEvent;
import com.elneza.wp.bean.vo.assetdevice.AssetDeviceVo;
import com.elneza.wp.common.api.device.AssetDeviceApi;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.api.security.AreaPermissionApi;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.mapper.AreaMapper;
import com.elneza.wp.mapper.AssetDeviceMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.ScheduleBatteryTestService;
import com.elneza.wp.service.ScheduleShutdownService;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Service
public class AssetDeviceServiceImpl extends ServiceImpl<AssetDeviceMapper, AssetDeviceDao> implements AssetDeviceService, AssetDeviceApi {

    private final AreaMapper areaMapper;
    private final AreaPermissionApi areaPermissionApi;
    private final AssetDeviceMapper assetDeviceMapper;
    /**
     * These three services are used only by moveDevice, to find schedules and remote-device
     * records that block an area change.
     */
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    private final ScheduleBatteryTestService iScheduleBatteryTestService;
    private final ScheduleShutdownService iScheduleShutdownService;

    /**
     * 分页查询
     *
     * @param queryDeviceDto 查询条件
     * @param pageQuery    分页查询条件
     * @return 分页数据
     */
    @Override
    public TableDataInfo<AssetDeviceVo> queryPageList(QueryDeviceDto queryDeviceDto, PageQuery pageQuery) {
        // Only filters whose values are set end up in the wrapper, so an empty dto pages over
        // every device.
        LambdaQueryWrapper<AssetDeviceDao> lqw = buildQueryWrapper(queryDeviceDto);
        Page<AssetDeviceVo> result = this.assetDeviceMapper.selectPageList(pageQuery.build(), lqw);
        return TableDataInfo.build(result);
    }

    /**
     * Delegates to ServiceImpl.saveOrUpdate, which chooses insert or update from the entity's id;
     * DataBuffer is not touched here.
     */
    @Override
    public boolean saveOrUpdateDevice(AssetDeviceDao deviceDao) {
        return saveOrUpdate(deviceDao);
    }

    /**
     * 构建查询条件
     *
     * @param dto 查询条件对象
     */
    private LambdaQueryWrapper<AssetDeviceDao> buildQueryWrapper(QueryDeviceDto dto) {
        LambdaQueryWrapper<AssetDeviceDao> lqw = Wrappers.lambdaQuery();
        // The like conditions match substrings and are skipped when the value is blank.
        lqw.like(StringUtils.isNotBlank(dto.getSerialNumber()), AssetDeviceDao::getSerialNumber, dto.getSerialNumber());
        lqw.like(StringUtils.isNotBlank(dto.getModel()), AssetDeviceDao::getModel, dto.getModel());
        lqw.like(StringUtils.isNotBlank(dto.getAlias()), AssetDeviceDao::getAlias, dto.getAlias());
        lqw.like(StringUtils.isNotBlank(dto.getIp()), AssetDeviceDao::getIp, dto.getIp());
        // The eq and in conditions below need exact matches and are skipped for null or empty
        // values.
        lqw.eq(ObjectUtil.isNotEmpty(dto.getId()), AssetDeviceDao::getId, dto.getId());
        lqw.eq(ObjectUtil.isNotEmpty(dto.getConnectType()), AssetDeviceDao::getConnectType, dto.getConnectType());
        lqw.eq(StringUtils.isNotBlank(dto.getComPort()), AssetDeviceDao::getComPort, dto.getComPort());
        lqw.eq(ObjectUtil.isNotEmpty(dto.getIsActive()), AssetDeviceDao::getIsActive, dto.getIsActive());
        lqw.eq(ObjectUtil.isNotEmpty(dto.getDeviceType()), AssetDeviceDao::getDeviceType, dto.getDeviceType());
        // This filter is applied only when the single areaId is non-blank, but the values it
        // matches come from the areaIds collection.
        lqw.in(StringUtils.isNotBlank(dto.getAreaId()), AssetDeviceDao::getAreaId, dto.getAreaIds());
        lqw.in(ObjectUtil.isNotEmpty(dto.getDeviceIds()), AssetDeviceDao::getId, dto.getDeviceIds());
        // isUploadedFile has three states: null adds no filter, true keeps devices with a voice
        // file name, and false keeps those without one.
        if(Objects.nonNull(dto.getIsUploadedFile())){
            if(dto.getIsUploadedFile()) {
                lqw.isNotNull(AssetDeviceDao::getVoiceFileName);
            }else{
                lqw.isNull(AssetDeviceDao::getVoiceFileName);
            }
        }
        return lqw;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateByDto(AssetDeviceUpdateDto dto) {
        String id = dto.getId();
        AssetDeviceDao dao = getById(id);
        if (Objects.isNull(dao)) {
            throw new CustomException(ResultCode.DEVICE_NOT_EXIST);
        }

        // Captured before moveDevice and the property copy overwrite it, because the event check
        // below compares against the area the device had before the update.
        String oldAreaId = dao.getAreaId();
        if (Objects.nonNull(dto.getAreaId())) {
            // moveDevice returns the current area unchanged when it is the same; otherwise it
            // validates the move and either returns the new id or throws, which rolls back the
            // transaction.
            dao.setAreaId(moveDevice(dao, dto.getAreaId(), id));
        }

        // Copy
        BeanUtil.copyProperties(dto, dao);

        boolean result = updateById(dao);
        if (result) {
            // Copy if no null
            AssetDeviceDao bufferDeviceDao = DataBuffer.getDeviceDataById(id).getAssetDeviceDao();
            BeanCopyUtil2.copyNonNullProperties(dto, bufferDeviceDao);

            // Notify
            if (Objects.nonNull(dto.getAreaId()) && !dto.getAreaId().equals(oldAreaId)) {
                DeviceMovedEvent deviceMovedEvent = new DeviceMovedEvent(dao.getId(), oldAreaId, dto.getAreaId());
                SpringUtil.getApplicationContext().publishEvent(deviceMovedEvent);
            }
        }

        return result;
    }

    /**
     * 根据IP范围筛选设备IP集合
     *
     * @param startIp 起始ip
     * @param endIp   结束ip
     * @return ip集合
     */
    @Override
    public List<String> selectIpsByIpRange(String startIp, String endIp) {
        LambdaQueryWrapper<AssetDeviceDao> qw = new LambdaQueryWrapper<>();
        qw.select(AssetDeviceDao::getIp);
        qw.in(AssetDeviceDao::getConnectType, ConnectionType.nmc2.getId(), ConnectionType.snmp.getId(), ConnectionType.modbusTcp.getId());
        // 筛选获取设备IP集合[startip, endip]，用INET_ATON函数按数值比较ip
        qw.apply("INET_ATON(ip) between INET_ATON({0}) and INET_ATON({1})", startIp, endIp);

        // listObjs returns the values of the single selected ip column.
        return listObjs(qw);
    }

    /**
     * 查询现有所有设备IP
     *
     * @return 现有所有设备IP集合
     */
    @Override
    public List<String> selectAllIps() {
        LambdaQueryWrapper<AssetDeviceDao> qw = new LambdaQueryWrapper<>();
        qw.select(AssetDeviceDao::getIp);
        // Uses the same connect types 4, 5 and 6 as selectIpsByIpRange, but with no range limit.
        qw.in(AssetDeviceDao::getConnectType, ConnectionType.nmc2.getId(), ConnectionType.snmp.getId(), ConnectionType.modbusTcp.getId());
        return listObjs(qw);
    }

    @Override
    public AssetDeviceDao selectByIp(String ip) {
        // A null or empty IP returns null without querying.
        if(StringUtils.isEmpty(ip)) {
            return null;
        }
        LambdaQueryWrapper<AssetDeviceDao> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(AssetDeviceDao::getIp, ip);
        List<AssetDeviceDao> list = list(queryWrapper);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }

        // If several rows share the IP, the first one returned is used; the query sets no order.
        return list.getFirst();
    }

    @Override
    public List<AssetDeviceDao> selectByIds(Collection<String> deviceIds) {
        LambdaQueryWrapper<AssetDeviceDao> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.in(AssetDeviceDao::getId, deviceIds);
        return list(queryWrapper);
    }

    /**
     * 批量删除设备信息
     */
    @Override
    public int deleteByIds(List<String> deviceIds) {
        return this.baseMapper.deleteByIds(deviceIds);
    }

    @Override
    public List<String> selectComPortsUsedByDevices() {
        LambdaQueryWrapper<AssetDeviceDao> qw = new LambdaQueryWrapper<>();
        qw.select(AssetDeviceDao::getComPort);
        // No filter is applied, so every device's port is collected; distinct removes ports shared
        // by several devices.
        return StreamUtils.distinct(listObjs(qw));
    }

    /**
     * 根据电源设备的SPS-id,获取资产设备列表
     *
     * @param deviceIdList List of device ids
     * @param activeState activeState in or not
     * @return List device list
     */
    @Override
    public List<AssetDeviceDao> selectAssetDeviceBySpsPowerSourceList(List<String> deviceIdList, Boolean activeState) {
        LambdaQueryWrapper<AssetDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        // Only devices whose active flag equals activeState and whose id is in the list are
        // returned.
        queryWrapper.eq(AssetDeviceDao::getIsActive, activeState);
        queryWrapper.in(AssetDeviceDao::getId, deviceIdList);
        return this.list(queryWrapper);
    }

    /**
     * 根据区域id列表获取设备id列表
     *
     * @param areaIds List of area ids
     * @return List of device ids
     */
    @Override
    public List<String> getDeviceIdsByAreaIds(List<String> areaIds) {
        LambdaQueryWrapper<AssetDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.select(AssetDeviceDao::getId);
        queryWrapper.in(AssetDeviceDao::getAreaId, areaIds);

        // The mapper turns each selected id value into a String for the typed result.
        Function<Object, String> f = Object::toString; // 将Object类型转为String类型
        return listObjs(queryWrapper, f);
    }

    /**
     * 根据设备id列表获取区域id列表
     *
     * @param deviceIds List of device ids
     * @return List of area ids
     */
    @Override
    public List<String> getAreaIdsByDeviceIds(List<String> deviceIds) {
        LambdaQueryWrapper<AssetDeviceDao> qw = new LambdaQueryWrapper<>();
        qw.select(AssetDeviceDao::getAreaId);
        qw.in(AssetDeviceDao::getId, deviceIds);

        // Several devices can sit in one area, so duplicate area ids are removed.
        return StreamUtils.distinct(listObjs(qw));
    }

    @Override
    public List<AssetDeviceDao> getDevicesByAreaIds(List<String> areaIds) {
        LambdaQueryWrapper<AssetDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(AssetDeviceDao::getAreaId, areaIds);
        return list(queryWrapper);
    }

    @Override
    public List<String> getExistDeviceIps(List<String> ipList) {
        LambdaQueryWrapper<AssetDeviceDao> qw = new LambdaQueryWrapper<>();
        qw.select(AssetDeviceDao::getIp);
        // Returns the subset of ipList already stored; an IP used by more than one device appears
        // more than once.
        qw.in(AssetDeviceDao::getIp, ipList);
        return listObjs(qw);
    }

    private String moveDevice(final AssetDeviceDao assetDeviceDao, final String newAreaId, final String deviceId) {
        // Moving to the area the device already has skips all validation queries and returns that
        // area.
        if (StrUtils.equals(assetDeviceDao.getAreaId(), newAreaId)) {
            return assetDeviceDao.getAreaId();
        }

        // Validate
        AreaDao areaDao = areaMapper.selectById(newAreaId);
        if (Objects.isNull(areaDao)) {
            throw new CustomException(ResultCode.AREA_NOT_EXIST);
        }
        // All three lookups are made before checking, and the order of the checks decides which
        // error is reported: schedules first, then remote-device links, then composite membership.
        List<ScheduleBatteryTestDao> scheduleBatteryTestDaoList = iScheduleBatteryTestService.findByDeviceIds(Collections.singletonList(deviceId));
        List<ScheduleShutdownDao> scheduleShutdownDaoList = iScheduleShutdownService.listByDeviceIds(Collections.singletonList(deviceId));
        List<AssetRemoteDeviceDao> remoteDeviceDaoList = iAssetRemoteDeviceService.getAssetRemoteDeviceList(Collections.singletonList(deviceId));
        boolean inComposite = StrUtils.isNotBlank(assetDeviceDao.getCompositeId());
        // isAllEmpty is true only when both schedule lists are empty, so any battery-test or
        // shutdown schedule blocks the move.
        if(!ObjectUtil.isAllEmpty(scheduleBatteryTestDaoList, scheduleShutdownDaoList)) {
            throw new CustomException(ResultCode.DEVICE_CANNOT_BE_MOVED_FOR_SCHEDULE_EXIST);
        }else if(CollectionUtils.isNotEmpty(remoteDeviceDaoList)) {
            throw new CustomException(ResultCode.DEVICE_CANNOT_BE_MOVED_FOR_SHUTDOWN_PROTECT_EXIST);
        }else if(inComposite) {
            throw new CustomException(ResultCode.DEVICE_CANNOT_BE_MOVED_FOR_COMPOSITE_EXIST);
        }

        return newAreaId;
    }

    @Override
    public boolean batchUpdateDeviceWarranty(BatchUpdateDeviceWarrantyDto dto) {
        // Check
        List<AssetDeviceDao> deviceDaoList = selectByIds(dto.getDeviceIds());
        // Any id without a row makes the result shorter than the input; for example, 3 ids with 2
        // rows found is rejected. Duplicate ids fail too, since [a, a] yields one row.
        if (deviceDaoList.size() < dto.getDeviceIds().size()) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        // Update
        for (AssetDeviceDao dao : deviceDaoList) {
            dao.setWarrantyStartTime(dto.getWarrantyStartTime());
            // Each row is written separately, and the first failed write stops the loop with an
            // error.
            boolean updated = this.updateById(dao);
            if (!updated) {
                throw new CustomException(ResultCode.DATABASE_EXECUTION_ERROR);
            }
        }
        // Update buffered devices
        LocalDateTime newWarrantyStartTime = dto.getWarrantyStartTime();
        // Buffered devices are updated only after every row update has succeeded.
        for (AssetDeviceDao dao : deviceDaoList) {
            AssetDeviceDao bufferDeviceDao = DataBuffer.getDeviceDataById(dao.getId()).getAssetDeviceDao();
            bufferDeviceDao.setWarrantyStartTime(newWarrantyStartTime);
        }
        return true;
    }

    @Override
    public List<String> getDeviceIdsListByLoginUser(LoginUser loginUser) {
        // Collects the ids of the user group's area and its child areas, then returns the devices
        // in any of them.
        List<String> areaIds = areaPermissionApi.getAreaAndChildIds(loginUser.getUserGroupId());
        return getDeviceIdsByAreaIds(areaIds);
    }

    @Override
    public void batchUpdateSortOrder(List<AssetDeviceSortOrderDto> dtoList) {
        for (AssetDeviceSortOrderDto dto : dtoList) {
            this.update(Wrappers.<AssetDeviceDao>lambdaUpdate()
                    .set(AssetDeviceDao::getSortOrder, dto.getSortOrder())
                    .eq(AssetDeviceDao::getId, dto.getDeviceId()));
        }
    }

    public boolean existAssetDevice(String serialNumber, int connectType){
        LambdaQueryWrapper<AssetDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        // With a serial number, any device with that serial counts as existing, whatever its
        // connect type; without one, only devices with an empty serial and the same connect type
        // match.
        if(StrUtils.isNotEmpty(serialNumber)){
            queryWrapper.eq(AssetDeviceDao::getSerialNumber, serialNumber);
        }else{
            queryWrapper.eq(AssetDeviceDao::getSerialNumber, "");
            queryWrapper.eq(AssetDeviceDao::getConnectType, connectType);
        }
        return exists(queryWrapper);
    }
}
