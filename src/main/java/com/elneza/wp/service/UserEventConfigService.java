package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.userEventConfig.UserEventConfigDto;
import com.elneza.wp.bean.dto.userEventConfig.UserEventConfigSaveDto;
import com.elneza.wp.bean.entity.UserEventConfig;
import com.elneza.wp.bean.vo.history.DeviceEventUserConfigVo;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.util.List;

/**
 * <p>
 * 用户-事件关联表 服务类
 * </p>
 *
 */
public interface UserEventConfigService extends IService<UserEventConfig> {

    /**
     * 获取 用户-事件配置 数据
     *
     * @param queryParam 筛选条件
     * @return 用户-事件配置 列表数据
     */
    TableDataInfo<DeviceEventUserConfigVo> listEventConfigs(UserEventConfigDto queryParam, PageQuery pageQuery);

    /**
     * 保存 用户-事件配置 数据
     *
     * @param userEventConfigSaveDto 入参
     */
    void saveUserEventConfigs(UserEventConfigSaveDto userEventConfigSaveDto);

    /**
     * 根据事件编码查询用户-事件关联结果列表
     *
     * @param eventCode
     * @return 用户-事件关联结果列表
     */
    List<UserEventConfig> listByEventCode(String eventCode);


}
