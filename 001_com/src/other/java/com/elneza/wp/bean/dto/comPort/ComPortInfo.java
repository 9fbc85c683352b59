package com.elneza.wp.bean.dto.comPort;

import com.elneza.wp.bean.model.ComPort;

import lombok.Data;

import java.util.List;

/**
 * <p>Com port information Data Transfer object to get information about Com ports.</p>
 *
 */
@Data
public class ComPortInfo {

    /** {@link Boolean} instance contains info about usb autodetection of com ports. */
    private Boolean autoDetected;

    /** {@link List} of {@link ComPort} instance Contains information about every com port. */
    private List<ComPort> comPorts;

}
