/*
 * Requests an immediate battery test on one device, setting the test action and, optionally, the
 * test length in minutes.
 */
package com.elneza.wp.bean.dto.deviceControl;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.Data;

import org.hibernate.validator.constraints.Range;

@Data
@Schema(description = "立即电池测试传输对象")
public class BatteryTestDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both checks apply: NotNull rejects a missing action, and Range limits a present value to 1
     * through 4, so 0 or 5 fails.
     */
    @Schema(description = "Test Action, 1-Quick test, 2-Test till low, 3-Test specific time, 4-Cancel test")
    @Range(min = 1, max = 4, message = "testAction is out of range(1-4)")
    @NotNull(message = "testAction cannot be null")
    private Integer testAction;

    /**
     * There is no NotNull, so an absent duration passes validation; a present one must be 1 to 99,
     * so 0 or 100 is rejected.
     */
    @Schema(description = "Test duration in minutes, range from 1 to 99")
    @Range(min = 1, max = 99, message = "testDuration is out of range(1-99)")
    private Integer testDuration;

    @Schema(description = "Device ID")
    @NotEmpty(message = "deviceId can not be empty")
    private String deviceId;
}
