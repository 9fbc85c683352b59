/*
 * Pages through client login log rows on the "slave" data source chosen by @DS. queryPageList asks
 * buildQueryWrapper for a condition set and passes it, with the page request built from PageQuery,
 * to the mapper's selectVoPage. That call returns the rows as MqttClientLoginLogVo, and the page
 * is wrapped as a TableDataInfo. The wrapper is built fresh on each call, so requests share no
 * query state.
 */
package com.elneza.wp.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.log.MqttClientLoginLogDto;
import com.elneza.wp.bean.entity.MqttClientLoginLogDao;
import com.elneza.wp.bean.vo.mqttclientloginlog.MqttClientLoginLogVo;
import com.elneza.wp.mapper.LogSpsCommMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.IMqttClientLoginLogService;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@DS("slave")
@RequiredArgsConstructor
public class MqttClientLoginLogImpl extends ServiceImpl<LogSpsCommMapper, MqttClientLoginLogDao> implements IMqttClientLoginLogService {

    /**
     * Mapper used for every query in this class; it is filled by the constructor Lombok generates
     * for final fields.
     */
    private final LogSpsCommMapper baseMapper;

    @Override
    public TableDataInfo<MqttClientLoginLogVo> queryPageList(MqttClientLoginLogDto logSpsCommDto, PageQuery pageQuery) {
        LambdaQueryWrapper<MqttClientLoginLogDao> lqw = buildQueryWrapper(logSpsCommDto);
        Page<MqttClientLoginLogVo> result = baseMapper.selectVoPage(pageQuery.build(), lqw);
        return TableDataInfo.build(result);
    }

    /**
     * Each like filter is added only when its DTO field is non-blank, so null, empty or
     * whitespace-only fields add no condition, and an all-blank DTO matches every row; the DTO
     * itself must not be null. Matches are substring matches: a clientIp of "10.0" keeps every row
     * whose IP contains "10.0".
     */
    private LambdaQueryWrapper<MqttClientLoginLogDao> buildQueryWrapper(MqttClientLoginLogDto logSpsCommDto) {
        LambdaQueryWrapper<MqttClientLoginLogDao> lqw = Wrappers.lambdaQuery();
        lqw.like(StringUtils.isNotBlank(logSpsCommDto.getClientIp()),MqttClientLoginLogDao::getClientIp, logSpsCommDto.getClientIp());
        lqw.like(StringUtils.isNotBlank(logSpsCommDto.getClientType()),MqttClientLoginLogDao::getClientType, logSpsCommDto.getClientType());
        lqw.like(StringUtils.isNotBlank(logSpsCommDto.getClientId()),MqttClientLoginLogDao::getClientId, logSpsCommDto.getClientId());
        lqw.like(StringUtils.isNotBlank(logSpsCommDto.getClientName()),MqttClientLoginLogDao::getClientName, logSpsCommDto.getClientName());
        lqw.like(StringUtils.isNotBlank(logSpsCommDto.getLogEvent()),MqttClientLoginLogDao::getLogEvent, logSpsCommDto.getLogEvent());
        lqw.like(StringUtils.isNotBlank(logSpsCommDto.getRemarks()),MqttClientLoginLogDao::getRemarks, logSpsCommDto.getRemarks());
        // Results always come back in descending order of createTimekey.
        lqw.orderByDesc(MqttClientLoginLogDao::getCreateTimekey);
        return lqw;
    }

}
