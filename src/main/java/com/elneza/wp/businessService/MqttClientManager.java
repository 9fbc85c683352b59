/*
 * Provides the MQTT client identity checked against the certificate store, and generates a fresh
 * client id and password when the stored pair is missing or no longer matches. The password is
 * saved AES-encrypted in system config, while the caller and MqttCertStore receive it in plain
 * text.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.RandomUtil;

import com.elneza.wp.bean.po.sysconfig.MqttClientSetting;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.comms.spec.mqtt.cert.MqttCertStore;
import com.elneza.wp.service.SysConfigService;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Objects;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class MqttClientManager {

    private final SysConfigService sysConfigService;

    /**
     * 加载MQTT设置，并在需要时生成新的clientId与密码。</br>
     *
     * @return 包含明文证书密码的配置对象
     */
    public MqttClientSetting loadClientSetting() {
        var needsUpdate = false;
        var clientSetting = sysConfigService.getConfig(MqttClientSetting.class);
        // A new pair is made when either value is empty, or when the store maps the decrypted
        // password to no client id or to a different one. getConfig must return a non-null
        // setting.
        if (ObjectUtil.isAllNotEmpty(clientSetting.getClientId(), clientSetting.getCertPassword())) {
            var plainPwd = AesUtils.decrypt(clientSetting.getCertPassword());
            clientSetting.setCertPassword(plainPwd);
            var registeredClientId = MqttCertStore.findClientId(clientSetting.getCertPassword());
            if (Objects.isNull(registeredClientId) || !registeredClientId.equals(clientSetting.getClientId())) {
                needsUpdate = true;
            }
        } else {
            needsUpdate = true;
        }

        if (needsUpdate) {
            var newClientId = getBase64ClientId();
            var newPlainPwd = randomPassword(8);
            clientSetting.setClientId(newClientId);
            clientSetting.setCertPassword(newPlainPwd);
            // The copy keeps the returned object holding the plain password, while only the
            // encrypted form reaches the config store.
            var newEntity = new MqttClientSetting();
            BeanUtil.copyProperties(clientSetting, newEntity);
            var encryptedNew = AesUtils.encrypt(newPlainPwd);
            newEntity.setCertPassword(encryptedNew);
            sysConfigService.saveConfig(MqttClientSetting.class.getSimpleName(), newEntity);
            // The config is saved first, so if this write fails, the next call finds no match and
            // generates a new pair.
            MqttCertStore.save(newClientId, newPlainPwd);
        }
        return clientSetting;
    }

    // 使用安全随机数生成证书密码
    private String randomPassword(int length) {
        var secureRandom = new SecureRandom();
        var builder = new StringBuilder(length);
        for (var idx = 0; idx < length; idx++) {
            builder.append(RandomUtil.BASE_CHAR_NUMBER.charAt(secureRandom.nextInt(RandomUtil.BASE_CHAR_NUMBER.length())));
        }
        return builder.toString();
    }

    /**
     * Packs a random UUID into a short URL-safe id. The 36 characters minus 4 hyphens leave 32 hex
     * digits, which are parsed in pairs into 16 bytes, and values above 127 wrap to negative bytes
     * with the same bits. Base64 of 16 bytes is 24 characters ending in "=="; after mapping + to -
     * and / to _ and dropping =, the id is 22 characters.
     */
    private String getBase64ClientId() {
        var uuid = UUID.randomUUID().toString();
        var base64ClientId = StringUtils.remove(uuid, '-');
        var values = new byte[base64ClientId.length() / 2];
        for (var idx = 0; idx < values.length; idx++) {
            values[idx] = (byte) Integer.parseInt(base64ClientId.substring(idx * 2, idx * 2 + 2), 16);
        }
        var bytes = Base64.getEncoder().encode(values);
        var base64EncodedClientId = new String(bytes, StandardCharsets.UTF_8);
        return StringUtils.replaceEach(base64EncodedClientId, new String[]{"+", "/", "="}, new String[]{"-", "_", ""});
    }
}
