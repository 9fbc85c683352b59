package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.util.List;

/**
 * <p>
 * 远程关机动作 服务类
 * </p>
 *
 */
public interface ShutdownActionService extends IService<ShutdownActionDao> {

        /**
         * 分页查询远程关机动作
         * @param actionDto
         * @param pageQuery
         * @return TableDataInfo<ShutdownActionDao>
         */
        TableDataInfo<ShutdownActionDao> queryPageList(ShutdownActionDto actionDto, PageQuery pageQuery);


        /**
         * 根据关机条件、设备id查询关机动作
         * @param actionValue
         * @param shutdownId
         * @param shutdownType
         * @return
         */
        ShutdownActionDao getShutdownActionDao(Integer actionValue, String shutdownId, String shutdownType);

        /**
         * 根据复合关机id、设备id查询唯一的关机动作配置
         * @return
         */
        ShutdownActionDao getOnlyOneShutdownActionDao(String shutdownId, String shutdownType);

        /**
         * 根据shutdownId查询关机动作列表
         * @param shutdownId
         * @param actionEnable
         * @return
         */
        List<ShutdownActionDao> getShutdownActionListByShutdownId(String shutdownId, Boolean actionEnable);

        /**
         * 根据设备和复合关机条件判断哪些关机动作需要生效，相加计算总的等待时间
         * @param device
         * @param action action为空是，不会校验该设备是否有待执行的关机动作
         * @return
         */
        int getDurationTimeByShutdownAction(AssetRemoteDeviceDao device, ShutdownActionDao action );


        /**
         * 计算该设备需要执行的关机动作所需时间
         * @param device
         * @return
         */

        int getShutdownActionsNeedTime(AssetRemoteDeviceDao device);
}
