package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.log.QueryWolLogDto;
import com.elneza.wp.bean.entity.WolLogDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.time.LocalDateTime;
import java.util.List;

/**
 * deleteByIds is documented as taking device ids rather than log ids. All three deletes return an
 * int, and deleteAll takes no filter.
 */
public interface IWolLogService extends IService<WolLogDao> {

    /**
     * 分页查询WOL日志
     *
     * @param logDto
     * @param pageQuery
     * @return
     */
    TableDataInfo<WolLogDao> queryPageList(QueryWolLogDto logDto, PageQuery pageQuery);


    /**
     * 添加WOL日志
     *
     * @param wolLog
     */
    void addWolLog(WolLogDao wolLog);


    /**
     * 根据时间删除WOL日志
     *
     * @param time
     * @return
     */
    int deleteByTime(LocalDateTime time);


    /**
     * 根据设备id删除WOL日志
     * @param deviceIds
     * @return
     */
    int deleteByIds(List<String> deviceIds);


    /**
     * 删除所有WOL日志
     * @return
     */
    int deleteAll();
}
