/*
 * Lists, reports on and registers serial ports through the javax.comm CommPortIdentifier registry.
 * Support is read from AppConfig, and names added through setComPorts or addComPort are registered
 * as serial ports.
 */
package com.elneza.wp.comms.api.impl;

import com.elneza.wp.comms.api.ComPortApi;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.comm.CommPortIdentifier;

import org.springframework.stereotype.Component;

import brasanex.config.AppConfig;

@Component
public class ComPortApiImpl implements ComPortApi {

  @Override
  public List<String> getComPortNames() {

    CommPortIdentifier.initAgain();
    List<String> comPorts = new ArrayList<>();
    // A null enumeration yields an empty list rather than null, so callers can always iterate the
    // result.
    Enumeration<CommPortIdentifier> portEnum = CommPortIdentifier.getPortIdentifiers();
    if (portEnum == null) {
      // Communications not supported
      return comPorts;
    }

    while (portEnum.hasMoreElements()) {
      CommPortIdentifier portIdentifier = portEnum.nextElement();

      // Only serial-type identifiers are collected; parallel or other port types are skipped.
      if (portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
        comPorts.add(portIdentifier.getName());
      }
    }

    return comPorts;
  }

  @Override
  public Boolean isComPortSupported() {
    // Boxes the configuration flag into the shared Boolean constants.
    boolean support = AppConfig.isComSupported();
    if (support) {
      return Boolean.TRUE;
    } else {
      return Boolean.FALSE;
    }

  }

  @Override
  public void setComPorts(List<String> comPorts) {
    // An empty list registers nothing; a null list throws NullPointerException at the loop.
    for (String comPort : comPorts) {
      CommPortIdentifier.addPortName(comPort, CommPortIdentifier.PORT_SERIAL, null);
    }
  }

  @Override
  public void addComPort(String comPortName) {
    CommPortIdentifier.addPortName(comPortName, CommPortIdentifier.PORT_SERIAL, null);
  }
}
