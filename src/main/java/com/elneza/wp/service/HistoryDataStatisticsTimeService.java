/*
 * Offers only the inherited MyBatis-Plus IService operations for HistoryDataStatisticsTimeDao.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.entity.HistoryDataStatisticsTimeDao;

public interface HistoryDataStatisticsTimeService extends IService<HistoryDataStatisticsTimeDao> {
}
