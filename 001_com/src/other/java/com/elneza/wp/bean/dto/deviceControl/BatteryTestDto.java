package com.elneza.wp.bean.dto.deviceControl;

import lombok.Data;

import java.io.Serializable;

/**
 * <p>Transfer object to test UPS Battery.</p>
 *
 */
@Data
public class BatteryTestDto implements Serializable {

    /**
     * A fixed version id keeps serialized test requests readable after compatible field changes;
     * changing it makes older serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** {@link Integer} instance selecting the battery test action. */
    private Integer testAction;

    /** {@link Integer} instance defining the duration of the battery test. */
    private Integer testDuration;

    /** {@link String} instance unique identifier for a device. */
    private String deviceId;

}
