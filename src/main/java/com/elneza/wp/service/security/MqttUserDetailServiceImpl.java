/*
 * Resolves an MQTT login name of the form cid<>connectKey into UserDetails. The client id selects
 * the stored connect record, which must exist, be enabled and hold exactly the given connect key.
 * passwordService.validateMqttPassword then runs on that record. Failures are raised as
 * CustomException with USER_NOT_EXIST or USER_NOT_ENABLED, not as UsernameNotFoundException.
 */
package com.elneza.wp.service.security;

import com.elneza.wp.bean.entity.MqttConnectInfoDao;
import com.elneza.wp.common.api.auth.MqttUserDetailService;
import com.elneza.wp.common.api.model.LoginMqttUser;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.service.IMqttConnectInfoService;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class MqttUserDetailServiceImpl implements MqttUserDetailService {

    private final IMqttConnectInfoService iMqttConnectInfoService;

    private final PasswordService passwordService;

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        // The username must hold "<>". Without it, or with nothing after it, the array has one
        // element and the user is reported as not existing. "abc<>DEF" gives cid "abc" and key "DEF".
        String[] usernameArr = username.split("<>");
        if (usernameArr.length < 2) {
            log.info("MQTT Connect Info: username format invalid.");
            throw new CustomException(ResultCode.USER_NOT_EXIST);
        }
        // username format: cid<>connectKey
        String cid = usernameArr[0];
        // Any text after a second separator is ignored: a<>b<>c gives cid a and key b.
        String mqttConnectKey = usernameArr[1];

        MqttConnectInfoDao mqttConnectInfoDao =
                iMqttConnectInfoService.getById(cid);
        if (Objects.isNull(mqttConnectInfoDao)) {
            log.info("MQTT Connect Info:{} not exist.", cid);
            throw new CustomException(ResultCode.USER_NOT_EXIST);
        }

        if (!mqttConnectInfoDao.getIsEnabled()) {
            log.info("MQTT Connect Info：{} is not enabled.", cid);
            throw new CustomException(ResultCode.USER_NOT_ENABLED);
        }

        // A wrong key reports USER_NOT_ENABLED, the same code used for a disabled record.
        if (!Objects.equals(mqttConnectKey, mqttConnectInfoDao.getConnectKey())) {
            log.info("MQTT Connect Info：connect key={} not true", mqttConnectKey);
            throw new CustomException(ResultCode.USER_NOT_ENABLED);
        }

        // Runs only after the existence, enabled and key checks pass. The record is turned into
        // UserDetails only if this returns normally.
        passwordService.validateMqttPassword(mqttConnectInfoDao);

        return buildUserDetails(mqttConnectInfoDao);
    }

    /**
     * The principal is the client id alone, not the full cid<>connectKey string. The credential is
     * the connect secret as stored at registration.
     */
    public UserDetails buildUserDetails(MqttConnectInfoDao mqttConnectInfo) {
        return new LoginMqttUser(mqttConnectInfo.getCid(),
                mqttConnectInfo.getConnectKey(),
                mqttConnectInfo.getConnectSecret());
    }

}
