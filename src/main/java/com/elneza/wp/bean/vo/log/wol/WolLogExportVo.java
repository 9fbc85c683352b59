/*
 * Serializable export row for one Wake-on-LAN log entry, holding the target MAC, a description,
 * the send outcome, any error text and the execution time.
 */
package com.elneza.wp.bean.vo.log.wol;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
public class WolLogExportVo implements Serializable {

    @Schema(description = "Mac address")
    private String mac;

    @Schema(description = "Description")
    @Length(max = 255, message = "Description cannot exceed 255 characters")
    private String description;

    @Schema(description = "WOL magic package is sent successfully or not")
    private String result;

    @Schema(description = "Error message when WOL sending fails")
    private String errorMessage;

    @Schema(description = "Time of the wol execution")
    private LocalDateTime createTime;
}
