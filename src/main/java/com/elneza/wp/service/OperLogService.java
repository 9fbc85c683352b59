package com.elneza.wp.service;

import com.elneza.wp.bean.dto.log.OperLogDto;
import com.elneza.wp.bean.entity.OperLogDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.util.List;

/**
 * Does not extend IService, so callers get only the methods declared here. Deletion takes an array
 * of Long ids; cleanOperLog takes no argument at all.
 */
public interface OperLogService {



    /**
     * 分页查询系统访问日志集合
     * @param operLog
     * @param pageDomain
     * @return
     */
    TableDataInfo<OperLogDao> selectPageOperLogList(OperLogDto operLog, PageQuery pageDomain);

    /**
     * 查询系统访问日志集合
     * @param operLog
     * @return
     */
    List<OperLogDao> selectOperLogList(OperLogDto operLog);

    /**
     * 根据ids删除操作日志
     * @param operIds
     * @return
     */
    int deleteOperLogByIds(Long[] operIds);

    /**
     * 根据id查询操作日志
     * @param operId
     * @return
     */
    OperLogDao selectOperLogById(Long operId);

    /**
     * 清空操作日志
     */
    void cleanOperLog();




}
