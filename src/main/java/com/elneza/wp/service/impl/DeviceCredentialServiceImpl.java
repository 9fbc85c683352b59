/*
 * Stores per-device credentials through MyBatis-Plus, encrypting four secret fields with an AES
 * key from sysConfigApi on save. getCredentialDaoMap reads every row and decrypts it. The two
 * lookups by device id go through the mapper's own queries and return rows as the mapper gives
 * them, with no decryption in this class. Rows are removed asynchronously when a
 * DeviceDeletedEvent arrives.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.bean.vo.credential.DeviceCredentialVo;
import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.mapper.DeviceCredentialMapper;
import com.elneza.wp.service.DeviceCredentialService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class DeviceCredentialServiceImpl extends ServiceImpl<DeviceCredentialMapper, DeviceCredentialDao> implements DeviceCredentialService {

    /**
     * Supplies the AES key, which is fetched again on every encrypt or decrypt call.
     */
    private final SysConfigApi sysConfigApi;

    @Override
    public Map<String, DeviceCredentialDao> getCredentialDaoMap() {
        // Maps each device id to its decrypted credential. An empty map is returned when list()
        // yields null, and a device id found in more than one row keeps the last row listed.
        Map<String, DeviceCredentialDao> deviceCredentialMap = new HashMap<>();

        List<DeviceCredentialDao> deviceCredentialDaoList = list();
        if(Objects.isNull(deviceCredentialDaoList)) {
            return deviceCredentialMap;
        }

        for (DeviceCredentialDao credentialDao : deviceCredentialDaoList) {
            deviceCredentialMap.put(credentialDao.getDeviceId(), decryptCredential(credentialDao));
        }

        return deviceCredentialMap;
    }

    @Override
    public DeviceCredentialVo getCredentialByDeviceId(String deviceId) {
        // Matches on device id through selectByDeviceId and returns the first row, or null when
        // nothing matches.
        LambdaQueryWrapper<DeviceCredentialDao> deviceCredentialLambdaQueryWrapper = Wrappers.<DeviceCredentialDao>lambdaQuery();
        deviceCredentialLambdaQueryWrapper
                .eq(DeviceCredentialDao::getDeviceId, deviceId);
        List<DeviceCredentialVo> deviceCredentialVos = baseMapper.selectByDeviceId(deviceCredentialLambdaQueryWrapper);
        return CollectionUtils2.isNotEmpty(deviceCredentialVos) ? deviceCredentialVos.getFirst() : null;
    }

    @Override
    public List<DeviceCredentialDao> listCredentialsByDeviceIds(List<String> ids) {
        // Selects the rows whose device id is in ids through the mapper's selectListByDeviceIds
        // query.
        LambdaQueryWrapper<DeviceCredentialDao> deviceCredentialLambdaQueryWrapper = Wrappers.<DeviceCredentialDao>lambdaQuery();
        deviceCredentialLambdaQueryWrapper
                .in(DeviceCredentialDao::getDeviceId, ids);
        return baseMapper.selectListByDeviceIds(deviceCredentialLambdaQueryWrapper);
    }

    /**
     * Spring also calls this when a DeviceCredentialDao is published as an application event. Only
     * the encrypted copy is saved, so the caller's object keeps its plain values.
     */
    @EventListener
    @Override
    public boolean saveOrUpdate(DeviceCredentialDao credentialDao) {
        return super.saveOrUpdate(encryptCredential(credentialDao));
    }

    @Async
    @EventListener
    public void onDeviceDeleted(DeviceDeletedEvent deviceDeletedEvent) {
        LambdaQueryWrapper<DeviceCredentialDao> queryWrapper = Wrappers.<DeviceCredentialDao>lambdaQuery();
        queryWrapper.in(DeviceCredentialDao::getDeviceId, deviceDeletedEvent.getDeviceIds());
        baseMapper.delete(queryWrapper);
    }

    /**
     * Works on a copy filled by BeanUtil.copyProperties, so the argument is not changed. Each of
     * the four secret fields is encoded only when non-empty; a null or empty value is copied
     * across unchanged.
     */
    private DeviceCredentialDao encryptCredential(DeviceCredentialDao credentialDao) {
        String aesKey = sysConfigApi.getSecuritySettingAesKey();
        DeviceCredentialDao encryptedCredential = new DeviceCredentialDao();
        BeanUtil.copyProperties(credentialDao, encryptedCredential);
        if (ObjectUtils.isNotEmpty(credentialDao.getPrivacyPassword())) {
            encryptedCredential.setPrivacyPassword(AesUtils.encode(aesKey, credentialDao.getPrivacyPassword()));
        }
        if (ObjectUtils.isNotEmpty(credentialDao.getAuthPassword())) {
            encryptedCredential.setAuthPassword(AesUtils.encode(aesKey, credentialDao.getAuthPassword()));
        }
        if (ObjectUtils.isNotEmpty(credentialDao.getCommunity())) {
            encryptedCredential.setCommunity(AesUtils.encode(aesKey, credentialDao.getCommunity()));
        }
        if (ObjectUtils.isNotEmpty(credentialDao.getPassword())) {
            encryptedCredential.setPassword(AesUtils.encode(aesKey, credentialDao.getPassword()));
        }
        return encryptedCredential;
    }

    /**
     * Mirrors encryptCredential: it copies the row, then decodes the same four fields with the
     * same key when they are non-empty, so a value saved by saveOrUpdate reads back as it was
     * given.
     */
    private DeviceCredentialDao decryptCredential(DeviceCredentialDao credentialDao) {
        String aesKey = sysConfigApi.getSecuritySettingAesKey();
        DeviceCredentialDao decryptedCredential = new DeviceCredentialDao();
        BeanUtil.copyProperties(credentialDao, decryptedCredential);
        if (ObjectUtils.isNotEmpty(credentialDao.getPrivacyPassword())) {
            decryptedCredential.setPrivacyPassword(AesUtils.decode(aesKey, credentialDao.getPrivacyPassword()));
        }
        if (ObjectUtils.isNotEmpty(credentialDao.getAuthPassword())) {
            decryptedCredential.setAuthPassword(AesUtils.decode(aesKey, credentialDao.getAuthPassword()));
        }
        if (ObjectUtils.isNotEmpty(credentialDao.getCommunity())) {
            decryptedCredential.setCommunity(AesUtils.decode(aesKey, credentialDao.getCommunity()));
        }
        if (ObjectUtils.isNotEmpty(credentialDao.getPassword())) {
            decryptedCredential.setPassword(AesUtils.decode(aesKey, credentialDao.getPassword()));
        }
        return decryptedCredential;
    }
}
