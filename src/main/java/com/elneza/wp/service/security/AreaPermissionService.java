/*
 * Decides whether the logged-in user may proceed, using the user from LoginUserHolder and the
 * current servlet request, and builds id filters that limit area and device queries.
 * checkPermission allows a user by user type or by a group resource whose method and URI match the
 * request, and denies by throwing; the hasPermi and user-group methods return booleans instead.
 * The area filters read the group's area permission rows, keep those that fit the requested level
 * through addIfPermitted, and join the ids with DelimiterUtils.wrap, falling back to a wrapped
 * "none". Device filters come from one of three mapper queries chosen by level. Instance fields
 * are final dependencies; the only value written elsewhere is the PermissionContextHolder context
 * set by hasPermi and hasAnyPermi.
 */
package com.elneza.wp.service.security;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.ResourceDao;
import com.elneza.wp.bean.entity.UserGroupResourceDao;
import com.elneza.wp.bean.vo.area.AreaPermissionVo;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.api.security.AreaPermissionApi;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;
import com.elneza.wp.common.core.exception.user.UserPermissionException;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ServletUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.text.DelimiterUtils;
import com.elneza.wp.common.security.core.context.PermissionContextHolder;
import com.elneza.wp.mapper.AssetDeviceMapper;
import com.elneza.wp.service.ResourceService;
import com.elneza.wp.service.UserGroupResourceService;
import com.elneza.wp.service.AreaService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * 用户区域权限服务实现
 *
 */
@Service("ps")
@RequiredArgsConstructor
public class AreaPermissionService implements AreaPermissionApi {
    /**
     * 所有权限标识
     */
    private static final String ALL_PERMISSION = "*:*:*";

    private static final PathMatcher MATCHER = new AntPathMatcher();

    private final ResourceService iResourceService;
    private final UserGroupResourceService iUserGroupResourceService;
    /**
     * Fully qualified because its simple name is the same as this class's; it supplies the
     * per-group area permission rows that every area filter starts from.
     */
    private final com.elneza.wp.service.AreaPermissionService iAreaPermissionService;
    private final AreaService iAreaService;
    private final AssetDeviceMapper assetDeviceMapper;

    /**
     * Grants access when the user type is SysAdmin or is named as a whole word in permissionRule.
     * Otherwise the current method and URI must match a resource of the user's group.
     * Denial is signalled by throwing UserPermissionException, so this method never returns false.
     */
    public boolean checkPermission(String permissionRule) {
        LoginUser loginUser = LoginUserHolder.getLoginUser();
        if ("SysAdmin".equals(loginUser.getUserType())) {
            return true;
        }
        // Matches the user type as a whole token: neither side may touch a word character or a
        // hyphen, and Pattern.quote makes regex symbols in the type literal. With type "Operator",
        // the rule "Viewer,Operator" passes, while "SuperOperator" and "Operator-x" do not.
        if (!StringUtil.isEmpty(loginUser.getUserType()) && Pattern.compile("(?<![\\w-])" + Pattern.quote(loginUser.getUserType()) + "(?![\\w-])").matcher(permissionRule).find()) {
            return true;
        }
        // From here on access is decided per request: the HTTP method and URI must match a
        // resource granted to the user's group.
        HttpServletRequest request = ServletUtils.getRequest();
        String method = request.getMethod();
        String requestURI = request.getRequestURI();
        String userGroupId = loginUser.getUserGroupId();
        // 获取用户组对应的资源id
        List<UserGroupResourceDao> userGroupResourceDaos = iUserGroupResourceService.findByUserGroupId(userGroupId);
        // A group with no resource rows is rejected before any resource lookup.
        if (CollectionUtils2.isEmpty(userGroupResourceDaos)) {
            throw new UserPermissionException();
        }
        List<Long> resourceIds = ListUtil.toList(userGroupResourceDaos, UserGroupResourceDao::getResourceId);
        // 获取拥有的resource URI
        List<ResourceDao> resourceDaos = iResourceService.listByIds(resourceIds);
        List<String> resourceKeyList = new ArrayList<>();
        resourceDaos.forEach(l -> {
            String resourceKey = l.getResourceKey();
            List<String> split = StringUtil.split(resourceKey, "|");
            if (CollectionUtils2.isNotEmpty(split)) {
                String apiMethod = split.getFirst();
                String apiUri = split.get(1);
                // isPattern is true when the URI holds wildcard characters such as * or ?; only
                // then is Ant matching used, otherwise the URI must equal the request URI exactly.
                // In both branches the method must match with case-sensitive equals.
                if (MATCHER.isPattern(apiUri)) {
                    // 匹配路由 且 匹配请求方式
                    if (MATCHER.match(apiUri, requestURI) && apiMethod.equals(method)) {
                        resourceKeyList.add(resourceKey);
                    }
                } else {
                    // 直接相同 且 匹配请求方式
                    if (apiUri.equals(requestURI) && apiMethod.equals(method)) {
                        resourceKeyList.add(resourceKey);
                    }
                }
            }
        });

        // The collected keys serve only as a found or not-found flag: one matching resource is
        // enough to allow the request.
        if (CollectionUtils2.isEmpty(resourceKeyList)) {
            throw new UserPermissionException();
        }
        return true;
    }

    /**
     * 验证用户是否具备某权限
     *
     * @param permission 权限字符串
     * @return 用户是否具备某权限
     */
    public boolean hasPermi(String permission) {
        if (StringUtil.isEmpty(permission)) {
            return false;
        }
        LoginUser loginUser = LoginUserHolder.getLoginUser();
        // A missing user or an empty permission list denies without touching
        // PermissionContextHolder, so the context is set only when a comparison follows.
        if (Objects.isNull(loginUser) || CollectionUtils2.isEmpty(loginUser.getPermissions())) {
            return false;
        }
        PermissionContextHolder.setContext(permission);
        return containsPermission(loginUser.getPermissions(), permission);
    }

    /**
     * 验证用户是否不具备某权限，与 hasPermi逻辑相反
     *
     * @param permission 权限字符串
     * @return 用户是否不具备某权限
     */
    public boolean lacksPermi(String permission) {
        // Also true for an empty argument or a user without permissions, since hasPermi returns
        // false in those cases.
        return !hasPermi(permission);
    }

    /**
     * 验证用户是否具有以下任意一个权限
     *
     * @param permissions 以逗号为分隔符的权限列表
     * @return 用户是否具有以下任意一个权限
     */
    public boolean hasAnyPermi(String permissions) {
        if (StringUtil.isEmpty(permissions)) {
            return false;
        }
        LoginUser loginUser = LoginUserHolder.getLoginUser();
        if (Objects.isNull(loginUser) || CollectionUtils2.isEmpty(loginUser.getPermissions())) {
            return false;
        }
        PermissionContextHolder.setContext(permissions);
        List<String> authorities = loginUser.getPermissions();
        // Each comma-separated entry is trimmed inside containsPermission, so "a:b:c, d:e:f"
        // works; the first match returns true, and no match gives false.
        for (String permission : permissions.split(",")) {
            if (permission != null && containsPermission(authorities, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the logged-in user's group id with the trimmed argument; blank input, no user or a
     * user without a group id gives false.
     */
    public boolean isUserGroupMatch(String userGroupId) {
        if (StringUtil.isBlank(userGroupId)) {
            return false;
        }
        LoginUser loginUser = LoginUserHolder.getLoginUser();
        if (Objects.isNull(loginUser) || StringUtil.isBlank(loginUser.getUserGroupId())) {
            return false;
        }
        boolean result = true;
        // 判断管理员账号
        if (!"00000000-0000-0000-0000-000000000000".equals(loginUser.getUserGroupId())) {
            // A user whose group id equals the literal above matches any non-blank requested
            // group; any other user must match exactly, case included.
            if (!loginUser.getUserGroupId().equals(StringUtil.trim(userGroupId))) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Also true for blank input or no logged-in user, because isUserGroupMatch returns false for
     * those.
     */
    public boolean lacksUserGroup(String userGroupId) {
        return !isUserGroupMatch(userGroupId);
    }

    public boolean hasAnyUserGroup(String userGroupIds) {
        if (StringUtil.isBlank(userGroupIds)) {
            return false;
        }
        LoginUser loginUser = LoginUserHolder.getLoginUser();
        if (Objects.isNull(loginUser) || StringUtil.isBlank(loginUser.getUserGroupId())) {
            return false;
        }
        boolean result = false;
        // Entries are not trimmed here, but isUserGroupMatch trims each one, so "g1, g2" matches a
        // user in g2; a blank entry simply fails to match.
        for (String userGroup : userGroupIds.split(",")) {
            if (isUserGroupMatch(userGroup)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 判断是否包含权限
     *
     * @param permissions 权限列表
     * @param permission  权限字符串
     * @return 用户是否具备某权限
     */
    private boolean containsPermission(List<String> permissions, String permission) {
        // Matching is exact string equality after trimming the requested permission, except that
        // holding "*:*:*" grants every permission; a partly wildcarded entry such as
        // "system:*:list" is compared literally.
        return permissions.contains(ALL_PERMISSION) || permissions.contains(StringUtil.trim(permission));
    }

    /**
     * Builds a wrapped id list for the column named in type: the group's area permission rows when
     * type contains "area_id", which is checked first, otherwise device ids when it contains
     * device_id or power_source_id. When nothing qualifies, or type matches neither, the result is
     * the wrapped word "none" instead of an empty list.
     */
    @Override
    public String getAreaCustom(String userGroupId, String type, boolean isSelect, AreaPermissionLevel areaPermissionLevel) {
        if (type.contains("area_id")) {
            List<AreaPermissionVo> areaPermissionVos = iAreaPermissionService.listByUserGroupId(userGroupId);
            if (CollUtil.isNotEmpty(areaPermissionVos)) {
                List<AreaPermissionVo> permittedAreaPermissionVos = new ArrayList<>();
                areaPermissionVos.forEach(ap -> addIfPermitted(permittedAreaPermissionVos, isSelect, areaPermissionLevel, ap));
                if (CollUtil.isNotEmpty(permittedAreaPermissionVos)) {
                    // Ids are turned into strings and joined by ListUtil.join before wrapping, in
                    // the order the permission rows were returned.
                    return DelimiterUtils.wrap(ListUtil.join(permittedAreaPermissionVos, apl -> Convert.toStr(apl.getAreaId())));
                }
            }
        } else if (type.contains("device_id") || type.contains("power_source_id")) {
            // The device filter ignores userGroupId and isSelect; only the permission level picks
            // which mapper query supplies the ids.
            List<AssetDeviceDao> assetDeviceDaos = listAssetDevices(areaPermissionLevel);
            if (CollUtil.isNotEmpty(assetDeviceDaos)) {
                return DelimiterUtils.wrap(ListUtil.join(assetDeviceDaos, adl -> Convert.toStr(adl.getId())));
            }
        }
        return DelimiterUtils.wrap("none");
    }


    @Override
    public String getAreaAndChild(String userGroupId, String type, boolean isSelect, AreaPermissionLevel areaPermissionLevel) {
        // Same as getAreaCustom, except permitted area ids are re-read through the area service.
        // Only areas it still returns end up in the filter.
        if (type.contains("area_id")) {
            List<AreaPermissionVo> areaPermissionVos = iAreaPermissionService.listByUserGroupId(userGroupId);
            if (CollectionUtils2.isNotEmpty(areaPermissionVos)) {
                List<AreaPermissionVo> permittedAreaPermissionVos = new ArrayList<>();
                areaPermissionVos.forEach(ap -> addIfPermitted(permittedAreaPermissionVos, isSelect, areaPermissionLevel, ap));
                // Stays empty when no row passes addIfPermitted, which leads to the "none" result
                // without querying areas.
                List<AreaDao> filterAreas = new ArrayList<>();
                if (CollectionUtils2.isNotEmpty(permittedAreaPermissionVos)) {
                    // 所有有权限的区域
                    List<String> areaIds = permittedAreaPermissionVos.stream().map(AreaPermissionVo::getAreaId).collect(Collectors.toList());
                    filterAreas = iAreaService.listAreasByIds(areaIds);
                }
                if (CollectionUtils2.isNotEmpty(filterAreas)) {
                    return DelimiterUtils.wrap(ListUtil.join(filterAreas, al -> Convert.toStr(al.getAreaId())));
                }
            }
        } else if (type.contains("device_id") || type.contains("power_source_id")) {
            // 从设备清单校验设备是否有权限
            List<AssetDeviceDao> assetDeviceDaos = listAssetDevices(areaPermissionLevel);
            if (CollUtil.isNotEmpty(assetDeviceDaos)) {
                return DelimiterUtils.wrap(ListUtil.join(assetDeviceDaos, adl -> Convert.toStr(adl.getId())));
            }
        }
        return DelimiterUtils.wrap("none");
    }

    /**
     * Returns a plain id list instead of a wrapped string, and an empty list rather than "none"
     * when the group has no qualifying areas.
     */
    @Override
    public List<String> getAreaAndChildIds(String userGroupId) {
        List<String> areaIds = new ArrayList<>();
        List<AreaPermissionVo> areaPermissionVos = iAreaPermissionService.listByUserGroupId(userGroupId);
        if (CollectionUtils2.isNotEmpty(areaPermissionVos)) {
            List<AreaPermissionVo> permittedAreaPermissionVos = new ArrayList<>();
            // Uses a fixed read-style check: with isSelect true, READ_ONLY keeps every row unless
            // its value equals that of CONTROL or ADMIN.
            areaPermissionVos.forEach(ap -> addIfPermitted(permittedAreaPermissionVos, true, AreaPermissionLevel.READ_ONLY, ap));
            List<AreaDao> filterAreas = new ArrayList<>();
            if (CollUtil.isNotEmpty(permittedAreaPermissionVos)) {
                List<String> areaIdList = ListUtil.toList(permittedAreaPermissionVos, AreaPermissionVo::getAreaId);
                filterAreas = iAreaService.listAreasByIds(areaIdList);
            }
            if (CollUtil.isNotEmpty(filterAreas)) {
                areaIds = ListUtil.toList(filterAreas, AreaDao::getAreaId);
            }
        }
        return areaIds;
    }

    /**
     * Appends ap when its level fits the request. A CONTROL or ADMIN request keeps only rows of
     * exactly that level, so an ADMIN row is not kept for a CONTROL request. For any other level,
     * select mode keeps every row, while non-select mode keeps only rows whose level is above 1.
     */
    private void addIfPermitted(List<AreaPermissionVo> permittedAreaPermissionVos, boolean isSelect, AreaPermissionLevel areaPermissionLevel, AreaPermissionVo ap) {
        if (isSelect) {
            // 查询时：指定控制或管理等级时需区域权限等级相同，否则全部添加
            if (Objects.equals(areaPermissionLevel.getValue(), AreaPermissionLevel.CONTROL.getValue())) {
                if (Objects.equals(ap.getPermissionLevel(), AreaPermissionLevel.CONTROL.getValue())) {
                    permittedAreaPermissionVos.add(ap);
                }
            } else if (Objects.equals(areaPermissionLevel.getValue(), AreaPermissionLevel.ADMIN.getValue())) {
                if (Objects.equals(ap.getPermissionLevel(), AreaPermissionLevel.ADMIN.getValue())) {
                    permittedAreaPermissionVos.add(ap);
                }
            } else {
                permittedAreaPermissionVos.add(ap);
            }
        } else {
            // 非查询时：指定控制或管理等级时需区域权限等级相同，否则需权限等级大于1
            if (Objects.equals(areaPermissionLevel.getValue(), AreaPermissionLevel.CONTROL.getValue())) {
                if (Objects.equals(ap.getPermissionLevel(), AreaPermissionLevel.CONTROL.getValue())) {
                    permittedAreaPermissionVos.add(ap);
                }
            } else if (Objects.equals(areaPermissionLevel.getValue(), AreaPermissionLevel.ADMIN.getValue())) {
                if (Objects.equals(ap.getPermissionLevel(), AreaPermissionLevel.ADMIN.getValue())) {
                    permittedAreaPermissionVos.add(ap);
                }
            } else {
                // Compared as a number: a row at level 2 is kept, one at level 1 is skipped.
                if (ap.getPermissionLevel() > 1) {
                    permittedAreaPermissionVos.add(ap);
                }
            }
        }
    }

    /**
     * Picks the mapper query by level and passes an empty QueryWrapper, so no conditions are added
     * here; any level other than READ_ONLY, CONTROL or ADMIN returns an empty list, which the
     * callers turn into "none".
     */
    private List<AssetDeviceDao> listAssetDevices(AreaPermissionLevel areaPermissionLevel) {
        List<AssetDeviceDao> assetDeviceDaos = new ArrayList<>();
        if (Objects.equals(areaPermissionLevel.getValue(), AreaPermissionLevel.READ_ONLY.getValue())) {
            assetDeviceDaos = assetDeviceMapper.selectList(new QueryWrapper<>());
        } else if (Objects.equals(areaPermissionLevel.getValue(), AreaPermissionLevel.CONTROL.getValue())) {
            assetDeviceDaos = assetDeviceMapper.selectListForControl(new QueryWrapper<>());
        } else if (Objects.equals(areaPermissionLevel.getValue(), AreaPermissionLevel.ADMIN.getValue())) {
            assetDeviceDaos = assetDeviceMapper.selectListForAdmin(new QueryWrapper<>());
        }
        return assetDeviceDaos;
    }
}
