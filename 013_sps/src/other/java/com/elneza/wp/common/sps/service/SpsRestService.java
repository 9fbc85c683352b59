/*
 * Logs in to a remote SPS endpoint, then sends it a power-source update with optional shutdown
 * settings, authorised by the token the login returns. Both calls use the language taken from the
 * current request. On success nothing is written back to the caller. On any failure, the response
 * map, or a map built from the exception, is stored in the caller's spsLoginMap under spsIp, and
 * then a CustomException is thrown. Callers can therefore read the failure detail per SPS address.
 */
package com.elneza.wp.common.sps.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.core.enums.LanguageType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.ServletUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.rest.api.sps.SpsApi;
import com.elneza.wp.rest.model.sps.LoginSpsDto;
import com.elneza.wp.rest.model.sps.PowerSource;
import com.elneza.wp.rest.model.sps.SetSpsMessage;
import com.elneza.wp.rest.model.sps.ShutdownSettings;
import com.elneza.wp.rest.model.sps.ShutdownSettingsDto;

import jakarta.validation.constraints.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

@Slf4j
@Service
@RequiredArgsConstructor
public class SpsRestService {

    private final SpsApi spsRestClient;

    public void sendSetRemoteToSps(PowerSource powerSource, @Validated ShutdownSettingsDto shutdownSettingsDto,
                                   @NotNull String username, @NotNull String password, @NotNull String spsLoginUrl,
                                   @NotNull String spsSetUrl, Map<String, Map> spsLoginMap, String spsIp, @NotNull String spsClientId) {
        // login sps
        LoginSpsDto loginSpsDto = new LoginSpsDto();
        loginSpsDto.setAccount(username);
        loginSpsDto.setPassword(password);
        loginSpsDto.setForce(true);
        String lang = LanguageType.getSpsLang(ServletUtils.getRequestLanguage());
        Map<String, Object> map;
        try {
            map = spsRestClient.loginSps(lang, spsClientId, spsLoginUrl, loginSpsDto);
        } catch (Exception e) {
            // The map built here holds only "msg", with no "code". It is stored before the throw
            // so the failure reason stays visible to the caller.
            map = new HashMap<>();
            map.put("msg", MessageUtils.message(ResultCode.SYSTEM_EXECUTION_ERROR.getCode()) + " loginSps|" + spsLoginUrl + " " + e.getMessage());
            spsLoginMap.put(spsIp, map);
            throw new CustomException(ResultCode.SPS_LOGIN_FAILED);
        }
        // A missing code reads as null and fails this check just like any non-200 value. For
        // example, a response with code 401 is logged and stored, and the method ends with
        // SPS_LOGIN_FAILED.
        if (CollectionUtils.isEmpty(map) || !Objects.equals(200, MapUtil.get(map, "code", Integer.class))) {
            Integer code = MapUtil.get(map, "code", Integer.class);
            String msg = MapUtil.get(map, "msg", String.class);
            log.error("sps login code = " + code + "msg:" + msg);
            spsLoginMap.put(spsIp, map);
            throw new CustomException(ResultCode.SPS_LOGIN_FAILED);
        }
        SetSpsMessage setSpsMessage = new SetSpsMessage();
        // Shutdown settings are attached only when the copied script path is non-blank, and then
        // runScript is forced to true. A DTO with a blank path sends no shutdown settings.
        if (Objects.nonNull(shutdownSettingsDto)) {
            ShutdownSettings shutdownSettings = BeanUtil.copyProperties(shutdownSettingsDto, ShutdownSettings.class);
            if (StrUtils.isNotBlank(shutdownSettings.getScriptPath())) {
                shutdownSettings.setRunScript(Boolean.TRUE);
                setSpsMessage.setShutdownSettings(shutdownSettings);
            }
        }
        // Mutates the caller's PowerSource, stamping the current epoch milliseconds and this
        // host's name.
        powerSource.setTime(System.currentTimeMillis());
        powerSource.setHostname(IpUtils.getHostName());
        setSpsMessage.setPowerSource(powerSource);
        // The token is read from the nested "data" map of the login response that passed the 200
        // check.
        Map data = MapUtil.get(map, "data", Map.class);
        String token = data.get("token").toString();
        Map<String, Object> result;
        try {
            log.debug("set sps message:" + JSONUtil.toJsonStr(setSpsMessage));
            result = spsRestClient.setSps(spsSetUrl, token, lang, setSpsMessage);
        } catch (Exception e) {
            result = new HashMap<>();
            // Unlike the login failure map, this one carries code 500 along with the message, and
            // that message is also passed into the exception.
            result.put("code", 500);
            result.put("msg", MessageUtils.message(ResultCode.SYSTEM_EXECUTION_ERROR.getCode()) + " setSps|" + spsSetUrl + " " + e.getMessage());
            spsLoginMap.put(spsIp, result);
            throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR, MapUtil.get(result, "msg", String.class));
        }
        // The same 200 rule applies here. The stored result's "msg" travels with
        // SPS_REMOTE_SET_FAILED.
        if (CollectionUtils.isEmpty(result) || !Objects.equals(200, MapUtil.get(result, "code", Integer.class))) {
            spsLoginMap.put(spsIp, result);
            throw new CustomException(ResultCode.SPS_REMOTE_SET_FAILED, MapUtil.get(result, "msg", String.class));
        }
    }
}
