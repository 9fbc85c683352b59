package com.elneza.wp.support;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.service.AssetDeviceService;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks up the aliases of devices by id, for the deviceAlias map of a result page.
 */
public class DeviceAliasResolver {

    /**
     * @param deviceIds device ids; null or empty gives an empty map
     * @return device id -> alias, for the devices that still exist
     */
    public static Map<String, String> resolveAliases(Collection<String> deviceIds) {
        Map<String, String> aliases = new HashMap<>();
        if (CollUtil.isEmpty(deviceIds)) {
            return aliases;
        }
        List<AssetDeviceDao> devices = SpringUtil.getBean(AssetDeviceService.class).listByIds(deviceIds);
        for (AssetDeviceDao device : devices) {
            aliases.put(device.getId(), device.getAlias());
        }
        return aliases;
    }
}
