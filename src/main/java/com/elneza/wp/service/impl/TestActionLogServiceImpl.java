/*
 * Stores and queries test action log rows on the "slave" data source selected by the class-level
 * DS annotation. Paged reads go through buildQueryWrapper, which turns whichever request fields
 * are filled into conditions. Rows are written asynchronously when a TestActionLogDao is published
 * as an application event. Deleting devices removes their log rows through the DeviceDeletedEvent
 * listener.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.log.QueryBatteryTestActionLogDto;
import com.elneza.wp.bean.entity.TestActionLogDao;
import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.common.core.utils.DateUtils;
import com.elneza.wp.mapper.TestActionLogMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.TestActionLogService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 测试动作日志表 服务层实现。
 *
 */
@DS(value = "slave")
@Service
public class TestActionLogServiceImpl extends ServiceImpl<TestActionLogMapper, TestActionLogDao>
    implements TestActionLogService {

  @Override
  public TableDataInfo<TestActionLogDao> queryPageList(QueryBatteryTestActionLogDto dto,
                                                       PageQuery pageQuery) {
    LambdaQueryWrapper<TestActionLogDao> lqw = buildQueryWrapper(dto);
    Page<TestActionLogDao> result = baseMapper.selectVoPage(pageQuery.build(), lqw);
    return TableDataInfo.build(result);
  }

  /**
   * Each condition is added only when its value is present, so an empty dto matches every row.
   * Conditions are joined with AND, so a deviceId and a deviceIds list together must both hold.
   */
  private LambdaQueryWrapper<TestActionLogDao> buildQueryWrapper(QueryBatteryTestActionLogDto dto) {
    LambdaQueryWrapper<TestActionLogDao> lqw = Wrappers.lambdaQuery();
    lqw.eq(StringUtils.isNotBlank(dto.getDeviceId()),
        TestActionLogDao::getDeviceId, dto.getDeviceId());
    lqw.in(ObjectUtil.isNotEmpty(dto.getDeviceIds()),
        TestActionLogDao::getDeviceId, dto.getDeviceIds());
    lqw.eq(StringUtils.isNotBlank(dto.getJobId()), TestActionLogDao::getJobId, dto.getJobId());
    // ObjectUtil.isNotEmpty is used here because type is not necessarily a string, so only null or
    // empty values skip the filter.
    lqw.eq(ObjectUtil.isNotEmpty(dto.getType()), TestActionLogDao::getType, dto.getType());

    // With only one bound given, the other is left open by omitting its condition, so a
    // single date still filters. The end bound goes through DateUtils.withMaxNano before the
    // inclusive comparison.
    if(dto.getStartTime() != null){
      lqw.ge(TestActionLogDao::getCreateTime, dto.getStartTime());
    }
    if(dto.getEndTime() != null){
      lqw.le(TestActionLogDao::getCreateTime, DateUtils.withMaxNano(dto.getEndTime()));
    }
    // Newest rows come first, so page one holds the most recent actions.
    lqw.orderByDesc(TestActionLogDao::getCreateTime);
    return lqw;
  }

  /**
   * Runs on a Spring async executor when an event of type TestActionLogDao is published. The
   * publisher does not wait for the insert, and a failed save does not reach it.
   */
  @Override
  @Async
  @org.springframework.context.event.EventListener(TestActionLogDao.class)
  public void add(TestActionLogDao dao) {
    this.save(dao);
  }

  @Override
  public int deleteByDeviceIds(List<String> deviceIds) {
    LambdaQueryWrapper<TestActionLogDao> wrapper = Wrappers.lambdaQuery();
    wrapper.in(TestActionLogDao::getDeviceId, deviceIds);
    return baseMapper.delete(wrapper);
  }

  /**
   * Returns every row for the job in one list, with no paging or ordering.
   */
  @Override
  public List<TestActionLogDao> getTestLogByJobId(String jobId) {
    LambdaQueryWrapper<TestActionLogDao> lqw = Wrappers.lambdaQuery();
    lqw.eq(TestActionLogDao::getJobId, jobId);
    return this.list(lqw);
  }

  /**
   * Runs after the event is published and off the publisher's thread, so log rows may still exist
   * briefly after the devices are gone.
   */
  @Async
  @EventListener
  public void onDeviceDeleted(DeviceDeletedEvent deviceDeletedEvent) {
    deleteByDeviceIds(deviceDeletedEvent.getDeviceIds());
  }
}
