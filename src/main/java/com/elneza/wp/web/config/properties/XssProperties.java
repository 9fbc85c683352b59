/*
 * Holds settings bound from the xss prefix: an on/off flag and a list of URLs to exclude.
 */
package com.elneza.wp.web.config.properties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "xss")
@Data
public class XssProperties {

    private Boolean enabled;

    /**
     * Starts empty, so the list is never null when no exclusions are configured.
     */
    private List<String> excludeUrls = new ArrayList<>();

}
