/*
 * Stores Wake-on-LAN entries keyed by MAC address and keeps a global on/off flag for the feature.
 * isDuplicateMac compares a candidate MAC against every stored entry after normalizing both sides.
 * For an entry with an id, its own row is excluded so an update does not clash with itself. The
 * flag lives inside the InitSetting config object and is read and written through
 * SysConfigService.
 */
package com.elneza.wp.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.entity.WakeOnLanDao;
import com.elneza.wp.bean.po.sysconfig.InitSetting;
import com.elneza.wp.mapper.WakeOnLanMapper;
import com.elneza.wp.service.SysConfigService;
import com.elneza.wp.service.WakeOnLanService;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 网络唤醒表 服务实现类
 * </p>
 *
 */
@RequiredArgsConstructor
@Service
public class WakeOnLanServiceImpl extends ServiceImpl<WakeOnLanMapper, WakeOnLanDao> implements WakeOnLanService {

    private final SysConfigService sysConfigService;

    @Override
    public boolean isDuplicateMac(WakeOnLanDao wakeOnLan) {
        // 判断是否有重复的mac地址
        if (Objects.isNull(wakeOnLan.getMac())) {
            // With no MAC there is nothing to compare, so the entry is never reported as a
            // duplicate.
            return false;
        }

        // 获取所有的mac地址
        List<WakeOnLanDao> wakeOnLanList = list();
        for (WakeOnLanDao item : wakeOnLanList) {
            // 适用于新建
            if (Objects.isNull(wakeOnLan.getId())) {
                if (macEquals(item.getMac(), wakeOnLan.getMac())) {
                    return true;
                }
            } else {
                // 适用于修改
                if (wakeOnLan.getId().longValue() != item.getId().longValue() && macEquals(item.getMac(), wakeOnLan.getMac())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setNeedWakeOnLanFlag(Boolean isNeedWakeOnLan) {
        // Read, modify and save of the whole InitSetting, so its other fields are written back as
        // loaded, keyed by the simple class name.
        InitSetting initSetting = sysConfigService.getConfig(InitSetting.class);
        initSetting.setNeedWakeOnLan(isNeedWakeOnLan);
        sysConfigService.saveConfig(InitSetting.class.getSimpleName(), initSetting);
    }

    @Override
    public Boolean getNeedWakeOnLanFlag() {
        InitSetting initSetting = sysConfigService.getConfig(InitSetting.class);
        return initSetting.getNeedWakeOnLan();
    }

    /**
     * 判断两个mac地址是否相等
     *
     * @param macAddress1 mac地址1
     * @param macAddress2 mac地址2
     * @return true：相等，false：不相等
     */
    private boolean macEquals(String macAddress1, String macAddress2) {
        // A missing MAC on either side never counts as equal, so stored rows without a MAC never
        // cause a duplicate.
        if (Objects.isNull(macAddress1) || Objects.isNull(macAddress2)) {
            return false;
        }
        // 去除分隔符并进行标准化处理
        String normalizedMac1 = macAddress1.replaceAll("[-:]", "").toUpperCase();
        String normalizedMac2 = macAddress2.replaceAll("[-:]", "").toUpperCase();

        // 比较标准化后的MAC地址
        return normalizedMac1.equals(normalizedMac2);
    }
}
