package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.schedule.QueryScheduleShutdownDto;
import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.util.List;

/**
 * <p>
 * 远程关机计划 服务类
 * </p>
 *
 */
public interface ScheduleShutdownService extends IService<ScheduleShutdownDao> {

    /**
     * 分页查询关机计划列表
     * @param queryDto
     * @param pageQuery
     * @return
     */
    TableDataInfo<ScheduleShutdownDao> listPage(QueryScheduleShutdownDto queryDto, PageQuery pageQuery);

    /**
     * 根据设备id查询关机计划列表
     * @param deviceIds
     * @return
     */
    List<ScheduleShutdownDao> listByDeviceIds(List<String> deviceIds);
}
