/*
 * Manages the stored shutdown targets (SPS clients, VMs, hypervisors, vCenter servers, NetApp
 * nodes and others), told apart by shutdownType, and keeps each one's links to a power source, an
 * area and its shutdown conditions consistent. The write paths (addAsset, saveSps, setPowerSource
 * and the NetApp propagation) all end in insertSdByUpsSdConditionIfNull, which makes sure a target
 * with a power source has one SD_BY_UPS_SD condition. The read paths (queryPageList, getInfo)
 * enrich rows in memory with conditions, actions, power-source details, live UPS data from
 * DataBuffer and area names. VM discovery runs addVm, then addVmAsset, then addAsset, after which
 * the criticality passes tag VMs by IP. When a power source is deleted, an async listener detaches
 * its targets and removes their conditions.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDevicePageDto;
import com.elneza.wp.bean.dto.assetRemoteDevice.ShutdownDeviceOfCommonPowerSource;
import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AssetCompositeDeviceDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.bean.entity.ShutdownConditionDao;
import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.bean.event.device.IsProtectedEvent;
import com.elneza.wp.bean.event.device.SpsRemoveEvent;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.vo.assetdevice.AssetPowerSourceVo;
import com.elneza.wp.businessService.RemoteVcenterManager;
import com.elneza.wp.common.core.constant.ups.SegmentsEnum;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.enums.shutdown.Criticality;
import com.elneza.wp.common.core.enums.shutdown.RemoteConnectionState;
import com.elneza.wp.common.core.enums.shutdown.ShutdownCondition;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.mapper.AreaMapper;
import com.elneza.wp.mapper.AssetCompositeDeviceMapper;
import com.elneza.wp.mapper.AssetDeviceMapper;
import com.elneza.wp.mapper.AssetRemoteDeviceMapper;
import com.elneza.wp.mapper.ShutdownActionMapper;
import com.elneza.wp.mapper.ShutdownConditionMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.mybatis.helper.DataPermissionHelper;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.IMqttConnectInfoService;
import com.elneza.wp.vm.helper.VirtualMachineHelper;
import com.vmware.vim25.GuestInfo;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.HostSystemPowerState;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class AssetRemoteDeviceServiceImpl extends ServiceImpl<AssetRemoteDeviceMapper, AssetRemoteDeviceDao> implements AssetRemoteDeviceService {
    /**
     * All fields are final and injected through the Lombok-generated constructor;
     * iMqttConnectInfoService supplies the client ids currently connected or disconnected, which
     * the SPS queries use to filter rows.
     */
    private final IMqttConnectInfoService iMqttConnectInfoService;
    private final AssetDeviceMapper assetDeviceMapper;
    private final AreaMapper areaMapper;
    private final AssetCompositeDeviceMapper assetCompositeDeviceMapper;
    private final ShutdownConditionMapper shutdownConditionMapper;
    private final ShutdownActionMapper shutdownActionMapper;

    @Override
    public void init() {
        // This update has no where clause, so doneAction is cleared to an empty string on every
        // row in the table, not just on one type.
        UpdateWrapper<AssetRemoteDeviceDao> updateWrapper = Wrappers.update();
        updateWrapper.lambda().set(AssetRemoteDeviceDao::getDoneAction, "");
        this.update(updateWrapper);

        // for local
        UpdateWrapper<AssetRemoteDeviceDao> updateLocalWrapper = Wrappers.update();
        // Only the row matching both the fixed id and the LOCAL shutdown type is touched. Its IP
        // is read again from IpUtils on every call so that a changed host address is picked up,
        // its states are set to connected and poweredOn, and rootId is cleared so it never hangs
        // under a vCenter or cluster tree.
        updateLocalWrapper.lambda()
                .set(AssetRemoteDeviceDao::getIp, IpUtils.getWinpowerIpv4())
                .set(AssetRemoteDeviceDao::getConnectionState, HostSystemConnectionState.connected.name())
                .set(AssetRemoteDeviceDao::getRunState, HostSystemPowerState.poweredOn.name())
                .set(AssetRemoteDeviceDao::getRootId, null)
                .eq(AssetRemoteDeviceDao::getId, "00000000-0000-0000-0000-000000000000")
                .eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.LOCAL.getValue());
        this.update(updateLocalWrapper);
    }

    @Override
    public AssetRemoteDeviceDao getSpsByClientId(String clientId) {
        // Single-argument getOne throws when more than one row matches, so a clientId is expected
        // to be unique among SPS rows.
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(AssetRemoteDeviceDao::getClientId, clientId);
        queryWrapper.eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.SPS.getValue());
        return this.getOne(queryWrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveSps(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        // A null row or a blank clientId is ignored silently rather than rejected, because SPS
        // rows are looked up by clientId elsewhere and would be unreachable without one.
        if (Objects.isNull(assetRemoteDeviceDao)) {
            return;
        }
        if (StrUtils.isBlank(assetRemoteDeviceDao.getClientId())) {
            return;
        }

        // The type is forced to SPS before saving so that the condition inserted below is recorded
        // under SPS, whatever the caller set.
        assetRemoteDeviceDao.setShutdownType(ShutdownType.SPS.getValue());
        // saveOrUpdate inserts when the id is absent or not found and updates otherwise; either
        // way the id is filled in on the object, which the condition insert below depends on. Both
        // steps share the transaction, so a failed condition insert rolls back the save.
        this.saveOrUpdate(assetRemoteDeviceDao);

        if (StringUtils.isNotBlank(assetRemoteDeviceDao.getPowerSourceId())) {
            this.insertSdByUpsSdConditionIfNull(assetRemoteDeviceDao.getId(), assetRemoteDeviceDao.getPowerSourceId(), assetRemoteDeviceDao.getShutdownType());
        }
    }

    @Override
    public List<AssetRemoteDeviceDao> getSpsListByClientConnectStatus(Boolean isConnecting) {
        // A null flag means no connection filter: every SPS row is returned, whether or not its
        // client is known to the MQTT service.
        if (Objects.isNull(isConnecting)) {
            LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.SPS.getValue());
            return this.list(queryWrapper);
        }
        List<String> cidList = iMqttConnectInfoService.getCidList(isConnecting);
        if (CollectionUtils.isEmpty(cidList)) {
            // Returns null, not an empty list, when no client ids match the requested state, so
            // callers must check for null.
            return null;
        }

        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(AssetRemoteDeviceDao::getClientId, cidList);
        queryWrapper.eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.SPS.getValue());

        return this.list(queryWrapper);
    }

    @Override
    public List<AssetRemoteDeviceDao> getOnlineSpsListByPowerSourceIds(List<String> powerSourceIds, Boolean isConnecting) {
        // Both early exits return null instead of an empty list; a null or empty powerSourceIds
        // list short-circuits before the MQTT service is queried.
        if (CollectionUtils.isEmpty(powerSourceIds)) {
            return null;
        }
        List<String> cidList = iMqttConnectInfoService.getCidList(isConnecting);
        if (CollectionUtils.isEmpty(cidList)) {
            return null;
        }

        // The three filters are ANDed: the row must be an SPS, its client id must be in the
        // connection-state list, and its power source must be one of those given.
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(AssetRemoteDeviceDao::getClientId, cidList);
        queryWrapper.in(AssetRemoteDeviceDao::getPowerSourceId, powerSourceIds);
        queryWrapper.eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.SPS.getValue());

        return this.list(queryWrapper);
    }

    @Override
    public void updateAssetSpsStatus(String clientId, String connectionState, String runState) {
        UpdateWrapper<AssetRemoteDeviceDao> wrapper = Wrappers.update();
        // The match is on clientId only, with no type filter, so every row sharing that clientId
        // gets the new states.
        wrapper.lambda()
                .set(AssetRemoteDeviceDao::getConnectionState, connectionState)
                .set(AssetRemoteDeviceDao::getRunState, runState)
                .eq(AssetRemoteDeviceDao::getClientId, clientId);
        this.update(wrapper);
    }

    @Override
    public TableDataInfo<AssetRemoteDeviceDao> queryPageList(AssetRemoteDevicePageDto assetRemoteDevicePageDto,
                                                             PageQuery pageQuery) {
        // Paging runs in SQL through the mapper; the enrichment below applies only to the current
        // page's records.
        Page<AssetRemoteDeviceDao> page = baseMapper.selectPageList(pageQuery.build(),
                buildQueryWrapper(assetRemoteDevicePageDto));
        if (CollectionUtils.isNotEmpty(page.getRecords())) {
            // Each related table is loaded in full once per call, and records are then matched in
            // memory, which saves a query per record at the cost of scanning every list for each
            // record.
            List<ShutdownConditionDao> conditionDaos = shutdownConditionMapper.selectList();
            List<ShutdownActionDao> actionDaos = shutdownActionMapper.selectList();
            // Device, composite-device and area lists are loaded inside
            // DataPermissionHelper.ignore, so power-source and area names resolve even when the
            // data-permission scope would hide them; conditions and actions are not wrapped this
            // way.
            List<AssetDeviceDao> deviceList = DataPermissionHelper.ignore(() -> assetDeviceMapper.selectList());
            List<AssetCompositeDeviceDao> deviceCompositeDaos = DataPermissionHelper.ignore(() -> assetCompositeDeviceMapper.selectList());
            List<AreaDao> areaDaos = DataPermissionHelper.ignore(() -> areaMapper.selectList());

            for (AssetRemoteDeviceDao assetRemoteDeviceDao : page.getRecords()) {
                if (CollectionUtils.isNotEmpty(conditionDaos)) {
                    // A condition is attached only if it belongs to this id and type, is enabled,
                    // and is tied to the record's current power source. For example, a row moved
                    // from power source A to B still has its A conditions stored, but only B's are
                    // shown.
                    List<ShutdownConditionDao> conditionList = StreamUtils.filter(conditionDaos,
                            condition -> ObjectUtil.equal(condition.getShutdownId(), assetRemoteDeviceDao.getId())
                                    && ObjectUtil.equal(condition.getShutdownType(), assetRemoteDeviceDao.getShutdownType())
                                    && condition.getConditionStatus()
                                    && ObjectUtil.equal(condition.getPowerSourceId(), assetRemoteDeviceDao.getPowerSourceId()));
                    assetRemoteDeviceDao.setShutdownConditions(conditionList);
                }

                if (CollectionUtils.isNotEmpty(actionDaos)) {
                    // Unlike conditions, actions are not filtered by power source: every enabled
                    // action for this id and type is attached.
                    List<ShutdownActionDao> actionList = StreamUtils.filter(actionDaos,
                            action -> ObjectUtil.equal(action.getShutdownId(), assetRemoteDeviceDao.getId())
                                    && action.getActionStatus()
                                    && ObjectUtil.equal(action.getShutdownType(), assetRemoteDeviceDao.getShutdownType()));
                    assetRemoteDeviceDao.setShutdownActions(actionList);
                }

                if (CollectionUtils.isNotEmpty(deviceList)) {
                    // A match in the plain device list fills in the power-source display fields
                    // and marks the source as non-composite.
                    Optional<AssetDeviceDao> deviceOp = StreamUtils.findFirst(deviceList, d -> ObjectUtil.equal(d.getId(), assetRemoteDeviceDao.getPowerSourceId()));
                    if (deviceOp.isPresent()) {
                        AssetDeviceDao device = deviceOp.get();
                        assetRemoteDeviceDao.setPowerSourceAlias(device.getAlias());
                        assetRemoteDeviceDao.setPowerSourceAreaId(device.getAreaId());
                        assetRemoteDeviceDao.setPowerSourceModel(device.getModel());
                        assetRemoteDeviceDao.setPowerSourceConnectType(device.getConnectType());
                        assetRemoteDeviceDao.setPowerSourceSerial(device.getSerialNumber());
                        assetRemoteDeviceDao.setIsCompositePowerSource(false);
                    }
                }

                if (CollectionUtils.isNotEmpty(deviceCompositeDaos)){
                    // The composite lookup runs after the plain one, so if an id matched in both
                    // lists, the composite flag and names from here are the ones that remain.
                    Optional<AssetCompositeDeviceDao> compositeDeviceOp = StreamUtils.findFirst(deviceCompositeDaos, d -> ObjectUtil.equal(d.getId(), assetRemoteDeviceDao.getPowerSourceId()));
                    if (compositeDeviceOp.isPresent()){
                        AssetCompositeDeviceDao compositeDevice = compositeDeviceOp.get();
                        assetRemoteDeviceDao.setPowerSourceCompositeName(compositeDevice.getName());
                        assetRemoteDeviceDao.setPowerSourceCompositeAreaId(compositeDevice.getAreaId());
                        assetRemoteDeviceDao.setIsCompositePowerSource(true);
                    }
                }

                if (CollectionUtils.isNotEmpty(areaDaos)) {
                    // The area name comes from the remote device's own areaId, not from its power
                    // source's area.
                    Optional<AreaDao> areaOp = StreamUtils.findFirst(areaDaos, a -> ObjectUtil.equal(a.getAreaId(), assetRemoteDeviceDao.getAreaId()));
                    areaOp.ifPresent(areaDao -> assetRemoteDeviceDao.setAreaName(areaDao.getAreaName()));
                }
            }
        }

        return TableDataInfo.build(page);
    }

    @Override
    public AssetRemoteDeviceDao getInfo(String id) {
        // Returns null when the id is unknown, and returns the row without enrichment when it has
        // no power source.
        AssetRemoteDeviceDao info = this.getById(id);
        if (Objects.nonNull(info) && StrUtils.isNotBlank(info.getPowerSourceId())) {
            // 查询共用同一电源的设备
            LambdaQueryWrapper<AssetRemoteDeviceDao> lqw = Wrappers.lambdaQuery();
            // This list includes the requested row itself along with every other target sharing
            // its power source.
            lqw.eq(AssetRemoteDeviceDao::getPowerSourceId, info.getPowerSourceId());
            List<AssetRemoteDeviceDao> list = this.list(lqw);
            if (CollectionUtils.isNotEmpty(list)) {
                List<ShutdownDeviceOfCommonPowerSource> newList = getShutdownDeviceOfCommonPowerSources(list);
                info.setShutdownDevicesOfCommonPowerSource(newList);
            }

            // supportShutdown stays null when the power source has no live entry in DataBuffer or
            // reports no control-support block; that null is passed into each composite member
            // entry below.
            Boolean supportShutdown;
            List<Integer> segments = new ArrayList<>();
            // MASTER is always added first, so the outlet list is never empty and the check below
            // always sets it.
            segments.add(SegmentsEnum.MASTER.getValue());
            DeviceData deviceData = DataBuffer.getDeviceDataById(info.getPowerSourceId());
            if (Objects.nonNull(deviceData)) {
                if (Objects.nonNull(deviceData.getControlSupported())) {
                    supportShutdown = deviceData.getControlSupported().getSupportShutdown();
                } else {
                    supportShutdown = null;
                    log.info("deviceData.getControlSupported() is null");
                }

                Map<String, String> upsConfig = deviceData.getConfig();
                if (MapUtil.isNotEmpty(upsConfig)) {
                    // Load segments are added only when lsSupported is exactly "1". For example,
                    // lsNumber "2" yields [MASTER, LS1, LS2] and "1" yields [MASTER, LS1]; any
                    // other lsNumber leaves only MASTER.
                    if (Objects.equals("1", upsConfig.get(DataTag.lsSupported.name()))) {
                        String lsNumber = upsConfig.get(DataTag.lsNumber.name());
                        if (Objects.equals(lsNumber, "1")) {
                            segments.add(SegmentsEnum.LS1.getValue());
                        } else if (Objects.equals(lsNumber, "2")) {
                            segments.add(SegmentsEnum.LS1.getValue());
                            segments.add(SegmentsEnum.LS2.getValue());
                        }
                    }
                }
            } else {
                supportShutdown = null;
            }

            if (CollectionUtils.isNotEmpty(segments)) {
                info.setOutletsOfPowerSourceId(segments);
            }

            // The power-source id is tried first as a plain device and then as a composite device;
            // a composite also lists its member UPS devices, found through their compositeId.
            AssetDeviceDao assetDeviceDao = assetDeviceMapper.selectById(info.getPowerSourceId());
            if (Objects.nonNull(assetDeviceDao)) {
                info.setPowerSourceModel(assetDeviceDao.getModel());
                info.setPowerSourceAlias(assetDeviceDao.getAlias());
                info.setPowerSourceSerial(assetDeviceDao.getSerialNumber());
                info.setPowerSourceAreaId(assetDeviceDao.getAreaId());
                info.setPowerSourceConnectType(assetDeviceDao.getConnectType());
            } else {
                AssetCompositeDeviceDao assetCompositeDeviceDao = assetCompositeDeviceMapper.selectById(info.getPowerSourceId());
                if (Objects.nonNull(assetCompositeDeviceDao)) {
                    info.setPowerSourceCompositeName(assetCompositeDeviceDao.getName());
                    info.setPowerSourceAreaId(assetCompositeDeviceDao.getAreaId());
                    // 复合电源下的ups设备信息
                    LambdaQueryWrapper<AssetDeviceDao> lambdaQueryWrapper = new LambdaQueryWrapper<>();
                    lambdaQueryWrapper.eq(AssetDeviceDao::getCompositeId, assetCompositeDeviceDao.getId());
                    List<AssetDeviceDao> assetDeviceDaoList = assetDeviceMapper.selectList(lambdaQueryWrapper);
                    if (CollectionUtils.isNotEmpty(assetDeviceDaoList)) {
                        List<AssetPowerSourceVo> newList = new ArrayList<>();
                        for (AssetDeviceDao memberDevice : assetDeviceDaoList) {
                            // Every member gets the same supportShutdown value, read above from
                            // the DataBuffer entry keyed by the composite's own id, not by each
                            // member's id.
                            AssetPowerSourceVo assetPowerSourceVo = new AssetPowerSourceVo(memberDevice.getId(), memberDevice.getSerialNumber(),
                                    memberDevice.getModel(), memberDevice.getAlias(), supportShutdown);
                            newList.add(assetPowerSourceVo);
                        }

                        info.setDevicesInCompositeDevice(newList);
                    }
                }
            }

            // These use the same filters as queryPageList, so the detail view and the list view
            // show the same conditions and actions for a row.
            List<ShutdownConditionDao> conditionDaos = shutdownConditionMapper.selectList();
            List<ShutdownActionDao> actionDaos = shutdownActionMapper.selectList();
            if (CollectionUtils.isNotEmpty(conditionDaos)) {
                List<ShutdownConditionDao> conditionList = conditionDaos.stream()
                        .filter(condition -> ObjectUtil.equal(condition.getShutdownId(), info.getId())
                                && ObjectUtil.equal(condition.getShutdownType(), info.getShutdownType())
                                && condition.getConditionStatus()
                                && ObjectUtil.equal(condition.getPowerSourceId(), info.getPowerSourceId()))
                        .collect(Collectors.toList());
                info.setShutdownConditions(conditionList);
            }

            if (CollectionUtils.isNotEmpty(actionDaos)) {
                List<ShutdownActionDao> actionList = actionDaos.stream()
                        .filter(action -> ObjectUtil.equal(action.getShutdownId(), info.getId())
                                && action.getActionStatus()
                                && ObjectUtil.equal(action.getShutdownType(), info.getShutdownType()))
                        .collect(Collectors.toList());
                info.setShutdownActions(actionList);
            }
        }

        return info;
    }

    /**
     * Builds a light summary for each target sharing a power source, copying only the identity,
     * state, IP and outlet fields; the order of the input list is kept.
     */
    private static List<ShutdownDeviceOfCommonPowerSource> getShutdownDeviceOfCommonPowerSources(List<AssetRemoteDeviceDao> list) {
        List<ShutdownDeviceOfCommonPowerSource> newList = new ArrayList<>();
        for (AssetRemoteDeviceDao assetRemote : list) {
            ShutdownDeviceOfCommonPowerSource source = new ShutdownDeviceOfCommonPowerSource();
            source.setId(assetRemote.getId());
            source.setShutdownType(assetRemote.getShutdownType());
            source.setName(assetRemote.getName());
            source.setConnectionState(assetRemote.getConnectionState());
            source.setRunState(assetRemote.getRunState());
            source.setIp(assetRemote.getIp());
            source.setPowerSourceId(assetRemote.getPowerSourceId());
            source.setPowerSourceOutlet(assetRemote.getPowerSourceOutlet());
            newList.add(source);
        }
        return newList;
    }

    @Override
    public AssetRemoteDeviceDao getInfoByMorId(String morId) {
        LambdaQueryWrapper<AssetRemoteDeviceDao> lqw = new LambdaQueryWrapper<>();
        lqw.eq(AssetRemoteDeviceDao::getMorId, morId);
        // Passing false makes getOne return the first match instead of throwing when several rows
        // share the same value.
        return getOne(lqw, false);
    }

    @Override
    public AssetRemoteDeviceDao getByRootTypeAndMorId(String rootId, String shutdownType, String morId) {
        LambdaQueryWrapper<AssetRemoteDeviceDao> lqw = new LambdaQueryWrapper<>();
        lqw.eq(AssetRemoteDeviceDao::getRootId, rootId)
                .eq(AssetRemoteDeviceDao::getShutdownType, shutdownType)
                .eq(AssetRemoteDeviceDao::getMorId, morId);
        return getOne(lqw, false);
    }

    @Override
    public AssetRemoteDeviceDao getCriticalHypervisor(List<AssetRemoteDeviceDao> allResourcesByVcenter, AssetRemoteDeviceDao vCenter) {
        // Looks for the VM whose IP equals the vCenter's IP. That VM's parentId holds the morId of
        // the hypervisor it runs on.
        Optional<AssetRemoteDeviceDao> vCenterVmOp = StreamUtils.findFirst(allResourcesByVcenter, vm -> Objects.equals(vm.getShutdownType(), ShutdownType.VM.getValue())
                && Objects.equals(vm.getIp(), vCenter.getIp()));
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.Hypervisor.getValue());
        queryWrapper.eq(AssetRemoteDeviceDao::getRootId, vCenter.getId());
        if (vCenterVmOp.isEmpty()) {
            queryWrapper.eq(AssetRemoteDeviceDao::getIp, vCenter.getIp());
        } else {
            queryWrapper.eq(AssetRemoteDeviceDao::getMorId, vCenterVmOp.get().getParentId());
        }

        return getOne(queryWrapper, false);
    }

    private LambdaQueryWrapper<AssetRemoteDeviceDao> buildQueryWrapper(AssetRemoteDevicePageDto assetRemoteDevicePageDto) {
        LambdaQueryWrapper<AssetRemoteDeviceDao> lqw = new LambdaQueryWrapper<>();
        // Each condition is added only when its DTO field is set. Text fields use LIKE (substring)
        // matching, while powerSourceOutlet and isProtected below use exact equality.
        lqw.like(StrUtils.isNotBlank(assetRemoteDevicePageDto.getId()), AssetRemoteDeviceDao::getId, assetRemoteDevicePageDto.getId());
        lqw.like(StrUtils.isNotBlank(assetRemoteDevicePageDto.getName()), AssetRemoteDeviceDao::getName, assetRemoteDevicePageDto.getName());
        lqw.like(StrUtils.isNotBlank(assetRemoteDevicePageDto.getConnectionState()), AssetRemoteDeviceDao::getConnectionState, assetRemoteDevicePageDto.getConnectionState());
        // The area filter is expanded to sub-areas through the mapper. Java evaluates the argument
        // first, so getAreaIdsByParentAreaId is called even when areaId is blank and the condition
        // is then dropped.
        lqw.in(StrUtils.isNotBlank(assetRemoteDevicePageDto.getAreaId()), AssetRemoteDeviceDao::getAreaId, areaMapper.getAreaIdsByParentAreaId(assetRemoteDevicePageDto.getAreaId(), assetRemoteDevicePageDto.getIncludeSubArea()));
        lqw.like(StrUtils.isNotBlank(assetRemoteDevicePageDto.getRunState()), AssetRemoteDeviceDao::getRunState, assetRemoteDevicePageDto.getRunState());
        // The free-text detail field searches the morId column.
        lqw.like(StrUtils.isNotBlank(assetRemoteDevicePageDto.getDetail()), AssetRemoteDeviceDao::getMorId, assetRemoteDevicePageDto.getDetail());
        lqw.like(StrUtils.isNotBlank(assetRemoteDevicePageDto.getRootId()), AssetRemoteDeviceDao::getRootId, assetRemoteDevicePageDto.getRootId());
        lqw.like(StrUtils.isNotBlank(assetRemoteDevicePageDto.getPowerSourceId()), AssetRemoteDeviceDao::getPowerSourceId, assetRemoteDevicePageDto.getPowerSourceId());
        lqw.eq(Objects.nonNull(assetRemoteDevicePageDto.getPowerSourceOutlet()), AssetRemoteDeviceDao::getPowerSourceOutlet, assetRemoteDevicePageDto.getPowerSourceOutlet());
        lqw.like(StrUtils.isNotBlank(assetRemoteDevicePageDto.getIp()), AssetRemoteDeviceDao::getIp, assetRemoteDevicePageDto.getIp());
        lqw.like(StrUtils.isNotBlank(assetRemoteDevicePageDto.getHostname()), AssetRemoteDeviceDao::getHostname, assetRemoteDevicePageDto.getHostname());
        lqw.in(CollectionUtils.isNotEmpty(assetRemoteDevicePageDto.getShutdownType()), AssetRemoteDeviceDao::getShutdownType, assetRemoteDevicePageDto.getShutdownType());
        lqw.like(StrUtils.isNotBlank(assetRemoteDevicePageDto.getManagedBy()), AssetRemoteDeviceDao::getManagedBy, assetRemoteDevicePageDto.getManagedBy());
        lqw.like(StrUtils.isNotBlank(assetRemoteDevicePageDto.getParentId()), AssetRemoteDeviceDao::getParentId, assetRemoteDevicePageDto.getParentId());
        lqw.like(StrUtils.isNotBlank(assetRemoteDevicePageDto.getVendor()), AssetRemoteDeviceDao::getVendor, assetRemoteDevicePageDto.getVendor());
        lqw.like(StrUtils.isNotBlank(assetRemoteDevicePageDto.getCriticality()), AssetRemoteDeviceDao::getCriticality, assetRemoteDevicePageDto.getCriticality());
        lqw.eq(Objects.nonNull(assetRemoteDevicePageDto.getIsProtected()), AssetRemoteDeviceDao::getIsProtected, assetRemoteDevicePageDto.getIsProtected());
        // Newest rows come first.
        lqw.orderByDesc(AssetRemoteDeviceDao::getCreateTime);
        return lqw;
    }

    @Override
    public boolean addAsset(AssetRemoteDeviceDao assetRemoteDeviceDao, ShutdownType shutdownType) {
        // An ESXi server is rejected if any row with its IP already has a root, meaning the host
        // is already part of a managed tree.
        if (shutdownType.getValue().equals(ShutdownType.EsxiServer.getValue())) {
            boolean isInVcenter = isEsxiHostControlByVcenter(assetRemoteDeviceDao.getIp(), null);
            if (isInVcenter) {
                throw new CustomException(ResultCode.ESXI_HOST_IN_VCENTER);
            }
        }

        // A hypervisor is rejected if its id is already stored as a standalone ESXi server, so one
        // host is never managed both ways.
        if (shutdownType.getValue().equals(ShutdownType.Hypervisor.getValue())) {
            boolean isInEsxiServer = isEsxiHostByEsxiServer(assetRemoteDeviceDao.getId());
            if (isInEsxiServer) {
                throw new CustomException(ResultCode.ESXI_HOST_IN_ESXI_SERVER);
            }
        }

        boolean result;
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        // Rows of these types are identified by their id (set by the caller from the remote
        // system); every other type is identified by IP plus shutdown type, so re-adding the same
        // address updates the existing row.
        if (StrUtils.equalsIn(shutdownType.getValue(), new String[]{ShutdownType.NetApp.getValue(), ShutdownType.EsxiServer.getValue(),
                ShutdownType.Hypervisor.getValue(), ShutdownType.vCenterServer.getValue(), ShutdownType.VM.getValue()})) {
            queryWrapper.eq(AssetRemoteDeviceDao::getId, assetRemoteDeviceDao.getId());
        } else {
            queryWrapper.eq(AssetRemoteDeviceDao::getIp, assetRemoteDeviceDao.getIp());
            queryWrapper.eq(AssetRemoteDeviceDao::getShutdownType, shutdownType.getValue());
        }

        // getOne throws if the key matches several rows, for example two rows with the same IP and
        // type.
        AssetRemoteDeviceDao storedDevice = this.getOne(queryWrapper);
        if (Objects.isNull(storedDevice)) {
            result = this.save(assetRemoteDeviceDao);

            if (!StrUtils.equalsIn(shutdownType.getValue(), new String[]{ShutdownType.NetApp.getValue(), ShutdownType.EsxiServer.getValue(),
                    ShutdownType.Hypervisor.getValue(), ShutdownType.vCenterServer.getValue(), ShutdownType.VM.getValue()})) {
                // After saving an IP-keyed type, the stored row is looked up again by IP, type,
                // username and area, and its id is copied back onto the caller's object so the
                // condition insert below uses the persisted id.
                LambdaQueryWrapper<AssetRemoteDeviceDao> wrapper = new LambdaQueryWrapper<>();
                wrapper.eq(AssetRemoteDeviceDao::getIp, assetRemoteDeviceDao.getIp());
                wrapper.eq(AssetRemoteDeviceDao::getShutdownType, assetRemoteDeviceDao.getShutdownType());
                wrapper.eq(AssetRemoteDeviceDao::getUsername, assetRemoteDeviceDao.getUsername());
                wrapper.eq(AssetRemoteDeviceDao::getAreaId, assetRemoteDeviceDao.getAreaId());
                AssetRemoteDeviceDao inDb = this.getOne(wrapper);
                if (Objects.nonNull(inDb)) {
                    assetRemoteDeviceDao.setId(inDb.getId());
                }
            }
        } else {
            // The stored id is copied onto the incoming object so that the caller and the
            // condition insert below both work with the existing row.
            assetRemoteDeviceDao.setId(storedDevice.getId());
            UpdateWrapper<AssetRemoteDeviceDao> wrapper = Wrappers.update();
            // On an existing row, only these columns can change, and each only when the new value
            // is present; name, states, IP, criticality and other fields keep their stored values.
            // A rediscovered VM also takes its discovered name, states, address and placement,
            // while its criticality keeps the stored value. timekey is always refreshed.
            boolean isVm = shutdownType.getValue().equals(ShutdownType.VM.getValue());
            wrapper.lambda()
                    .set(StrUtils.isNotBlank(assetRemoteDeviceDao.getPowerSourceId()), AssetRemoteDeviceDao::getPowerSourceId, assetRemoteDeviceDao.getPowerSourceId())
                    .set(Objects.nonNull(assetRemoteDeviceDao.getPowerSourceOutlet()), AssetRemoteDeviceDao::getPowerSourceOutlet, assetRemoteDeviceDao.getPowerSourceOutlet())
                    .set(Objects.nonNull(assetRemoteDeviceDao.getUsername()), AssetRemoteDeviceDao::getUsername, assetRemoteDeviceDao.getUsername())
                    .set(Objects.nonNull(assetRemoteDeviceDao.getPassword()), AssetRemoteDeviceDao::getPassword, assetRemoteDeviceDao.getPassword())
                    .set(Objects.nonNull(assetRemoteDeviceDao.getPort()), AssetRemoteDeviceDao::getPort, assetRemoteDeviceDao.getPort())
                    .set(StrUtils.isNotBlank(assetRemoteDeviceDao.getAreaId()), AssetRemoteDeviceDao::getAreaId, assetRemoteDeviceDao.getAreaId())
                    .set(isVm, AssetRemoteDeviceDao::getName, assetRemoteDeviceDao.getName())
                    .set(isVm, AssetRemoteDeviceDao::getConnectionState, assetRemoteDeviceDao.getConnectionState())
                    .set(isVm, AssetRemoteDeviceDao::getRunState, assetRemoteDeviceDao.getRunState())
                    .set(isVm, AssetRemoteDeviceDao::getIp, assetRemoteDeviceDao.getIp())
                    .set(isVm, AssetRemoteDeviceDao::getHostname, assetRemoteDeviceDao.getHostname())
                    .set(isVm, AssetRemoteDeviceDao::getOs, assetRemoteDeviceDao.getOs())
                    .set(isVm, AssetRemoteDeviceDao::getMorId, assetRemoteDeviceDao.getMorId())
                    .set(isVm, AssetRemoteDeviceDao::getVendor, assetRemoteDeviceDao.getVendor())
                    .set(isVm, AssetRemoteDeviceDao::getRootId, assetRemoteDeviceDao.getRootId())
                    .set(isVm, AssetRemoteDeviceDao::getParentId, assetRemoteDeviceDao.getParentId())
                    .set(isVm, AssetRemoteDeviceDao::getManagedBy, assetRemoteDeviceDao.getManagedBy())
                    .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                    .eq(AssetRemoteDeviceDao::getId, assetRemoteDeviceDao.getId());
            result = this.update(wrapper);
        }

        // A condition is ensured only after a successful save or update and only when a power
        // source is set.
        if (result && StringUtils.isNotBlank(assetRemoteDeviceDao.getPowerSourceId())) {
            this.insertSdByUpsSdConditionIfNull(assetRemoteDeviceDao.getId(), assetRemoteDeviceDao.getPowerSourceId(), assetRemoteDeviceDao.getShutdownType());
        }

        return result;
    }

    @Override
    public boolean isEsxiHostControlByVcenter(String ip, String vCenterId) {
        // With a vCenterId, the check is whether this IP already exists under that particular
        // root; without one, the check is whether it exists under any root.
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(AssetRemoteDeviceDao::getIp, ip);

        if (StrUtils.isNotBlank(vCenterId)) {
            queryWrapper.eq(AssetRemoteDeviceDao::getRootId, vCenterId);
        } else {
            queryWrapper.isNotNull(AssetRemoteDeviceDao::getRootId).or().eq(AssetRemoteDeviceDao::getRootId, "");
        }

        // Count-based, so any number of matches above zero returns true.
        Long count = baseMapper.selectCount(queryWrapper);
        return count > 0L;
    }

    /**
     * Returns true when the id is already stored as an EsxiServer row.
     */
    public boolean isEsxiHostByEsxiServer(String id) {
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(AssetRemoteDeviceDao::getId, id);
        queryWrapper.eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.EsxiServer.getValue());

        Long count = baseMapper.selectCount(queryWrapper);
        return count > 0L;
    }

    // 指定ESXi主机是否在esxi server中
    private boolean isEsxiHostControlByEsxiServer(String ip) {
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(AssetRemoteDeviceDao::getIp, ip).eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.EsxiServer.getValue());


        Long count = baseMapper.selectCount(queryWrapper);
        return count > 0L;
    }

    @Override
    public List<AssetRemoteDeviceDao> getAssetRemoteDeviceList(List<String> powerSourceIds) {
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        // Returns targets of every shutdown type attached to any of the given power sources.
        queryWrapper.in(AssetRemoteDeviceDao::getPowerSourceId, powerSourceIds);

        return this.list(queryWrapper);
    }

    @Override
    public List<AssetRemoteDeviceDao> getVmListByCluster(String clusterName) {
        // Resolution takes two steps: rows managed by the cluster are taken as hosts, and then VMs
        // managed by any of those host names are returned. For example, cluster C1 managing h1 and
        // h2 yields the VMs whose managedBy is h1 or h2.
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(AssetRemoteDeviceDao::getManagedBy, clusterName);
        List<AssetRemoteDeviceDao> hostAssetList = this.list(queryWrapper);
        if (CollectionUtils.isEmpty(hostAssetList)) {
            // Returns null, not an empty list, when nothing is managed by the cluster.
            return null;
        }
        List<String> names = StreamUtils.toList(hostAssetList, AssetRemoteDeviceDao::getName);

        LambdaQueryWrapper<AssetRemoteDeviceDao> wrapper = new LambdaQueryWrapper<>();
        wrapper.in(AssetRemoteDeviceDao::getManagedBy, names).eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.VM.getValue());

        return this.list(wrapper);
    }

    @Override
    public List<AssetRemoteDeviceDao> getAssetRemoteDeviceByRootId(String rootId) {
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        // The OR makes the root row itself part of the result along with all of its descendants.
        queryWrapper.eq(AssetRemoteDeviceDao::getRootId, rootId).or().eq(AssetRemoteDeviceDao::getId, rootId);

        return this.list(queryWrapper);
    }

    @Override
    public void addVm(List<RemoteVcenterManager.EsxiHost> esxiHostList, AssetRemoteDeviceDao rootInfo) {
        if (CollectionUtils.isEmpty(esxiHostList)) {
            return;
        }

        for (RemoteVcenterManager.EsxiHost esxiHost : esxiHostList) {
            // Hosts with no virtual machines are skipped; every VM found is recorded with its
            // host's asset name as managedBy and the host's managed-object value as parentId.
            List<VirtualMachine> virtualMachineList = VirtualMachineHelper.getVirtualMachineList(esxiHost.getHostSystem());
            if (CollectionUtils.isEmpty(virtualMachineList)) continue;

            for (VirtualMachine vm : virtualMachineList) {
                String managedBy = esxiHost.getAssetRemoteDeviceDao().getName();
                String parentId = esxiHost.getHostSystem().getMOR().val;
                addVmAsset(vm, rootInfo, managedBy, parentId);
            }
        }
    }

    @Override
    public void addVmAsset(VirtualMachine vm, AssetRemoteDeviceDao rootInfo, String managedBy, String parentId) {
        // The VM's identity is its config uuid when one can be read, and its name otherwise, so
        // VMs without config info are matched by name only.
        String vmUuid = "";
        String vmName = vm.getName();

        VirtualMachineConfigInfo virtualMachineConfigInfo = VirtualMachineHelper.getVirtualMachineConfigInfo(vm);
        if (Objects.nonNull(virtualMachineConfigInfo)) {
            vmUuid = virtualMachineConfigInfo.getUuid();
        }

        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.VM.getValue());
        if (StrUtils.isBlank(vmUuid) || "00000000-0000-0000-0000-000000000000".equals(vmUuid)) {
            queryWrapper.eq(AssetRemoteDeviceDao::getName, vmName);
        } else {
            queryWrapper.eq(AssetRemoteDeviceDao::getId, vmUuid);
        }

        AssetRemoteDeviceDao vmAsset = this.getOne(queryWrapper, false);
        // An existing row is reused so that fields set by users, such as power source and
        // credentials, are not lost when the VM is discovered again.
        if (Objects.isNull(vmAsset)) {
            vmAsset = new AssetRemoteDeviceDao();
        }

        vmAsset.setAreaId(rootInfo.getAreaId());
        vmAsset.setRootId(rootInfo.getId());
        vmAsset.setVendor(rootInfo.getVendor());
        vmAsset.setName(vmName);
        vmAsset.setShutdownType(ShutdownType.VM.getValue());
        vmAsset.setManagedBy(managedBy);
        // Under a standalone ESXi server root, the VM's parent is the root row's id; under a
        // vCenter it is the host's managed-object value passed in.
        if (Objects.equals(rootInfo.getShutdownType(), ShutdownType.EsxiServer.getValue())) {
            String vmParentId = rootInfo.getId();
            vmAsset.setParentId(vmParentId);
        } else {
            vmAsset.setParentId(parentId);
        }

        String morId = vm.getMOR().val;
        vmAsset.setMorId(morId);

        // Criticality is set for a new row (a stored VM keeps its own): the VM named exactly
        // "VMware vCenter Server" becomes CRITICAL and all others UNCRITICAL, before the IP check
        // below may raise it.
        if ("VMware vCenter Server".equals(vm.getName())) {
            vmAsset.setCriticality(Criticality.CRITICAL.getValue());
        } else {
            vmAsset.setCriticality(Criticality.UNCRITICAL.getValue());
        }

        VirtualMachineRuntimeInfo runtimeInfo = vm.getRuntime();
        // States are updated only when the runtime info is available; otherwise any states already
        // on the reused row stay.
        if (Objects.nonNull(runtimeInfo)) {
            vmAsset.setConnectionState(runtimeInfo.getConnectionState().name());
            vmAsset.setRunState(runtimeInfo.getPowerState().name());
        }

        if (Objects.nonNull(virtualMachineConfigInfo)) {
            // When the config uuid equals this constant, a row without an id gets a fresh random
            // id instead; any other uuid becomes the row id directly.
            if ("00000000-0000-0000-0000-000000000000".equals(virtualMachineConfigInfo.getUuid())) {
                vmAsset.setId(StrUtils.isBlank(vmAsset.getId()) ? IdUtil.randomUUID() : vmAsset.getId());
            } else {
                vmAsset.setId(virtualMachineConfigInfo.getUuid());
            }
            vmAsset.setOs(virtualMachineConfigInfo.getGuestFullName());
            vmAsset.setTimekey(System.currentTimeMillis());
        }

        GuestInfo guestInfo = VirtualMachineHelper.getGuestInfo(vm);
        if (Objects.nonNull(guestInfo)) {
            vmAsset.setIp(guestInfo.getIpAddress());
            vmAsset.setHostname(guestInfo.getHostName());
        }

        // A VM whose IP is in the local address list is always CRITICAL, overriding the name rule
        // above. requireNonNull throws if IpUtils returns no list.
        if (Objects.requireNonNull(IpUtils.getWinpowerIpList()).contains(vmAsset.getIp())) {
            vmAsset.setCriticality(Criticality.CRITICAL.getValue());
        }

        // inaccessible is stored as disconnected, so stored rows only carry the connection states
        // used elsewhere.
        if (RemoteConnectionState.inaccessible.name().equals(vmAsset.getConnectionState())) {
            vmAsset.setConnectionState(RemoteConnectionState.disconnected.name());
        }

        // addAsset with the VM type upserts by id; for an existing row it writes the discovered
        // columns and the user's power-source, credential, port and area when given.
        this.addAsset(vmAsset, ShutdownType.VM);
    }

    @Override
    public AssetRemoteDeviceDao getVcenter(String shutdownId) {
        // Returns null when the row is missing or has no root; otherwise returns its root row,
        // whatever type that root is.
        AssetRemoteDeviceDao assetRemoteDeviceDao = this.getById(shutdownId);
        if (Objects.isNull(assetRemoteDeviceDao)) {
            return null;
        }

        if (StrUtils.isBlank(assetRemoteDeviceDao.getRootId())) {
            return null;
        }

        return this.getById(assetRemoteDeviceDao.getRootId());
    }

    @Override
    public void initVcenterCriticality(String rootId) {
        // Both passes work on the root and all its descendants. The local-IP pass runs first, so a
        // VM matched by both passes ends up as INFRA_V_CENTER.
        List<AssetRemoteDeviceDao> assetRemoteDeviceDaoList = getAssetRemoteDeviceByRootId(rootId);
        if (CollectionUtils.isEmpty(assetRemoteDeviceDaoList)) {
            return;
        }
        initWinpowerCriticality(assetRemoteDeviceDaoList);
        initVcenterCriticality(assetRemoteDeviceDaoList);
    }

    private void initWinpowerCriticality(List<AssetRemoteDeviceDao> assetRemoteDeviceDaoList) {
        // The whole pass is skipped when no local IPv4 is found, even though the matching itself
        // uses the full local IP list.
        String winpowerIp = IpUtils.getWinpowerIpv4();
        if (StrUtils.isNotBlank(winpowerIp)) {
            List<AssetRemoteDeviceDao> vmList = StreamUtils.filter(assetRemoteDeviceDaoList, vm -> Objects.equals(vm.getShutdownType(), ShutdownType.VM.getValue()));
            if (CollectionUtils.isNotEmpty(vmList)) {
                vmList.forEach(vm -> {
                    // Each matching VM is updated separately by id and its timekey refreshed; VMs
                    // that do not match keep their current criticality.
                    if (Objects.requireNonNull(IpUtils.getWinpowerIpList()).contains(vm.getIp())) {
                        UpdateWrapper<AssetRemoteDeviceDao> wrapper = Wrappers.update();
                        wrapper.lambda()
                                .set(AssetRemoteDeviceDao::getCriticality, Criticality.INFRA_WP.getValue())
                                .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                                .eq(AssetRemoteDeviceDao::getId, vm.getId());
                        update(wrapper);
                    }
                });
            }
        }
    }

    private void initVcenterCriticality(List<AssetRemoteDeviceDao> assetRemoteDeviceDaoList) {
        // Only the first vCenterServer row in the list is considered.
        Optional<AssetRemoteDeviceDao> vCenterOp = StreamUtils.findFirst(assetRemoteDeviceDaoList, v -> Objects.equals(v.getShutdownType(), ShutdownType.vCenterServer.getValue()));
        if (vCenterOp.isEmpty()) {
            return;
        }

        AssetRemoteDeviceDao vCenter = vCenterOp.get();
        String vCenterIp = vCenter.getIp();
        if (StrUtils.isNotBlank(vCenterIp)) {
            // The VM carrying the vCenter's own IP is taken as the vCenter appliance and tagged
            // INFRA_V_CENTER. The update also checks the VM type, so a non-VM row with that id is
            // never changed.
            Optional<AssetRemoteDeviceDao> vCenterVmOp = StreamUtils.findFirst(assetRemoteDeviceDaoList, vm -> Objects.equals(vm.getShutdownType(), ShutdownType.VM.getValue())
                    && Objects.equals(vm.getIp(), vCenterIp));
            if (vCenterVmOp.isPresent()) {
                UpdateWrapper<AssetRemoteDeviceDao> wrapper = Wrappers.update();
                wrapper.lambda()
                        .set(AssetRemoteDeviceDao::getCriticality, Criticality.INFRA_V_CENTER.getValue())
                        .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                        .eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.VM.getValue())
                        .eq(AssetRemoteDeviceDao::getId, vCenterVmOp.get().getId());
                this.update(wrapper);
            }
        }
    }

    @Override
    public void setPowerSource(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData) {
        // Validation and the condition insert run only when a non-blank power source different
        // from the stored one is given; re-sending the same id skips them.
        if (StrUtils.isNotBlank(assetRemoteDeviceDto.getPowerSourceId())
                && !assetRemoteDeviceDto.getPowerSourceId().equals(dbData.getPowerSourceId())) {
            AssetDeviceDao assetDeviceDao = assetDeviceMapper.selectById(assetRemoteDeviceDto.getPowerSourceId());
            if (Objects.isNull(assetDeviceDao)) {
                AssetCompositeDeviceDao assetCompositeDeviceDao = assetCompositeDeviceMapper.selectById(assetRemoteDeviceDto.getPowerSourceId());
                if (Objects.isNull(assetCompositeDeviceDao)) {
                    // The new id must exist as either a plain device or a composite device; the
                    // composite flag is set from which table matched.
                    throw new CustomException(ResultCode.POWER_SOURCE_NOT_EXIST);
                }

                dbData.setIsCompositePowerSource(true);
            } else {
                dbData.setIsCompositePowerSource(false);
            }

            // The condition row is written right away, while dbData itself is only changed in
            // memory; this method never saves dbData, so the caller must persist it.
            insertSdByUpsSdConditionIfNull(dbData.getId(), assetRemoteDeviceDto.getPowerSourceId(), dbData.getShutdownType());
        }

        // A blank powerSourceId leaves the stored one unchanged; the DTO cannot clear a power
        // source through this method.
        if (StrUtils.isNotBlank(assetRemoteDeviceDto.getPowerSourceId())) {
            dbData.setPowerSourceId(assetRemoteDeviceDto.getPowerSourceId());
        }

        if (Objects.nonNull(assetRemoteDeviceDto.getPowerSourceOutlet())) {
            dbData.setPowerSourceOutlet(assetRemoteDeviceDto.getPowerSourceOutlet());
        }

        // IsProtectedEvent is published on every call, even when nothing changed, so listeners can
        // recompute protection for this target.
        IsProtectedEvent event = new IsProtectedEvent();
        event.setShutdownId(dbData.getId());
        event.setShutdownType(dbData.getShutdownType());
        SpringUtil.getApplicationContext().publishEvent(event);
    }

    @Override
    public void insertSdByUpsSdConditionIfNull(String shutdownId, String powerSourceId, String shutdownType) {
        // No condition is created without a power source or for NetAppCluster rows. shutdownType
        // must be non-null because equals is called on it.
        if (StrUtils.isBlank(powerSourceId) || shutdownType.equals(ShutdownType.NetAppCluster.getValue())) {
            return;
        }

        // The existence check is on power source, target id and condition name only, not type, so
        // at most one SD_BY_UPS_SD condition is kept for each target and power source pair.
        LambdaQueryWrapper<ShutdownConditionDao> shutdownConditionDaoLambdaQueryWrapper = new LambdaQueryWrapper<>();
        shutdownConditionDaoLambdaQueryWrapper.eq(ShutdownConditionDao::getPowerSourceId, powerSourceId);
        shutdownConditionDaoLambdaQueryWrapper.eq(ShutdownConditionDao::getShutdownId, shutdownId);
        shutdownConditionDaoLambdaQueryWrapper.eq(ShutdownConditionDao::getConditionName, ShutdownCondition.SD_BY_UPS_SD.getValue());
        List<ShutdownConditionDao> conditionList = shutdownConditionMapper.selectList(shutdownConditionDaoLambdaQueryWrapper);

        if (CollectionUtils.isEmpty(conditionList)) {
            // A new condition is created enabled with value 0, and under the target's type so that
            // the list and detail filters will pick it up.
            ShutdownConditionDao shutdownConditionDao = new ShutdownConditionDao();
            shutdownConditionDao.setShutdownId(shutdownId);
            shutdownConditionDao.setShutdownType(shutdownType);
            shutdownConditionDao.setPowerSourceId(powerSourceId);
            shutdownConditionDao.setConditionValue(0);
            shutdownConditionDao.setConditionName(ShutdownCondition.SD_BY_UPS_SD.getValue());
            shutdownConditionDao.setConditionStatus(true);
            shutdownConditionMapper.insert(shutdownConditionDao);
        }
    }

    @Override
    public void setArea(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData) {
        if (Objects.isNull(assetRemoteDeviceDto)) {
            return;
        }

        if (Objects.isNull(dbData)) {
            return;
        }

        // Only a non-blank area that differs from the stored one is checked; the new area must
        // resolve through selectByIdCanAdmin, otherwise AREA_NOT_EXIST is thrown. dbData is
        // changed in memory only.
        if (StrUtils.isNotBlank(assetRemoteDeviceDto.getAreaId())
                && !assetRemoteDeviceDto.getAreaId().equals(dbData.getAreaId())) {
            AreaDao areaDao = areaMapper.selectByIdCanAdmin(assetRemoteDeviceDto.getAreaId());
            if (Objects.isNull(areaDao)) {
                throw new CustomException(ResultCode.AREA_NOT_EXIST);
            }

            dbData.setAreaId(assetRemoteDeviceDto.getAreaId());
        }
    }

    @Override
    public void validateAreaMatchPowerSourceAreaId(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        String powerSourceAreaId;
        // For a vCenter, the area comes from the power sources of its hypervisors and must be the
        // same for all of them. For example, hypervisors powered from sources in areas A and A
        // give A, while A and B throw.
        if (ObjectUtil.equal(assetRemoteDeviceDao.getShutdownType(), ShutdownType.vCenterServer.getValue())) {
            List<AssetRemoteDeviceDao> assetRemoteDeviceDaoList = getManagedByPowerSourceIds(assetRemoteDeviceDao.getId());
            List<String> powerSourceAreaIdList = new ArrayList<>();
            for (AssetRemoteDeviceDao assetRemote : assetRemoteDeviceDaoList) {
                String newPowerSourceAreaId = getPowerSourceAreaId(assetRemote.getPowerSourceId());
                if (StrUtils.isNotBlank(newPowerSourceAreaId) && !powerSourceAreaIdList.contains(newPowerSourceAreaId)) {
                    powerSourceAreaIdList.add(newPowerSourceAreaId);
                }
            }

            // A vCenter whose hypervisors have no power source passes without any area check.
            if (CollectionUtils.isEmpty(powerSourceAreaIdList)) {
                return;
            }

            if (powerSourceAreaIdList.size() > 1) {
                throw new CustomException(ResultCode.DEVICE_SERVER_NOT_IN_SAME_AREA);
            }

            powerSourceAreaId = powerSourceAreaIdList.getFirst();
        } else {
            // Other types without a power source pass without any check.
            if (StrUtils.isBlank(assetRemoteDeviceDao.getPowerSourceId())) {
                return;
            }
            powerSourceAreaId = getPowerSourceAreaId(assetRemoteDeviceDao.getPowerSourceId());
        }

        // A blank area on the asset is never rejected; a set area must equal the power source's
        // area exactly.
        if (StrUtils.isNotBlank(assetRemoteDeviceDao.getAreaId())
                && ObjectUtil.notEqual(powerSourceAreaId, assetRemoteDeviceDao.getAreaId())) {
            throw new CustomException(ResultCode.DEVICE_SERVER_NOT_IN_SAME_AREA);
        }
    }

    private String getPowerSourceAreaId(String powerSourceId) {
        // A blank id yields an empty string, which the vCenter loop skips because it is blank.
        if (StrUtils.isBlank(powerSourceId)) {
            return "";
        }

        AssetDeviceDao assetDeviceDao = assetDeviceMapper.selectById(powerSourceId);
        if (Objects.isNull(assetDeviceDao)) {
            AssetCompositeDeviceDao assetCompositeDeviceDao = assetCompositeDeviceMapper.selectById(powerSourceId);
            if (Objects.isNull(assetCompositeDeviceDao)) {
                // An id found in neither device table throws POWER_SOURCE_NOT_EXIST instead of
                // returning null.
                throw new CustomException(ResultCode.POWER_SOURCE_NOT_EXIST);
            }

            return assetCompositeDeviceDao.getAreaId();
        }

        return assetDeviceDao.getAreaId();
    }

    private List<AssetRemoteDeviceDao> getManagedByPowerSourceIds(String vCenterId) {
        // Only hypervisor rows whose root is the given vCenter are returned.
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(AssetRemoteDeviceDao::getRootId, vCenterId)
                .eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.Hypervisor.getValue());
        return this.list(queryWrapper);
    }

    @Override
    public void updateNetAppNodeByCluster(AssetRemoteDeviceDao cluster) {
        UpdateWrapper<AssetRemoteDeviceDao> updateWrapper = Wrappers.update();
        // Copies the cluster's area, power source and outlet onto every NetApp node under it; null
        // values on the cluster are copied as well.
        updateWrapper.lambda()
                .set(AssetRemoteDeviceDao::getAreaId, cluster.getAreaId())
                .set(AssetRemoteDeviceDao::getPowerSourceId, cluster.getPowerSourceId())
                .set(AssetRemoteDeviceDao::getPowerSourceOutlet, cluster.getPowerSourceOutlet())
                .eq(AssetRemoteDeviceDao::getRootId, cluster.getId())
                .in(AssetRemoteDeviceDao::getShutdownType, ShutdownType.NetApp.getValue());
        // update returns true only when at least one row changed, so a cluster with no nodes skips
        // the condition step.
        if (this.update(updateWrapper)) {
            LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(AssetRemoteDeviceDao::getRootId, cluster.getId())
                    .eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.NetApp.getValue());
            List<AssetRemoteDeviceDao> nodes = this.list(queryWrapper);
            if (ObjectUtil.isNotEmpty(nodes)) {
                for (AssetRemoteDeviceDao dao : nodes) {
                    // Each node is re-read after the update, so the condition is ensured against
                    // the power source it was just given.
                    insertSdByUpsSdConditionIfNull(dao.getId(), dao.getPowerSourceId(), dao.getShutdownType());
                }
            }
        }
    }

    @Override
    public void updateNetAppByNode(AssetRemoteDeviceDao node) {
        UpdateWrapper<AssetRemoteDeviceDao> updateWrapper = Wrappers.update();
        // Copies a node's area, power source and outlet to the rows sharing its root and to the
        // root row itself; unlike the cluster path, no conditions are ensured here.
        updateWrapper.lambda()
                .set(AssetRemoteDeviceDao::getAreaId, node.getAreaId())
                .set(AssetRemoteDeviceDao::getPowerSourceId, node.getPowerSourceId())
                .set(AssetRemoteDeviceDao::getPowerSourceOutlet, node.getPowerSourceOutlet())
                .eq(AssetRemoteDeviceDao::getRootId, node.getRootId())
                .or()
                .eq(AssetRemoteDeviceDao::getId, node.getRootId())
                .in(AssetRemoteDeviceDao::getShutdownType, ShutdownType.NetApp.getValue(), ShutdownType.NetAppCluster.getValue());
        this.update(updateWrapper);
    }

    @Override
    public void updateAreaByVcenter(AssetRemoteDeviceDao vCenter) {
        UpdateWrapper<AssetRemoteDeviceDao> updateWrapper = Wrappers.update();
        // Pushes the vCenter's area down to the rows under it so the whole tree stays in one area.
        updateWrapper.lambda()
                .set(AssetRemoteDeviceDao::getAreaId, vCenter.getAreaId())
                .eq(AssetRemoteDeviceDao::getRootId, vCenter.getId())
                .in(AssetRemoteDeviceDao::getShutdownType, ShutdownType.VM.getValue(), ShutdownType.Hypervisor.getValue(),
                        ShutdownType.Cluster.getValue(), ShutdownType.vCenterServer);
        this.update(updateWrapper);
    }

    @Async
    @EventListener
    public void whenPowerSourceDelete(final DeviceDeletedEvent deviceDeletedEvent) {
        if (Objects.isNull(deviceDeletedEvent)){
            return;
        }

        if (CollectionUtils.isEmpty(deviceDeletedEvent.getDeviceIds())) {
            return;
        }

        // SPS targets are found before their power source is cleared below; each removal event
        // carries the row as loaded, which still holds the deleted power-source id.
        List<AssetRemoteDeviceDao> serverList = getAssetRemoteDeviceList(deviceDeletedEvent.getDeviceIds());
        if (CollectionUtils.isNotEmpty(serverList)) {
            List<AssetRemoteDeviceDao> spsList = StreamUtils.filter(serverList, o -> o.getShutdownType().equals(ShutdownType.SPS.getValue()));
            if (CollectionUtils.isNotEmpty(spsList)) {
                for (AssetRemoteDeviceDao sps : spsList) {
                    SpsRemoveEvent spsRemoveEvent = new SpsRemoveEvent();
                    spsRemoveEvent.setDeleteSps(true);
                    spsRemoveEvent.setSpsDisAssignPowerSource(false);
                    spsRemoveEvent.setSps(sps);
                    SpringUtil.publishEvent(spsRemoveEvent);
                }
            }
        }

        // Every target of any type attached to a deleted device is detached: its power source is
        // blanked, its outlet nulled and isProtected set to false.
        UpdateWrapper<AssetRemoteDeviceDao> updateWrapper = Wrappers.update();
        updateWrapper.lambda().in(AssetRemoteDeviceDao::getPowerSourceId, deviceDeletedEvent.getDeviceIds())
                .set(AssetRemoteDeviceDao::getPowerSourceId, "")
                .set(AssetRemoteDeviceDao::getIsProtected, false)
                .set(AssetRemoteDeviceDao::getPowerSourceOutlet, null);
        this.update(updateWrapper);

        // Shutdown conditions tied to the deleted devices are removed last, after the targets no
        // longer reference them.
        LambdaQueryWrapper<ShutdownConditionDao> lqw = Wrappers.lambdaQuery();
        lqw.in(ShutdownConditionDao::getPowerSourceId, deviceDeletedEvent.getDeviceIds());
        shutdownConditionMapper.delete(lqw);
    }
}
