/*
 * Manages the credentials a device is monitored with: updating one device's credential, applying
 * one credential to many devices, and testing a credential against a live device. updateCredential
 * checks admin permission on the device, and applying a common credential checks that the
 * logged-in user created it. Both write paths validate the fields through validateCredential,
 * save, and then push the change to the communication layer along with the current monitoring
 * settings. A credential that carries an id refers to a common credential, whose fields are copied
 * onto the device credential before validation or testing.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.ReUtil;

import com.elneza.wp.bean.dto.credential.UpdateDeviceCredentialDto;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.CredentialDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.constant.CredentialConstants;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.exception.ArgumentNotValidException;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.comms.api.CommApi;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.service.CredentialService;
import com.elneza.wp.service.DeviceCredentialService;
import com.elneza.wp.service.SysConfigService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@AllArgsConstructor
public class DeviceCredentialManager {

    private final DeviceCredentialService iDeviceCredentialService;

    private final CredentialService iCredentialService;

    /**
     * Receives credential changes after they are saved, and runs connection tests.
     */
    private final CommApi commApi;

    private final PermissionManager permissionManager;

    private final SysConfigService iSysConfigService;

    public Boolean updateCredential(DeviceCredentialDao dao) {
        // The stored record is looked up by the submitted id; a missing record fails before any
        // permission check.
        DeviceCredentialDao currentCredential = iDeviceCredentialService.getById(dao.getId());
        if (ObjectUtil.isNull(currentCredential)) {
            throw new ArgumentNotValidException("id not exist");
        }
        // The submitted deviceId must equal the stored one, so an id cannot rebind a credential to
        // another device.
        if (!(dao.getId().equals(currentCredential.getId()) && dao.getDeviceId().equals(currentCredential.getDeviceId()))) {
            throw new ArgumentNotValidException("id and deviceId not match");
        }

        //检查权限
        if (!permissionManager.hasAdminPermissionForDevice(dao.getDeviceId())) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }

        //校验凭证
        validateCredential(dao, true);

        //保留旧的enginedId
        if (StringUtil.isNotEmpty(currentCredential.getEngineId())) {
            // A non-empty stored engine id replaces whatever the request carried; when none is
            // stored, the request's value is kept.
            dao.setEngineId(currentCredential.getEngineId());
        }

        boolean res = iDeviceCredentialService.saveOrUpdate(dao);

        // Sync to the communication layer happens only when the save reports success, and it
        // passes both the stored and the new credential.
        if (res) {
            //修改成功后, 同步凭证变更
            MonitoringSetting monitoringSetting = iSysConfigService.getConfig(MonitoringSetting.class);
            commApi.updateCredential(currentCredential, dao, monitoringSetting);
        }

        return res;
    }

    /**
     * Any exception, checked or not, rolls back every saveOrUpdate made in the loop below,
     * including one thrown by a later sync call.
     */
    @Transactional(rollbackFor = {Exception.class})
    public void saveCredentialsForDevices(UpdateDeviceCredentialDto updateDeviceCredentialDto) {
        //保存批量绑定的凭证
        DeviceCredentialDao info = updateDeviceCredentialDto.getCredential();

        //如果是使用通用凭证
        if (ObjectUtil.isNotEmpty(info.getId())) {

            // Only the creator of a common credential may apply it; a missing record and another
            // user's record fail with the same code.
            CredentialDao commonCredential = iCredentialService.getById(info.getId());

            if (!ObjectUtil.isNotEmpty(commonCredential) || !commonCredential.getCreateUserId().equals(LoginUserHolder.getUserId())) {
                throw new CustomException(ResultCode.CREDENTIAL_ID_INVALID_OR_NOT_PERMIT);
            }

            //复制过来
            BeanUtil.copyProperties(commonCredential, info);
        }

        //校验凭证的合法性
        validateCredential(info, true);

        //校验凭证是否可以适用于所选的设备
        List<DeviceCredentialDao> deviceCredentialList = iDeviceCredentialService.listCredentialsByDeviceIds(updateDeviceCredentialDto.getDeviceIds());
        // Every requested device must have a credential row; for three ids and two rows returned,
        // the call fails before anything is saved.
        if (deviceCredentialList.size() != updateDeviceCredentialDto.getDeviceIds().size()) {
            throw new CustomException(ResultCode.DEVICE_ID_INVALID_OT_NO_ADMIN_PERMISSION);
        }

        // The credential's type must equal each device's current type, so a device cannot switch
        // between username-password and SNMP here.
        int credentialType = info.getType();

        for (DeviceCredentialDao deviceCredentialDao : deviceCredentialList) {
            if (deviceCredentialDao.getType() != credentialType) {
                throw new CustomException(ResultCode.DEVICE_CREDENTIAL_TYPE_MISMATCH);
            }
        }

        // Keyed by the stored record and valued by a copy of the record being saved; the sync loop
        // afterward reads from this map.
        Map<DeviceCredentialDao, DeviceCredentialDao> changeCredentialMap = new HashMap<>(deviceCredentialList.size());

        for (DeviceCredentialDao deviceCredentialDao : deviceCredentialList) {
            DeviceCredentialDao deviceCredentialDaoSaved = new DeviceCredentialDao();
            // Each device gets its own copy of the shared credential with its own deviceId and row
            // id, so saving one never alters the next.
            BeanUtil.copyProperties(info, deviceCredentialDaoSaved);
            deviceCredentialDaoSaved.setDeviceId(deviceCredentialDao.getDeviceId());
            deviceCredentialDaoSaved.setId(deviceCredentialDao.getId());
            DeviceCredentialDao oldDeviceCredentialDao = new DeviceCredentialDao();
            // This snapshot is a copy of the record about to be saved, not of the stored one.
            BeanUtil.copyProperties(deviceCredentialDaoSaved, oldDeviceCredentialDao);
            changeCredentialMap.put(deviceCredentialDao, oldDeviceCredentialDao);
            iDeviceCredentialService.saveOrUpdate(deviceCredentialDaoSaved);
        }

        //修改成功后, 同步凭证变更
        MonitoringSetting monitoringSetting = iSysConfigService.getConfig(MonitoringSetting.class);
        // Sync runs only after every save has succeeded, once per device, using one shared
        // monitoring setting read.
        for (Map.Entry<DeviceCredentialDao, DeviceCredentialDao> deviceCredentialDaoEntry : changeCredentialMap.entrySet()) {
            commApi.updateCredential(deviceCredentialDaoEntry.getKey(), deviceCredentialDaoEntry.getValue(), monitoringSetting);
        }
    }

    /**
     * 测试设备连接
     */
    public boolean testCredential(DeviceCredentialDao deviceCredentialDao) {
        // Device admin permission is checked before the device or the credential is looked up.
        if (!permissionManager.hasAdminPermissionForDevice(deviceCredentialDao.getDeviceId())) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }

        // The device is read from the in-memory buffer, not from the database.
        AssetDeviceDao assetDeviceDao = DataBuffer.getDeviceDataById(deviceCredentialDao.getDeviceId()).getAssetDeviceDao();
        if (ObjectUtil.isEmpty(assetDeviceDao)) {
            throw new CustomException(ResultCode.DEVICE_NOT_EXIST);
        }

        String credentialId = deviceCredentialDao.getId();
        // An id marks a common credential; its fields are copied over the submitted object,
        // replacing what the request supplied.
        if (ObjectUtil.isNotEmpty(credentialId)) {
            //如果是采用通用凭证
            CredentialDao commonCredentialDao = iCredentialService.getById(credentialId);
            if (!ObjectUtil.isNotEmpty(commonCredentialDao) || !commonCredentialDao.getCreateUserId().equals(LoginUserHolder.getUserId())) {
                throw new CustomException(ResultCode.CREDENTIAL_ID_INVALID_OR_NOT_PERMIT);
            }
            //设备凭证复制通用凭证内容
            BeanUtil.copyProperties(commonCredentialDao, deviceCredentialDao);
        }

        // nmc2 connections accept only username-password credentials and SNMP connections accept
        // only SNMP credentials; any other pairing or connection type is rejected.
        if (!(
                assetDeviceDao.getConnectType() == ConnectionType.nmc2.getId() && deviceCredentialDao.getType() == CredentialConstants.TYPE_USER_NAME_PASSWORD
                        || assetDeviceDao.getConnectType() == ConnectionType.snmp.getId() && deviceCredentialDao.getType() == CredentialConstants.TYPE_SNMP
        )) {
            throw new CustomException(ResultCode.DEVICE_CREDENTIAL_TYPE_MISMATCH);
        }
        // Returns the outcome of connecting to the device's ip and port with the resolved
        // credential.
        return commApi.testCredential(deviceCredentialDao, assetDeviceDao.getIp(), assetDeviceDao.getPort());
    }

    /**
     * Throws on the first missing or out-of-range field. With usingCommon true it first clears
     * deviceId on the passed object, as both write paths request. Credential types other than the
     * two handled pass unchecked.
     */
    private void validateCredential(DeviceCredentialDao credential, boolean usingCommon) {
        if (usingCommon) {
            credential.setDeviceId(null);
        }

        if (credential.getType() == CredentialConstants.TYPE_USER_NAME_PASSWORD) {
            if (ObjectUtils.isEmpty(credential.getUsername()) || ObjectUtils.isEmpty(credential.getPassword())) {
                throw new CustomException("username or password can not be empty");
            }
            // Rejects usernames holding tag-like text: "a<b>" fails, while "a<b" with no closing
            // bracket passes.
            if (ReUtil.contains("(<[^<]*?>)|(<[\\s]*?/[^<]*?>)|(<[^<]*?/[\\s]*?>)", credential.getUsername())) {
                throw  new CustomException("The username cannot contain script characters.");
            }
        } else if (credential.getType() == CredentialConstants.TYPE_SNMP) {
            if (ObjectUtil.isNull(credential.getSnmpVersion())) {
                throw new ArgumentNotValidException("snmpVersion can not be empty");
            }
            // Versions 1 and 2c need only a community string. Version 3 is checked by security
            // level below, and any other version passes without further checks.
            if (CollectionUtils2.contains(credential.getSnmpVersion(), Integer.valueOf(CredentialConstants.SNMP_VERSION_1), Integer.valueOf(CredentialConstants.SNMP_VERSION_2C))) {
                if (ObjectUtils.isEmpty(credential.getCommunity())) {
                    throw new ArgumentNotValidException("community can not be empty");
                }
            } else if (credential.getSnmpVersion() == CredentialConstants.SNMP_VERSION_3) {
                if (ObjectUtils.isEmpty(credential.getSecurityLevel())) {
                    throw new ArgumentNotValidException("securityLevel can not be empty");
                } else if (credential.getSecurityLevel() == 1) {
                    if (ObjectUtils.isEmpty(credential.getUsername())) {
                        throw new ArgumentNotValidException("username is required");
                    }
                } else if (credential.getSecurityLevel() == 2) {
                    if (ObjectUtils.isEmpty(credential.getUsername()) || ObjectUtils.isEmpty(credential.getAuthPassword()) || ObjectUtils.isEmpty(credential.getAuthType())) {
                        throw new ArgumentNotValidException("username, authPassword and authType are required");
                    }
                    // authType must lie in 1 to 5 inclusive, so 0 or 6 fails.
                    if (credential.getAuthType() < 1 || credential.getAuthType() > 5) {
                        throw new ArgumentNotValidException("authType is out of range (1-5)");
                    }
                } else if (credential.getSecurityLevel() == 3) {
                    if (ObjectUtils.isEmpty(credential.getUsername()) || ObjectUtils.isEmpty(credential.getAuthPassword())
                            || ObjectUtils.isEmpty(credential.getAuthType()) || ObjectUtils.isEmpty(credential.getPrivacyType())
                            || ObjectUtils.isEmpty(credential.getPrivacyPassword())) {
                        throw new ArgumentNotValidException("username, authPassword, authType, privacyType and privacyPassword are required");
                    }
                    if (credential.getAuthType() < 1 || credential.getAuthType() > 5) {
                        throw new ArgumentNotValidException("authType is out of range (1-5)");
                    }
                    // privacyType is limited to 1 to 4 inclusive.
                    if (credential.getPrivacyType() < 1 || credential.getPrivacyType() > 4) {
                        throw new ArgumentNotValidException("privacyType is out of range (1-4)");
                    }
                } else {
                    throw new ArgumentNotValidException("snmpV3Protocol is out of range (1-3)");
                }
            }
        }
    }

}
