/*
 * Binds the configuration entries under the udp prefix to a list of port numbers; when none are
 * configured the list stays empty rather than null.
 */
package com.elneza.wp.discovery.properties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@ConfigurationProperties(prefix = "udp")
@Component
public class UdpProperties {
    private List<Integer> ports = new ArrayList<>();
}
