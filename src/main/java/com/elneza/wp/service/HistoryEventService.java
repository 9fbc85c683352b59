package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.history.QueryHistoryEventDto;
import com.elneza.wp.bean.entity.HistoryEventDao;
import com.elneza.wp.bean.vo.history.HistoryEventVo;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.time.LocalDateTime;
import java.util.List;

/**
 * <p>
 * 事件历史记录 服务类
 * </p>
 *
 */
public interface HistoryEventService extends IService<HistoryEventDao> {

    /**
     * 查询事件历史记录列表
     * @param queryDto
     * @param pageQuery
     * @return
     */
    TableDataInfo<HistoryEventVo> queryPageList(QueryHistoryEventDto queryDto, PageQuery pageQuery);

    /**
     * 添加事件历史记录
     * @param historyEvent
     */
    void addHistoryEvent(HistoryEventDao historyEvent);

    /**
     * 删除所有事件历史记录
     * @param time
     * @return
     */
    int deleteAllDevices(LocalDateTime time);

    /**
     * 根据设备id删除事件历史记录
     * @param deviceIds
     * @param time
     * @return
     */
    int deleteByDeviceIds(List<String> deviceIds, LocalDateTime time);

    /**
     * Unlike the delete methods above, which return an int, this reports its result only as a
     * boolean, so callers cannot learn how many events it changed.
     */
    boolean clearAllActiveEvents();

}
