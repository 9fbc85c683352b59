package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.history.QueryHistoryDataDto;
import com.elneza.wp.bean.entity.AcHistoryDataDao;
import com.elneza.wp.bean.vo.history.AcHistoryDataVo;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.time.LocalDateTime;
import java.util.List;

/**
 * 交流设备历史数据(AcHistoryData)表服务接口
 */
public interface AcHistoryDataService extends IService<AcHistoryDataDao> {
    /**
     * @param searchCondition 查询条件
     * @param pageQuery      分页参数
     * @return 分页数据
     */
    TableDataInfo<AcHistoryDataVo> queryPageList(QueryHistoryDataDto searchCondition, PageQuery pageQuery);

    /**
     * 删除指定时间之前的数据
     */
    int deleteAllDevices(LocalDateTime specifyTime);

    /**
     * 根据设备id列表删除指定时间之前的数据
     */
    int deleteByDeviceIds(List<String> deviceIdList, LocalDateTime specifyTime);
}
