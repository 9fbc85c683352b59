package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.shutdown.ShutdownConditionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownConditionDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.util.List;

/**
 * <p>
 * 远程关机条件 服务类
 * </p>
 *
 */
public interface ShutdownConditionService extends IService<ShutdownConditionDao> {

    /**
     * 分页查询远程关机条件
     * @param conditionDto
     * @param pageQuery
     * @return TableDataInfo<ShutdownConditionDao>
     */
    TableDataInfo<ShutdownConditionDao> pageByCondition(ShutdownConditionDto conditionDto, PageQuery pageQuery);

    /**
     * 根据关机条件、设备id 查询对应得关机触发器配置
     * @param powerSourceId
     * @param assetDeviceRemoteId
     * @param conditionName
     * @return ShutdownConditionDao
     */
    ShutdownConditionDao getByPowerSourceShutdownAndName(String powerSourceId, String assetDeviceRemoteId, String conditionName);

    /**
     * 判断是否唯一
     * @param powerSourceId
     * @param powerSourceOutLet
     * @param assetDeviceRemoteId
     * @param conditionName
     * @param id
     * @return
     */
    boolean hasOtherCondition(String powerSourceId, Integer powerSourceOutLet, String assetDeviceRemoteId, String conditionName, Long id);


    /**
     * 判断设备是否有启用的关机配置动作
     * @return boolean
     */
    boolean isShutdownByUps(AssetRemoteDeviceDao device);

    /**
     * 判断UPS3S设备是否有启用的关机配置动作
     * @param device
     * @return
     */
    boolean isUpsShutdownEnabled(AssetRemoteDeviceDao device);

    /**
     * 通过电源id、启用状态来获取已经配置的关机触发条件
     * @param powerSourceId
     * @param enabled
     */
    List<ShutdownConditionDao> listByPowerSourceAndStatus(String powerSourceId, Boolean enabled);

    /**
     * 通过关机Id、启用状态来获取已经配置的关机触发条件
     * @param shutdownId
     * @param enabled
     */
    List<ShutdownConditionDao> listByShutdownId(String shutdownId, boolean enabled);

    /**
     * 获取作用于当前设备的待关机列表
     * @param shutdownId
     * @param powerSourceId
     * @return
     */
    List<ShutdownConditionDao> listByShutdownAndPowerSource(String shutdownId, String powerSourceId);


    /**
     * 获取作用于当前设备的待关机对象
     *
     *
     * @param deviceId ID
     * @param device
     * @param isTriggerByNmcG2
     * @return {@link List }<{@link ShutdownDo }>
     */
    List<ShutdownDo> getShutdownDosByDeviceId(String deviceId, AssetRemoteDeviceDao device, boolean isTriggerByNmcG2);

    /**
     * 获取作用于当前设备的待关机对象集合
     * @param compositeId
     * @param device
     * @param isTriggerByNmcG2
     * @return List<ShutdownDo>
     */
    List<ShutdownDo> getShutdownDosByCompositeId(String compositeId, AssetRemoteDeviceDao device, boolean isTriggerByNmcG2);
}
