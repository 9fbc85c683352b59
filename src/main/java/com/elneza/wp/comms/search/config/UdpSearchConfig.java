/*
 * Extends a copied base search config with a UDP port and the command to send, comparing
 * reflectively and hashing only the user id.
 */
package com.elneza.wp.comms.search.config;

import com.elneza.wp.common.core.utils.ReflectUtils;

import java.util.Objects;

import lombok.Data;

/**
 * Udp search config
 *
 */
@Data
public class UdpSearchConfig extends SearchConfig {

  private int udpPort;
  private String sendCommand;
  
  public UdpSearchConfig(SearchConfig config, int udpPort, String sendCommand) {
    super(config);
    this.udpPort = udpPort;
    this.sendCommand = sendCommand;
  }
  
  @Override
  public boolean equals(Object obj) {
    try {
      return ReflectUtils.fieldsEquals(this, obj);
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Only the user id feeds the hash, so all configs of one user share a hash code.
    return Objects.hash(this.getUserId());
  }
}
