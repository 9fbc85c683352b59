/*
 * Holds the modem's serial-port settings plus a test message and its recipient as a plain bean,
 * with Lombok @Data supplying getters, setters, equals, hashCode and toString.
 */
package com.elneza.wp.bean.vo.sms;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * SMS settings and test content
 */
@Data
public class SmsSettingVo {

    @Schema(description = "Serial port connected to GSM/CDMA Modem")
    private String comPort;

    @Schema(description = "Baud rate of the serial port")
    private Integer baudRate;

    /**
     * As a boxed Integer this can be null when unset, and no range check limits it to the two
     * values named.
     */
    @Schema(description = "Format of phone number. 0 = National, 1- International. A phone number in international format looks like 46701740605 (where the country code is 46). In the national (or unknown) format the same phone number would look like 0701740605.")
    private Integer phoneNumberFormat;

    /**
     * Boxed Boolean, so it has three states: true, false or null.
     */
    @Schema(description = "Whether lock your SIM card with a PIN (personal identification number) so an identification code is required to make phone calls and use mobile data.")
    private Boolean enablePinCode;

    @Schema(description = "Test content. ")
    private String content;

    /**
     * Used together with content for the test message.
     */
    @Schema(description = "Phone number to receive test SMS. ")
    private String to;


}
