/*
 * Applies the same masking to DeviceCredentialDao. The password, community, auth password and
 * privacy password getters return "******" when the parent value is non-empty and null otherwise.
 * Each carries @JsonIgnore, so Jackson skips it.
 */
package com.elneza.wp.bean.vo.credential;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceCredentialVo extends DeviceCredentialDao {

  @JsonIgnore
  @Override
  public String getPassword() {
    // The real value is read only through super. Callers of these getters see neither its content
    // nor its length, and an empty string comes back as null.
    if (ObjectUtil.isNotEmpty(super.getPassword())) {
      return "******";
    }
    return null;
  }

  @JsonIgnore
  @Override
  public String getCommunity() {
    if (ObjectUtil.isNotEmpty(super.getCommunity())) {
      return "******";
    }
    return null;
  }

  @JsonIgnore
  @Override
  public String getAuthPassword() {
    if (ObjectUtil.isNotEmpty(super.getAuthPassword())) {
      return "******";
    }
    return null;
  }

  @JsonIgnore
  @Override
  public String getPrivacyPassword() {
    if (ObjectUtil.isNotEmpty(super.getPrivacyPassword())) {
      return "******";
    }
    return null;
  }
}
