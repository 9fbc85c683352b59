/*
 * Groups one scheduled test run: its start time, overall result code and the per-device test
 * action logs it produced.
 */
package com.elneza.wp.bean.vo.log.scheduleTest;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class ScheduleTestLogVo {

    @Schema(description = "Time of the job task start")
    private LocalDateTime startTime;

    @Schema(description = "Result of the job task. 1 - Success, 2 - Partial Success, 3 - Fail")
    private Integer result;

    private List<TestActionLogVo> actionLogs;
}
