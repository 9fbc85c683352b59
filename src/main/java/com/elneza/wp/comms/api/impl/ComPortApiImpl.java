/*
 * Serves serial-port names through the javax.comm CommPortIdentifier registry. refreshComPorts
 * rescans and lists the serial ports found, while setComPorts and addComPort register names by
 * hand as serial ports. Auto-detection is reported only on Windows.
 */
package com.elneza.wp.comms.api.impl;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.comms.api.ComPortApi;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.comm.CommPortIdentifier;

import org.springframework.stereotype.Component;

import brasanex.tool.OSystem;

@Component
public class ComPortApiImpl implements ComPortApi {

    /**
     * The Spring bean, for callers outside injection such as the desktop tool.
     */
    public static ComPortApiImpl getInstance() {
        return SpringUtil.getBean(ComPortApiImpl.class);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<String> refreshComPorts() {
        //Refresh Com Ports
        CommPortIdentifier.initAgain();
        List<String> portNames = new ArrayList<>();
        final Enumeration<CommPortIdentifier> ports = CommPortIdentifier.getPortIdentifiers();
        // A null enumeration yields an empty list rather than an error, so callers can always
        // iterate the result.
        if (ports == null) {
            // Do NOT throw exception for this case.
            return portNames;
        }
        while (ports.hasMoreElements()) {
            final CommPortIdentifier portId = ports.nextElement();
            // Only serial identifiers are kept; any other port type found in the scan is skipped.
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                portNames.add(portId.getName());
            }
        }
        return portNames;
    }
    
    @Override
    public Boolean isAutoDetect() {
        if (OSystem.isWin()) {
            return true;
        }
        return false;
    }
    
    @Override
    public void setComPorts(List<String> comPorts) {
        // Each name is registered as a serial port with no driver; a null list fails with
        // NullPointerException in the loop.
        for (String comPort : comPorts) {
            CommPortIdentifier.addPortName(comPort, CommPortIdentifier.PORT_SERIAL, null);
        }
    }
    
    @Override
    public void addComPort(String comPortName) {
        CommPortIdentifier.addPortName(comPortName, CommPortIdentifier.PORT_SERIAL, null);
    }
}
