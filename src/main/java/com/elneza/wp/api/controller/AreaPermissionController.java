/*
 * Lets system admins view and save which areas each user group may access. The tree endpoint pairs
 * the group's current permissions with an area tree built from the areas visible to the logged-in
 * user. The save endpoint stores a batch of permissions and then announces the change with an
 * AreaPermissionChangedEvent.
 */
package com.elneza.wp.api.controller;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AreaPermissionDao;
import com.elneza.wp.bean.event.area.AreaPermissionChangedEvent;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.service.AreaPermissionService;
import com.elneza.wp.service.AreaService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Area permission controller
 *
 */
@RestController
@Tag(name = "AreaPermission API", description = "AreaPermission management apis")
@RequestMapping("/api/v1/areaPermission")
@RequiredArgsConstructor
public class AreaPermissionController
{
    private final AreaService iAreaService;
    private final AreaPermissionService iAreaPermissionService;

    /**
     * User group area treeselect
     *
     * @return
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "Treeselect By UserGroup", module = "Area Permission", businessType = BusinessType.SELECT)
    @GetMapping("/areaPermissionTreeSelect/{userGroupId}")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "Treeselect By UserGroup")
    public ResponseResult<Map<String, Object>> userGroupAreaPermissionTreeselect(@PathVariable("userGroupId") String userGroupId)
    {
        // list areas getAreaIdsByUserId
        List<AreaDao> userAreas = iAreaService.listAreasByUser(LoginUserHolder.getUserId());
        // The response map holds exactly two keys, selected and areas, and calcCapacity sizes its
        // initial capacity for those two entries.
        Map<String, Object> map = new HashMap<String, Object>(CollectionUtils2.calcCapacity(2));
        // The two lists come from different sources: selected is the permissions of the group in
        // the path, while areas is limited to what the logged-in caller can see.
        map.put("selected", iAreaPermissionService.listByUserGroupId(userGroupId));
        // toTreeSelects turns the flat list of the caller's areas into tree-select nodes.
        map.put("areas", iAreaService.toTreeSelects(userAreas));
        return ResponseResult.successWithData(map);
    }

    /**
     * Add area permission
     *
     * @param areaPermissions
     * @return
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "Add or Update", module = "Area Permission", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "add or update area permission")
    @PostMapping
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> saveOrUpdate(@Validated(AddGroup.class) @RequestBody List<AreaPermissionDao> areaPermissions)
    {
        // Each element must pass AddGroup validation before this runs, and the service decides
        // whether each one is inserted or updated.
        iAreaPermissionService.saveAreaPermissions(areaPermissions);
        // 发布事件
        AreaPermissionChangedEvent event = new AreaPermissionChangedEvent(0, areaPermissions);
        // The event is published only after saveAreaPermissions returns normally and carries the
        // same list received in the body; an exception from saving skips it.
        SpringUtil.getApplicationContext().publishEvent(event);
        return ResponseResult.success();
    }
}
