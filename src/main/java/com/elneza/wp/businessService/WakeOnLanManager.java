/*
 * Sends wake-on-LAN packets for the stored schedule list or for an ad hoc list of MAC addresses.
 * When the IsLogSetting configuration enables it, each attempt writes a WolLogDao row.
 * wakeScheduledDevices runs only when the service's need flag is set and clears it first, so each
 * raise of the flag triggers one pass. Each enabled entry is then woken by a scheduled task after
 * its own delay. wakeAndLogMacs wakes addresses one by one on the calling thread and returns the
 * joined errors.
 */
package com.elneza.wp.businessService;

import com.elneza.wp.bean.entity.WakeOnLanDao;
import com.elneza.wp.bean.entity.WolLogDao;
import com.elneza.wp.bean.po.sysconfig.IsLogSetting;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.common.core.utils.WakeOnLanUtil;
import com.elneza.wp.service.IWolLogService;
import com.elneza.wp.service.SysConfigService;
import com.elneza.wp.service.WakeOnLanService;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Slf4j
public class WakeOnLanManager {
    private final WakeOnLanService iWakeOnLanService;
    private final SysConfigService iSysConfigService;
    private final IWolLogService iWolLogService;

    public void wakeScheduledDevices() {
        Boolean needWakeOnLanFlag = iWakeOnLanService.getNeedWakeOnLanFlag();
        if (Objects.isNull(needWakeOnLanFlag) || !needWakeOnLanFlag) {
            return;
        }
        // The flag is cleared before listing, so a failure later in the pass does not make the
        // next call repeat it.
        iWakeOnLanService.setNeedWakeOnLanFlag(false);
        List<WakeOnLanDao> wolList = iWakeOnLanService.list();
        if (CollectionUtils2.isEmpty(wolList)) {
            return;
        }

        boolean enableWolLog = false;
        IsLogSetting isLogSetting = iSysConfigService.getConfig(IsLogSetting.class);
        // The logging setting is read once per pass and captured by every task, so a change made
        // while tasks are pending does not affect them.
        if (Objects.nonNull(isLogSetting) && Boolean.TRUE.equals(isLogSetting.getIsWolLogged())) {
            enableWolLog = true;
        }

        for (WakeOnLanDao wol : wolList) {
            // Entries whose isEnabled is null or false are skipped.
            if (!Boolean.TRUE.equals(wol.getIsEnabled())) {
                continue;
            }
            // Copied into a final local because the lambda can only capture effectively final
            // variables.
            final boolean enableLog = enableWolLog;
            VThreadUtils.schedule(() -> {
                String errMsg = null;
                boolean success = true;
                try {
                    WakeOnLanUtil.wake(wol.getMac());
                } catch (Exception e) {
                    success = false;
                    errMsg = e.getMessage();
                    // Error text longer than 255 characters is cut to its first 255 before being
                    // stored.
                    if (StringUtil.isNotEmpty(errMsg) && errMsg.length() > 255) {
                        errMsg = errMsg.substring(0, 255);
                    }
                }
                if (enableLog) {
                    WolLogDao wolLog = new WolLogDao();
                    wolLog.setMac(wol.getMac());
                    wolLog.setDescription(wol.getDescription());
                    wolLog.setResult(success);
                    wolLog.setErrorMessage(errMsg);
                    iWolLogService.save(wolLog);
                }
            }, wol.getDelay() * 1000L);
        }
    }

    /**
     * A failure for one address does not stop the rest. Returns an empty string when every wake
     * succeeds, otherwise one "mac message; " piece per failure.
     */
    public String wakeAndLogMacs(List<String> macs) {
        StringBuilder errMsgBuilder = new StringBuilder();
        boolean enableWolLog = Boolean.FALSE;
        IsLogSetting isLogSetting = iSysConfigService.getConfig(IsLogSetting.class);
        if (Objects.nonNull(isLogSetting) && Boolean.TRUE.equals(isLogSetting.getIsWolLogged())) {
            enableWolLog = Boolean.TRUE;
        }

        for (String macAddress : macs) {
            boolean success = true;
            // On success the stored error message is an empty string, whereas the scheduled path
            // stores null.
            String errMsg = "";
            try {
                WakeOnLanUtil.wake(macAddress);
            } catch (Exception e) {
                errMsgBuilder.append(macAddress).append(" ").append(e.getMessage()).append("; ");
                errMsg = e.getMessage();
                success = false;
            }
            if (enableWolLog) {
                WolLogDao wolLogDao = new WolLogDao();
                wolLogDao.setMac(macAddress);
                // The description is a fixed literal, not a per-device description.
                wolLogDao.setDescription("${test}");
                wolLogDao.setResult(success);
                wolLogDao.setErrorMessage(errMsg);
                iWolLogService.save(wolLogDao);
            }
        }
        return errMsgBuilder.toString();
    }
}
