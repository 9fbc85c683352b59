/*
 * Records and queries operation log rows on the "slave" data source. recordOper listens for
 * OperLogEvent, copies its matching properties into a new OperLogDao, blanks the location and
 * inserts the row. The page and list queries share buildWrapper, and the page query falls back to
 * create_time descending when no sort is requested. The remaining methods read one row by id,
 * delete rows by ids, or delete them all.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elneza.wp.bean.dto.log.OperLogDto;
import com.elneza.wp.bean.entity.OperLogDao;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.log.event.OperLogEvent;
import com.elneza.wp.mapper.OperLogMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.OperLogService;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 操作日志 服务层处理
 *
 */
@Service
@DS("slave")
@RequiredArgsConstructor
public class OperLogServiceImpl implements OperLogService {

    private final OperLogMapper baseMapper;

    @Async
    @EventListener
    public void recordOper(OperLogEvent operLogEvent) {
        // Copies the properties whose names match from the event into a new entity, so event
        // fields with no counterpart in OperLogDao are dropped.
        OperLogDao operLog = BeanUtil.copyProperties(operLogEvent, OperLogDao.class);
        if(Objects.nonNull(operLog)){
            //过滤用不到的字段
            operLog.setOperLocation("");
            // The location is stored as an empty string, whatever the event carried.
            baseMapper.insert(operLog);
        }
    }

    @Override
    public TableDataInfo<OperLogDao> selectPageOperLogList(OperLogDto operLogDto, PageQuery pageQuery) {
        LambdaQueryWrapper<OperLogDao> lqw = buildWrapper(operLogDto);
        // With no sort column requested, the page defaults to create_time descending, and that
        // default is written into the caller's PageQuery.
        if (StrUtils.isBlank(pageQuery.getOrderByColumn())) {
            pageQuery.setOrderByColumn("create_time");
            pageQuery.setIsAsc(false);
        }
        Page<OperLogDao> page = baseMapper.selectPage(pageQuery.build(), lqw);
        return TableDataInfo.build(page);
    }

    @Override
    public List<OperLogDao> selectOperLogList(OperLogDto operLogDto) {
        LambdaQueryWrapper<OperLogDao> lqw = buildWrapper(operLogDto);
        lqw.orderByDesc(OperLogDao::getCreateTime);
        return baseMapper.selectVoList(lqw);
    }

    /**
     * Text fields match by substring, status and operId by equality, and start and end act as
     * inclusive bounds on create time. Each condition applies only when its DTO value is non-blank
     * or non-null, so an empty DTO matches all rows.
     */
    private LambdaQueryWrapper<OperLogDao> buildWrapper(OperLogDto operLogDto) {
        return new LambdaQueryWrapper<OperLogDao>()
            .like(StrUtils.isNotBlank(operLogDto.getOperUrl()), OperLogDao::getOperUrl, operLogDto.getOperUrl())
            .like(StrUtils.isNotBlank(operLogDto.getOperIp()), OperLogDao::getOperIp, operLogDto.getOperIp())
            .eq(Objects.nonNull(operLogDto.getStatus()), OperLogDao::getStatus, operLogDto.getStatus())
            .like(StrUtils.isNotBlank(operLogDto.getOperUser()), OperLogDao::getOperUser, operLogDto.getOperUser())
            .like(StrUtils.isNotBlank(operLogDto.getModule()), OperLogDao::getModule, operLogDto.getModule())
            .like(StrUtils.isNotBlank(operLogDto.getRequestMethod()), OperLogDao::getRequestMethod, operLogDto.getRequestMethod())
            .eq(Objects.nonNull(operLogDto.getOperId()), OperLogDao::getOperId, operLogDto.getOperId())
            .ge(Objects.nonNull(operLogDto.getStartTime()), OperLogDao::getCreateTime, operLogDto.getStartTime())
            .le(Objects.nonNull(operLogDto.getEndTime()), OperLogDao::getCreateTime, operLogDto.getEndTime());
    }

    @Override
    public int deleteOperLogByIds(Long[] operIds) {
        // Deletes the rows whose ids are in the array and returns the count removed; a null array
        // throws NullPointerException from Arrays.asList.
        return baseMapper.deleteByIds(Arrays.asList(operIds));
    }

    @Override
    public OperLogDao selectOperLogById(Long operId) {
        return baseMapper.selectById(operId);
    }

    @Override
    public void cleanOperLog() {
        // The wrapper has no conditions, so every operation log row is deleted.
        baseMapper.delete(new LambdaQueryWrapper<>());
    }
}
