/*
 * Manages each user's favorite areas, stored as rows of user id and area id, with a cached list of
 * area ids under "user_favorite_areas:" plus the user id. Reads can go straight to the database or
 * through that cache. Every path that adds or deletes rows evicts cache entries, so the next
 * cached read reloads from the database. Asynchronous event handlers remove rows when areas or
 * users are deleted or area permissions change.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AreaPermissionDao;
import com.elneza.wp.bean.entity.FavoriteAreaDao;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.event.area.AreaDeletedEvent;
import com.elneza.wp.bean.event.area.AreaPermissionChangedEvent;
import com.elneza.wp.bean.event.user.UserDeletedEvent;
import com.elneza.wp.common.core.utils.CacheUtils;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.mapper.FavoriteAreaMapper;
import com.elneza.wp.service.AreaService;
import com.elneza.wp.service.FavoriteAreaService;
import com.elneza.wp.service.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class FavoriteAreaServiceImpl extends ServiceImpl<FavoriteAreaMapper, FavoriteAreaDao> implements FavoriteAreaService {
    /**
     * iUserService resolves the users of a user group; iAreaService confirms that an area exists
     * before a favorite is added or removed.
     */
    private final UserService iUserService;
    private final AreaService iAreaService;

    @Override
    public List<String> getFavoriteAreaIds(String userId) {
        LambdaQueryWrapper<FavoriteAreaDao> queryWrapper = Wrappers.<FavoriteAreaDao>lambdaQuery();
        queryWrapper.eq(FavoriteAreaDao::getUserId, userId);
        List<FavoriteAreaDao> favoriteAreaDaos = list(queryWrapper);
        // A user with no favorites gets a new empty list, never null.
        if (ObjectUtil.isEmpty(favoriteAreaDaos)) {
            return new ArrayList<>();
        }
        return ListUtil.map(favoriteAreaDaos, FavoriteAreaDao::getAreaId);
    }

    @Override
    public List<String> getCachedFavoriteAreaIds(String userId) {
        List<String> favoriteAreaIdList = CacheUtils.getCacheObject("user_favorite_areas:" + userId);
        if (Objects.nonNull(favoriteAreaIdList)) {
            return favoriteAreaIdList;
        }
        // On a miss the list is loaded and cached even when empty, so a user with no favorites
        // also skips the query until the entry expires or is evicted.
        favoriteAreaIdList = getFavoriteAreaIds(userId);
        // cached for 30 minutes
        CacheUtils.setCacheObject("user_favorite_areas:" + userId, favoriteAreaIdList, 1800000L);
        return favoriteAreaIdList;
    }

    @Override
    public boolean addFavoriteArea(String userId, String areaId) {
        LambdaQueryWrapper<FavoriteAreaDao> queryWrapper = Wrappers.<FavoriteAreaDao>lambdaQuery();
        queryWrapper
                .eq(FavoriteAreaDao::getUserId, userId)
                .eq(FavoriteAreaDao::getAreaId, areaId);
        List<FavoriteAreaDao> favoriteAreaDaos = list(queryWrapper);
        // An existing pair returns true before the area lookup, so adding the same favorite twice
        // changes nothing and does not check that the area still exists.
        if (ObjectUtil.isNotEmpty(favoriteAreaDaos)) {
            return true;
        }

        AreaDao area = iAreaService.getById(areaId);
        if (ObjectUtil.isEmpty(area)) return false;
        FavoriteAreaDao favoriteAreaDao = new FavoriteAreaDao();
        favoriteAreaDao.setAreaId(areaId);
        favoriteAreaDao.setUserId(userId);
        int insert = baseMapper.insert(favoriteAreaDao);
        // The entry is evicted only after a row is inserted, so the next getCachedFavoriteAreaIds
        // call reloads from the database.
        if (insert != 0) {
            CacheUtils.deleteCacheObject("user_favorite_areas:" + userId);
        }
        return insert != 0;
    }

    @Override
    public boolean removeFavoriteArea(String userId, String areaId) {
        // Returns false only when the area does not exist; otherwise the result is true, even if
        // the user had no such favorite and nothing was deleted.
        AreaDao area = iAreaService.getById(areaId);
        if (ObjectUtil.isEmpty(area)) return false;
        LambdaQueryWrapper<FavoriteAreaDao> queryWrapper = Wrappers.<FavoriteAreaDao>lambdaQuery();
        queryWrapper.eq(FavoriteAreaDao::getUserId, userId);
        queryWrapper.eq(FavoriteAreaDao::getAreaId, areaId);
        if (baseMapper.delete(queryWrapper) != 0) {
            CacheUtils.deleteCacheObject("user_favorite_areas:" + userId);
        }
        return true;
    }

    @Async
    @EventListener
    public void onAreaDeleted(AreaDeletedEvent areaDeletedEvent) {
        LambdaQueryWrapper<FavoriteAreaDao> queryWrapper = Wrappers.<FavoriteAreaDao>lambdaQuery();
        queryWrapper.in(FavoriteAreaDao::getAreaId, areaDeletedEvent.getAreaIds());
        // The affected users are not looked up, so cached lists are cleared under the shared key
        // prefix, and only when at least one row was removed.
        if (baseMapper.delete(queryWrapper) != 0) {
            CacheUtils.deleteCacheObjects("user_favorite_areas:");
        }
    }

    @Async
    @EventListener
    public void onUserDeleted(UserDeletedEvent userDeletedEvent) {
        LambdaQueryWrapper<FavoriteAreaDao> queryWrapper = Wrappers.<FavoriteAreaDao>lambdaQuery();
        queryWrapper.in(FavoriteAreaDao::getUserId, userDeletedEvent.getUserIds());
        baseMapper.delete(queryWrapper);

        // Each listed user's cache entry is evicted, whether or not any row was deleted.
        for (String userId : userDeletedEvent.getUserIds()) {
            CacheUtils.deleteCacheObject("user_favorite_areas:" + userId);
        }
    }

    @Async
    @EventListener
    public void onAreaPermissionChanged(AreaPermissionChangedEvent areaPermissionChangedEvent) {
        // Only events of type 1 are handled; any other type is ignored.
        if (areaPermissionChangedEvent.getType() == 1) {
            // Drop all cached favorites, then remove the affected area from every member of the group
            CacheUtils.deleteCacheObjects("user_favorite_areas:");
            for (AreaPermissionDao areaPermissionDao : areaPermissionChangedEvent.getAreaPermissionDaoList()) {
                List<UserDao> userList = iUserService.getUserList(Collections.singletonList(areaPermissionDao.getUserGroupId()));
                // A null user list returns from the whole handler, so any permission entries after
                // it are not processed.
                if (Objects.isNull(userList)) return;
                for (UserDao userDao : userList) {
                    // Each call looks the area up again and deletes nothing if the area no longer
                    // exists; it also evicts that user's entry again when a row is removed.
                    removeFavoriteArea(userDao.getId(), areaPermissionDao.getAreaId());
                }
            }
        }
    }
}
