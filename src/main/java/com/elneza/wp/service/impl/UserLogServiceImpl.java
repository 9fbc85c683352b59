/*
 * Records user access events into a log table and serves queries and deletions over it, all
 * against the "slave" data source. recordUserLog runs asynchronously when a UserLogEvent is
 * published. It first reads IsLogSetting through the config service and stops unless logging is
 * enabled. It then derives the IP, browser and OS from the event's request and inserts one row.
 * The paged and list queries share buildWrapper for their filters, and the delete methods remove
 * rows by id, by age, or all at once.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.useragent.UserAgentUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elneza.wp.bean.dto.log.UserLogDto;
import com.elneza.wp.bean.entity.UserLogDao;
import com.elneza.wp.bean.po.sysconfig.IsLogSetting;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.log.event.UserLogEvent;
import com.elneza.wp.mapper.UserLogMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.SysConfigService;
import com.elneza.wp.service.UserLogService;

import jakarta.servlet.http.HttpServletRequest;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统访问日志情况信息 服务实现类
 * </p>
 *
 */
@Slf4j
@Service
@DS("slave")
@RequiredArgsConstructor
public class UserLogServiceImpl implements UserLogService {
    /**
     * Mapper for the user log table, used by the insert in recordUserLog and by every query and
     * delete below.
     */
    private final UserLogMapper baseMapper;
    private final SysConfigService iSysConfigService;

    /**
     * 日志记录
     *
     * @param userLogEvent
     */
    @Async
    @EventListener
    public void recordUserLog(UserLogEvent userLogEvent) {
        // A missing setting, a null flag and a false flag all return before anything is logged, so
        // a row is written only when the flag is true.
        IsLogSetting isLogSetting = iSysConfigService.getConfig(IsLogSetting.class);
        if(Objects.isNull(isLogSetting)){
            return;
        }
        if(Objects.isNull(isLogSetting.getIsUserLogged())){
            return;
        }
        if(!isLogSetting.getIsUserLogged()){
            return;
        }
        HttpServletRequest request = userLogEvent.getRequest();

        // 获取请求IP地址
        String ip = IpUtils.getClientIp(request);
        String stringBuilder = getBlock(ip)
                + getBlock(userLogEvent.getUsername())
                + getBlock(userLogEvent.getStatus())
                + getBlock(userLogEvent.getMessage());

        log.debug(stringBuilder, userLogEvent.getArgs());

        // 浏览器类型和操作系统
        String osName = "";
        String browserName = "";
        // Any exception while parsing the User-Agent header is caught, so the row is still
        // inserted with empty browser and OS names; either name also stays empty when its part of
        // the parse is null.
        try {
            // 解析user-agent
            final var userAgent = UserAgentUtil.parse(request.getHeader("User-Agent"));
            if (Objects.nonNull(userAgent)) {
                // 浏览器类型
                final var browser = userAgent.getBrowser();
                if(Objects.nonNull(browser)){
                    browserName = browser.getName();
                }
                // 系统信息
                final var os = userAgent.getOs();
                if(Objects.nonNull(os)){
                    osName = os.getName();
                }
            }
        }catch (Exception exception){
            // 解析失败时保留空值
        }

        // 写入数据库
        var userLog = new UserLogDao();
        userLog.setUsername(userLogEvent.getUsername());
        // An address reported as the literal "unknown" is stored as an empty string; every other
        // value is stored as returned.
        userLog.setOperIp(Objects.equals(ip, "unknown") ? "" : ip);
        userLog.setUserNickName(userLogEvent.getUserNickName());
        userLog.setBrowser(browserName);
        userLog.setStatus(userLogEvent.getStatus());
        userLog.setOs(osName);
        userLog.setOperName(userLogEvent.getOperName());
        // The message is cut with StrUtil.sub from index 0 to 254, so a longer message keeps only
        // its first 254 characters.
        userLog.setMsg(StrUtil.sub(userLogEvent.getMessage(),0,254));
        baseMapper.insert(userLog);

    }

    /**
     * Wraps any value in square brackets using its toString; null becomes an empty pair, "[]".
     */
    private String getBlock(Object msg) {
        if (msg == null) {
            msg = "";
        }
        return "[" + msg + "]";
    }

    @Override
    public TableDataInfo<UserLogDao> getUserLogPageList(UserLogDto userLogDto, PageQuery pageQuery){
        LambdaQueryWrapper<UserLogDao> lqw = buildWrapper(userLogDto);
        // When the caller gives no order column, the passed PageQuery is changed to sort by
        // create_time descending, so pages come newest first.
        if(StrUtils.isBlank(pageQuery.getOrderByColumn())){
            pageQuery.setOrderByColumn("create_time");
            pageQuery.setIsAsc(false);
        }

        Page<UserLogDao> page = baseMapper.selectPage(pageQuery.build(), lqw);
        return TableDataInfo.build(page);
    }

    @Override
    public List<UserLogDao> getUserLogList(UserLogDto userLogDto){
        LambdaQueryWrapper<UserLogDao> lqw = buildWrapper(userLogDto);
        // The full list is always ordered newest first by create time and takes no paging or
        // ordering input.
        lqw.orderByDesc(UserLogDao::getCreateTime);

        return baseMapper.selectVoList(lqw);
    }

    /**
     * Each condition is added only when its DTO value is present. Operator name, IP and username
     * must be non-blank and match with LIKE. Status matches exactly. The start and end times bound
     * create_time inclusively, so both ends are kept.
     */
    private LambdaQueryWrapper<UserLogDao> buildWrapper(UserLogDto userLogDto){
        return new LambdaQueryWrapper<UserLogDao>()
                .like(StrUtils.isNotBlank(userLogDto.getOperName()), UserLogDao::getOperName, userLogDto.getOperName())
                .like(StrUtils.isNotBlank(userLogDto.getOperIp()), UserLogDao::getOperIp, userLogDto.getOperIp())
                .eq(Objects.nonNull(userLogDto.getStatus()), UserLogDao::getStatus, userLogDto.getStatus())
                .like(StrUtils.isNotBlank(userLogDto.getUsername()), UserLogDao::getUsername, userLogDto.getUsername())
                .ge(Objects.nonNull(userLogDto.getStartTime()), UserLogDao::getCreateTime, userLogDto.getStartTime())
                .le(Objects.nonNull(userLogDto.getEndTime()), UserLogDao::getCreateTime, userLogDto.getEndTime());
    }

    @Override
    public int deletePageByIds(Long[] ids) {
        // Returns the number of rows removed for the given ids.
        return baseMapper.deleteByIds(Arrays.asList(ids));
    }

    @Override
    public void cleanUserLog(){
        // The wrapper carries no condition, so the delete is not limited to any subset of rows.
        baseMapper.delete(new LambdaQueryWrapper<>());
    }

    @Override
    public int deleteByTime(LocalDateTime beforeTime) {
        LambdaQueryWrapper<UserLogDao> wrapper = Wrappers.lambdaQuery();
        // Removes rows whose create_time is at or before beforeTime and returns how many were
        // deleted.
        wrapper.le(UserLogDao::getCreateTime, beforeTime);
        return baseMapper.delete(wrapper);
    }
}
