/*
 * Binds the security.ignored.urls list from configuration; when nothing is set it stays an empty
 * list.
 */
package com.elneza.wp.common.security.config.properties;

import java.util.Collections;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "security.ignored")
public class IgnoreProperties {

    private List<String> urls = Collections.emptyList();


}
