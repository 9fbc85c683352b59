/*
 * Issues MQTT connection credentials for a client id and stores them. Both entry points draw a
 * random number below one million, generate a 32-character UUID as the MQTT username, and sign the
 * sorted clientId and random parameters with HmacSHA1, keyed by that username, to get the
 * password. The record for the client id is then updated or inserted with the username and the
 * password passed through LoginUserHolder.encryptPassword. The caller receives both values
 * AES-encrypted. register first requires AES-encrypted platform login credentials that
 * loginService accepts, and checks the generated values before anything is saved.
 */
package com.elneza.wp.service.security;

import cn.hutool.core.util.IdUtil;
import cn.hutool.json.JSONObject;

import com.elneza.wp.bean.dto.user.MqttClientRegisterDto;
import com.elneza.wp.bean.entity.MqttConnectInfoDao;
import com.elneza.wp.bean.vo.mqttconnectinfo.MqttConnectInfoRegisterVo;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.service.IMqttConnectInfoService;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class MqttRegisterService {

    /**
     * Reaches Mac.getInstance through SecretKeySpec.getAlgorithm(); JCA algorithm lookup ignores
     * case, so this resolves to HmacSHA1.
     */
    private static final String HMAC_ALGORITHM = "hmacsha1";

    private final LoginService loginService;

    private final IMqttConnectInfoService iMqttConnectInfoService;

    /**
     * Registers without checking any login credentials, and the last user id comes from
     * LoginUserHolder for the current request. The record is saved before anything is encrypted
     * for the response, so a failed save throws and no credentials are returned.
     */
    public MqttConnectInfoRegisterVo registerByClientId(String clientId) {
        Random rand = new SecureRandom();
        // Value is 0 to 999999 and goes into the signed parameters, so two registrations of the
        // same client id sign different input.
        int randomNum = rand.nextInt(1000000);

        // 生成MQTT用户名(明文)，最终输出32位长度
        String plainMqttUsername = IdUtil.fastSimpleUUID();
        log.debug("生成MQTT用户名(明文)：{}", plainMqttUsername);

        // 以用户名为密钥对参数签名，作为MQTT登录密码，算法为HmacSHA1
        JSONObject jsonObject = new JSONObject();
        jsonObject.append("clientId", clientId);
        jsonObject.append("random", randomNum);
        // The freshly generated username is the HMAC key, which ties this password to that
        // username.
        String plainMqttPassword = this.signParams(jsonObject, plainMqttUsername);
        this.saveConnectInfo(clientId, plainMqttUsername, plainMqttPassword);

        String encryptMqttPassword = AesUtils.encrypt(plainMqttPassword);

        MqttConnectInfoRegisterVo registerVo = new MqttConnectInfoRegisterVo();
        registerVo.setClientId(clientId);
        registerVo.setConnectKey(AesUtils.encrypt(plainMqttUsername));
        registerVo.setConnectSecret(encryptMqttPassword);

        return registerVo;
    }

    /**
     * Generates credentials the same way as registerByClientId, but only saves them after the
     * AES-encrypted login name and password in dto pass authorization.
     */
    public MqttConnectInfoRegisterVo register(MqttClientRegisterDto dto) {
        Random rand = new SecureRandom();
        int randomNum = rand.nextInt(1000000);

        String clientId = dto.getClientId();
        // 生成MQTT用户名，最终输出32位长度
        String username = IdUtil.fastSimpleUUID();

        // 以用户名为密钥对参数签名，作为MQTT登录密码，算法为HmacSHA1
        JSONObject jsonObject = new JSONObject();
        jsonObject.append("clientId", clientId);
        jsonObject.append("random", randomNum);
        String pwd = this.signParams(jsonObject, username);
        // Authorization runs after the credentials are generated. If it throws, nothing is stored
        // and no response is built.
        this.authorizeAndSaveConnectInfo(dto.getUsername(), dto.getPassword(), clientId, username, pwd);

        MqttConnectInfoRegisterVo registerVo = new MqttConnectInfoRegisterVo();
        registerVo.setClientId(clientId);
        registerVo.setConnectKey(AesUtils.encrypt(username));
        registerVo.setConnectSecret(AesUtils.encrypt(pwd));

        return registerVo;
    }

    /**
     * Updates or inserts by client id. An existing row is re-enabled, marked not connecting, and
     * given the new key, secret and the description re-register. Otherwise a new row is saved with
     * the description register. A false result from updateById or save becomes
     * SYSTEM_EXECUTION_ERROR.
     */
    private void saveConnectInfo(String cid, String mqttUsername, String mqttPassword) {
        MqttConnectInfoDao mqttConnectInfoDao = iMqttConnectInfoService.getById(cid);
        boolean isOk = false;
        if (Objects.nonNull(mqttConnectInfoDao)) {
            // 更新
            mqttConnectInfoDao.setIsEnabled(true);
            mqttConnectInfoDao.setIsConnecting(false);
            mqttConnectInfoDao.setConnectKey(mqttUsername);
            // The stored secret is the plain HMAC password passed through
            // LoginUserHolder.encryptPassword, not the AES form that is returned to the caller.
            mqttConnectInfoDao.setConnectSecret(LoginUserHolder.encryptPassword(mqttPassword));
            mqttConnectInfoDao.setDescription("re-register");
            mqttConnectInfoDao.setLastTimestamp(LocalDateTime.now());
            mqttConnectInfoDao.setLastUserId(LoginUserHolder.getUserId());
            isOk = iMqttConnectInfoService.updateById(mqttConnectInfoDao);
        } else {
            mqttConnectInfoDao = new MqttConnectInfoDao();
            mqttConnectInfoDao.setIsEnabled(true);
            mqttConnectInfoDao.setIsConnecting(false);
            mqttConnectInfoDao.setCid(cid);
            mqttConnectInfoDao.setConnectKey(mqttUsername);
            mqttConnectInfoDao.setConnectSecret(LoginUserHolder.encryptPassword(mqttPassword));
            mqttConnectInfoDao.setDescription("register");
            mqttConnectInfoDao.setLastTimestamp(LocalDateTime.now());
            mqttConnectInfoDao.setLastUserId(LoginUserHolder.getUserId());
            isOk = iMqttConnectInfoService.save(mqttConnectInfoDao);
        }

        if (!isOk) {
            throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR);
        }
    }

    /**
     * The AES-decrypted name and password must be accepted by loginQuiet, and a null user gives
     * USER_INVALID_ACCOUNT. Then the client id, MQTT username and password must be non-empty, and
     * the username must be 8 to 255 characters long; the 32-character UUID from register passes.
     * The update or insert matches saveConnectInfo, except that the last user id is the
     * authenticated user's.
     */
    private void authorizeAndSaveConnectInfo(String username,
                                             String passWord,
                                             String cid,
                                             String mqttUsername,
                                             String mqttPassword) {
        // 授权检测
        String decryptUsername = AesUtils.decrypt(username);
        String decryptPwd = AesUtils.decrypt(passWord);
        LoginUser authUser = loginService.loginQuiet(decryptUsername, decryptPwd);
        if (Objects.isNull(authUser)) {
            // 授权检测不过
            throw new CustomException(ResultCode.USER_INVALID_ACCOUNT);
        }

        if (StringUtil.isEmpty(cid)) {
            throw new CustomException(ResultCode.MQTT_CID_CANT_NULL);
        }

        if (StringUtil.isEmpty(mqttUsername)) {
            throw new CustomException(ResultCode.MQTT_USERNAME_CANT_NULL);
        }

        if (StringUtil.isEmpty(mqttPassword)) {
            throw new CustomException(ResultCode.MQTT_PWD_CANT_NULL);
        }

        if (mqttUsername.length() < 8 || mqttUsername.length() > 255) {
            throw new CustomException(ResultCode.MQTT_USERNAME_LENGTH_LIMIT);
        }

        MqttConnectInfoDao mqttConnectInfoDao = iMqttConnectInfoService.getById(cid);
        boolean isOk = false;
        if (Objects.nonNull(mqttConnectInfoDao)) {
            // 更新
            mqttConnectInfoDao.setIsEnabled(true);
            mqttConnectInfoDao.setIsConnecting(false);
            mqttConnectInfoDao.setConnectKey(mqttUsername);
            mqttConnectInfoDao.setConnectSecret(LoginUserHolder.encryptPassword(mqttPassword));
            mqttConnectInfoDao.setDescription("re-register");
            mqttConnectInfoDao.setLastTimestamp(LocalDateTime.now());
            mqttConnectInfoDao.setLastUserId(authUser.getUserId());
            isOk = iMqttConnectInfoService.updateById(mqttConnectInfoDao);
        } else {
            mqttConnectInfoDao = new MqttConnectInfoDao();
            mqttConnectInfoDao.setIsEnabled(true);
            mqttConnectInfoDao.setIsConnecting(false);
            mqttConnectInfoDao.setCid(cid);
            mqttConnectInfoDao.setConnectKey(mqttUsername);
            mqttConnectInfoDao.setConnectSecret(LoginUserHolder.encryptPassword(mqttPassword));
            mqttConnectInfoDao.setDescription("register");
            mqttConnectInfoDao.setLastTimestamp(LocalDateTime.now());
            mqttConnectInfoDao.setLastUserId(authUser.getUserId());
            isOk = iMqttConnectInfoService.save(mqttConnectInfoDao);
        }

        if (!isOk) {
            throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR);
        }
    }

    /**
     * Builds the signing source by joining each key to its string value in ascending key order,
     * leaving out sign and signMethod if present. With the keys clientId and random, clientId
     * comes first. A null or empty HMAC result becomes MQTT_PWD_CANT_NULL.
     */
    private String signParams(JSONObject jsonObject, String productSk) {
        Set<String> sortedKey = sortedParamKeys(jsonObject);
        sortedKey.remove("sign");
        sortedKey.remove("signMethod");

        StringBuilder signSourceBuilder = new StringBuilder();
        for (String key : sortedKey) {
            signSourceBuilder.append(key).append(jsonObject.getStr(key));
        }

        String result = hmacSha1(signSourceBuilder.toString(), productSk);
        if (StringUtil.isEmpty(result)) {
            throw new CustomException(ResultCode.MQTT_PWD_CANT_NULL);
        }

        return result;
    }

    /**
     * Returns the key-set view of a TreeMap, which iterates in natural String order. Removals made
     * by signParams act on this view and leave jsonObject unchanged.
     */
    private Set<String> sortedParamKeys(JSONObject jsonObject) {
        SortedMap<String, String> paramMap = new TreeMap<>();
        for (String key : jsonObject.keySet()) {
            paramMap.put(key, jsonObject.getStr(key));
        }
        return paramMap.keySet();
    }

    /**
     * Any failure, such as an unavailable algorithm or a rejected key, is logged and returned as
     * null instead of thrown. A 20-byte HmacSHA1 digest becomes 40 hex characters.
     */
    private String hmacSha1(String src, String key) {
        try {
            byte[] byteSrc = src.getBytes(StandardCharsets.UTF_8);
            byte[] byteKey = key.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec signKey = new SecretKeySpec(byteKey, HMAC_ALGORITHM);
            Mac mac = Mac.getInstance(signKey.getAlgorithm());
            mac.init(signKey);
            byte[] bytes = mac.doFinal(byteSrc);
            return toHex(bytes);
        } catch (Exception e) {
            log.error("encrypt error.", e);
            return null;
        }
    }

    /**
     * Writes two uppercase hex digits per byte; a null or empty array gives an empty string.
     */
    private String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; b != null && i < b.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, which gives ff rather
            // than a sign-extended value.
            String s = Integer.toHexString(b[i] & 0XFF);

            // Pads single digits: the byte 10 gives a, written as 0a, so every byte takes exactly
            // two characters before uppercasing.
            if (s.length() == 1) {
                sb.append('0');
            }

            sb.append(s);
        }

        return sb.toString().toUpperCase();
    }

}
