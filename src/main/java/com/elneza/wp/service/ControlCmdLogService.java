/*
 * Device control command log records over ControlCmdLogDao, with a paged query that returns the
 * entities directly and a single add.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.log.QueryControlCmdLogDto;
import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

/**
 * 设备控制命令日志(ControlCmdLog)表服务接口
 */
public interface ControlCmdLogService extends IService<ControlCmdLogDao> {
    /**
     * @param searchCondition 查询条件
     * @param pageQuery      分页参数
     * @return 分页数据
     */
    TableDataInfo<ControlCmdLogDao> queryPageList(QueryControlCmdLogDto searchCondition, PageQuery pageQuery);

    /**
     * Takes the entity to record and returns nothing.
     */
    void add(ControlCmdLogDao controlCmdLog);
}
