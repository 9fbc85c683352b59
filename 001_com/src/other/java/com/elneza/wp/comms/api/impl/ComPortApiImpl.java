/*
 * Eager singleton over the javax.comm port registry. It lists the serial port names after a
 * refresh, registers extra names by hand, and reports whether automatic port detection is
 * available, which is true only on Windows.
 */
package com.elneza.wp.comms.api.impl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.comm.CommPortIdentifier;

import brasanex.tool.OSystem;

public class ComPortApiImpl {
	private static ComPortApiImpl instance = new ComPortApiImpl();

	public static ComPortApiImpl getInstance() {
		return instance;
	}

	// 刷新一遍comport, 返回所有serial comport
	public List<String> refreshComPorts() {
		CommPortIdentifier.initAgain();

		List<String> portNames = new ArrayList<>();
		Enumeration<?> ports = CommPortIdentifier.getPortIdentifiers();
		// A null enumeration gives an empty list, not null.
		if (ports == null) {
			return portNames;
		}

		CommPortIdentifier portId;
		while (ports.hasMoreElements()) {
			portId = (CommPortIdentifier) ports.nextElement();
			// Parallel and other port types are skipped; only serial ports are listed.
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				portNames.add(portId.getName());
			}
		}
		return portNames;
	}

	// 判断是否能自动检测串口(win)
	public Boolean isAutoDetect() {
		if (OSystem.isWin()) {
			return true;
		} else {
			return false;
		}
	}

	public void setComPorts(List<String> comPorts) {
		for (String comPort : comPorts) {
			// Each name is registered as a serial port with a null third argument; a null list
			// throws before any name is added.
			CommPortIdentifier.addPortName(comPort, CommPortIdentifier.PORT_SERIAL, null);
		}
	}

	public void addComPort(String comPortName) {
		CommPortIdentifier.addPortName(comPortName, CommPortIdentifier.PORT_SERIAL, null);
	}


	private ComPortApiImpl() {

	}
}
