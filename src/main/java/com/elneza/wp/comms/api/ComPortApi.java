package com.elneza.wp.comms.api;

import java.util.List;

/**
 * Names passed in are registered as serial ports. refreshComPorts returns only serial-type ports.
 */
public interface ComPortApi {
    
    /**
     * Refresh Com Ports
     *
     * @return Com Ports name list
     */
    List<String> refreshComPorts();
    
    /**
     * Whether automatically detect Com Port Interface
     *
     * @return true or false
     */
    Boolean isAutoDetect();
    
    /**
     * Set the Com Port in web UI
     *
     * @param comPorts Com Port Name List
     */
    void setComPorts(List<String> comPorts);
    
    /**
     * Add Com Port Name to jre
     *
     * @param comPortName Com Port Name
     */
    void addComPort(String comPortName);
    
}
