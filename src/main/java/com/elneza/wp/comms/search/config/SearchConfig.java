/*
 * Holds the parameters of one device search: device and connection type, serial ports, an IP list
 * or range with port and exclusions, credentials, monitoring settings and the requesting user.
 * Subclasses start from a copy made by the copy constructor and add transport details, and null
 * fields are left out of JSON output.
 */
package com.elneza.wp.comms.search.config;

import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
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
  
  /**
   * Every other field keeps its default: zero for the ints and null for the rest.
   */
  public SearchConfig(String userId) {
    this.userId = userId;
  }

  /**
   * Serial search of the desktop tool: its one user id, a copy of the port list, UPS devices.
   */
  public SearchConfig(List<String> comPort) {
    this.userId = "00000000-0000-0000-0000-000000000000";
    // comPort must not be null, since copying a null list throws NullPointerException.
    this.comPorts = new ArrayList<>(comPort);
    this.type = ConnectionType.serial.getId();
    this.deviceType = DeviceType.UPS.getId();
  }
  
  public SearchConfig(SearchConfig other) {
    // Spring BeanUtils copies each readable property of other into the matching writable property
    // here; lists and nested objects are shared by reference, not cloned.
    BeanUtils.copyProperties(other, this);
  }
}
