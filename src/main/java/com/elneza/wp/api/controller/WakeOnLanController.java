/*
 * Manages Wake-on-LAN settings and runs test wake-ups for administrators. WakeOnLanService lists,
 * saves and deletes settings and stores the wake flag. The test endpoint goes through
 * WakeOnLanManager. Saving rejects a duplicate MAC address before writing. The test endpoint
 * validates every address before the manager is called. All endpoints require SysAdmin and are
 * rate-limited per client IP.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.WakeOnLanDao;
import com.elneza.wp.businessService.WakeOnLanManager;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.RegexUtils;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.service.WakeOnLanService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@Tag(name = "WakeOnLan API")
@RequestMapping("/api/v1/wol")
public class WakeOnLanController {


    /**
     * Backs the listing, saving, deleting and flag endpoints.
     */
    private final WakeOnLanService iWakeOnLanService;

    /**
     * Used only by test: it receives the validated MAC list and returns the addresses that failed.
     */
    private final WakeOnLanManager wakeOnLanManager;

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Operation(summary = "Query wake on lan settings")
    @GetMapping("/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<List<WakeOnLanDao>> list() {
        return ResponseResult.successWithData(iWakeOnLanService.list());
    }

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "addOrUpdate", module = "WakeOnLan", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "Add Wake On Lan Setting")
    @PostMapping("/addOrUpdate")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult addOrUpdate(@Validated(AddGroup.class) @RequestBody WakeOnLanDao dto) {
        // The duplicate check runs first, so a MAC the service reports as duplicate yields
        // WOL_MAC_ALREADY_EXIST and nothing is saved. By this point the body has already passed
        // the AddGroup validation constraints.
        if (iWakeOnLanService.isDuplicateMac(dto)) {
            return ResponseResult.fromErrorCode(ResultCode.WOL_MAC_ALREADY_EXIST);
        }
        // A false result from saveOrUpdate becomes WOL_UPDATE_FAILED instead of an exception, so
        // the caller always receives a ResponseResult.
        if (iWakeOnLanService.saveOrUpdate(dto)) {
            return ResponseResult.success();
        }
        return ResponseResult.fromErrorCode(ResultCode.WOL_UPDATE_FAILED);
    }

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Operation(summary = "Delete WakeOnLan")
    @DeleteMapping("")
    @ApiLog(name = "delete", module = "WakeOnLan", businessType = BusinessType.DELETE, isSaveLog = true)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> delete(@RequestParam List<String> ids) {
        // Ids come from repeated or comma-separated query parameters; for example, ?ids=a,b gives
        // ["a", "b"]. Success is returned without checking how many rows were removed.
        iWakeOnLanService.removeBatchByIds(ids);
        return ResponseResult.success();
    }

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Operation(summary = "WOL Test")
    @PostMapping("/test")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult test(@NotEmpty @RequestBody List<String> macList) {
        for (String mac : macList) {
            // Accepts six two-digit hex groups joined by ':' or '-', and each separator is chosen
            // on its own. So "aa:BB-cc:dd:ee:ff" passes while "aabbccddeeff" fails. The first
            // invalid address rejects the whole list before any wake is attempted.
            if (!RegexUtils.isMatch("^([0-9a-fA-F]{2}(:|-)){5}[0-9a-fA-F]{2}$", mac)) {
                return ResponseResult.fromErrorCode(ResultCode.MAC_ADDRESS_INVALID);
            }
        }
        // An empty or null return means every address succeeded. Otherwise the returned text is
        // appended to the WOL_TEST_FAILED message.
        String failedMac = wakeOnLanManager.wakeAndLogMacs(macList);
        if (ObjectUtil.isEmpty(failedMac)) {
            return ResponseResult.success();
        } else {
            return ResponseResult.fromErrorCodeWithSuffix(ResultCode.WOL_TEST_FAILED, failedMac);
        }
    }

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Operation(summary = "WOL Test")
    @PostMapping("/setFlag")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> setNeedWolFlag(Boolean needWakeOnLan) {
        // The value binds from a request parameter with no required marker, so a request without
        // needWakeOnLan passes null to the service.
        iWakeOnLanService.setNeedWakeOnLanFlag(needWakeOnLan);
        return ResponseResult.success();
    }
}
