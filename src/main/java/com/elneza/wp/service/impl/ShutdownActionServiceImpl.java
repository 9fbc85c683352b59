/*
 * Looks up per-device shutdown action records through MyBatis-Plus lambda query wrappers and
 * estimates how long a remote device's shutdown sequence will take. getShutdownActionsNeedTime
 * fetches the device's enabled actions through getShutdownActionListByShutdownId, skips the
 * UPS-shutdown action, and adds up getDurationTimeByShutdownAction for each remaining action. That
 * method maps the action's shutdown type and action value to one or two timing fields on the
 * record. It returns 0 for a null action, an unknown type, a disabled non-local action, or an
 * action already recorded as done on the device.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.mapper.ShutdownActionMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.ShutdownActionService;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/** 关机动作处理接口实现类。*/
@Service
@RequiredArgsConstructor
public class ShutdownActionServiceImpl extends ServiceImpl<ShutdownActionMapper, ShutdownActionDao> implements ShutdownActionService {

    /**
     * 根据命令获取单个关机动作
     *
     * @param actionValue  动作值
     * @param shutdownId   关机设备ID
     * @param shutdownType 关机类型
     * @return 查询结果
     */
    @Override
    public ShutdownActionDao getShutdownActionDao(Integer actionValue, String shutdownId, String shutdownType) {
        LambdaQueryWrapper<ShutdownActionDao> queryWrapper = new LambdaQueryWrapper<ShutdownActionDao>()
            .eq(ShutdownActionDao::getShutdownId, shutdownId)
            .eq(ShutdownActionDao::getShutdownType, shutdownType)
            .eq(ShutdownActionDao::getActionValue, actionValue);
        // Passing true makes getOne throw when more than one row matches the three conditions; no
        // match gives null.
        return getOne(queryWrapper, true);
    }

    @Override
    public ShutdownActionDao getOnlyOneShutdownActionDao(String shutdownId, String shutdownType) {
        // Only device and type are matched here, so this expects at most one action per device and
        // type; several matches make getOne throw.
        LambdaQueryWrapper<ShutdownActionDao> queryWrapper = new LambdaQueryWrapper<ShutdownActionDao>().eq(ShutdownActionDao::getShutdownId, shutdownId).eq(ShutdownActionDao::getShutdownType, shutdownType);
        return getOne(queryWrapper, true);
    }

    @Override
    public TableDataInfo<ShutdownActionDao> queryPageList(ShutdownActionDto shutdownActionDto, PageQuery pageQuery) {
        // The filters come from buildQueryWrapper, so an all-null DTO pages over every action.
        Page<ShutdownActionDao> result = baseMapper.selectPage(pageQuery.build(), this.buildQueryWrapper(shutdownActionDto));
        return TableDataInfo.build(result);
    }

    /**
     * 构建查询wrapper
     *
     * @param shutdownActionDto 关机动作
     * @return lambdaQueryWrapper
     */
    private LambdaQueryWrapper<ShutdownActionDao> buildQueryWrapper(ShutdownActionDto shutdownActionDto) {
        LambdaQueryWrapper<ShutdownActionDao> lqw = Wrappers.lambdaQuery();
        // Each condition is added only when its first argument is true, so null or blank DTO
        // fields add no filter; like wraps the value in wildcards, so an id or action value
        // matches any stored value containing it.
        lqw.like(Objects.nonNull(shutdownActionDto.getId()), ShutdownActionDao::getId, shutdownActionDto.getId());
        lqw.like(StrUtils.isNotBlank(shutdownActionDto.getShutdownId()), ShutdownActionDao::getShutdownId, shutdownActionDto.getShutdownId());
        lqw.eq(Objects.nonNull(shutdownActionDto.getActionStatus()), ShutdownActionDao::getActionStatus, shutdownActionDto.getActionStatus());
        lqw.like(Objects.nonNull(shutdownActionDto.getActionValue()), ShutdownActionDao::getActionValue, shutdownActionDto.getActionValue());

        return lqw;
    }

    @Override
    public List<ShutdownActionDao> getShutdownActionListByShutdownId(String shutdownId, Boolean status) {
        LambdaQueryWrapper<ShutdownActionDao> lqw = Wrappers.lambdaQuery();
        lqw.eq(ShutdownActionDao::getShutdownId, shutdownId);
        // A null status adds no status filter, so every action of the device is returned.
        lqw.eq(!Objects.isNull(status), ShutdownActionDao::getActionStatus, status);
        return list(lqw);
    }

    @Override
    public int getDurationTimeByShutdownAction(AssetRemoteDeviceDao assetRemoteDao, ShutdownActionDao actionDao) {

        if (Objects.isNull(actionDao)) {
            return 0;
        }
        // An unrecognised type code yields null here, and that action then counts as 0.
        ShutdownType shutdownType = ShutdownType.getShutdownType(actionDao.getShutdownType());
        if (Objects.isNull(shutdownType)) {
            return 0;
        }

        //假如非本地关机没有勾选，无须计算时长
        if (!actionDao.getActionStatus() && !shutdownType.equals(ShutdownType.LOCAL)) {
            // LOCAL actions pass this check even when their status flag is false; other types
            // count only when enabled.
            return 0;
        }

        //最后除去已经关机的动作，获取需要的操作
        if (this.containDoneAction(assetRemoteDao, actionDao.getActionValue())) {
            // An action already recorded as done on the device contributes nothing.
            return 0;
        }

        switch (shutdownType) {
            case LOCAL:
                // For LOCAL, a script uses its timeout, while shutdown and hibernate use the
                // shutdown duration; any other action value breaks out and returns 0.
                if (actionDao.getActionValue().equals(ShutDownAction.EXECUTE_SCRIPT.getValue())) {
                    return actionDao.getScriptExeTimeout();
                } else if (actionDao.getActionValue().equals(ShutDownAction.SHUT_DOWN.getValue()) ||
                    actionDao.getActionValue().equals(ShutDownAction.HIBERNATE.getValue())) {
                    return actionDao.getShutdownDuration();
                }
                break;
            case SSH:
            case NetApp:
            case IPMI:
                // These three types use a fixed 120, whatever the action value.
                return 120;
            case EsxiServer:
                return actionDao.getShutdownTimeout();
            case SPS:
                if (actionDao.getActionValue().equals(ShutDownAction.HIBERNATE.getValue()) ||
                    actionDao.getActionValue().equals(ShutDownAction.SHUT_DOWN.getValue())) {
                    // Delay and duration are added, e.g. a delay of 30 and a duration of 60 give
                    // 90.
                    return actionDao.getShutdownDelay() + actionDao.getShutdownDuration();
                }
                break;
            case Hypervisor:
                if (actionDao.getActionValue().equals(ShutDownAction.SHUT_DOWN.getValue()) || actionDao.getActionValue().equals(ShutDownAction.MAINTENANCE_MODE.getValue())) {
                    // Only shutdown and maintenance mode count for a hypervisor; other values
                    // break and return 0.
                    return actionDao.getShutdownTimeout();
                }
                break;
            case Cluster: {
                // Migration and shutdown timeouts add up whatever the action value, e.g. 300 + 600
                // gives 900.
                return actionDao.getMigrateTimeout() + actionDao.getShutdownTimeout();
            }
            default:
                return 0;
        }
        // Reached only through a break, when the action value is not one that its type handles.
        return 0;
    }

    private boolean containDoneAction(AssetRemoteDeviceDao shutdownDao, Integer actionValue) {
        List<String> actions = StrUtils.stringToList(shutdownDao.getDoneAction());
        // The action value is compared as its decimal string, so a value of 3 matches the entry
        // "3".
        return CollectionUtil.contains(actions, actionValue.toString());
    }

    @Override
    public int getShutdownActionsNeedTime(AssetRemoteDeviceDao remoteDeviceDao) {
        int shutdownNeedTime = 0;
        //获取关机动作，计算关机需要的时长
        List<ShutdownActionDao> actionDaos = this.getShutdownActionListByShutdownId(remoteDeviceDao.getId(), true);
        // A null or empty list yields 0.
        if (!ObjectUtil.isNotEmpty(actionDaos)) {
            return 0;
        }

        for (ShutdownActionDao actionDao : actionDaos) {
            // 关闭UPS的动作不计入时长
            if (actionDao.getActionValue().equals(ShutDownAction.SHUTDOWN_UPS.getValue())) {
                // The UPS-shutdown action never adds to the total, whatever its type.
                continue;
            }
            // Each remaining action adds its own duration, so two actions taking 90 and 120 give a
            // total of 210.
            shutdownNeedTime += this.getDurationTimeByShutdownAction(remoteDeviceDao, actionDao);
        }
        return shutdownNeedTime;
    }
}
