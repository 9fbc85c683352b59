package com.elneza.wp.bean.dto.deviceControl;

import lombok.Data;

import java.io.Serializable;

/**
 * <p>Transfer object to calibrate UPS.</p>
 *
 */
@Data
public class CalibrationDto implements Serializable {

    /**
     * A fixed version id keeps serialized calibration requests readable after compatible field
     * changes; changing it makes older serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** {@link Integer} instance to identify type of calibration to be applied. */
    private Integer calibrationType;

    /** {@link String} instance to define value for a calibration parameter. */
    private String calibrationValue;

    /** {@link String} instance unique identifier for a device. */
    private String deviceId;

}
