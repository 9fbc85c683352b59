/*
 * Records shutdown command attempts as log rows and lets them be queried, exported as a list and
 * purged. publishShutdownLog builds a ShutdownLogDao from the device, the command and the optional
 * action, then hands it to addLog. addLog saves the row only when the IsLogSetting read through
 * SysConfigService has IsShutdownLogged set to true. queryPageList and getShutdownLogList share
 * buildQueryWrapper, so the paged and unpaged results use the same filters and ordering. Rows
 * carry a millisecond createTimekey, which both the time filters and deleteByTime compare against.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.log.ShutdownLogDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownLogDao;
import com.elneza.wp.bean.po.sysconfig.IsLogSetting;
import com.elneza.wp.bean.vo.log.shutdownlog.ShutdownLogVo;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.utils.DateUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.mapper.ShutdownLogMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.service.ShutdownLogService;
import com.elneza.wp.service.SysConfigService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@DS("slave")
public class ShutdownLogServiceImpl extends ServiceImpl<ShutdownLogMapper, ShutdownLogDao> implements ShutdownLogService {


    /**
     * Source of the IsLogSetting switch that addLog checks before every save.
     */
    private final SysConfigService iSysConfigService;


    @Override
    public void cleanLog() {
        // Empties the whole table in one statement, with no filter, unlike deleteByTime.
        this.baseMapper.truncate();
    }

    @Override
    public Page<ShutdownLogVo> queryPageList(ShutdownLogDto shutdownLogDto, PageQuery pageQuery) {
       LambdaQueryWrapper<ShutdownLogDao> lqw = buildQueryWrapper(shutdownLogDto);
       // pageQuery.build() supplies the Page, and selectVoPage maps the matching rows onto
       // ShutdownLogVo.
       return baseMapper.selectVoPage(pageQuery.build(), lqw);
    }

    /**
     * Each condition is added only when its boolean first argument is true, so blank strings and
     * null times add no filter and an empty DTO matches every row. shutdownId and cmdState match
     * as substrings (LIKE); the other string fields must match exactly.
     */
    private LambdaQueryWrapper<ShutdownLogDao> buildQueryWrapper(ShutdownLogDto shutdownLogDto) {
        LambdaQueryWrapper<ShutdownLogDao> lqw = Wrappers.lambdaQuery();
        lqw.like(StringUtils.isNotBlank(shutdownLogDto.getShutdownId()), ShutdownLogDao::getShutdownId, shutdownLogDto.getShutdownId());
        lqw.like(StringUtils.isNotBlank(shutdownLogDto.getCmdState()), ShutdownLogDao::getCmdState, shutdownLogDto.getCmdState());
        lqw.eq(StringUtils.isNotBlank(shutdownLogDto.getCmdType()), ShutdownLogDao::getCmdType, shutdownLogDto.getCmdType());
        lqw.eq(StringUtils.isNotBlank(shutdownLogDto.getShutdownName()), ShutdownLogDao::getShutdownName, shutdownLogDto.getShutdownName());
        lqw.eq(StringUtils.isNotBlank(shutdownLogDto.getShutdownIp()), ShutdownLogDao::getShutdownIp, shutdownLogDto.getShutdownIp());
        lqw.eq(StringUtils.isNotBlank(shutdownLogDto.getShutdownType()), ShutdownLogDao::getShutdownType, shutdownLogDto.getShutdownType());
        // The bounds are turned into epoch milliseconds because createTimekey holds
        // System.currentTimeMillis(). Both ends are inclusive.
        lqw.ge(Objects.nonNull(shutdownLogDto.getStartTime()), ShutdownLogDao::getCreateTimekey, DateUtils.dateTimeToMillionSeconds(shutdownLogDto.getStartTime()));
        lqw.le(Objects.nonNull(shutdownLogDto.getEndTime()), ShutdownLogDao::getCreateTimekey, DateUtils.dateTimeToMillionSeconds(shutdownLogDto.getEndTime()));
        // Highest id first.
        lqw.orderByDesc(ShutdownLogDao::getId);
        return lqw;
    }
    @Override
    public List<ShutdownLogVo> getShutdownLogList(ShutdownLogDto shutdownLogDto) {
        LambdaQueryWrapper<ShutdownLogDao> lqw = this.buildQueryWrapper(shutdownLogDto);
        // Uses the same filters as queryPageList, but with no paging, so every matching row is
        // loaded.
        return baseMapper.selectVoList(lqw);
    }



    /**
     * 发布shutdown的日志
     */
    @Async
    @Override
    public void publishShutdownLog(AssetRemoteDeviceDao shutdownDao, ShutdownDo shutdownDo, String status, Integer retry, String remark, ShutDownAction shutdownAction) {
        // Because of @Async, this body runs on Spring's async executor when it is called through
        // the service proxy. The caller waits for nothing and receives no exception from it.
        ShutdownLogDao shutdownLogDao = new ShutdownLogDao();
        shutdownLogDao.setShutdownId(shutdownDao.getId());
        shutdownLogDao.setShutdownIp(shutdownDao.getIp());
        shutdownLogDao.setShutdownName(shutdownDao.getName());
        shutdownLogDao.setShutdownType(shutdownDao.getShutdownType());
        // The action name replaces the raw state only for a "shutdown" state with a non-null
        // action. For example, state "shutdown" with a null action logs "shutdown".
        if (Objects.equals(shutdownDo.getState(),"shutdown") && Objects.nonNull(shutdownAction)) {
            shutdownLogDao.setCmdState(shutdownAction.getName());
        } else {
            shutdownLogDao.setCmdState(shutdownDo.getState());
        }
        shutdownLogDao.setCmdType(shutdownDo.getType());
        // The outlet is appended with no separator. For example, reason "outputShutdown" with
        // outlet 2 gives "outputShutdown2".
        if("outputShutdown".equals(shutdownDo.getReason())){
            shutdownLogDao.setCmdReason(shutdownDo.getReason()+shutdownDo.getPowerSourceOutlet());
        }else{
            shutdownLogDao.setCmdReason(shutdownDo.getReason());
        }

        // A null isTest counts as false. A test run overwrites whatever reason was set just above
        // with "test".
        boolean isTest = Objects.nonNull(shutdownDo.getIsTest()) && shutdownDo.getIsTest();

        if (isTest) {
            shutdownLogDao.setCmdReason("test");
        }

        shutdownLogDao.setStatus(status);
        shutdownLogDao.setRemainTime(shutdownDo.getRemainTime());
        shutdownLogDao.setRetry(retry);
        // This timestamp is what the time-range filters and deleteByTime compare against.
        shutdownLogDao.setCreateTimekey(System.currentTimeMillis());
        shutdownLogDao.setPowerSourceId(shutdownDao.getPowerSourceId());
        // The composite power source name is used when it is not blank; otherwise the alias is
        // used.
        if (StrUtils.isNotBlank(shutdownDao.getPowerSourceCompositeName())) {
            shutdownLogDao.setPowerSourceName(shutdownDao.getPowerSourceCompositeName());
        } else {
            shutdownLogDao.setPowerSourceName(shutdownDao.getPowerSourceAlias());
        }
        // StrUtil.sub keeps characters 0 to 1998, so at most 1999 characters are stored.
        shutdownLogDao.setRemarks(StrUtil.sub(remark, 0, 1999));
        // addLog is called directly on this instance, so the logging switch below still decides
        // whether the row is saved.
        addLog(shutdownLogDao);
    }

    @Override
    public void addLog(ShutdownLogDao shutdownLogDao) {
        // Saving happens only when the setting exists and its flag is explicitly true. A null DTO,
        // a missing setting, a null flag or a false flag all return silently.
        if (Objects.isNull(shutdownLogDao)) {
            return;
        }
        //查询是否关闭日志
        IsLogSetting isLogSetting = iSysConfigService.getConfig(IsLogSetting.class);
        if (Objects.isNull(isLogSetting)) {
            return;
        }
        if (Objects.isNull(isLogSetting.getIsShutdownLogged())) {
            return;
        }

        if (!isLogSetting.getIsShutdownLogged()) {
            return;
        }
        // Repeats the 1999-character cap for callers that pass a DAO to addLog without going
        // through publishShutdownLog.
        if (StrUtils.isNotBlank(shutdownLogDao.getRemarks()) && shutdownLogDao.getRemarks().length() > 1999) {
            shutdownLogDao.setRemarks(StrUtil.sub(shutdownLogDao.getRemarks(), 0, 1999));
        }
        this.save(shutdownLogDao);
    }

    @Override
    public int deleteByTime(LocalDateTime beforeTime) {
        LambdaQueryWrapper<ShutdownLogDao> wrapper = Wrappers.lambdaQuery();
        Long beforeTimestamp = DateUtils.dateTimeToMillionSeconds(beforeTime);
        // Inclusive cutoff: rows stamped exactly at beforeTime are deleted too. Returns the number
        // of rows removed.
        wrapper.le(ShutdownLogDao::getCreateTimekey, beforeTimestamp);
        return baseMapper.delete(wrapper);
    }


}
