/*
 * Manages a two-level tree of areas under a root, covering paging, lookup, create, update and
 * delete, plus working out which areas a user or user group may reach. Queries go through the
 * MyBatis-Plus mappers for areas, area permissions, devices and user groups. Create and update
 * share validateArea, which derives the level from the parent and enforces unique names. Deletion
 * refuses areas that still have children or devices attached. Several lookups feed one another:
 * listAreasByUserGroup feeds listAreasByIds, and listSubAreasForUser uses listAccessibleAreas,
 * which uses searchAreasByUser.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.base.TreeSelect;
import com.elneza.wp.bean.dto.area.AreaDto;
import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AreaPermissionDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.UserGroupDao;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.enums.permission.AreaLevel;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CacheUtils;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.mapper.AreaMapper;
import com.elneza.wp.mapper.AreaPermissionMapper;
import com.elneza.wp.mapper.AssetDeviceMapper;
import com.elneza.wp.mapper.AssetRemoteDeviceMapper;
import com.elneza.wp.mapper.UserGroupMapper;
import com.elneza.wp.mybatis.helper.DataSourceHelper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AreaService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class AreaServiceImpl extends ServiceImpl<AreaMapper, AreaDao> implements AreaService {
    private final AreaPermissionMapper areaPermissionMapper;
    private final AssetDeviceMapper assetDeviceMapper;
    private final AssetRemoteDeviceMapper assetRemoteDeviceMapper;
    private final AreaMapper areaMapper;

    private final UserGroupMapper userGroupMapper;

    @Override
    public TableDataInfo<AreaDao> selectPage(AreaDto areaDto, PageQuery pageQuery) {
        LambdaQueryWrapper<AreaDao> lqw = buildQueryWrapper(areaDto);
        Page<AreaDao> result = areaMapper.selectPageAreaList(pageQuery.build(), lqw);
        if(CollectionUtils2.isNotEmpty(result.getRecords())){
            List<AreaDao> list = DataSourceHelper.execute(()-> this.list());
            if(CollectionUtils2.isNotEmpty(list)){
                result.getRecords().forEach(sub -> {
                    AreaDao parent = ListUtil.findFirst(list, t -> Objects.equals(t.getAreaId(), sub.getParentId()));
                    if(Objects.nonNull(parent)){
                        sub.setParentName(parent.getAreaName());
                    }
                });
            }
        }

        return TableDataInfo.build(result);
    }

    @Override
    public AreaDao getArea(String areaId) {
        // Returns null when the id is unknown, so callers must check for null.
        AreaDao area = this.getById(areaId);
        if (Objects.isNull(area)) {
            return null;
        }

        // The parent lookup runs through DataSourceHelper.execute, and the name is filled only
        // when a parent row is found.
        AreaDao parent = DataSourceHelper.execute(() -> this.getById(area.getParentId()));
        if(parent != null)
            area.setParentName(parent.getAreaName());

        LambdaQueryWrapper<AreaPermissionDao> aqw = new LambdaQueryWrapper<>();
        aqw.eq(AreaPermissionDao::getAreaId, areaId);
        List<AreaPermissionDao> relatedUserGroupPermissionDaos = areaPermissionMapper.selectList(aqw);
        // Each permission row is given its area name and user group name. A row whose user group
        // no longer exists keeps both names unset but is still attached to the area.
        if(CollectionUtils2.isNotEmpty(relatedUserGroupPermissionDaos)){
            relatedUserGroupPermissionDaos.forEach(permission->{
                UserGroupDao userGroup = userGroupMapper.selectById(permission.getUserGroupId());
                if(Objects.nonNull(userGroup)){
                    permission.setAreaName(area.getAreaName());
                    permission.setUserGroupName(userGroup.getName());
                }
            });
            area.setRelatedUserGroupPeimissions(relatedUserGroupPermissionDaos);
        }

        return area;
    }

    /**
     * Each filter is added only when its DTO field is set. parentId is tested only for null, so a
     * blank parentId still adds an equality filter. isUploadedFile chooses between a non-null and
     * a null voiceFileName, and leaving it null applies neither.
     */
    private LambdaQueryWrapper<AreaDao> buildQueryWrapper(AreaDto areaDto) {
        LambdaQueryWrapper<AreaDao> lqw = Wrappers.lambdaQuery();
        lqw.like(StringUtils.isNotBlank(areaDto.getAreaName()), AreaDao::getAreaName, areaDto.getAreaName());
        lqw.like(StringUtils.isNotBlank(areaDto.getDescription()), AreaDao::getDescription, areaDto.getDescription());
        lqw.eq(Objects.nonNull(areaDto.getAreaLevel()), AreaDao::getAreaLevel, areaDto.getAreaLevel());
        lqw.eq(Objects.nonNull(areaDto.getParentId()), AreaDao::getParentId, areaDto.getParentId());
        if (Objects.nonNull(areaDto.getIsUploadedFile())) {
            if (areaDto.getIsUploadedFile()) {
                lqw.isNotNull(AreaDao::getVoiceFileName);
            } else {
                lqw.isNull(AreaDao::getVoiceFileName);
            }
        }
        return lqw;
    }

    @Override
    public List<AreaDao> listAreasByUser(String userId) {
        // An empty AreaDto adds no filters, so this returns every area the user can see.
        return this.searchAreasByUser(new AreaDto(), userId);
    }

    @Override
    public List<AreaDao> searchAreasByUser(AreaDto areaDto, String userId) {
        // Admins query the area table directly and ignore userId. Other users go through
        // selectAreaListByUserId, whose string columns with the u and a aliases must match the
        // aliases used in that mapper's SQL.
        if (LoginUserHolder.isAdmin()) {
            LambdaQueryWrapper<AreaDao> lqw = new LambdaQueryWrapper<>();
            lqw
                    .like(StringUtils.isNotBlank(areaDto.getAreaName()), AreaDao::getAreaName, areaDto.getAreaName())
                    .like(StringUtils.isNotBlank(areaDto.getDescription()), AreaDao::getDescription, areaDto.getDescription())
                    .eq(Objects.nonNull(areaDto.getAreaLevel()), AreaDao::getAreaLevel, areaDto.getAreaLevel())
                    .eq(StringUtils.isNotBlank(areaDto.getParentId()), AreaDao::getParentId, areaDto.getParentId())
            .orderByDesc(AreaDao::getLastTimestamp);
            return areaMapper.selectList(lqw);
        } else {
            QueryWrapper<AreaDao> qw = Wrappers.query();
            qw
                    .eq("u.id", userId)
                    .like(StringUtils.isNotBlank(areaDto.getAreaName()), "a.area_name", areaDto.getAreaName())
                    .like(StringUtils.isNotBlank(areaDto.getDescription()), "a.description", areaDto.getDescription())
                    .eq(Objects.nonNull(areaDto.getAreaLevel()), "a.area_level", areaDto.getAreaLevel())
                    .eq(StringUtils.isNotBlank(areaDto.getParentId()), "a.parent_id", areaDto.getParentId())
                    .orderByDesc("a.last_timestamp");
            return areaMapper.selectAreaListByUserId( qw);
        }
    }

    @Override
    public List<TreeSelect> toTreeSelects(List<AreaDao> areas) {
        // Only the roots of the built forest become TreeSelect nodes, and their children are
        // already attached by filterTopLevelAreas.
        return ListUtil.map(filterTopLevelAreas(areas), TreeSelect::new);
    }

    /**
     * Filter the top level areas from the given list of areas.
     * Top level areas are those whose parent ID does not exist in the list of all area IDs.
     *
     * @param areas the list of areas to filter
     * @return a list of top level areas
     */
    @Override
    public List<AreaDao> filterTopLevelAreas(List<AreaDao> areas) {
        // An area counts as top level when its parentId is not among the given ids, and a null
        // parentId counts too. For example, given A with parent R, B with parent A and C with
        // parent B, only A qualifies, because R is not in the list. A gets child B, and B gets
        // child C. If nothing qualifies, the input list is returned unchanged and no children are
        // set.
        List<AreaDao> topAreas = new ArrayList<>();
        List<String> allAreaIds = new ArrayList<>();
        for (AreaDao area : areas) {
            allAreaIds.add(area.getAreaId());
        }
        // traverse all areas to find the top level areas
        for (AreaDao area : areas) {
            if (!allAreaIds.contains(area.getParentId())) {
                buildChildren(areas, area);
                topAreas.add(area);
            }
        }
        if (topAreas.isEmpty()) {
            topAreas = areas;
        }
        return topAreas;
    }

    @Override
    public String addArea(AreaDto areaDto) {
        // The login user is recorded before validation. Validation runs while the area still has
        // no id, so isAreaNameUnique compares the name against every existing area.
        AreaDao area = BeanUtil.toBean(areaDto, AreaDao.class);
        area.setLastUserId(LoginUserHolder.getUserId());
        validateArea(area);
        area.setAreaId(IdUtil.randomUUID());
        // New areas start with an empty voice file name rather than null.
        area.setVoiceFileName("");

        // Returns the generated UUID when the insert reports at least one row, and null otherwise.
        int update = areaMapper.insert(area);
        if(update>0){
            return area.getAreaId();
        } else {
            return null;
        }
    }

    @Override
    public Boolean updateArea(AreaDto areaDto) {
        AreaDao area = getById(areaDto.getAreaId());
        if (Objects.isNull(area)) {
            throw new CustomException(ResultCode.AREA_NOT_EXIST);
        }
        // A blank parentId means no move is requested, and any other value must equal the current
        // parent.
        if (StringUtil.isNotBlank(areaDto.getParentId())) {
            if (ObjectUtil.notEqual(areaDto.getParentId(), area.getParentId())) {
                throw new CustomException(ResultCode.AREA_CAN_NOT_MOVE);
            }
        }
        if (Objects.nonNull(areaDto.getAreaLevel())) {
            if (ObjectUtil.notEqual(areaDto.getAreaLevel(), area.getAreaLevel())) {
                // Changing the level is rejected for the root area. For non-root areas,
                // validateArea below derives the level again from the parent, so the parent
                // decides the stored level.
                checkNotRootArea(new AreaDao(areaDto.getAreaId()));
                area.setAreaLevel(areaDto.getAreaLevel());
            }
        }
        if (StringUtil.isNotBlank(areaDto.getAreaName())) {
            area.setAreaName(areaDto.getAreaName());
        }
        // These fields use a null check, not a blank check, so an empty string clears the stored
        // value, whereas a blank areaName is ignored.
        if (Objects.nonNull(areaDto.getDescription())) {
            area.setDescription(areaDto.getDescription());
        }
        if (Objects.nonNull(areaDto.getContactName())) {
            area.setContactName(areaDto.getContactName());
        }
        if (Objects.nonNull(areaDto.getContactPhone())) {
            area.setContactPhone(areaDto.getContactPhone());
        }
        if (Objects.nonNull(areaDto.getContactEmail())) {
            area.setContactEmail(areaDto.getContactEmail());
        }
        // The loaded area already has its id here, so the uniqueness check leaves this area out of
        // the comparison.
        validateArea(area);

        return this.updateById(area);
    }

    private void validateArea(AreaDao area) {
        // A non-root area must have a parent id. The parent must also exist and must not itself be
        // level two, which keeps the tree at no more than two levels below the root.
        if (StringUtil.isBlank(area.getParentId()) && !area.isRootArea()) {
            throw new CustomException(ResultCode.AREA_PARENT_NOT_EXIST);
        }
        if (!area.isRootArea()) {
            // if the parent area is root area, then the area level must be 1
            // if the parent area is not root area, then the area level must be 2
            AreaDao parentArea = DataSourceHelper.execute(() -> areaMapper.selectById(area.getParentId()));
            if (Objects.isNull(parentArea)) {
                throw new CustomException(ResultCode.AREA_PARENT_NOT_EXIST);
            }
            // level two cannot add sub area
            if (Objects.equals(parentArea.getAreaLevel(), AreaLevel.LEVEL_TWO.getValue())) {
                throw new CustomException(ResultCode.AREA_LEVEL2_CANNOT_ADD_SUBAREA);
            }
            // level one or two
            if (parentArea.isRootArea()) {
                area.setAreaLevel(AreaLevel.LEVEL_ONE.getValue());
            } else {
                area.setAreaLevel(AreaLevel.LEVEL_TWO.getValue());
            }
            area.setParentName(parentArea.getAreaName());
        }
        // The uniqueness check is skipped when the name is empty.
        if (StringUtil.isNotEmpty(area.getAreaName()) && !isAreaNameUnique(area)) {
            throw new CustomException(ResultCode.AREA_NAME_EXIST);
        }
    }

    @Override
    public boolean hasRelatedPermissions(String areaId) {
        Wrapper<AreaPermissionDao> queryWrapper = new LambdaQueryWrapper<AreaPermissionDao>()
                .eq(AreaPermissionDao::getAreaId, areaId);
        return areaPermissionMapper.exists(queryWrapper);
    }

    @Override
    public void checkNotRootArea(AreaDao areaDao) {
        // A null area or a null id passes without a check. Otherwise isRootArea on the AreaDao
        // decides whether to throw.
        if (Objects.nonNull(areaDao) && Objects.nonNull(areaDao.getAreaId())) {
            if (areaDao.isRootArea()) {
                throw new CustomException(ResultCode.AREA_ROOT);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int deleteAreas(String[] areaIds) {
        // Every id is checked before anything is deleted, so the first failing area throws and,
        // under the rollback rule, nothing is removed. An area is refused if it is the root, has
        // child areas, or still has asset or remote devices assigned.
        for (String areaId : areaIds) {
            // root area cannot be deleted
            checkNotRootArea(new AreaDao(areaId));
            // if the area has child areas, then it cannot be deleted
            if (areaMapper.exists(new LambdaQueryWrapper<AreaDao>().eq(AreaDao::getParentId, areaId))) {
                throw new CustomException(ResultCode.AREA_CHILD_EXIST);
            }
            // if the area has assigned the UPS, then it cannot be deleted
            if (assetDeviceMapper.exists(new LambdaQueryWrapper<AssetDeviceDao>().eq(AssetDeviceDao::getAreaId, areaId))) {
                throw new CustomException(ResultCode.AREA_ASSIGNED_UPS);
            }
            // if the area has assigned the remote device, then it cannot be deleted
            if (assetRemoteDeviceMapper.exists(new LambdaQueryWrapper<AssetRemoteDeviceDao>().eq(AssetRemoteDeviceDao::getAreaId, areaId))) {
                throw new CustomException(ResultCode.AREA_ASSIGNED_REMOTE_DEVICE);
            }
        }
        // Permissions are deleted after the areas in the same transaction, and the returned count
        // covers only the area rows.
        List<String> areaIdList = Arrays.asList(areaIds);
        // delete areas
        int rows = areaMapper.deleteByIds(areaIdList);
        // delete permissions of deleted areas
        areaPermissionMapper.delete(new LambdaQueryWrapper<AreaPermissionDao>().in(AreaPermissionDao::getAreaId, areaIdList));
        return rows;
    }

    @Override
    public List<AreaDao> listAreasByIds(List<String> areaIds) {
        // Returns null, not an empty list, for a null or empty input. Otherwise the result holds
        // each listed area plus its direct children, because of the OR on parentId.
        if (CollectionUtils2.isNotEmpty(areaIds)) {
            LambdaQueryWrapper<AreaDao> lqw = new LambdaQueryWrapper<AreaDao>();
            // the all-zero id stands for all areas, so no filter is applied
            if (!areaIds.contains("00000000-0000-0000-0000-000000000000")) {
                lqw
                        .in(AreaDao::getAreaId, areaIds)
                        .or()
                        .in(AreaDao::getParentId, areaIds);
            }
            return DataSourceHelper.execute(() -> areaMapper.selectList(lqw));
        }
        return null;
    }

    @Override
    public List<AreaDao> listAccessibleAreas(List<String> areaIds) {
        List<AreaDao> areas = listAreasByIds(areaIds);
        // Returns the areas from listAreasByIds whose ids also appear in the current login user's
        // own area list, keeping the order of the first list. An empty result from either side
        // gives an empty list.
        if (ObjectUtil.isEmpty(areas)) {
            return new ArrayList<>();
        }
        List<AreaDao> userAreas = searchAreasByUser(new AreaDto(), LoginUserHolder.getUserId());
        if (ObjectUtil.isAllNotEmpty(areas, userAreas)) {
            List<String> userAreasIds = ListUtil.map(userAreas, AreaDao::getAreaId);
            return ListUtil.filter(areas, item -> userAreasIds.contains(item.getAreaId()));
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<String> listAreaIdsByUserGroup(String userGroupId) {
        List<AreaDao> areas = listAreasByUserGroup(userGroupId);
        if (ObjectUtil.isEmpty(areas)) {
            return new ArrayList<>();
        }
        return ListUtil.map(areas, AreaDao::getAreaId);
    }

    @Override
    public List<AreaDao> listAreasByUserGroup(String userGroupId) {
        // Returns an empty list when the group has no area ids. Otherwise the result also includes
        // direct children of those areas, through listAreasByIds.
        List<String> areaIds = this.baseMapper.selectAreaIdListByUserGroupId(userGroupId);
        if (ObjectUtil.isEmpty(areaIds)) {
            return new ArrayList<>();
        }
        return listAreasByIds(areaIds);
    }

    /**
     * Collect the given area ids together with the ids of all their parent areas, up to the top.
     */
    @Override
    public List<String> listAllSubAreaIds(List<String> areaIds) {
        // Each pass adds the current ids, then selects the parentId of those rows as the next
        // batch, and the loop stops when the batch is empty. For example, starting from C with
        // parent B and B with parent A gives C, then B, then A. The set removes repeats, so the
        // output order is not fixed.
        Set<String> result = new HashSet<>();
        List<String> subAreaIds = areaIds;
        while (ObjectUtil.isNotEmpty(subAreaIds)) {
            result.addAll(subAreaIds);
            LambdaQueryWrapper<AreaDao> lqw = new LambdaQueryWrapper<AreaDao>();
            lqw.select(AreaDao::getParentId);
            lqw.in(AreaDao::getAreaId, subAreaIds);
            subAreaIds = ListUtil.toStringList(listObjs(lqw));
        }
        return new ArrayList<>(result);
    }

    @Override
    public List<String> listSubAreaIds(String areaId) {
        // The result is the area itself together with its direct children, or an empty list if
        // nothing is found.
        List<AreaDao> subAreas = listAreasByIds(Collections.singletonList(areaId));
        if (ObjectUtil.isEmpty(subAreas)) {
            return new ArrayList<>();
        }
        return ListUtil.map(subAreas, AreaDao::getAreaId);
    }

    @Override
    public List<AreaDao> listSubAreasForUser(String userId, String areaId) {
        // The cache key combines the user and the area. A cached empty list is not null, so it is
        // returned without a reload until the entry expires after 1800000 ms.
        final String cachedKey = userId + "-" + areaId;
        List<AreaDao> areaDaoList = CacheUtils.getCacheObject("user_area_to_sub_areas:" + cachedKey);
        if (Objects.isNull(areaDaoList)) {
            areaDaoList = listAccessibleAreas(Collections.singletonList(areaId));
            // cached for 30 minutes
            CacheUtils.setCacheObject("user_area_to_sub_areas:" + cachedKey, areaDaoList, 1800000L);
        }
        return areaDaoList;
    }

    private boolean isAreaNameUnique(AreaDao area) {
        boolean uniqueFlag = true;
        // With an id, the area's own row is excluded, as in an update. Without an id, as in an
        // insert, any row with the same name counts as a clash.
        if (StringUtils.isNotBlank(area.getAreaId())) {
            if (areaMapper.exists(new LambdaQueryWrapper<AreaDao>()
                    .eq(AreaDao::getAreaName, area.getAreaName())
                    .ne(true, AreaDao::getAreaId, area.getAreaId()))) {
                uniqueFlag = false;
            }
        } else {
            if (areaMapper.exists(new LambdaQueryWrapper<AreaDao>().eq(AreaDao::getAreaName, area.getAreaName()))) {
                uniqueFlag = false;
            }
        }
        return uniqueFlag;
    }

    /**
     * Recursively build the children tree for the given parent area.
     *
     * @param areas  the list of all areas
     * @param parent the parent area to build children for
     */
    private void buildChildren(List<AreaDao> areas, AreaDao parent) {
        // Each call scans the whole list for children and recurses only into children that have
        // children of their own, so a deep tree costs one full scan per node.
        List<AreaDao> children = findChildren(areas, parent);
        parent.setChildren(children);
        for (AreaDao child : children) {
            if (hasChildren(areas, child)) {
                buildChildren(areas, child);
            }
        }
    }

    /**
     * Check if the given area has children.
     *
     * @param areas  the list of all areas
     * @param parent the area to check for children
     * @return true if the area has children, false otherwise
     */
    private boolean hasChildren(List<AreaDao> areas, AreaDao parent) {
        List<AreaDao> children = findChildren(areas, parent);
        return CollectionUtils2.isNotEmpty(children);
    }

    /**
     * Find the children of the given parent area.
     *
     * @param areas      the list of all areas
     * @param parentArea the parent area to find children for
     * @return the list of children for the given parent area
     */
    private List<AreaDao> findChildren(List<AreaDao> areas, AreaDao parentArea) {
        List<AreaDao> children = new ArrayList<>();

        for (AreaDao area : areas) {
            // Children are matched by comparing parentId with the parent's areaId using
            // Objects.equals.
            if (Objects.equals(area.getParentId(), parentArea.getAreaId())) {
                children.add(area);
            }
        }

        return children;
    }

}
