/*
 * Carries the port name, baud rate, type and ASCII flag for one serial channel; Lombok's @Data
 * generates the accessors, equals and hashCode over these fields.
 */
package com.elneza.wp.comms.channel;

import lombok.Data;

@Data
public class SerialConfig extends ChannelConfig<SerialConfig> {
    private String portName;
    private int baudRate;
    private String type;
    private boolean isAscii = true;

    private SerialConfig(SerialConfig options) {
        this(options.portName, options.baudRate, options.type, options.isAscii);
    }

    public SerialConfig(String portName, int baudRate, String type, boolean isAscii) {
        this.portName = portName;
        this.baudRate = baudRate;
        this.type = type;
        this.isAscii = isAscii;
    }

    @Override
    public String getDistinguisher() {
        // Joins type and port with a comma, so type "shut" on port "COM3" yields "shut,COM3".
        return getType() + "," + portName;
    }

    @Override
    public SerialConfig clone() {
        // Builds the copy through the private copy constructor, which copies all four fields.
        return new SerialConfig(this);
    }
}
