/*
 * Persists, pages and deletes WolLogDao log rows through MyBatis-Plus, with every method reading
 * or writing the datasource named "slave". queryPageList builds its filter and sort in
 * buildQueryWrapper and then runs the paged select. The delete methods return the number of rows
 * removed.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.log.QueryWolLogDto;
import com.elneza.wp.bean.entity.WolLogDao;
import com.elneza.wp.common.core.utils.DateUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.mapper.WolLogMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.IWolLogService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
@DS("slave")
public class WolLogServiceImpl extends ServiceImpl<WolLogMapper, WolLogDao> implements IWolLogService {

    @Override
    public TableDataInfo<WolLogDao> queryPageList(QueryWolLogDto dto, PageQuery pageQuery) {
        LambdaQueryWrapper<WolLogDao> lqw = buildQueryWrapper(dto, pageQuery);
        // pageQuery.build() supplies the page bounds, and TableDataInfo.build wraps the resulting
        // page for the caller.
        Page<WolLogDao> result = baseMapper.selectVoPage(pageQuery.build(), lqw);
        return TableDataInfo.build(result);
    }

    private LambdaQueryWrapper<WolLogDao> buildQueryWrapper(QueryWolLogDto dto,
                                                            PageQuery pageQuery) {
        LambdaQueryWrapper<WolLogDao> lqw = Wrappers.lambdaQuery();
        // Each condition is added only when its flag is true, so an empty or null filter field
        // places no restriction; like matches the value anywhere in the column.
        lqw.like(ObjectUtil.isNotEmpty(dto.getMac()), WolLogDao::getMac, dto.getMac());
        lqw.like(ObjectUtil.isNotEmpty(dto.getDescription()), WolLogDao::getDescription, dto.getDescription());
        lqw.eq(Objects.nonNull(dto.getResult()), WolLogDao::getResult, dto.getResult());
        // The time range is applied only when both ends are present; a single bound is ignored.
        if (dto.getStartTime() != null && dto.getEndTime() != null) {
            lqw.between(WolLogDao::getCreateTime, dto.getStartTime(), DateUtils.withMaxNano(dto.getEndTime()));
        }
        // The newest-first default is added only when the page query names no order column, so it
        // does not compete with a caller's sort.
        lqw.orderByDesc(StrUtils.isBlank(pageQuery.getOrderByColumn()), WolLogDao::getCreateTime);
        return lqw;
    }

    @Override
    public void addWolLog(WolLogDao dao) {
        this.save(dao);
    }

    @Override
    public int deleteByTime(LocalDateTime beforeTime) {
        LambdaQueryWrapper<WolLogDao> wrapper = Wrappers.lambdaQuery();
        // le is inclusive, so rows created exactly at beforeTime are also deleted.
        wrapper.le(WolLogDao::getCreateTime, beforeTime);
        return baseMapper.delete(wrapper);
    }

    @Override
    public int deleteByIds(List<String> ids) {
        return baseMapper.deleteByIds(ids);
    }

    @Override
    public int deleteAll() {
        // An empty wrapper adds no WHERE condition, so this removes every row in the table.
        return baseMapper.delete(new LambdaQueryWrapper<>());
    }

}
