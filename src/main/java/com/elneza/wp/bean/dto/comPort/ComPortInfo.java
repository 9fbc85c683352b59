/*
 * Lists the host's serial ports and says whether the operating system detected them or they must
 * be added by hand.
 */
package com.elneza.wp.bean.dto.comPort;

import com.elneza.wp.bean.model.ComPort;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class ComPortInfo {
	
	@Schema(description = "true- Serial Ports are auto detected by os system, false - Serial Ports need to be added manually")
	private Boolean autoDetected;
	
	@Schema(description = "Serial Port list in system")
	private List<ComPort> comPorts;

}
