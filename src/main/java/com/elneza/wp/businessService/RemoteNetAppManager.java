/*
 * Registers a NetApp cluster as a remote asset along with one child asset per node, and later
 * refreshes their connection and run states. addNetAppCluster checks the request and fetches
 * system info. It stores the cluster row with an encrypted password, inserts node rows through
 * syncNodes, and then publishes a JobDeviceStatusDao event carrying the NetApp detect interval.
 * refreshClusterStatus decrypts the stored password and probes the cluster. It then either copies
 * the cluster's down state onto every row rooted at it, or sets each node's state through
 * updateNodePowerStates. Node state comes from matching node names in the network-info records
 * against the storage-info power records.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.JobDeviceStatusDao;
import com.elneza.wp.common.core.config.DetectFrequencyConfig;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.rest.model.netapp.Cluster;
import com.elneza.wp.rest.model.netapp.ClusterNode;
import com.elneza.wp.rest.model.netapp.ClusterNodePowerState;
import com.elneza.wp.rest.model.netapp.NodeInfo;
import com.elneza.wp.rest.model.netapp.NodePowerState;
import com.elneza.wp.rest.api.domain.ApiResult;
import com.elneza.wp.rest.api.netapp.NetAppService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.HostSystemPowerState;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Service
@Slf4j
public class RemoteNetAppManager {
    private final NetAppService netAppService;
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    /**
     * Supplies the execution interval written into the job event when a cluster is added.
     */
    private final DetectFrequencyConfig frequency;

    /**
     * Rollback covers checked exceptions too, so a failure after the cluster row is written also
     * undoes the database writes made in this transaction.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addNetAppCluster(AssetRemoteDeviceDto assetRemoteDeviceDto) {
        AssetRemoteDeviceDao assetRemoteDeviceDao = BeanUtil.copyProperties(assetRemoteDeviceDto, AssetRemoteDeviceDao.class);

        // Hutool returns null for a null source, so a null request does nothing instead of failing
        // later.
        if (Objects.isNull(assetRemoteDeviceDao)) {
            return;
        }

        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, assetRemoteDeviceDao);
        iAssetRemoteDeviceService.setPowerSource(assetRemoteDeviceDto, assetRemoteDeviceDao);

        // Area and power source are validated before any remote call, so a mismatch fails without
        // contacting the cluster.
        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(assetRemoteDeviceDao);
        ApiResult<Cluster> clusterInfo = netAppService.getSystemInfo(assetRemoteDeviceDto.getIp(),
                assetRemoteDeviceDto.getUsername(),
                assetRemoteDeviceDto.getPassword());
        if (clusterInfo.isFailed()) {
            // The API error code is mapped to a ResultCode; a code with no mapping makes
            // requireNonNull throw instead of raising a CustomException.
            throw new CustomException(Objects.requireNonNull(ResultCode.fromCode(clusterInfo.getCode())), clusterInfo.getError());
        }
        Cluster netAppCluster = clusterInfo.getData();
        assetRemoteDeviceDao.setShutdownType(ShutdownType.NetAppCluster.getValue());
        // The cluster uuid becomes the row id; node rows use it as rootId and parentId, and
        // refreshClusterStatus matches on it.
        assetRemoteDeviceDao.setId(netAppCluster.getUuid());
        assetRemoteDeviceDao.setName(netAppCluster.getName());
        assetRemoteDeviceDao.setVendor("netapp.com");
        assetRemoteDeviceDao.setDescription(netAppCluster.getName() + "-" + netAppCluster.getLocation());
        // Run state starts blank and is set to poweredOn or poweredOff on the first
        // refreshClusterStatus.
        assetRemoteDeviceDao.setRunState("");
        assetRemoteDeviceDao.setConnectionState(HostSystemConnectionState.connected.name());
        assetRemoteDeviceDao.setTimekey(System.currentTimeMillis());
        // After this line the DAO holds ciphertext while the DTO still holds the plain password,
        // which is why node sync reads the password from the DTO.
        assetRemoteDeviceDao.setPassword(AesUtils.encrypt(assetRemoteDeviceDao.getPassword()));

        iAssetRemoteDeviceService.addAsset(assetRemoteDeviceDao, ShutdownType.NetAppCluster);

        syncNodes(assetRemoteDeviceDao, assetRemoteDeviceDto);

        // Built only after the cluster and its nodes are stored, so the event always refers to a
        // device row that now exists.
        JobDeviceStatusDao internal = new JobDeviceStatusDao();
        internal.setDeviceId(assetRemoteDeviceDao.getId());
        internal.setDeviceType(assetRemoteDeviceDao.getShutdownType());
        internal.setLastProcessedTime(System.currentTimeMillis());
        internal.setExeInterval(frequency.getNetapp());
        ApplicationContext applicationContext = SpringUtil.getApplicationContext();
        applicationContext.publishEvent(internal);
    }

    /**
     * Inserts one asset row per node reported by network info, using the cluster's IP and username
     * with the plain password. If network info fails or returns no records, no node rows are added
     * and registration still succeeds. If storage info fails, every node is stored as poweredOff
     * and disconnected.
     */
    private void syncNodes(AssetRemoteDeviceDao assetRemoteDeviceDao, AssetRemoteDeviceDto assetRemoteDeviceDto) {
        ApiResult<ClusterNode> networkInfo = netAppService.getNetworkInfo(assetRemoteDeviceDao.getIp(), assetRemoteDeviceDao.getUsername(),
                assetRemoteDeviceDto.getPassword());
        if (networkInfo.isFailed()) {
            return;
        }
        List<NodeInfo> networkInfoRecords = networkInfo.getData().getRecords();
        if (CollectionUtils2.isEmpty(networkInfoRecords)) {
            return;
        }

        ApiResult<ClusterNodePowerState> storageInfo = netAppService.getStorageInfo(assetRemoteDeviceDao.getIp(), assetRemoteDeviceDao.getUsername(),
                assetRemoteDeviceDto.getPassword());

        List<NodePowerState> nodePowerStates = new ArrayList<>();
        if (storageInfo.isSuccess() && Objects.nonNull(storageInfo.getData())) {
            nodePowerStates = storageInfo.getData().getRecords();
        }
        for (NodeInfo vmInfo : networkInfoRecords) {
            // Only an exact status of "on" counts as powered on. For example, "off", any other
            // value, or a node with no storage record (which returns "") all leave poweredOff.
            String powerState = HostSystemPowerState.poweredOff.name();
            if (CollectionUtils2.isNotEmpty(nodePowerStates)) {
                if ("on".equals(findNodePowerState(nodePowerStates, vmInfo.getName()))) {
                    powerState = HostSystemPowerState.poweredOn.name();
                }
            }

            AssetRemoteDeviceDao vmAssetRemoteDeviceDao = new AssetRemoteDeviceDao();
            if (StringUtil.isNotBlank(assetRemoteDeviceDto.getPowerSourceId())) {
                vmAssetRemoteDeviceDao.setPowerSourceId(assetRemoteDeviceDto.getPowerSourceId());
            }
            if (Objects.nonNull(assetRemoteDeviceDto.getPowerSourceOutlet())) {
                vmAssetRemoteDeviceDao.setPowerSourceOutlet(assetRemoteDeviceDto.getPowerSourceOutlet());
            }
            vmAssetRemoteDeviceDao.setRunState(powerState);
            vmAssetRemoteDeviceDao.setRootId(assetRemoteDeviceDao.getId());
            vmAssetRemoteDeviceDao.setAreaId(assetRemoteDeviceDao.getAreaId());
            // Node rows hold no address or credentials; status checks always go through the parent
            // cluster's connection details.
            vmAssetRemoteDeviceDao.setIp("");
            vmAssetRemoteDeviceDao.setUsername("");
            vmAssetRemoteDeviceDao.setPassword("");
            vmAssetRemoteDeviceDao.setShutdownType(ShutdownType.NetApp.getValue());
            // The node uuid is the row id; updateNodePowerStates finds the row by this id together
            // with the NetApp shutdown type.
            vmAssetRemoteDeviceDao.setId(vmInfo.getUuid());

            vmAssetRemoteDeviceDao.setName(vmInfo.getName());
            vmAssetRemoteDeviceDao.setVendor("netapp.com");
            vmAssetRemoteDeviceDao.setManagedBy(assetRemoteDeviceDao.getName());
            vmAssetRemoteDeviceDao.setRootId(assetRemoteDeviceDao.getId());
            vmAssetRemoteDeviceDao.setParentId(assetRemoteDeviceDao.getId());
            vmAssetRemoteDeviceDao.setAreaId(assetRemoteDeviceDao.getAreaId());
            // The final power source and outlet are those of the cluster row as set up by
            // setPowerSource, not the raw request values.
            vmAssetRemoteDeviceDao.setPowerSourceId(assetRemoteDeviceDao.getPowerSourceId());
            // 端口
            vmAssetRemoteDeviceDao.setPowerSourceOutlet(assetRemoteDeviceDao.getPowerSourceOutlet());

            String sb = vmInfo.getName();
            // A node's connection state follows its power state: poweredOn gives connected, and
            // anything else gives disconnected.
            if (powerState.equals(HostSystemPowerState.poweredOn.name())) {
                vmAssetRemoteDeviceDao.setConnectionState(HostSystemConnectionState.connected.name());
            } else {
                vmAssetRemoteDeviceDao.setConnectionState(HostSystemConnectionState.disconnected.name());
            }

            vmAssetRemoteDeviceDao.setDescription(sb);
            vmAssetRemoteDeviceDao.setTimekey(System.currentTimeMillis());
            iAssetRemoteDeviceService.addAsset(vmAssetRemoteDeviceDao, ShutdownType.NetApp);
        }
    }

    /**
     * Uses the same lookup as syncNodes but updates existing rows instead of inserting. A node
     * reported now but never stored matches no row, so nothing changes for it. A stored node
     * missing from the current records keeps its old state.
     */
    private void updateNodePowerStates(AssetRemoteDeviceDao assetRemoteDeviceDao, AssetRemoteDeviceDto assetRemoteDeviceDto) {
        ApiResult<ClusterNode> networkInfo = netAppService.getNetworkInfo(assetRemoteDeviceDao.getIp(), assetRemoteDeviceDao.getUsername(),
                assetRemoteDeviceDto.getPassword());
        if (networkInfo.isFailed()) {
            return;
        }
        List<NodeInfo> networkInfoRecords = networkInfo.getData().getRecords();
        if (CollectionUtils2.isEmpty(networkInfoRecords)) {
            return;
        }

        ApiResult<ClusterNodePowerState> storageInfo = netAppService.getStorageInfo(assetRemoteDeviceDao.getIp(), assetRemoteDeviceDao.getUsername(),
                assetRemoteDeviceDto.getPassword());

        List<NodePowerState> nodePowerStates = new ArrayList<>();
        if (storageInfo.isSuccess() && Objects.nonNull(storageInfo.getData())) {
            nodePowerStates = storageInfo.getData().getRecords();
        }

        for (NodeInfo vmInfo : networkInfoRecords) {
            String powerState = HostSystemPowerState.poweredOff.name();
            String connectionState = HostSystemConnectionState.disconnected.name();

            // An empty or failed storage result leaves every listed node poweredOff and
            // disconnected.
            if (CollectionUtils2.isNotEmpty(nodePowerStates)) {
                if ("on".equals(findNodePowerState(nodePowerStates, vmInfo.getName()))) {
                    powerState = HostSystemPowerState.poweredOn.name();
                    connectionState = HostSystemConnectionState.connected.name();
                }
            }

            // The shutdown-type filter limits the update to node rows, so a cluster row that
            // shares a uuid is never touched.
            UpdateWrapper<AssetRemoteDeviceDao> updateWrapper = Wrappers.update();
            updateWrapper.lambda()
                    .set(AssetRemoteDeviceDao::getConnectionState, connectionState)
                    .set(AssetRemoteDeviceDao::getRunState, powerState)
                    .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                    .eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.NetApp.getValue())
                    .eq(AssetRemoteDeviceDao::getId, vmInfo.getUuid());
            iAssetRemoteDeviceService.update(updateWrapper);
        }
    }

    /**
     * Linear scan that returns the status of the first record whose node name equals the given
     * name, or "" when none matches. For example, records [n1:on] with name n2 give "".
     */
    private String findNodePowerState(List<NodePowerState> nodePowerStates, String name) {
        for (NodePowerState nodePowerState : nodePowerStates) {
            log.debug(nodePowerState.toString());
            if (nodePowerState.getNode().equals(name)) {
                return nodePowerState.getStatus();
            }
        }
        return "";
    }

    /**
     * Reachability is judged only by whether getSystemInfo succeeds; any failure marks the cluster
     * poweredOff and disconnected. Each update runs separately, because the method has no
     * transaction of its own.
     */
    public void refreshClusterStatus(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        // The stored password is the AES ciphertext written in addNetAppCluster and must be
        // decrypted before the remote call.
        String password = AesUtils.decrypt(assetRemoteDeviceDao.getPassword());
        ApiResult<Cluster> systemInfo = netAppService.getSystemInfo(assetRemoteDeviceDao.getIp(), assetRemoteDeviceDao.getUsername(),
                password);
        String powerState = HostSystemPowerState.poweredOff.name();
        String connectionState = HostSystemConnectionState.disconnected.name();

        if (systemInfo.isSuccess()) {
            powerState = HostSystemPowerState.poweredOn.name();
            connectionState = HostSystemConnectionState.connected.name();
        }else{
            log.debug(systemInfo.toString());
        }

        // The cluster row is matched by id alone, with no shutdown-type filter.
        UpdateWrapper<AssetRemoteDeviceDao> clusterUpdateWrapper = Wrappers.update();
        clusterUpdateWrapper.lambda()
                .set(AssetRemoteDeviceDao::getConnectionState, connectionState)
                .set(AssetRemoteDeviceDao::getRunState, powerState)
                .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                .eq(AssetRemoteDeviceDao::getId, assetRemoteDeviceDao.getId());
        iAssetRemoteDeviceService.update(clusterUpdateWrapper);

        // When the cluster is unreachable, every row whose rootId is this cluster gets the
        // connection and run state just written for the cluster.
        if (connectionState.equals(HostSystemConnectionState.disconnected.name())) {
            UpdateWrapper<AssetRemoteDeviceDao> deviceUpdateWrapper = Wrappers.update();
            deviceUpdateWrapper.lambda()
                    .set(AssetRemoteDeviceDao::getConnectionState, connectionState)
                    .set(AssetRemoteDeviceDao::getRunState, powerState)
                    .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                    .eq(AssetRemoteDeviceDao::getRootId, assetRemoteDeviceDao.getId());
            iAssetRemoteDeviceService.update(deviceUpdateWrapper);
        } else {
            // updateNodePowerStates takes the IP and username from the DAO but the password from
            // the DTO, so the DTO must carry the decrypted password.
            AssetRemoteDeviceDto assetRemoteDeviceDto = BeanUtil.copyProperties(assetRemoteDeviceDao, AssetRemoteDeviceDto.class);
            assetRemoteDeviceDto.setPassword(password);
            updateNodePowerStates(assetRemoteDeviceDao, assetRemoteDeviceDto);
        }
    }
}
