package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.log.QueryBatteryTestActionLogDto;
import com.elneza.wp.bean.entity.TestActionLogDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.util.List;

/**
 * <p>
 * 电池测试动作日志 服务类
 * </p>
 *
 */
public interface TestActionLogService extends IService<TestActionLogDao> {

    /**
     * 分页查询电池测试动作日志列表
     * @param queryDto
     * @param pageQuery
     * @return
     */
    TableDataInfo<TestActionLogDao> queryPageList(QueryBatteryTestActionLogDto queryDto, PageQuery pageQuery);

    /**
     * 添加电池测试动作日志
     * @param dao
     */
    void add(TestActionLogDao dao);


    /**
     * 根据设备ID列表删除电池测试动作日志
     * @param deviceIds
     */
    int deleteByDeviceIds(List<String> deviceIds);

    /**
     * 根据定时任务ID查询电池测试动作日志
     * @param jobId
     * @return
     */
    List<TestActionLogDao> getTestLogByJobId(String jobId);
}
