/*
 * Credentials linked to devices over DeviceCredentialDao: a string-keyed map of entities, one
 * DeviceCredentialVo per device id, and entity lists for many device ids.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.vo.credential.DeviceCredentialVo;

import java.util.List;
import java.util.Map;

public interface DeviceCredentialService extends IService<DeviceCredentialDao> {
    Map<String,DeviceCredentialDao> getCredentialDaoMap();
    DeviceCredentialVo getCredentialByDeviceId(String deviceId);
    List<DeviceCredentialDao> listCredentialsByDeviceIds(List<String> deviceIds);
}
