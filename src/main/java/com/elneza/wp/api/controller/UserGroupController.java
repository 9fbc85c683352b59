/*
 * Provides SysAdmin-only management of user groups under /api/v1/userGroup: paged listing,
 * creation, lookup by id, partial update and batch delete. Creation and update build MyBatis-Plus
 * LambdaQueryWrapper queries on UserGroupDao themselves to keep group names unique, reading any
 * match before writing. Creation fills in fields the caller does not choose, and update copies
 * only the fields the DTO supplies onto the stored row.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.elneza.wp.bean.dto.usergroup.UserGroupDto;
import com.elneza.wp.bean.entity.UserGroupDao;
import com.elneza.wp.bean.vo.usergroup.UserGroupVo;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.enums.permission.UserGroupCategory;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.mybatis.enums.DataScopeType;
import com.elneza.wp.service.UserGroupService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Objects;

import lombok.AllArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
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

/**
 * UserGroup Controller
 */

@Tag(name = "UserGroup API")
@RestController
@AllArgsConstructor
@RequestMapping("/api/v1/userGroup")
public class UserGroupController {

    /**
     * Serves both the service calls and the generic list, save, getById and updateById used for
     * the name checks and writes.
     */
    private final UserGroupService iUserGroupService;

    @ApiLog(name = "page list", module = "UserGroup", businessType = BusinessType.SELECT)
    @Operation(summary = "select user group page list")
    @GetMapping("/list")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<UserGroupVo> pageList(@Validated(QueryGroup.class) UserGroupDto dto, PageQuery pageQuery) {
        // Paging and filtering are done by the service; the result is returned without a
        // ResponseResult wrapper.
        return iUserGroupService.pageUserGroups(dto, pageQuery);
    }

    @ApiLog(name = "add", module = "UserGroup", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "add user group")
    @PostMapping
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> add(@Validated(AddGroup.class) @RequestBody UserGroupDto dto) {
        // Looks for any group already named as requested; one match is enough to reject the add
        // before anything is saved.
        LambdaQueryWrapper<UserGroupDao> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(UserGroupDao::getName, dto.getName());
        if (CollectionUtils.isNotEmpty(this.iUserGroupService.list(wrapper)))
            return ResponseResult.fromErrorCode(ResultCode.USER_GROUP_NAME_ALREADY_EXIST);
        // BeanUtil.toBean copies matching properties from the DTO into a new entity, so fields
        // absent from the DTO stay unset.
        UserGroupDao dao = BeanUtil.toBean(dto, UserGroupDao.class);
        // A missing dataScope defaults to the CUSTOM code, while a supplied one is kept as sent.
        if (Objects.isNull(dao.getDataScope())) {
            dao.setDataScope(DataScopeType.CUSTOM.getCode());
        }
        // The category is always overwritten with CUSTOM, so a group created through this endpoint
        // never gets another category whatever the DTO holds.
        dao.setCategory(UserGroupCategory.CUSTOM.getValue());
        dao.setLastUserId(LoginUserHolder.getUserId());
        this.iUserGroupService.save(dao);
        return ResponseResult.success();
    }

    @ApiLog(name = "get by id", module = "UserGroup", businessType = BusinessType.SELECT)
    @Operation(summary = "get user group information")
    @GetMapping("/{userGroupId}")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<UserGroupDao> getInfo(@PathVariable String userGroupId) {
        // getById's result is wrapped as a success with no null check.
        return ResponseResult.successWithData(this.iUserGroupService.getById(userGroupId));
    }

    @ApiLog(name = "update", module = "UserGroup", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "update user group information")
    @PatchMapping("{userGroupId}")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Boolean> edit(@Validated(UpdateGroup.class) @RequestBody UserGroupDto dto,
                                        @PathVariable String userGroupId) {
        // The stored row is loaded first so that fields left out of the DTO keep their current
        // values.
        UserGroupDao userGroup = this.iUserGroupService.getById(userGroupId);
        if (Objects.isNull(userGroup)) {
            return ResponseResult.fromErrorCode(ResultCode.USER_GROUP_NOT_EXIST);
        }
        iUserGroupService.onDeleting(userGroupId);
        // 对组更换的名字进行校验
        LambdaQueryWrapper<UserGroupDao> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(UserGroupDao::getName, dto.getName());
        // Excluding the group's own id lets a group keep its name: group g1 named Ops that submits
        // Ops finds no other row and passes, while another group named Ops would trigger
        // USER_GROUP_NAME_ALREADY_EXIST.
        wrapper.ne(UserGroupDao::getId, userGroupId);
        if (CollectionUtils.isNotEmpty(this.iUserGroupService.list(wrapper))) {
            return ResponseResult.fromErrorCode(ResultCode.USER_GROUP_NAME_ALREADY_EXIST);
        }

        // A blank name leaves the stored name as it is instead of clearing it.
        if (StringUtil.isNotBlank(dto.getName()))
            userGroup.setName(dto.getName());

        // checkAdminGroup is called only when a dataScope change is requested, and before the new
        // scope is set on the entity.
        if (Objects.nonNull(dto.getDataScope())) {
            this.iUserGroupService.checkAdminGroup(new UserGroupDao(userGroupId));
            userGroup.setDataScope(dto.getDataScope());
        }

        // Checked for null rather than blank, so an empty description clears the stored one while
        // an omitted description keeps it.
        if (Objects.nonNull(dto.getDescription()))
            userGroup.setDescription(dto.getDescription());

        // The Boolean from updateById is returned as the response data.
        return ResponseResult.successWithData(this.iUserGroupService.updateById(userGroup));
    }

    @ApiLog(name = "delete", module = "UserGroup", businessType = BusinessType.DELETE, isSaveLog = true)
    @Operation(summary = "delete user group by batch id")
    @DeleteMapping("/{userGroupIds}")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> remove(@PathVariable String[] userGroupIds) {
        // The response is a success only when deleteUserGroups returns exactly 1; any other value,
        // including 0, maps to SYSTEM_EXECUTION_ERROR.
        return iUserGroupService.deleteUserGroups(userGroupIds) == 1 ? ResponseResult.success()
                : ResponseResult.fromErrorCode(ResultCode.SYSTEM_EXECUTION_ERROR);
    }
}
