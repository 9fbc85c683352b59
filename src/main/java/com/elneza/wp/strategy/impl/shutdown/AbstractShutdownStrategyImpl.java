/*
 * Spring service implementing ShutdownStrategy: it logs delayed and immediate shutdowns and gives
 * subclasses helpers to wait for VMs to power off and to persist device state. For event-triggered
 * shutdowns it tracks which actions have already run in the device's doneAction string. Callers
 * check isEventActionDone before acting, then record the action through updateDoneActionOnResult
 * or markActionDone. clearDoneAction resets the record. All writes go to the device row through
 * AssetRemoteDeviceService.
 */
package com.elneza.wp.strategy.impl.shutdown;

import cn.hutool.core.collection.CollectionUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.common.core.enums.shutdown.RunState;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.ssh.domain.SshResult;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.strategy.ShutdownStrategy;
import com.elneza.wp.vm.helper.VirtualMachineHelper;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@Slf4j
public class AbstractShutdownStrategyImpl implements ShutdownStrategy {

    @Autowired
    private AssetRemoteDeviceService iAssetRemoteDeviceService;

    @Override
    public void logDelayedShutdown(ShutdownDo shutdownDo) {
        log.info("【{}】秒后对电源=【{}】的设备=【{}】执行关机,关机原因=【{}】", shutdownDo.getRemainTime(), shutdownDo.getPowerSourceId(), shutdownDo.getShutdownId(), shutdownDo.getReason());
    }

    @Override
    public void logImmediateShutdown(ShutdownDo shutdownDo, MultipartFile file) {
        // The file argument is not used here; the method only logs.
        log.info("立即对电源=【{}】的设备=【{}】执行关机,关机原因=【{}】", shutdownDo.getPowerSourceId(), shutdownDo.getShutdownId(), shutdownDo.getReason());
    }

    /**
     * Polls once per second, up to timeout seconds, until every VM in the list reports poweredOff.
     */
    protected static void waitAllVmsOff(List<VirtualMachine> vms, long timeout) {
        // The deadline uses nanoTime, so changes to the wall clock do not stretch or cut the wait;
        // for example, timeout 30 gives a deadline 30,000,000,000 ns ahead.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeout);
        // The VM state is checked before any sleep, so VMs that are already off return at once,
        // and a timeout of 0 does at most one check.
        while (!VirtualMachineHelper.isAllVmsOff(vms, true) && System.nanoTime() < deadline) {
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets callers see the interruption; the method then
                // returns even if some VMs are still on.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * 判断事件触发的关机类型是否已经执行
     */
    protected boolean isEventActionDone(AssetRemoteDeviceDao shutdownDao, ShutDownAction action, ShutdownDo shutdownDo) {
        // Only shutdowns of type "event" track completed actions, so every other type always gets
        // false here.
        if (!"event".equals(shutdownDo.getType())) {
            return false;
        }
        // Matches the action's value as a string against the stored list; if the list splits into
        // 1 and 3, action value 3 gives true.
        return CollectionUtil.contains(StringUtil.split(shutdownDao.getDoneAction()), action.getValue().toString());
    }

    /**
     * 根据事件执行结果更新
     */
    protected void updateDoneActionOnResult(AssetRemoteDeviceDao assetRemoteDeviceDao, ShutDownAction shutDownAction, ShutdownDo shutdownDo, SshResult sshResult) {
        if (!"event".equals(shutdownDo.getType())) {
            return;
        }
        // A null result counts the same as a successful one. A failed result leaves doneAction
        // unchanged, so isEventActionDone still reports the action as not done.
        if (Objects.isNull(sshResult)) {
            assetRemoteDeviceDao.setDoneAction(buildDoneAction(assetRemoteDeviceDao, shutDownAction.getValue()));
            iAssetRemoteDeviceService.updateById(assetRemoteDeviceDao);
        } else if (sshResult.isSuccess()) {
            assetRemoteDeviceDao.setDoneAction(buildDoneAction(assetRemoteDeviceDao, shutDownAction.getValue()));
            iAssetRemoteDeviceService.updateById(assetRemoteDeviceDao);
        }
    }

    /**
     * 标记事件已执行
     */
    protected void markActionDone(AssetRemoteDeviceDao assetRemoteDeviceDao, ShutDownAction shutDownAction) {
        // Unlike updateDoneActionOnResult, this records the action whatever the shutdown type.
        assetRemoteDeviceDao.setDoneAction(appendDoneAction(assetRemoteDeviceDao, shutDownAction.getValue()));
        iAssetRemoteDeviceService.updateById(assetRemoteDeviceDao);
    }

    /**
     * 传入原有已执行的事件列表,追加指定已执行的事件
     */
    protected String buildDoneAction(AssetRemoteDeviceDao shutdownDao, Integer appendActionValue) {
        String doneAction = shutdownDao.getDoneAction();
        String newDoneAction;
        // A blank list becomes just the value; otherwise a comma is added, so "1" plus 3 gives
        // "1,3". Duplicates are not checked, so adding 3 again gives "1,3,3".
        if (StringUtil.isBlank(doneAction)) {
            newDoneAction = appendActionValue.toString();
        } else {
            newDoneAction = doneAction + ',' + appendActionValue;
        }
        return newDoneAction;
    }

    /**
     * 重置已执行事件
     */
    protected void clearDoneAction(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        // Only the doneAction column is cleared, by id; the in-memory object keeps its old
        // doneAction, so a later buildDoneAction on the same object still sees the old list.
        UpdateWrapper<AssetRemoteDeviceDao> wrapper = Wrappers.update();
        wrapper.lambda()
                .set(AssetRemoteDeviceDao::getDoneAction, "")
                .eq(AssetRemoteDeviceDao::getId, assetRemoteDeviceDao.getId());
        iAssetRemoteDeviceService.update(wrapper);
    }

    /**
     * 标记设备为已断开
     */
    protected void setDisConnected(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        UpdateWrapper<AssetRemoteDeviceDao> wrapper = Wrappers.update();
        // Sets connectionState to disconnected and timekey to the current epoch millis. runState
        // is reset to unknown only when the device's shutdown type is not SSH.
        wrapper.lambda().set(AssetRemoteDeviceDao::getConnectionState, HostSystemConnectionState.disconnected.name())
                .set(!ShutdownType.SSH.getValue().equals(assetRemoteDeviceDao.getShutdownType()), AssetRemoteDeviceDao::getRunState, RunState.unknown.name())
                .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                .eq(AssetRemoteDeviceDao::getId, assetRemoteDeviceDao.getId());
        iAssetRemoteDeviceService.update(wrapper);
    }

    private String appendDoneAction(AssetRemoteDeviceDao shutdownDao, Integer appendActionValue) {
        return StringUtil.append(shutdownDao.getDoneAction(), appendActionValue.toString());
    }

}
