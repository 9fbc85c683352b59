/*
 * Validates and stores credential records for the signed-in user, and lets only the user who
 * created a record update or delete it. Add and update both pass the incoming object through
 * validateCredential before saving. The update path first loads the stored row to check ownership.
 * Validation then strips the creator fields and, when no type is sent, blanks out every credential
 * detail. User and time stamps come from LoginUserHolder and the system clock.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.CredentialDao;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.constant.CredentialConstants;
import com.elneza.wp.common.core.exception.ArgumentNotValidException;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.exception.NoDataException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.service.CredentialService;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.stereotype.Service;

/**
 * @Description:    credential相关操作
 */
@Slf4j
@Service
@AllArgsConstructor
public class CredentialManager {

    /**
     * Injected through the Lombok-generated constructor; every read, save and delete in this class
     * goes through it.
     */
    private final CredentialService iCredentialService;

    /**
     * Validation runs with the update flag false, so it leaves createUserId and createTime alone;
     * both are then overwritten with the current user and time before saving. Returns whatever
     * saveOrUpdate reports.
     */
    public Boolean addCredential(CredentialDao dto) {
        validateCredential(dto, false);
        dto.setCreateUserId(LoginUserHolder.getUserId());
        dto.setCreateTime(LocalDateTime.now());
        return iCredentialService.saveOrUpdate(dto);
    }

    public Boolean updateCredential(CredentialDao dto) {
        // Ownership is checked against the stored row, not the request body, so the createUserId
        // sent in the request has no bearing on the check.
        CredentialDao byId = iCredentialService.getById(dto.getId());
        if (byId == null) {
            // A missing id ends in NoDataException here, while deleteCredential answers the same
            // case with a not-exist result instead of throwing.
            throw new NoDataException();
        }
        if (!byId.getCreateUserId().equals(LoginUserHolder.getUserId())) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        // Runs after the ownership check, so a non-owner gets the permission error rather than
        // validation errors; validation also nulls the request's creator fields before the save.
        validateCredential(dto, true);
        dto.setUpdateTime(LocalDateTime.now());
        dto.setUpdateUserId(LoginUserHolder.getUserId());
        return iCredentialService.saveOrUpdate(dto);
    }

    /**
     * Returns a ResponseResult rather than a Boolean: success after removal, or
     * COMMON_OBJECT_NOT_EXIST when no row has this id, while a non-owner still gets an exception.
     */
    public ResponseResult<Void> deleteCredential(String id) {
        CredentialDao byId = iCredentialService.getById(id);
        if (byId == null) {
            return ResponseResult.fromResultCode(ResultCode.COMMON_OBJECT_NOT_EXIST);
        }
        if (!byId.getCreateUserId().equals(LoginUserHolder.getUserId())) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        iCredentialService.removeById(id);
        return ResponseResult.success();
    }


    /**
     * Checks the fields required by the credential type and, for updates, reshapes the object in
     * place, so callers must pass the same object they then save. Username/password type needs
     * both values and SNMP needs snmpVersion. SNMP versions 1 and 2c need community and usages
     * equal to USAGES_DEVICE_MONITOR, and version 3 needs the same usages plus the fields its
     * securityLevel demands. Other type values pass with no further checks. Failures throw either
     * ArgumentNotValidException or CustomException depending on the check.
     */
    private void validateCredential(CredentialDao dto, boolean isUpdated) {
        // 如果是更新操作，且当type为空，则将dto重的所有内容都设置为null
        // 校验时需忽略createUserId、createTime字段
        if (isUpdated) {
            dto.setCreateTime(null);
            dto.setCreateUserId(null);

            if (ObjectUtils.isEmpty(dto.getType())) {
                dto.setPassword(null);
                dto.setUsername(null);
                dto.setType(null);
                dto.setUsages(null);
                dto.setSecurityLevel(null);
                dto.setAuthType(null);
                dto.setAuthPassword(null);
                dto.setPrivacyType(null);
                dto.setPrivacyPassword(null);
                dto.setCommunity(null);
                return;
            }
        }

        // On create, a null type is rejected here; on update this point is reached only with a
        // non-empty type.
        if (ObjectUtil.isNull(dto.getType())) {
            throw new ArgumentNotValidException("type can not be empty");
        }
        if (dto.getType() == CredentialConstants.TYPE_USER_NAME_PASSWORD) {
            // 此类型的credential需要有username和password
            if (ObjectUtils.isEmpty(dto.getUsername()) || ObjectUtils.isEmpty(dto.getPassword())) {
                throw new CustomException("username or password can not be empty");
            }
        } else if (dto.getType() == CredentialConstants.TYPE_SNMP) {
            // snmp
            if (ObjectUtil.isNull(dto.getSnmpVersion())) {
                throw new ArgumentNotValidException("snmpVersion can not be empty");
            }
            if (CollectionUtils2.equalsAny(dto.getSnmpVersion(), CredentialConstants.SNMP_VERSION_1, CredentialConstants.SNMP_VERSION_2C)) {
                // snmpv1, snmpv2c
                if (ObjectUtils.isEmpty(dto.getCommunity())) {
                    throw new ArgumentNotValidException("community can not be empty");
                }
                if (ObjectUtil.notEqual(dto.getUsages(), CredentialConstants.USAGES_DEVICE_MONITOR)) {
                    throw new CustomException("usages can only be 1(DEVICE_MONITOR) when type is 2(SNMPv1)");
                }
            } else if (dto.getSnmpVersion() == CredentialConstants.SNMP_VERSION_3) {
                // snmpv3
                if (ObjectUtil.notEqual(dto.getUsages(), CredentialConstants.USAGES_DEVICE_MONITOR)) {
                    throw new CustomException("usages can only be 1(DEVICE_MONITOR) when type is 3(SNMPv3)");
                }
                if (ObjectUtils.isEmpty(dto.getSecurityLevel())) {
                    throw new ArgumentNotValidException("securityLevel can not be empty");
                }
                // Each level adds required fields: level 1 needs only username, level 2 adds
                // authPassword and authType, and level 3 also needs privacyType and
                // privacyPassword. Example: level 2 with authType 6 passes the presence check but
                // fails the 1-5 range check.
                if (dto.getSecurityLevel() == 1) {
                    // noAuthNoPriv
                    if (ObjectUtils.isEmpty(dto.getUsername())) {
                        throw new ArgumentNotValidException("username is required");
                    }
                } else if (dto.getSecurityLevel() == 2) {
                    // authNoPriv
                    if (ObjectUtils.isEmpty(dto.getUsername()) || ObjectUtils.isEmpty(dto.getAuthPassword()) || ObjectUtils.isEmpty(dto.getAuthType())) {
                        throw new ArgumentNotValidException("username, authPassword and authType are required");
                    }
                    if (dto.getAuthType() < 1 || dto.getAuthType() > 5) {
                        throw new ArgumentNotValidException("authType is out of range (1-5)");
                    }
                } else if (dto.getSecurityLevel() == 3) {
                    // authPriv
                    if (ObjectUtils.isEmpty(dto.getUsername()) || ObjectUtils.isEmpty(dto.getAuthPassword()) || ObjectUtils.isEmpty(dto.getAuthType())
                            || ObjectUtils.isEmpty(dto.getPrivacyType()) || ObjectUtils.isEmpty(dto.getPrivacyPassword())) {
                        throw new ArgumentNotValidException("username, authPassword, authType, privacyType and privacyPassword are required");
                    }
                    if (dto.getAuthType() < 1 || dto.getAuthType() > 5) {
                        throw new ArgumentNotValidException("authType is out of range (1-5)");
                    }
                    if (dto.getPrivacyType() < 1 || dto.getPrivacyType() > 4) {
                        throw new ArgumentNotValidException("privacyType is out of range (1-4)");
                    }
                } else {
                    // Any securityLevel outside 1, 2 and 3 is rejected here.
                    throw new ArgumentNotValidException("snmpV3Protocol is out of range (1-3)");
                }
            }
        }

    }
}
