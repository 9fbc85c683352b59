/*
 * Serves serial port management under /api/v1/comPort, with one endpoint to read port information
 * and two to add or delete a port by name. Each endpoint delegates to ComPortManager and is rate
 * limited per IP. Add and delete require the 'SysAdmin' permission and are logged with isSaveLog;
 * the info endpoint has no @PreAuthorize of its own.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.dto.comPort.ComPortInfo;
import com.elneza.wp.businessService.ComPortManager;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.xss.Xss;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/comPort")
@RequiredArgsConstructor
@Tag(name = "ComPort API", description = "Serial port management APIs")
public class ComPortController {

    private final ComPortManager comPortManager;

    @Operation(summary = "Query all serial port information of the local system (serial port name, usage, whether to automatically detect etc.)")
    @GetMapping("/info")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<ComPortInfo> getComPortInfo() {
        // Whatever ComPortManager gathers as the port information is returned unchanged as success
        // data.
        return ResponseResult.successWithData(comPortManager.getComPortInfo());
    }

    @Operation(summary = "Add serial port (only applicable to systems that can not automatically detect serial ports, such as Linux)")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @PostMapping("/add")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @ApiLog(name = "add", module = "Com Port", businessType = BusinessType.INSERT, isSaveLog = true)
    public ResponseResult<Void> addComPort(@Xss(message = "The portName cannot contain script characters.") String portName) {
        // The manager builds the whole response, including any error code, so this endpoint adds
        // no checks of its own.
        return comPortManager.addComPort(portName);
    }

    @Operation(summary = "Delete serial port (only applicable to the system that can not automatically detect the serial port, such as Linux), the serial port in used cannot be deleted")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @DeleteMapping("/delete")
    @ApiLog(name = "delete", module = "Com Port", businessType = BusinessType.DELETE, isSaveLog = true)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> deleteComPort(String portName) {
        // As with add, the manager decides whether deletion is allowed and which result to return.
        return comPortManager.deleteComPort(portName);
    }

}
