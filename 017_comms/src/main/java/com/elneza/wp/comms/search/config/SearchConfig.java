package com.elneza.wp.comms.search.config;

import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.beans.BeanUtils;

/**
 * Search config
 *
 */
@Data
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SearchConfig {

  /**
   * Null fields are left out of JSON, but the primitive ints are always written, zero included.
   */
  private int deviceType;
  private int type;
  private List<String> comPorts;
  private String areaId;
  private int ipVersion;
  private int ipType;
  private List<String> ips;
  private String startIp;
  private String endIp;
  private Integer port;
  private List<String> excludeIps;
  private DeviceCredentialDao credentialDao;
  private MonitoringSetting monitoringSetting;
  private String userId;
  
  public SearchConfig(String userId) {
    this.userId = userId;
  }
  
  /**
   * Shallow copy through getters and setters, so the lists, credentials and settings stay shared
   * with the source.
   */
  public SearchConfig(SearchConfig other) {
    BeanUtils.copyProperties(other, this);
  }
}
