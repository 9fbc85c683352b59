/*
 * Lombok data bean for the server port, HTTPS switch and certificate password.
 */
package com.elneza.wp.bean.po.sysconfig;

import com.elneza.wp.common.core.xss.Xss;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.validation.constraints.NotNull;

import lombok.Data;

/**
 * @ClassName: HttpsSetting
 * @Description: HTTP/HTTPS setting
 */
@Data
public class HttpsSetting {

    private Integer serverPort;

    @NotNull
    private boolean enabledHttps;

    /**
     * Jackson skips this field both when writing and when reading JSON.
     */
    @JsonIgnore
    @Xss(message = "The certPassword cannot contain script characters.")
    private String certPassword;

}
