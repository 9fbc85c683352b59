/*
 * Lombok data holder for a service processor's state, MAC address and nested IPv4 address.
 */
package com.elneza.wp.rest.model.netapp;

import lombok.Data;

@Data
public class NodeServiceProcessor {
    private String state;
    private String mac_address;
    private IpAddress ipv4_interface;

    @Data
    class IpAddress {
        private String ip;
    }
}
