/*
 * Plain holder of application identity, version, OS type and language settings, with
 * Lombok-generated accessors.
 */
package com.elneza.wp.bean.vo.overview;

import lombok.Data;

@Data
public class ApplicationVo {
    private String brand;
    private String name;
    private String version;
    private String[] supportLanguages;
    private String defaultLanguage;
    private String wpKey;
    private String osType;
}
