/*
 * Declared as a Spring Boot auto-configuration that scans the api package for Forest client
 * interfaces.
 */
package com.elneza.wp.rest.config;

import com.dtflys.forest.springboot.annotation.ForestScan;

import org.springframework.boot.autoconfigure.AutoConfiguration;

@ForestScan(basePackages = "com.elneza.wp.rest.api")
@AutoConfiguration
public class ForestConfig {
}
