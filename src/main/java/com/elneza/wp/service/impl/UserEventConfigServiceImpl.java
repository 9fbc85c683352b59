/*
 * Manages each user's notification settings for device events, stored as one row per user and
 * event code. listEventConfigs starts from every event code of a device type, lays the current
 * user's stored flags on top (defaulting to false), filters the list in memory and pages it.
 * saveUserEventConfigs splits the incoming settings into inserts and updates by matching event
 * codes against the user's stored rows. It checks permission and contact details, then writes.
 * Both methods take the current user from LoginUserHolder.
 */
package com.elneza.wp.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.userEventConfig.UserEventConfigDto;
import com.elneza.wp.bean.dto.userEventConfig.UserEventConfigSaveDto;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.entity.UserEventConfig;
import com.elneza.wp.bean.vo.history.DeviceEventUserConfigVo;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.mapper.UserEventConfigMapper;
import com.elneza.wp.mapper.UserMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.UserEventConfigService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 *  服务实现类
 */
@Service
@RequiredArgsConstructor
public class UserEventConfigServiceImpl extends ServiceImpl<UserEventConfigMapper, UserEventConfig> implements UserEventConfigService {

    /**
     * Loads the current user to check that a phone number or email address exists before SMS or
     * email notification is turned on.
     */
    private final UserMapper userMapper;

    @Override
    public TableDataInfo<DeviceEventUserConfigVo> listEventConfigs(UserEventConfigDto userEventConfigDto, PageQuery pageQuery) {
        // If the request has no device type, the UPS event codes are listed.
        List<EventCode> eventCodes = EventCode.listByDeviceType(Objects.isNull(userEventConfigDto.getDeviceType()) ? DeviceType.UPS.getId() : userEventConfigDto.getDeviceType());
        String userId = LoginUserHolder.getUserId();
        List<UserEventConfig> userEventConfigs = listByUserId(userId);
        List<DeviceEventUserConfigVo> eventUserConfigVos = new ArrayList<>();
        for (EventCode eventCode : eventCodes) {
            boolean isEmailNotify = false;
            boolean isSmsNotify = false;
            boolean isBeepSound = false;
            // Matches stored rows on the enum name. If the user has several rows for one code,
            // only the first one found is used.
            UserEventConfig userEventConfig = ListUtil.findFirst(userEventConfigs, u -> Objects.equals(u.getEventCode(), eventCode.name()));
            if (Objects.nonNull(userEventConfig)) {
                // A null flag in a stored row counts as false, the same as having no row at all.
                isEmailNotify = Objects.nonNull(userEventConfig.getIsEmailNotify()) ? userEventConfig.getIsEmailNotify() : false;
                isSmsNotify = Objects.nonNull(userEventConfig.getIsSmsNotify()) ? userEventConfig.getIsSmsNotify() : false;
                isBeepSound = Objects.nonNull(userEventConfig.getIsBeepSound()) ? userEventConfig.getIsBeepSound() : false;
            }
            // The level and display name come from the enum, not from the stored row.
            eventUserConfigVos.add(new DeviceEventUserConfigVo(eventCode.name(), eventCode.getDefaultLevel(), eventCode.getDisplayName(), isEmailNotify, isSmsNotify, isBeepSound));
        }
        // These filters run one after another, and each one is skipped when its condition is null
        // or empty. A row must pass every filter that is set to stay in the list.
        if (CollectionUtils2.isNotEmpty(userEventConfigDto.getEventCodes())) {
            eventUserConfigVos = ListUtil.filter(eventUserConfigVos, v -> userEventConfigDto.getEventCodes().contains(v.getEventCode()));
        }
        if (CollectionUtils2.isNotEmpty(userEventConfigDto.getEventLevels())) {
            eventUserConfigVos = ListUtil.filter(eventUserConfigVos, v -> userEventConfigDto.getEventLevels().contains(v.getEventLevel()));
        }
        if (Objects.nonNull(userEventConfigDto.getIsEmailNotify())) {
            eventUserConfigVos = ListUtil.filter(eventUserConfigVos, v -> Objects.equals(v.getIsEmailNotify(), userEventConfigDto.getIsEmailNotify()));

        }
        if (Objects.nonNull(userEventConfigDto.getIsSmsNotify())) {
            eventUserConfigVos = ListUtil.filter(eventUserConfigVos, v -> Objects.equals(v.getIsSmsNotify(), userEventConfigDto.getIsSmsNotify()));

        }
        // Paging is done on the full filtered list in memory, not in the database.
        return TableDataInfo.ofPage(eventUserConfigVos, pageQuery);
    }

    @Override
    public void saveUserEventConfigs(UserEventConfigSaveDto userEventConfigSaveDto) {
        List<UserEventConfig> saveList = new ArrayList<>();
        List<UserEventConfig> updateList = new ArrayList<>();
        String userId = LoginUserHolder.getUserId();
        // The stored rows are loaded once and used to tell new event codes apart from existing
        // ones.
        List<UserEventConfig> dbUserEventConfigs = this.listByUserId(userId);
        for (UserEventConfig userEventConfig : userEventConfigSaveDto.getUserEventConfigs()) {
            // Only a super admin may set isBeepSound. Any non-null value from another user stops
            // the whole save before anything is written.
            if (LoginUserHolder.isNotSuperAdmin() && Objects.nonNull(userEventConfig.getIsBeepSound())) {
                throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
            }
            // The user id always comes from the login context and replaces any user id sent in the
            // request.
            userEventConfig.setUserId(userId);
            UserEventConfig queryUserEventConfig = ListUtil.findFirst(dbUserEventConfigs, u -> Objects.equals(u.getEventCode(), userEventConfig.getEventCode()));
            if (Objects.isNull(queryUserEventConfig)) {
                saveList.add(userEventConfig);
            } else {
                // Copying the stored row's id turns this item into an update of that row. Items
                // with no stored match are inserted instead.
                userEventConfig.setId(queryUserEventConfig.getId());
                updateList.add(userEventConfig);
            }
        }

        LoginUser loginUser = LoginUserHolder.getLoginUser();
        // The user is loaded once. A missing user is treated the same as a user with no phone
        // number or email address.
        UserDao userDao = userMapper.selectById(loginUser.getUserId());

        // Contact checks apply only to items that turn SMS or email on. Inserts are written before
        // the update checks run.
        if (CollectionUtils2.isNotEmpty(saveList)) {
            if (CollectionUtils2.isNotEmpty(ListUtil.filter(saveList, u -> Boolean.TRUE.equals(u.getIsSmsNotify()))) && (Objects.isNull(userDao) || StringUtil.isBlank(userDao.getPhone()))) {
				throw new CustomException(ResultCode.EVENT_CONFIG_USER_NOT_ASSIGN_PHONE);
            }
            if (CollectionUtils2.isNotEmpty(ListUtil.filter(saveList, u -> Boolean.TRUE.equals(u.getIsEmailNotify()))) && (Objects.isNull(userDao) || StringUtil.isBlank(userDao.getEmail()))) {
				throw new CustomException(ResultCode.EVENT_CONFIG_USER_NOT_ASSIGN_EMAIL);
            }
            // Inserts all new rows in one batch call.
            baseMapper.insert(saveList);
        }
        if (CollectionUtils2.isNotEmpty(updateList)) {
            if (CollectionUtils2.isNotEmpty(ListUtil.filter(updateList, u -> Boolean.TRUE.equals(u.getIsSmsNotify()))) && (Objects.isNull(userDao) || StringUtil.isBlank(userDao.getPhone()))) {
				throw new CustomException(ResultCode.EVENT_CONFIG_USER_NOT_ASSIGN_PHONE);
            }
            if (CollectionUtils2.isNotEmpty(ListUtil.filter(updateList, u -> Boolean.TRUE.equals(u.getIsEmailNotify()))) && (Objects.isNull(userDao) || StringUtil.isBlank(userDao.getEmail()))) {
				throw new CustomException(ResultCode.EVENT_CONFIG_USER_NOT_ASSIGN_EMAIL);
            }
            // Updates each row by the id copied from its stored match.
            baseMapper.updateById(updateList);
        }
    }

    @Override
    public List<UserEventConfig> listByEventCode(String eventCode) {
        // Returns the rows of every user for one event code, not just the current user's rows.
        LambdaQueryWrapper<UserEventConfig> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(UserEventConfig::getEventCode, eventCode);
        return baseMapper.selectList(lambdaQueryWrapper);
    }

    /**
     * Returns all stored event settings of one user.
     */
    private List<UserEventConfig> listByUserId(String userId) {
        LambdaQueryWrapper<UserEventConfig> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(UserEventConfig::getUserId, userId);
        return baseMapper.selectList(lambdaQueryWrapper);
    }
}
