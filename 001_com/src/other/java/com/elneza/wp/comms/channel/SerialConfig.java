/*
 * Carries the port name, baud rate, a type label and whether replies are line-terminated ASCII.
 * clone copies all four values into a new instance.
 */
package com.elneza.wp.comms.channel;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class SerialConfig extends ChannelConfig<SerialConfig> {

	private String portName;
	private int baudRate;
	private String type;
	/**
	 * The constructor always assigns this, so the true default only matters for an instance made
	 * without that constructor.
	 */
	private boolean isAscii=true;

	private SerialConfig(SerialConfig other) {
		this(other.portName, other.baudRate, other.type,other.isAscii);
	}

	public SerialConfig(String portName, int baudRate, String type,boolean isAscii) {
		this.portName = portName;
		this.baudRate = baudRate;
		this.type = type;
		this.isAscii=isAscii;
	}

	public String getDistinguisher() {
		// Uses the type field. For example, type "serial" and port "COM3" give "serial,COM3".
		return getType() + "," + portName;
	}

	@Override
	public SerialConfig clone() {
		return new SerialConfig(this);
	}

}
