package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.log.ShutdownLogDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownLogDao;
import com.elneza.wp.bean.vo.log.shutdownlog.ShutdownLogVo;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.mybatis.core.page.PageQuery;

import java.time.LocalDateTime;
import java.util.List;

/**
 * <p>
 * 远程关机执行日志 服务类
 * </p>
 *
 */
public interface ShutdownLogService extends IService<ShutdownLogDao> {

    /**
     * 分页查询远程关机实施日志
     * @param logDto
     * @param pageQuery
     * @return
     */
    Page<ShutdownLogVo> queryPageList(ShutdownLogDto logDto, PageQuery pageQuery);

    /**
     * 通过条件获取远程关机日志
     * @param logDto
     * @return
     */

    List<ShutdownLogVo> getShutdownLogList(ShutdownLogDto logDto);

    /**
     * 发布关机计划
     * @param shutdownDao
     * @param shutdownDo
     * @param status
     * @param retry
     * @param remark
     * @param shutdownAction
     */
    void publishShutdownLog(AssetRemoteDeviceDao shutdownDao, ShutdownDo shutdownDo, String status, Integer retry, String remark, ShutDownAction shutdownAction);

    /**
     * 清除日志
     */
    void cleanLog();

    /**
     * 添加日志
     * @param shutdownLog
     */
    void addLog(ShutdownLogDao shutdownLog);

    /**
     * 根据时间删除
     * @param time
     * @return
     */
    int deleteByTime(LocalDateTime time);
}
