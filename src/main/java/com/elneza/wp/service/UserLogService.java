package com.elneza.wp.service;

import com.elneza.wp.bean.dto.log.UserLogDto;
import com.elneza.wp.bean.entity.UserLogDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.time.LocalDateTime;
import java.util.List;

/**
 * 用户日志 Service 接口
 */
public interface UserLogService {
    /**
     * 查询用户日志分页
     *
     * @param logDto 查询DTO
     * @param pageQuery  查询
     * @return {@link TableDataInfo }<{@link UserLogDao }>
     */
    TableDataInfo<UserLogDao> getUserLogPageList(UserLogDto logDto, PageQuery pageQuery);

    /**
     * 查询用户日志列表
     *
     * @param logDto DTO
     * @return {@link List }<{@link UserLogDao }>
     */
    List<UserLogDao> getUserLogList(UserLogDto logDto);

    /**
     * deletePageByIds 批量删除用户日志
     *
     * @param logIds ID
     * @return int
     */
    int deletePageByIds(Long[] logIds);

    /**
     * 清空用户日志
     *
     */
    void cleanUserLog();

    /**
     * 通过日期删除日志
     *
     * @param time
     * @return int
     */
    int deleteByTime(LocalDateTime time);
}
