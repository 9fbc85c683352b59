/*
 * Logs in to a remote SPS endpoint and pushes power-source data, plus optional shutdown settings,
 * to it. Login gives a token from data.token in the reply, which the set call then uses, so the
 * two requests always run in that order. Both calls are skipped if an earlier step fails. Any
 * failure stores an error map under spsIp in the caller's spsLoginMap and then throws
 * CustomException. On success nothing is written to that map.
 */
package com.elneza.wp.common.sps.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.core.enums.LanguageType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.ServletUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.rest.api.sps.SpsApi;
import com.elneza.wp.rest.model.sps.LoginSpsDto;
import com.elneza.wp.rest.model.sps.PowerSource;
import com.elneza.wp.rest.model.sps.ShutdownSettings;
import com.elneza.wp.rest.model.sps.ShutdownSettingsDto;
import com.elneza.wp.rest.model.sps.SetSpsMessage;

import jakarta.validation.constraints.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

@Slf4j
@Service
@AllArgsConstructor
public class SpsRestService {

  private final SpsApi spsApi;

  /**
   * 登录并设置SPS设置
   */
  @SuppressWarnings({"rawtypes"})
  public void loginAndApplySettings(PowerSource powerSource,
      @Validated ShutdownSettingsDto shutdownSettingsDto,
      @NotNull String username, @NotNull String password,
      @NotNull String spsLoginUrl, @NotNull String spsSetUrl, Map<String, Map> spsLoginMap,
      String spsIp, @NotNull String spsClientId) {
    LoginSpsDto loginRequest = new LoginSpsDto();
    loginRequest.setAccount(username);
    loginRequest.setPassword(password);
    // Login is always sent with force set to true.
    loginRequest.setForce(true);
    // The request language is mapped to an SPS language code and sent with both calls.
    String spsAlarmLang = LanguageType.toSpsLang(ServletUtils.getRequestLanguage());
    Map user;
    try {
      user = spsApi.loginSps(spsAlarmLang, spsClientId, spsLoginUrl, loginRequest);
    } catch (Exception e) {
      Map error = new HashMap<>();
      // This error map holds only "msg", whereas the set-call error below also holds a code of
      // 500.
      error.put("msg", MessageUtils.getMessage(ResultCode.SYSTEM_EXECUTION_ERROR.getCode()) + " loginSps|" + spsLoginUrl + " " + e.getMessage());
      spsLoginMap.put(spsIp, error);
      throw new CustomException(ResultCode.SPS_LOGIN_FAILED);
    }

    // Login succeeds only with a non-empty reply whose "code" reads as Integer 200. A missing or
    // other code stores the raw reply as the error for this IP.
    if (CollectionUtils2.isEmpty(user) || !Objects.equals(200, MapUtil.get(user, "code", Integer.class))) {
      Integer errCode = MapUtil.get(user, "code", Integer.class);
      String msg = MapUtil.get(user, "msg", String.class);
      log.error("sps login code:{}, msg:{}", errCode, msg);
      spsLoginMap.put(spsIp, user);
      throw new CustomException(ResultCode.SPS_LOGIN_FAILED);
    }

    // 设置SPS设置
    SetSpsMessage spsRequest = new SetSpsMessage();
    // Shutdown settings are attached only when a non-blank script path is given, and then
    // runScript is forced to true. Otherwise the request carries only the power source.
    if (Objects.nonNull(shutdownSettingsDto)) {
      ShutdownSettings shutdownSettings = BeanUtil.copyProperties(shutdownSettingsDto, ShutdownSettings.class);
      if (StringUtil.isNotBlank(shutdownSettings.getScriptPath())) {
        shutdownSettings.setRunScript(Boolean.TRUE);
        spsRequest.setShutdownSettings(shutdownSettings);
      }
    }
    // The caller's PowerSource is changed in place: the current time and local host name are set
    // before it is sent.
    powerSource.setTime(System.currentTimeMillis());
    powerSource.setHostname(IpUtils.getHostName());
    spsRequest.setPowerSource(powerSource);
    // Assumes the login reply has a "data" map that contains "token". If either is missing, this
    // line throws NullPointerException instead of CustomException.
    String token = ((Map) MapUtil.get(user, "data", Map.class)).get("token").toString();
    Map setOk;
    try {
      log.debug("set sps message:" + JSONUtil.toJsonStr(spsRequest));
      setOk = spsApi.setSps(spsSetUrl, token, spsAlarmLang, spsRequest);
    } catch (Exception e) {
      Map error = new HashMap<>();
      error.put("code", 500);
      error.put("msg", MessageUtils.getMessage(ResultCode.SYSTEM_EXECUTION_ERROR.getCode()) + " setSps|" + spsSetUrl + " " + e.getMessage());
      spsLoginMap.put(spsIp, error);
      throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR, MapUtil.get(error, "msg", String.class));
    }

    // Same success rule as login; the remote "msg", if any, becomes the exception detail.
    if (CollectionUtils2.isEmpty(setOk) || !Objects.equals(200, MapUtil.get(setOk, "code", Integer.class))) {
      spsLoginMap.put(spsIp, setOk);
      throw new CustomException(ResultCode.SPS_REMOTE_SET_FAILED, MapUtil.get(setOk, "msg", String.class));
    }
  }

}
