/*
 * Provides credential endpoints under /api/v1/credential: a paged list, add, update, delete by id,
 * and a read by id, all requiring the 'Normal' permission and rate limited per IP. The
 * dependencies are field-injected: CredentialService handles the queries, and CredentialManager
 * handles the writes. The list endpoint forces the owner filter to the logged-in user, and the
 * read endpoint returns a credential only when its creator is that user.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.CredentialDao;
import com.elneza.wp.bean.vo.credential.CredentialVo;
import com.elneza.wp.businessService.CredentialManager;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.CredentialService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Tag(name = "Credential API", description = "Credential management APIs")
@RequestMapping("/api/v1/credential")
public class CredentialController {

    @Autowired
    private CredentialService iCredentialService;

    @Autowired
    private CredentialManager credentialManager;

    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "Paging query Credential list")
    @GetMapping("/list")
    @ApiLog(name = "page list", module = "Credential", businessType = BusinessType.SELECT)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<CredentialVo> pageList(@Validated(QueryGroup.class) CredentialDao dto, PageQuery pageQuery) {
        // Any createUserId sent in the query is replaced by the caller's id before querying, so
        // the filter cannot name another user.
        dto.setCreateUserId(LoginUserHolder.getUserId());
        return iCredentialService.queryPageList(dto, pageQuery);
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "Add Credential")
    @PostMapping("/add")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @ApiLog(name = "add", module = "Credential", businessType = BusinessType.INSERT,isSaveLog = true)
    public ResponseResult addCredential(@Validated(AddGroup.class) @RequestBody CredentialDao dto) {
        // The body is validated with AddGroup, and whatever addCredential returns is wrapped as
        // success data.
        return ResponseResult.successWithData(credentialManager.addCredential(dto));
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "Update Credential")
    @PatchMapping("/update")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @ApiLog(name = "update", module = "Credential", businessType = BusinessType.UPDATE,isSaveLog = true)
    public ResponseResult updateCredential(@Validated(UpdateGroup.class) @RequestBody CredentialDao dto) {
        // This endpoint uses HTTP PATCH with UpdateGroup validation, and the manager's result is
        // returned as success data.
        return ResponseResult.successWithData(credentialManager.updateCredential(dto));
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "Delete Credential")
    @DeleteMapping("/{id}")
    @ApiLog(name = "delete", module = "Credential", businessType = BusinessType.DELETE,isSaveLog = true)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> deleteById(@PathVariable String id) {
        // The manager returns the finished response, so deletion errors come from
        // CredentialManager rather than from this method.
        return credentialManager.deleteCredential(id);
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "Query Credential by ID")
    @GetMapping("/{id}")
    @ApiLog(name = "get by id", module = "Credential", businessType = BusinessType.SELECT)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult getCredential(@PathVariable String id) {
        CredentialDao credential = iCredentialService.selectVoById(id);
        // ObjectUtil.isEmpty treats null as empty, so an unknown id yields CREDENTIAL_NOT_EXIST.
        if (ObjectUtil.isEmpty(credential)) {
            return ResponseResult.fromErrorCode(ResultCode.CREDENTIAL_NOT_EXIST);
        }
        // Only the creator may read the credential. A request from any other user gets
        // COMMON_NO_PERMISSION, which still shows that the id exists.
        if(credential.getCreateUserId().equals(LoginUserHolder.getUserId())) {
            return ResponseResult.successWithData(credential);
        }
        return ResponseResult.fromErrorCode(ResultCode.COMMON_NO_PERMISSION);
    }


}
