/*
 * Handles CRUD for areas, which form a tree of parent and child areas, plus the upload of a spoken
 * area-name file. Every write first asks PermissionManager whether the caller administers the area
 * concerned, then calls AreaService, and on success publishes application events so other
 * components can react: area updated, areas deleted, and a list of user groups whose area access
 * changed. Added areas inherit their parent's permissions, and the affected groups are collected
 * from the subtree of the parent or of the deleted areas.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.area.AreaDto;
import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.event.area.AreaDeletedEvent;
import com.elneza.wp.bean.event.area.AreaUpdatedEvent;
import com.elneza.wp.bean.event.area.UserGroupAreaAddedOrDeletedEvent;
import com.elneza.wp.businessService.PermissionManager;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AreaPermissionService;
import com.elneza.wp.service.AreaService;
import com.elneza.wp.service.FileService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Area Controller
 *
 */
@Slf4j
@RestController
@Tag(name = "Area API", description = "Area management APIs")
@RequestMapping("/api/v1/area")
@RequiredArgsConstructor
public class AreaController
{
    /**
     * AreaService owns area rows and the tree queries, while AreaPermissionService maps areas to
     * user groups.
     */
    private final AreaService iAreaService;
    private final AreaPermissionService iAreaPermissionService;
    private final PermissionManager permissionManager;
    private final FileService iFileService;


    /**
     * query children node by area
     *
     * @param areaDto
     * @param pageReqDTO
     * @return
     */
    @Operation(summary = "get area page list")
    @GetMapping("/list")
    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "PageList", module = "Area", businessType = BusinessType.SELECT)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<AreaDao> pageList(@Validated(QueryGroup.class) AreaDto areaDto, PageQuery pageReqDTO)
    {
        // Filtering comes from the fields of areaDto validated under QueryGroup, and paging from
        // PageQuery; both are bound from query parameters.
        return iAreaService.selectPage(areaDto, pageReqDTO);
    }

    /**
     * get information by area id
     *
     * @param areaId
     * @return
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "Information by id", module = "Area", businessType = BusinessType.SELECT)
    @Operation(summary = "get area information by areaId")
    @GetMapping(value = "/{areaId}")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<AreaDao> getInfo(@PathVariable String areaId)
    {
        // No check beyond the Normal permission level is made for the single area; the result of
        // getArea is wrapped as it is.
        return ResponseResult.successWithData(iAreaService.getArea(areaId));
    }

    /**
     * area add
     *
     * @param areaDto
     * @return
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "Add", module = "Area", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "add area")
    @PostMapping
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> add(@Validated(AddGroup.class) @RequestBody AreaDto areaDto)
    {
        //No permission to add area
        if(!permissionManager.hasAdminPermissionForArea(areaDto.getParentId()))
        {
            // Adding requires admin rights on the parent rather than on the new area, which does
            // not exist yet.
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        String newAreaId = iAreaService.addArea(areaDto);
        // A blank ID from addArea skips permission copying and events, yet the call still answers
        // success.
        if(StringUtil.isNotBlank(newAreaId)){
            // The new area starts with the same group permissions as its parent, so a group that
            // could reach parent P can also reach the new child N.
            iAreaPermissionService.copyPermissions(areaDto.getParentId(),newAreaId);
            // Groups are gathered from the subtree that listAllSubAreaIds returns for the parent,
            // and the event goes out only when at least one group is found.
            List<String> areaIds  = iAreaService.listAllSubAreaIds(Collections.singletonList(areaDto.getParentId()));
            List<String> affectedGroups = iAreaPermissionService.listUserGroupIdsByAreaIds(areaIds);
            if(ObjectUtil.isNotEmpty(affectedGroups)){
                UserGroupAreaAddedOrDeletedEvent event=new UserGroupAreaAddedOrDeletedEvent(affectedGroups);
                SpringUtil.getApplicationContext().publishEvent(event);
            }
        }

        return ResponseResult.success();
    }

    /**
     * area update
     *
     * @param areaDto
     * @return
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "Update", module = "Area", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "update area")
    @PutMapping
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> edit(@Validated(UpdateGroup.class) @RequestBody AreaDto areaDto)
    {
        //No update permission
        if(!permissionManager.hasAdminPermissionForArea(areaDto.getAreaId())){
            // Editing is checked against the area itself, unlike add, which checks the parent.
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        boolean updated = iAreaService.updateArea(areaDto);
        // The update event carries the submitted dto and is published only when updateArea reports
        // a change; false answers SYSTEM_EXECUTION_ERROR.
        if(updated){
            SpringUtil.getApplicationContext().publishEvent(new AreaUpdatedEvent(areaDto));
        }
        return updated ? ResponseResult.success() : ResponseResult.fromErrorCode(ResultCode.SYSTEM_EXECUTION_ERROR);
    }

    /**
     * delete area by id
     *
     * @param areaIds
     * @return
     */
    @Operation(summary = "delete area by areaId")
    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "Delete", module = "Area", businessType = BusinessType.DELETE, isSaveLog = true)
    @DeleteMapping(value = "/{areaIds}")
    @Transactional(rollbackFor = Exception.class)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> remove(@PathVariable("areaIds") String[] areaIds)
    {
        //No delete permission
        for (String areaId : areaIds) {
            // Every ID is checked before anything is read or deleted, so one area without admin
            // rights rejects the whole batch; for example, /a1,a2 fails if the check for a2 fails.
            if(!permissionManager.hasAdminPermissionForArea(areaId)){
                throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
            }
        }
        // With rollbackFor = Exception, any exception raised during this method, checked or
        // unchecked, rolls back the database work joined to its transaction.
        List<String> areaIdList=Arrays.asList(areaIds);
        // Affected groups are looked up before deleteAreas runs, from the full subtree of the
        // requested areas, while the tree and its permissions can still be read.
        List<String> allAreaIds=iAreaService.listAllSubAreaIds(areaIdList);
        List<String> affectedUserGroupIds=iAreaPermissionService.listUserGroupIdsByAreaIds(allAreaIds);

        //delete areas
        int rows = iAreaService.deleteAreas(areaIds);
        // Zero deleted rows publishes nothing and answers SYSTEM_EXECUTION_ERROR; any nonzero
        // count counts as success, even if fewer rows than IDs were removed.
        if (rows != 0) {
            //publish the event of deleting area permission
            if(ObjectUtil.isNotEmpty(affectedUserGroupIds)){
                UserGroupAreaAddedOrDeletedEvent userGroupAreaAddedOrDeletedEvent= new UserGroupAreaAddedOrDeletedEvent(affectedUserGroupIds);
                SpringUtil.getApplicationContext().publishEvent(userGroupAreaAddedOrDeletedEvent);
            }
            // AreaDeletedEvent names only the requested IDs, not their sub-areas.
            SpringUtil.getApplicationContext().publishEvent(new AreaDeletedEvent(areaIdList));
        }

        return rows != 0 ? ResponseResult.success() : ResponseResult.fromErrorCode(ResultCode.SYSTEM_EXECUTION_ERROR);
    }

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Operation(summary = "upload area name voice file")
    @PostMapping(value = "/uploadAreaName", consumes = {MediaType.MULTIPART_FORM_DATA_VALUE, MediaType.APPLICATION_OCTET_STREAM_VALUE})
    @ApiLog(name = "upload area name voice file",module = "Area", businessType = BusinessType.IMPORT, isSaveLog = true)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> uploadAreaName(@RequestPart(value = "file", required = false) MultipartFile file,@RequestParam("areaId") String areaId) {

        // Beyond the SysAdmin check in PreAuthorize, the caller must also be the super admin,
        // otherwise the request gets COMMON_NO_PERMISSION.
        if(LoginUserHolder.isNotSuperAdmin()){
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }

        AreaDao area = iAreaService.getById(areaId);
        // An unknown area is rejected before any file is stored.
        if(Objects.isNull(area)){
            throw new CustomException(ResultCode.AREA_NOT_EXIST);
        }

        // The file part is optional at binding, so it may be null when passed to uploadVoice; the
        // returned name decides whether the area row is changed.
        String fileName = iFileService.uploadVoice(file, "areaName", areaId);

        if(StringUtil.isNotEmpty(fileName)) {
            // The stored name is built from the area ID, not from the returned fileName; for
            // example, area A12 gets A12.wav.
            area.setVoiceFileName(area.getAreaId() + ".wav");
            iAreaService.updateById(area);
        }

        return ResponseResult.success();
    }

}
