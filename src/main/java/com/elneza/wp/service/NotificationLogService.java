package com.elneza.wp.service;

import com.elneza.wp.bean.dto.log.NotificationLogDto;
import com.elneza.wp.bean.entity.NotificationLogDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.time.LocalDateTime;
import java.util.List;

/**
 * <p>
 * 通知日志Service
 * </p>
 *
 */
public interface NotificationLogService {


    /**
     * 分页查询通知日志列表
     * @param logDto
     * @param pageQuery
     * @return
     */
    TableDataInfo<NotificationLogDao> getNotificationLogPageList(NotificationLogDto logDto, PageQuery pageQuery);

    /**
     * 查询通知日志列表
     * @param logDto
     * @return
     */
    List<NotificationLogDao> getNotificationLogList(NotificationLogDto logDto);

    /**
     * 根据ids删除通知日志
     * @param logIds
     * @return
     */
    int deletePageByIds(Long[] logIds);

    /**
     * 清空通知日志
     */
    void cleanNotificationLog();

    /**
     * 根据时间删除通知日志
     * @param time
     * @return int
     */
    int deleteByTime(LocalDateTime time);

}
