/*
 * Declares the service contract for remote device asset records on top of MyBatis-Plus IService,
 * so the generic CRUD methods over AssetRemoteDeviceDao come with it. Its operations cover SPS
 * lookups by client id, connection status and power source ids, paged queries, and adding assets
 * under a ShutdownType. It also takes VMware data, as vim25 VirtualMachine objects and
 * RemoteVcenterManager.EsxiHost lists, to add VM records under a vCenter record. It sets or checks
 * area and power source links from an AssetRemoteDeviceDto.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDevicePageDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.businessService.RemoteVcenterManager;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.List;

/**
 * Callers also get the IService save, getById, list and other CRUD methods for
 * AssetRemoteDeviceDao through this interface.
 */
public interface AssetRemoteDeviceService extends IService<AssetRemoteDeviceDao> {

    void init();

    AssetRemoteDeviceDao getSpsByClientId(String clientId);

    /**
     * Save SPS configuration.
     *
     * @param sps SPS
     */
    void saveSps(AssetRemoteDeviceDao sps);

    /**
     * Get SPS list by client status.
     *
     * @param clientStatus
     * @return return list
     */
    List<AssetRemoteDeviceDao> getSpsListByClientConnectStatus(Boolean clientStatus);

    /**
     * get all sps online who provide power for the power source id list
     *
     * @param powerSourceIds
     * @param isOnline
     * @return
     */
    List<AssetRemoteDeviceDao> getOnlineSpsListByPowerSourceIds(List<String> powerSourceIds, Boolean isOnline);

    void updateAssetSpsStatus(String clientId, String connectionState, String runState);

    TableDataInfo<AssetRemoteDeviceDao> queryPageList(AssetRemoteDevicePageDto query, PageQuery pageQuery);

    AssetRemoteDeviceDao getInfo(String id);

    AssetRemoteDeviceDao getInfoByMorId(String morId);

    /**
     * The asset of one type under a root (vCenter or ESXi host) with the given managed object id.
     */
    AssetRemoteDeviceDao getByRootTypeAndMorId(String rootId, String shutdownType, String morId);

    /**
     * Returns a single record chosen from the given hypervisor list, with the vCenter record
     * passed alongside it.
     */
    AssetRemoteDeviceDao getCriticalHypervisor(List<AssetRemoteDeviceDao> hypervisors, AssetRemoteDeviceDao vCenterAssets);

    boolean addAsset(AssetRemoteDeviceDao assetRemoteDeviceDao, ShutdownType shutdownType);

    boolean isEsxiHostControlByVcenter(String ip, String vCenterId);

    List<AssetRemoteDeviceDao> getAssetRemoteDeviceList(List<String> powerSourceIds);

    List<AssetRemoteDeviceDao> getVmListByCluster(String clusterName);

    List<AssetRemoteDeviceDao> getAssetRemoteDeviceByRootId(String rootAssetId);

    /**
     * Works on a whole list of ESXi hosts for one vCenter record, while addVmAsset below takes a
     * single VirtualMachine together with the cluster id and host id it belongs under.
     */
    void addVm(List<RemoteVcenterManager.EsxiHost> esxiHosts, AssetRemoteDeviceDao vCenter);

    void addVmAsset(VirtualMachine vm, AssetRemoteDeviceDao rootInfo, String managedBy, String parentId);

    AssetRemoteDeviceDao getVcenter(String id);

    void initVcenterCriticality(String id);

    void setPowerSource(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData);

    void setArea(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData);

    void validateAreaMatchPowerSourceAreaId(AssetRemoteDeviceDao asset);

    void updateNetAppNodeByCluster(AssetRemoteDeviceDao asset);

    void updateNetAppByNode(AssetRemoteDeviceDao asset);

    void updateAreaByVcenter(AssetRemoteDeviceDao asset);

    void insertSdByUpsSdConditionIfNull(String shutdownId, String powerSourceId, String shutdownType);
}
