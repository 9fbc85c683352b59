package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.schedule.QueryScheduleBatteryTestDto;
import com.elneza.wp.bean.entity.ScheduleBatteryTestDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.util.List;

/**
 * <p>
 * 电池测试计划 服务类
 * </p>
 *
 */
public interface ScheduleBatteryTestService extends IService<ScheduleBatteryTestDao> {

    /**
     * 查询电池测试计划列表
     * @param queryDto
     * @param pageQuery
     * @return
     */
    TableDataInfo<ScheduleBatteryTestDao> searchBatteryTests(QueryScheduleBatteryTestDto queryDto, PageQuery pageQuery);

    /**
     * 根据设备id查询电池测试计划列表
     * @param deviceIds
     * @return
     */
    List<ScheduleBatteryTestDao> findByDeviceIds(List<String> deviceIds);
}
