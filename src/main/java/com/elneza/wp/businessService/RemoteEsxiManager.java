/*
 * Registers a standalone ESXi host. It validates the request, connects with the supplied
 * credentials, and rejects vCenter endpoints and ESXi-type hosts that report clusters. It then
 * fills the device record from the host's runtime, config, DNS and hardware info and passes it to
 * the asset service's addAsset. When addAsset returns true, the host and cluster devices are
 * created or renamed. Finally a job status record with the configured ESXi detection interval is
 * published as an application event, all inside one transaction that rolls back on any exception.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.JobDeviceStatusDao;
import com.elneza.wp.common.core.config.DetectFrequencyConfig;
import com.elneza.wp.common.core.enums.shutdown.RemoteConnectionState;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.vm.ApiType;
import com.elneza.wp.vm.helper.ClusterHelper;
import com.elneza.wp.vm.helper.HostSystemHelper;
import com.elneza.wp.vm.helper.ServiceInstanceHelper;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostDnsConfig;
import com.vmware.vim25.HostRuntimeInfo;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.HostSystemInfo;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class RemoteEsxiManager {

    private final AssetRemoteDeviceService iAssetRemoteDeviceService;

    private final DetectFrequencyConfig frequency;

    /**
     * register esxi host
     *
     * @param assetRemoteDeviceDto remote auth info
     */
    @Transactional(rollbackFor = Exception.class)
    public void registerEsxiHost(AssetRemoteDeviceDto assetRemoteDeviceDto) {


        // Build esxi host
        AssetRemoteDeviceDao assetRemoteDevice = BeanUtil.copyProperties(assetRemoteDeviceDto, AssetRemoteDeviceDao.class);

        // The copy gives null only when the DTO is null, and then nothing is registered.
        if (Objects.isNull(assetRemoteDevice)) {

            return;
        }

        // Generate esxi host info
        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, assetRemoteDevice);

        // Decrypt ip address if necessary
        iAssetRemoteDeviceService.setPowerSource(assetRemoteDeviceDto, assetRemoteDevice);

        // Check duplicate ip at registration
        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(assetRemoteDevice);

        // Check esxi host and vcenter repetition
        if (iAssetRemoteDeviceService.isEsxiHostControlByVcenter(assetRemoteDevice.getIp(), null)) {
            throw new CustomException(ResultCode.ESXI_HOST_IN_VCENTER);
        }

        // Connect to the host
        ServiceInstance serviceInstance = ServiceInstanceHelper.checkServiceInstance(
                assetRemoteDevice.getIp(),
                assetRemoteDevice.getUsername(),
                assetRemoteDevice.getPassword(),
                false);

        // Without a service instance nothing more can be queried, so registration stops here.
        if (Objects.isNull(serviceInstance)) {

            throw new CustomException(ResultCode.NOT_FOUND_SERVICE_INSTANCE);
        }

        // Service instance info judgment
        AboutInfo aboutInfo = HostSystemHelper.getServerInfo(serviceInstance);

        if (Objects.nonNull(aboutInfo)) {

            log.info("current api type : {}", aboutInfo.getApiType());

            // The credentials must belong to a single host, so an endpoint that reports the
            // vCenter API type is refused.
            if (ApiType.VIRTUAL_CENTER.matches(aboutInfo.getApiType())) {

                throw new CustomException(ResultCode.VCENTER_ACCOUNT_NOT_MATCH_SELECTED_TYPE);
            }

            // Set host type
            assetRemoteDevice.setShutdownType(ShutdownType.EsxiServer.getValue());


            assetRemoteDevice.setDescription(aboutInfo.getName());

            assetRemoteDevice.setOs(aboutInfo.getOsType());

            // An all-zero instance uuid gets a random id instead
            if ("00000000-0000-0000-0000-000000000000".equals(aboutInfo.getInstanceUuid())) {

                assetRemoteDevice.setId(IdUtil.randomUUID());
            } else {

                // This id is provisional, because fillHostSystemInfo replaces it with the hardware
                // uuid when that info is available.
                assetRemoteDevice.setId(aboutInfo.getInstanceUuid());
            }

            assetRemoteDevice.setVendor(aboutInfo.getVendor());
        }

        List<ClusterComputeResource> clusterEntityList =
                ClusterHelper.getClusterList(serviceInstance);

        // When aboutInfo is null, the shutdown type is left as copied from the request, so this
        // check then depends on what the DTO supplied.
        if (CollectionUtils2.isNotEmpty(clusterEntityList) && assetRemoteDevice.getShutdownType().equals(ShutdownType.EsxiServer.getValue())) {
            // A host that reports clusters is not a standalone esxi host
            throw new CustomException(ResultCode.VMWARE_TYPE_ERROR);
        }

        // Preset before the runtime lookup, so the record stays connected when the host reports no
        // runtime info.
        assetRemoteDevice.setConnectionState(HostSystemConnectionState.connected.name());

        // Encrypt password
        assetRemoteDevice.setPassword(AesUtils.encrypt(assetRemoteDevice.getPassword()));

        // Fill host system info
        fillHostSystemInfo(assetRemoteDevice, HostSystemHelper.getHostSystemList(serviceInstance).getFirst());

        // Built after fillHostSystemInfo, so it takes the final id, which may have been replaced
        // by the host uuid.
        JobDeviceStatusDao jobDeviceStatusDao = new JobDeviceStatusDao();

        jobDeviceStatusDao.setDeviceId(assetRemoteDevice.getId());

        jobDeviceStatusDao.setDeviceType(assetRemoteDevice.getShutdownType());

        jobDeviceStatusDao.setLastProcessedTime(System.currentTimeMillis());

        // The detection interval comes from the ESXi host entry of the frequency configuration.
        jobDeviceStatusDao.setExeInterval(frequency.getEsxiHost());

        // Published inside the transaction; the listeners of this event decide what is done with
        // the record.
        SpringUtil.getApplicationContext().publishEvent(jobDeviceStatusDao);
    }

    /**
     * @param assetRemoteDevice assetRemoteDevice
     * @param hostSystem        host
     */
    public void fillHostSystemInfo(
            AssetRemoteDeviceDao assetRemoteDevice, HostSystem hostSystem
    ) {

        // Fills the record in place and then hands it to addAsset; registerEsxiHost encrypts the
        // password before calling this, so the stored record holds the encrypted form.
        assetRemoteDevice.setName(hostSystem.getName());

        assetRemoteDevice.setMorId(hostSystem.getMOR().val);

        HostRuntimeInfo hostRuntimeInfo = HostSystemHelper.getHostRuntimeInfo(hostSystem);

        if (Objects.nonNull(hostRuntimeInfo)) {

            // Runtime values overwrite the preset state, including any connection state other than
            // connected.
            assetRemoteDevice.setRunState(hostRuntimeInfo.getPowerState().name());
            assetRemoteDevice.setConnectionState(hostRuntimeInfo.getConnectionState().name());
        }

        // Manually set the connection status
        if (RemoteConnectionState.connected.name().equals(assetRemoteDevice.getConnectionState())) {
            // Reduces the connection state to two values: connected stays connected, and every
            // other value, such as notResponding, becomes disconnected.
            assetRemoteDevice.setConnectionState(RemoteConnectionState.connected.name());
        } else {
            assetRemoteDevice.setConnectionState(RemoteConnectionState.disconnected.name());
        }

        HostConfigInfo hostConfigInfo = HostSystemHelper.getHostConfigInfo(hostSystem);

        if (Objects.nonNull(hostConfigInfo)) {
            // Left unset when the host returns no config info.
            assetRemoteDevice.setWakeOnLanCapable(HostSystemHelper.isWakeOnLanCapable(hostConfigInfo));
        }

        HostDnsConfig hostDnsConfig = HostSystemHelper.getHostDnsConfig(hostSystem);

        if (Objects.nonNull(hostDnsConfig)) {

            assetRemoteDevice.setHostname(hostDnsConfig.getHostName());
        }

        HostSystemInfo hostSystemInfo = HostSystemHelper.getHostSystemInfo(hostSystem);

        if (Objects.nonNull(hostSystemInfo)) {

            // The hardware uuid, when present, replaces any id set earlier, including a random
            // one.
            assetRemoteDevice.setId(hostSystemInfo.getUuid());
        }

        // only check for first time host registration
        if (iAssetRemoteDeviceService.addAsset(assetRemoteDevice, ShutdownType.EsxiServer)) {

            // A one-element list in RemoteVcenterManager's host holder type carries this host and
            // its record to addVm.
            List<RemoteVcenterManager.EsxiHost> esxiHostList = new ArrayList<>();

            RemoteVcenterManager.EsxiHost esxiHost = new RemoteVcenterManager.EsxiHost();

            esxiHost.setHostSystem(hostSystem);
            esxiHost.setAssetRemoteDeviceDao(assetRemoteDevice);

            esxiHostList.add(esxiHost);

            // Create or rename host and cluster devices.
            iAssetRemoteDeviceService.addVm(esxiHostList, assetRemoteDevice);
        }
    }

}
