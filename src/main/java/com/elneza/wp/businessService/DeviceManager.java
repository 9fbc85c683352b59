package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elneza.wp.bean.dto.assetdevice.AddDeviceDto;
import com.elneza.wp.bean.dto.assetdevice.BatchActivateDevicesDto;
import com.elneza.wp.bean.dto.assetdevice.BatchAddDevicesDto;
import com.elneza.wp.bean.dto.assetdevice.QueryDeviceApiDto;
import com.elneza.wp.bean.dto.assetdevice.QueryDeviceDto;
import com.elneza.wp.bean.dto.assetdevice.SearchDeviceDto;
import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AssetCompositeDeviceDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.CredentialDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.event.device.DeviceActiveStatusBatchChangedEvent;
import com.elneza.wp.bean.event.device.DeviceAddedEvent;
import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.bean.model.ComPort;
import com.elneza.wp.bean.model.ControlSupported;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.bean.po.sysconfig.WarrantySetting;
import com.elneza.wp.bean.vo.assetdevice.AssetDeviceVo;
import com.elneza.wp.bean.vo.assetdevice.AssetPowerSourceVo;
import com.elneza.wp.common.core.constant.NetworkPortConstants;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.SegmentsEnum;
import com.elneza.wp.common.core.constant.ups.WarrantyStatus;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.comms.api.CommApi;
import com.elneza.wp.comms.api.SearchApi;
import com.elneza.wp.comms.message.event.AddDeviceEvent;
import com.elneza.wp.comms.message.event.UpdateDeviceEvent;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.util.DeviceLicenseUtils;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchResult;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.SysConfigService;
import com.elneza.wp.service.AreaService;
import com.elneza.wp.service.AssetCompositeDeviceService;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.ComPortSettingService;
import com.elneza.wp.service.CredentialService;
import com.elneza.wp.service.DeviceCredentialService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Generated;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
@Slf4j
public class DeviceManager {
    private final AssetDeviceService iAssetDeviceService;
    private final SearchApi searchApi;
    private final CommApi commApi;
    private final DeviceCredentialService iDeviceCredentialService;
    private final CredentialService iCredentialService;
    private final SysConfigService sysConfigService;
    private final ComPortSettingService comPortSettingService;
    private final ScheduleBatteryTestManager scheduleBatteryTestManager;
    private final ScheduleShutdownManager scheduleShutdownManager;
    private final PermissionManager permissionManager;
    private final FilterManager filterManager;
    private final ComPortManager comPortManager;
    private final AssetCompositeDeviceService iAssetCompositeDeviceService;
    private final AreaService iAreaService;
    private final SysConfigService iSysConfigService;

    public TableDataInfo<AssetDeviceVo> listDevices(QueryDeviceApiDto queryDevice, PageQuery pageQuery) {
        QueryDeviceDto queryDeviceDto = new QueryDeviceDto();
        BeanUtil.copyProperties(queryDevice, queryDeviceDto);
        queryDeviceDto.setAreaIds(filterManager.listAreaIds(queryDevice.getAreaId(), queryDevice.getIncludeSubArea()));
        // warranty status is computed below, so with that filter the paging is applied afterwards
        PageQuery dbPageQuery = pageQuery;
        if (ObjectUtil.isNotEmpty(queryDevice.getWarrantyStatus())) {
            dbPageQuery = new PageQuery();
        }
        TableDataInfo<AssetDeviceVo> devicePage = iAssetDeviceService.queryPageList(queryDeviceDto, dbPageQuery);
        if (ObjectUtil.isEmpty(devicePage.getData())) {
            return devicePage;
        }

        Map<String, String> map = new HashMap<>();
        Set<String> ids = ListUtil.toSet(devicePage.getData(), AssetDeviceVo::getCompositeId);
        if (ObjectUtil.isNotEmpty(ids)) {
            List<AssetCompositeDeviceDao> daoList = iAssetCompositeDeviceService.listByIds(ids);
            map = ListUtil.toMap(daoList, AssetCompositeDeviceDao::getId, AssetCompositeDeviceDao::getName);
        }

        Map<String, AreaDao> areaMap = new HashMap<>();
        Set<String> areaIds = ListUtil.toSet(devicePage.getData(), AssetDeviceVo::getAreaId);
        if (ObjectUtil.isNotEmpty(areaIds)) {
            List<AreaDao> areaDaos = iAreaService.listByIds(areaIds);
            areaMap = ListUtil.toMap(areaDaos, AreaDao::getAreaId, item -> item);
        }
        WarrantySetting warrantySetting = iSysConfigService.getConfig(WarrantySetting.class);
        LocalDateTime now = LocalDateTime.now();
        for (AssetDeviceVo assetDeviceVo : devicePage.getData()) {
            if (ObjectUtil.isNotEmpty(assetDeviceVo.getCompositeId())) {
                assetDeviceVo.setCompositeName(map.get(assetDeviceVo.getCompositeId()));
            }
            AreaDao areaDao = areaMap.get(assetDeviceVo.getAreaId());
            if (ObjectUtil.isNotEmpty(areaDao)) {
                assetDeviceVo.setAreaName(areaDao.getAreaName());
                assetDeviceVo.setContactName(areaDao.getContactName());
                assetDeviceVo.setContactEmail(areaDao.getContactEmail());
                assetDeviceVo.setContactPhone(areaDao.getContactPhone());
            }

            assetDeviceVo.setWarrantyEndTime(calculateWarrantyEndTime(assetDeviceVo.getWarrantyStartTime(), warrantySetting));
            assetDeviceVo.setWarrantyStatus(calculateWarrantyStatus(assetDeviceVo.getWarrantyEndTime(), warrantySetting, now));
        }
        if (ObjectUtil.isNotEmpty(queryDevice.getWarrantyStatus())) {
            devicePage = TableDataInfo.ofPage(ListUtil.filter(devicePage.getData(), assetDevice -> queryDevice.getWarrantyStatus().contains(assetDevice.getWarrantyStatus())), pageQuery);
        }
        return devicePage;
    }


    @EventListener ({AddDeviceEvent.class})
    public void addDevice(AddDeviceEvent deviceEvent) {
        if (deviceEvent == null || deviceEvent.getDeviceDao() == null) {
            return;
        }
        try {
            if (Objects.isNull(deviceEvent.getDeviceDao().getDeviceType())) {
                deviceEvent.getDeviceDao().setDeviceType(DeviceType.UPS.getId());
            }
            log.info(" add new device to db: {}", BeanCopyUtil2.toJsonString(deviceEvent.getDeviceDao()));

            WarrantySetting warrantySetting = iSysConfigService.getConfig(WarrantySetting.class);
            if (Objects.nonNull(warrantySetting.getAutoSetStartTime()) && warrantySetting.getAutoSetStartTime()) {
                deviceEvent.getDeviceDao().setWarrantyStartTime(LocalDateTime.now());
            }
            iAssetDeviceService.saveOrUpdateDevice(deviceEvent.getDeviceDao());

            if (ObjectUtil.isNotEmpty(deviceEvent.getDeviceCredentialDao())) {
                iDeviceCredentialService.saveOrUpdate(deviceEvent.getDeviceCredentialDao());
            }

            DeviceAddedEvent deviceAddedEvent = new DeviceAddedEvent(deviceEvent.getDeviceDao().getId(), deviceEvent.getDeviceDao().getAreaId(), deviceEvent.getDeviceDao().getDeviceType());
            SpringUtil.getApplicationContext().publishEvent(deviceAddedEvent);

        } catch (Exception ex) {
            log.error(" addOrUpdateDevice error {}", String.valueOf(ex));
            if (TransactionSynchronizationManager.isActualTransactionActive()) {
                throw new CustomException(ResultCode.DATABASE_EXECUTION_ERROR);
            }
        }
    }

    /**
     * 此处保存修改后的到db
     */
    @Async
    @EventListener
    public void updateDevice(UpdateDeviceEvent deviceEvent) {
        if (Objects.isNull(deviceEvent)) {
            return;
        }
        AssetDeviceDao deviceDao = deviceEvent.getDeviceDao();
        if (Objects.isNull(deviceDao)) {
            return;
        }

        String serialNumber = deviceDao.getSerialNumber();
        if (StringUtil.isNotEmpty(serialNumber) && serialNumber.length() > 64) {
            log.debug("不合理的序列号({})长度({})，超过当前系统支持的最大长度(64).请检查UPS数据来源处的serialNumber，系统将截取合适长度存入DB", serialNumber, serialNumber.length());
            deviceDao.setSerialNumber(serialNumber.substring(0, 64));
        }

        try {
            iAssetDeviceService.saveOrUpdateDevice(deviceDao);
        } catch (Exception ex) {
            log.error("saveOrUpdateDevice(ID={},Alias={},IP={}) error:{}", new Object[]{deviceDao.getId(), deviceDao.getAlias(), deviceDao.getIp(), ex.getMessage()});
        }
    }

    @Transactional (rollbackFor = Exception.class)
    public void batchActivateDevices(BatchActivateDevicesDto dto) {
        List<String> deviceIds = dto.getDeviceIds();
        Boolean isActive = dto.getIsActive();
        if (!ObjectUtil.isAllNotEmpty(deviceIds, isActive)) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID);
        }

        if (!permissionManager.hasAdminPermissionForDevices(deviceIds)) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }

        List<AssetDeviceDao> deviceDaoList = this.iAssetDeviceService.selectByIds(deviceIds);
        if (CollectionUtils2.isEmpty(deviceDaoList)) {
            return;
        }

        if (isActive) {
            activateDevices(deviceDaoList);
        } else {
            deactivateDevices(deviceDaoList);
        }
    }

    private void activateDevices(List<AssetDeviceDao> updateDeviceList) {
        updateDeviceList = ListUtil.filter(updateDeviceList, d -> !d.getIsActive());
        if (CollectionUtils2.isEmpty(updateDeviceList)) {
            return;
        }

        if (!DeviceLicenseUtils.canBeActivated(updateDeviceList)) {
            throw new CustomException(ResultCode.DEVICE_CANNOT_BE_ACTIVATED);
        }

        List<String> updateDeviceIds = ListUtil.toList(updateDeviceList, AssetDeviceDao::getId);
        LambdaUpdateWrapper<AssetDeviceDao> updateWrapper = Wrappers.<AssetDeviceDao>update()
                .lambda().set(AssetDeviceDao::getIsActive, true)
                .in(AssetDeviceDao::getId, updateDeviceIds);

        if (!this.iAssetDeviceService.update(updateWrapper)) {
            throw new CustomException(ResultCode.DATABASE_EXECUTION_ERROR);
        }

        Map<String, DeviceCredentialDao> updateDeviceCredentialMap = this.iDeviceCredentialService.getCredentialDaoMap();
        MonitoringSetting monitoringSetting = this.iSysConfigService.getConfig(MonitoringSetting.class);
        DeviceActiveStatusBatchChangedEvent event = new DeviceActiveStatusBatchChangedEvent(updateDeviceIds, updateDeviceCredentialMap, monitoringSetting, true);
        SpringUtil.getApplicationContext().publishEvent(event);
    }

    private void deactivateDevices(List<AssetDeviceDao> updateDeviceList) {
        updateDeviceList = ListUtil.filter(updateDeviceList, AssetDeviceDao::getIsActive);
        if (CollectionUtils2.isEmpty(updateDeviceList)) {
            return;
        }

        List<String> updateDeviceIds = ListUtil.toList(updateDeviceList, AssetDeviceDao::getId);
        LambdaUpdateWrapper<AssetDeviceDao> updateWrapper = Wrappers.<AssetDeviceDao>update()
                .lambda().set(AssetDeviceDao::getIsActive, false)
                .in(AssetDeviceDao::getId, updateDeviceIds);
        if (!this.iAssetDeviceService.update(updateWrapper)) {
            throw new CustomException(ResultCode.DATABASE_EXECUTION_ERROR);
        }

        DeviceActiveStatusBatchChangedEvent event = new DeviceActiveStatusBatchChangedEvent(updateDeviceIds, null, null, false);
        SpringUtil.getApplicationContext().publishEvent(event);
    }

    public ResponseResult<Void> searchDevices(SearchDeviceDto searchDeviceDto, String loginUserId) {
        SearchConfig searchConfig = new SearchConfig(loginUserId);

        if (searchDeviceDto.getAreaId() == null) {
            searchConfig.setAreaId("00000000-0000-0000-0000-000000000000");
        } else {
            AreaDao areaDao = iAreaService.getById(searchDeviceDto.getAreaId());
            if (areaDao == null) {
                return ResponseResult.fromErrorCode(ResultCode.AREA_NOT_EXIST);
            }
            searchConfig.setAreaId(searchDeviceDto.getAreaId());
        }

        if (!permissionManager.hasAdminPermissionForArea(searchConfig.getAreaId())) {
            return ResponseResult.fromErrorCode(ResultCode.AREA_NO_ADMIN_PERMISSION);
        }

        if (Objects.nonNull(searchDeviceDto.getDeviceType())) {
            if (DeviceType.fromId(searchDeviceDto.getDeviceType()) == DeviceType.Invalid) {
                return ResponseResult.fromErrorCodeWithSuffix(ResultCode.COMMON_PARAMETER_INVALID, "deviceType invalid");
            }
            searchConfig.setDeviceType(searchDeviceDto.getDeviceType());
        } else {
            searchConfig.setDeviceType(DeviceType.UPS.getId());
        }

        switch (ConnectionType.fromId(searchDeviceDto.getType())) {
            case serial:
                if (CollectionUtils2.isEmpty(searchDeviceDto.getComPorts())) {
                    return ResponseResult.fromErrorCodeWithSuffix(ResultCode.COMMON_PARAMETER_INVALID, "comPorts cannot be empty");
                }
                this.comPortSettingService.rescanSystemComPorts();
                List<String> panelComPorts = this.comPortSettingService.getComPortSetting().getComPorts();
                for (String inputComPort : searchDeviceDto.getComPorts()) {
                    if (!"usb".equalsIgnoreCase(inputComPort) && (CollectionUtils2.isEmpty(panelComPorts) || !panelComPorts.contains(inputComPort))) {
                        return ResponseResult.fromErrorCodeWithSuffix(ResultCode.COM_PORT_NOT_EXIST, inputComPort);
                    }
                }
                searchConfig.setComPorts(searchDeviceDto.getComPorts());
                break;
            case modbusTcp:
            case snmp:
            case nmc2:
                validateSearchDto(searchDeviceDto);
                searchConfig.setIpType(searchDeviceDto.getIpType());
                if (searchDeviceDto.getIpType() == 3) {
                    searchConfig.setStartIp(searchDeviceDto.getStartIp());
                    searchConfig.setEndIp(searchDeviceDto.getEndIp());
                    searchConfig.setExcludeIps(iAssetDeviceService.selectIpsByIpRange(searchConfig.getStartIp(), searchConfig.getEndIp()));
                } else if (searchDeviceDto.getIpType() == 2) {
                    List<String> searchIps = Arrays.asList(searchDeviceDto.getIps().split(","));
                    searchConfig.setIps(searchIps);
                    searchConfig.setExcludeIps(iAssetDeviceService.getExistDeviceIps(searchIps));
                } else if (searchDeviceDto.getIpType() == 1) {
                    // get exist devices
                    List<String> existDeviceIps = iAssetDeviceService.selectAllIps();
                    searchConfig.setExcludeIps(iAssetDeviceService.getExistDeviceIps(existDeviceIps));
                }

                if ((searchDeviceDto.getType() == ConnectionType.snmp.getId() || searchDeviceDto.getType() == ConnectionType.nmc2.getId()) && ObjectUtil.isNotEmpty(searchDeviceDto.getCredential())) {
                    String credentialId = searchDeviceDto.getCredential().getId();
                    DeviceCredentialDao credentialDao = null;

                    if (ObjectUtil.isNotEmpty(credentialId)) {
                        CredentialDao credentialService = this.iCredentialService.getById(credentialId);
                        if (!ObjectUtil.isNotEmpty(credentialService) || !credentialService.getCreateUserId().equals(LoginUserHolder.getUserId())) {
                            throw new CustomException(ResultCode.CREDENTIAL_ID_INVALID_OR_NOT_PERMIT);
                        }
                        credentialDao = new DeviceCredentialDao();
                        BeanUtil.copyProperties(credentialService, credentialDao);
                    }

                    if (Objects.isNull(credentialDao)) {
                        credentialDao = new DeviceCredentialDao();
                        BeanUtil.copyProperties(searchDeviceDto.getCredential(), credentialDao);
                    }

                    searchConfig.setCredentialDao(credentialDao);
                }

                searchConfig.setMonitoringSetting(this.sysConfigService.getConfig(MonitoringSetting.class));

                if (ObjectUtils.isNotEmpty(searchDeviceDto.getPort())) {
                    searchConfig.setPort(searchDeviceDto.getPort());
                } else if (searchDeviceDto.getType() == ConnectionType.snmp.getId()) {
                    searchConfig.setPort(NetworkPortConstants.SNMP_PORT);
                } else if (searchDeviceDto.getType() == ConnectionType.modbusTcp.getId()) {
                    searchConfig.setPort(NetworkPortConstants.MODBUS_TCP_PORT);
                }
                break;
            default:
                return ResponseResult.fromErrorCodeWithSuffix(ResultCode.COMMON_PARAMETER_INVALID, "type is invalid");
        }
        searchConfig.setType(searchDeviceDto.getType());
        return searchApi.searchDevices(searchConfig);

    }

    @Transactional (rollbackFor = Exception.class)
    public void addManualDevice(AddDeviceDto addDeviceDto, String userId) {
        if (addDeviceDto.getAreaId() == null) {
            addDeviceDto.setAreaId("00000000-0000-0000-0000-000000000000");
        } else {
            AreaDao areaDao = iAreaService.getById(addDeviceDto.getAreaId());
            if (areaDao == null) {
                throw new CustomException(ResultCode.AREA_NOT_EXIST);
            }
        }

        if (!permissionManager.hasAdminPermissionForArea(addDeviceDto.getAreaId())) {
            throw new CustomException(ResultCode.AREA_NO_ADMIN_PERMISSION);
        }

        List<Integer> protocolIds = searchApi.getProtocolIdsSupportManuallyAdded();
        if (!protocolIds.contains(addDeviceDto.getProtocolId())) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "protocolId is invalid");
        }

        ComPort comPort = ListUtil.findFirst(comPortManager.getComPortInfo().getComPorts(), port -> port.getComPortName().equals(addDeviceDto.getComPort()));
        if (comPort == null) {
            throw new CustomException(ResultCode.COM_PORT_NOT_EXIST);
        }

        if (comPort.getUsage() == ComPort.USAGE_IN_USED_BY_DEVICE) {
            QueryDeviceDto queryDeviceDto = new QueryDeviceDto();
            queryDeviceDto.setComPort(addDeviceDto.getComPort());
            TableDataInfo<AssetDeviceVo> pageResult = iAssetDeviceService.queryPageList(queryDeviceDto, new PageQuery());
            for (AssetDeviceVo assetDeviceVo : pageResult.getData()) {
                if (!protocolIds.contains(assetDeviceVo.getProtocolId())) {
                    throw new CustomException(ResultCode.COM_PORT_IN_USED);
                }

                if (!addDeviceDto.getBaudRate().equals(assetDeviceVo.getBaudRate())) {
                    throw new CustomException(ResultCode.BAUD_RATE_MISMATCH);
                }

                if (addDeviceDto.getSlaveId().equals(assetDeviceVo.getSlaveId())) {
                    throw new CustomException(ResultCode.SLAVE_ID_IN_USED);
                }
            }
        } else {
            if (comPort.getUsage() != 0) {
                throw new CustomException(ResultCode.COM_PORT_IN_USED);
            }
        }

        AssetDeviceDao deviceDao = new AssetDeviceDao();
        deviceDao.setId(IdUtil.randomUUID());
        deviceDao.setAlias(addDeviceDto.getComPort() + "-" + DeviceType.fromId(addDeviceDto.getDeviceType()).name() + "_" + addDeviceDto.getSlaveId());
        deviceDao.setConnectType(addDeviceDto.getConnectType());
        deviceDao.setComPort(addDeviceDto.getComPort());
        deviceDao.setBaudRate(addDeviceDto.getBaudRate());
        deviceDao.setSlaveId(addDeviceDto.getSlaveId());
        deviceDao.setAreaId(addDeviceDto.getAreaId());
        deviceDao.setProtocolId(addDeviceDto.getProtocolId());
        deviceDao.setDeviceType(addDeviceDto.getDeviceType());
        this.iAssetDeviceService.saveOrUpdateDevice(deviceDao);

        this.commApi.addDevice(deviceDao, null, null);

    }

    @Transactional (rollbackFor = Exception.class)
    public void batchAddDevices(BatchAddDevicesDto batchAddDto, String userId) {
        if (ObjectUtil.isEmpty(batchAddDto)) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID);
        }

        if (batchAddDto.getAreaId() == null) {
            batchAddDto.setAreaId("00000000-0000-0000-0000-000000000000");
        } else {
            AreaDao areaDao = iAreaService.getById(batchAddDto.getAreaId());
            if (areaDao == null) {
                throw new CustomException(ResultCode.AREA_NOT_EXIST);
            }
        }

        if (!permissionManager.hasAdminPermissionForArea(batchAddDto.getAreaId())) {
            throw new CustomException(ResultCode.AREA_NO_ADMIN_PERMISSION);
        }

        List<Integer> protocolIds = searchApi.getProtocolIdsSupportManuallyAdded();
        if (!protocolIds.contains(batchAddDto.getProtocolId())) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "protocolId " + batchAddDto.getProtocolId() + " is invalid ");
        }

        if (batchAddDto.getEndPort() - batchAddDto.getStartPort() < 0) {
            throw new CustomException(ResultCode.COMMON_IP_PORT_EXCEPTION, "endPort can less than startPort");
        }

        // check in used port
        for (int port = batchAddDto.getStartPort(); port <= batchAddDto.getEndPort(); port++) {
            int finalPort = port;
            DeviceData deviceData = ListUtil.findFirst(DataBuffer.getAll(), item -> {
                if (item != null && item.getAssetDeviceDao() != null && item.getAssetDeviceDao().getPort() != null && item.getAssetDeviceDao().getIp() != null) {
                    return batchAddDto.getIp().equals(item.getAssetDeviceDao().getIp()) && finalPort == item.getAssetDeviceDao().getPort();
                }
                return false;
            });
            if (deviceData != null) {
                throw new CustomException(ResultCode.COMMON_IP_PORT_EXCEPTION, batchAddDto.getIp() + ":" + port + " in used");
            }
        }

        MonitoringSetting monitoringSetting = this.iSysConfigService.getConfig(MonitoringSetting.class);


        DeviceCredentialDao credentialDao = null;
        if ((batchAddDto.getConnectType() == ConnectionType.snmp.getId() || batchAddDto.getConnectType() == ConnectionType.nmc2.getId()) && ObjectUtil.isNotEmpty(batchAddDto.getCredential())) {
            String credentialId = batchAddDto.getCredential().getId();
            if (ObjectUtil.isNotEmpty(credentialId)) {
                CredentialDao credentialService = this.iCredentialService.getById(credentialId);
                if (!ObjectUtil.isNotEmpty(credentialService) || !credentialService.getCreateUserId().equals(LoginUserHolder.getUserId())) {
                    throw new CustomException(ResultCode.CREDENTIAL_ID_INVALID_OR_NOT_PERMIT);
                }
                credentialDao = new DeviceCredentialDao();
                BeanUtil.copyProperties(credentialService, credentialDao);
            }

            if (Objects.isNull(credentialDao)) {
                credentialDao = new DeviceCredentialDao();
                BeanUtil.copyProperties(batchAddDto.getCredential(), credentialDao);
            }

        }

        // devices beyond the remaining licensed number are added inactive
        int remainingDevicesNumber = DeviceLicenseUtils.getRemainingDevicesNumber();
        int count = 0;
        for (int port = batchAddDto.getStartPort(); port <= batchAddDto.getEndPort(); port++) {
            AssetDeviceDao deviceDao = BeanUtil.copyProperties(batchAddDto, AssetDeviceDao.class);
            deviceDao.setId(IdUtil.randomUUID());
            deviceDao.setAlias(ConnectionType.fromId(batchAddDto.getConnectType()).name().toUpperCase() + "-" + batchAddDto.getIp() + "-" + port);
            deviceDao.setPort(port);
            if (count < remainingDevicesNumber) {
                deviceDao.setIsActive(true);
                ++count;
            } else {
                deviceDao.setIsActive(false);
            }

            DeviceCredentialDao deviceCredentialDao = null;
            if (credentialDao != null) {
                deviceCredentialDao = new DeviceCredentialDao();
                BeanUtil.copyProperties(credentialDao, deviceCredentialDao);
                String newCredentialId = IdUtil.randomUUID();
                deviceCredentialDao.setId(newCredentialId);
                deviceCredentialDao.setDeviceId(deviceDao.getId());
                deviceDao.setCredentialId(newCredentialId);
            }
            SpringUtil.publishEvent(new AddDeviceEvent(deviceDao, deviceCredentialDao, monitoringSetting));
            this.commApi.addDevice(deviceDao, deviceCredentialDao, monitoringSetting);
        }

    }

    private void validateSearchDto(SearchDeviceDto searchDeviceDto) {
        switch (searchDeviceDto.getIpType()) {
            case 1:
                break;
            case 2:
                if (StringUtil.isEmpty(searchDeviceDto.getIps())) {
                    throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "ips can not be empty");
                } else {
                    List<String> ips = Arrays.asList(searchDeviceDto.getIps().split(","));
                    for (String ip : ips) {
                        if (!IpUtils.isValidIpv4(ip)) {
                            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "invalid ip: " + ip);
                        }
                    }
                }
                break;
            case 3:
                if (!StringUtil.isAllNotBlank(searchDeviceDto.getStartIp(), searchDeviceDto.getEndIp())) {
                    throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "startIp and endId can not be empty");
                } else if (!IpUtils.isValidIpv4(searchDeviceDto.getStartIp())) {
                    throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "invalid startIp: " + searchDeviceDto.getStartIp());
                } else if (!IpUtils.isValidIpv4(searchDeviceDto.getEndIp())) {
                    throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "invalid endIp: " + searchDeviceDto.getEndIp());
                }
                break;
            default:
                throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "ipVersion not support");
        }
    }

    public ResponseResult<SearchResult> getSearchStatus() {
        SearchResult status = searchApi.getSearchResult(LoginUserHolder.getUserId());
        return ResponseResult.successWithData(status);
    }

    @Transactional (rollbackFor = Exception.class)
    public int deleteDevices(List<String> deviceIds) {
        List<String> areaIds = this.iAssetDeviceService.getAreaIdsByDeviceIds(deviceIds);
        if (ObjectUtil.isEmpty(areaIds)) {
            return 0;
        } else {
            return doDeleteDevices(deviceIds, areaIds);
        }
    }

    private int doDeleteDevices(List<String> deviceIds, List<String> areaIds) {
        for (String areaId : areaIds) {
            if (!permissionManager.hasAdminPermissionForArea(areaId)) {
                throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
            }
        }

        List<AssetDeviceDao> assetDeviceDaos = iAssetDeviceService.selectByIds(deviceIds);

        int deleteCount = this.iAssetDeviceService.deleteByIds(deviceIds);

        if (deleteCount != deviceIds.size()) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }

        this.scheduleBatteryTestManager.removeDevices(deviceIds);
        this.scheduleShutdownManager.removeDevicesFromShutdowns(deviceIds);

        List<String> compositeIds = ListUtil.toList(assetDeviceDaos, AssetDeviceDao::getCompositeId);
        // devices outside any composite device affect none
        compositeIds.removeIf(Objects::isNull);
        DeviceDeletedEvent event = new DeviceDeletedEvent(deviceIds, areaIds, compositeIds);
        SpringUtil.getApplicationContext().publishEvent(event);

        this.commApi.removeDevicesFromPollingThreads(assetDeviceDaos);
        return deleteCount;
    }

    @Transactional (rollbackFor = Exception.class)
    public int deleteDevicesByArea(String areaId) {
        List<String> deviceIds = this.iAssetDeviceService.getDeviceIdsByAreaIds(Collections.singletonList(areaId));
        if (ObjectUtil.isEmpty(deviceIds)) {
            return 0;
        } else {
            return doDeleteDevices(deviceIds, Collections.singletonList(areaId));
        }
    }

    public List<AssetPowerSourceVo> getPowerSources(List<String> areaIds, boolean withSubAreas) {
        List<AssetDeviceDao> allDeviceList;
        if (CollectionUtils2.isNotEmpty(areaIds)) {
            List<String> queryAreaIds = new ArrayList<>();
            if (withSubAreas) {
                areaIds.forEach((s) -> {
                    queryAreaIds.addAll(this.filterManager.listAreaIds(s, withSubAreas));
                });
            } else {
                queryAreaIds.addAll(areaIds);
            }

            allDeviceList = this.iAssetDeviceService.getDevicesByAreaIds(queryAreaIds);
        } else {
            allDeviceList = this.iAssetDeviceService.list();
        }

        List<AssetDeviceDao> upsDeviceList = ListUtil.filter(allDeviceList, (d) -> {
            return Objects.equals(d.getDeviceType(), DeviceType.UPS.getId());
        });
        if (CollectionUtils2.isEmpty(upsDeviceList)) {
            return new ArrayList();
        }
        return this.toPowerSourceVos(upsDeviceList);
    }

    public List<AssetPowerSourceVo> toPowerSourceVos(List<AssetDeviceDao> assetDeviceDaos) {
        List<AssetPowerSourceVo> powerSourceVos = new ArrayList();
        if (CollectionUtils2.isEmpty(assetDeviceDaos)) {
            return powerSourceVos;
        } else {
            Iterator<AssetDeviceDao> iterator = assetDeviceDaos.iterator();

            while(iterator.hasNext()) {
                AssetDeviceDao assetDeviceDao = iterator.next();
                List<Integer> powerSourceOutlets = new ArrayList();
                AssetPowerSourceVo assetPowerSourceVo = new AssetPowerSourceVo();
                BeanUtil.copyProperties(assetDeviceDao, assetPowerSourceVo);
                powerSourceOutlets.add(SegmentsEnum.MASTER.getValue());
                DeviceData deviceData = DataBuffer.getDeviceDataById(assetDeviceDao.getId());
                ControlSupported controlSupported;
                if (Objects.nonNull(deviceData)) {
                    controlSupported = deviceData.getControlSupported();
                    if (Objects.nonNull(controlSupported)) {
                        assetPowerSourceVo.setSupportShutdown(controlSupported.getSupportShutdown());
                        assetPowerSourceVo.setSupportQuickTest(controlSupported.getSupportQuickTest());
                        assetPowerSourceVo.setSupportDeepTest(controlSupported.getSupportDeepTest());
                        assetPowerSourceVo.setSupportTestDuration(controlSupported.getSupportTestDuration());
                    }
                    assetPowerSourceVo.setConnected(deviceData.isConnected());

                    // load segments are reported by the device config
                    Map<String, String> configMap = deviceData.getConfig();
                    String lsCount;
                    if (ObjectUtil.isNotEmpty(configMap) && Objects.equals(configMap.get(DataTag.lsSupported.name()), "1")) {
                        lsCount = configMap.get(DataTag.lsNumber.name());
                        if (Objects.equals(lsCount, "1")) {
                            powerSourceOutlets.add(SegmentsEnum.LS1.getValue());
                        } else if (Objects.equals(lsCount, "2")) {
                            powerSourceOutlets.add(SegmentsEnum.LS1.getValue());
                            powerSourceOutlets.add(SegmentsEnum.LS2.getValue());
                        }
                    }
                }

                if (CollectionUtils2.isNotEmpty(powerSourceOutlets)) {
                    assetPowerSourceVo.setSegments(ListUtil.convert(powerSourceOutlets, String::valueOf));
                    assetPowerSourceVo.setPowerSourceOutlets(powerSourceOutlets);
                }

                powerSourceVos.add(assetPowerSourceVo);
            }

            return powerSourceVos;
        }
    }

    public List<AssetPowerSourceVo> getPowerSourcesForSps() {
        List<AssetDeviceDao> upsDeviceList = this.iAssetDeviceService.list();
        if (CollectionUtils2.isEmpty(upsDeviceList)) {
            return new ArrayList();
        } else {
            upsDeviceList = ListUtil.filter(upsDeviceList, (d) -> {
                return Objects.equals(d.getDeviceType(), DeviceType.UPS.getId());
            });
            if (CollectionUtils2.isEmpty(upsDeviceList)) {
                return new ArrayList();
            } else {
                List<AssetPowerSourceVo> powerSourceVos = this.toPowerSourceVos(upsDeviceList);
                List<AssetCompositeDeviceDao> compositeDeviceDaos = this.iAssetCompositeDeviceService.list();
                if (CollectionUtils2.isEmpty(compositeDeviceDaos)) {
                    return powerSourceVos;
                } else {
                    List<AssetPowerSourceVo> assetPowerSourceVos = new ArrayList();
                    compositeDeviceDaos.forEach((c) -> {
                        AssetPowerSourceVo assetPowerSourceVo = new AssetPowerSourceVo();
                        assetPowerSourceVo.setId(c.getId());
                        assetPowerSourceVo.setAlias(c.getName());
                        assetPowerSourceVo.setCluster(c.getName());
                        LambdaQueryWrapper<AssetDeviceDao> deviceQueryWrapper = Wrappers.lambdaQuery();
                        deviceQueryWrapper.eq(AssetDeviceDao::getCompositeId, c.getId());
                        List<AssetDeviceDao> deviceDaos = this.iAssetDeviceService.list(deviceQueryWrapper);
                        if (CollectionUtils2.isNotEmpty(deviceDaos)) {
                            assetPowerSourceVo.setDevices(BeanUtil.copyToList(deviceDaos, AssetPowerSourceVo.class));
                        }

                        assetPowerSourceVos.add(assetPowerSourceVo);
                    });
                    if (CollectionUtils2.isNotEmpty(assetPowerSourceVos)) {
                        powerSourceVos.addAll(assetPowerSourceVos);
                    }

                    return powerSourceVos;
                }
            }
        }
    }

    private LocalDateTime calculateWarrantyEndTime(LocalDateTime startTime, WarrantySetting warrantySetting) {
        if (ObjectUtil.isEmpty(startTime)) {
            return null;
        }
        return startTime.plusYears(warrantySetting.getPeriod());
    }

    private Integer calculateWarrantyStatus(LocalDateTime warrantyEndTime, WarrantySetting warrantySetting, LocalDateTime now) {
        if (ObjectUtil.isEmpty(warrantyEndTime)) {
            return WarrantyStatus.StartTimeNotSet.getId();
        }
        if (warrantyEndTime.isBefore(now)) {
            return WarrantyStatus.Expired.getId();
        }
        LocalDateTime warrantyEndTimeBeforeAlarmTime = warrantyEndTime.minusDays(warrantySetting.getAlarmWhenTimeLessThan());
        if (warrantyEndTimeBeforeAlarmTime.isBefore(now)) {
            return WarrantyStatus.ExpiresSoon.getId();
        }
        return WarrantyStatus.Normal.getId();
    }

    @Generated
    public DeviceManager(final AssetDeviceService iAssetDeviceService, final SearchApi searchApi, final CommApi commApi, final DeviceCredentialService iDeviceCredentialService, final CredentialService iCredentialService, final SysConfigService sysConfigService, final ComPortSettingService comPortSettingService, final ScheduleBatteryTestManager scheduleBatteryTestManager, final ScheduleShutdownManager scheduleShutdownManager, final PermissionManager permissionManager, final FilterManager filterManager, final ComPortManager comPortManager, final AssetCompositeDeviceService iAssetCompositeDeviceService, final AreaService iAreaService, final SysConfigService iSysConfigService) {
        this.iAssetDeviceService = iAssetDeviceService;
        this.searchApi = searchApi;
        this.commApi = commApi;
        this.iDeviceCredentialService = iDeviceCredentialService;
        this.iCredentialService = iCredentialService;
        this.sysConfigService = sysConfigService;
        this.comPortSettingService = comPortSettingService;
        this.scheduleBatteryTestManager = scheduleBatteryTestManager;
        this.scheduleShutdownManager = scheduleShutdownManager;
        this.permissionManager = permissionManager;
        this.filterManager = filterManager;
        this.comPortManager = comPortManager;
        this.iAssetCompositeDeviceService = iAssetCompositeDeviceService;
        this.iAreaService = iAreaService;
        this.iSysConfigService = iSysConfigService;
    }


}
