/*
 * Users' favorite areas over FavoriteAreaDao: adding and removing one area per user, and reading a
 * user's favorite area ids either directly or through the cached variant.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.entity.FavoriteAreaDao;

import java.util.List;

/**
 * 用户区域收藏关联(FavoriteArea)表服务接口
 */
public interface FavoriteAreaService extends IService<FavoriteAreaDao> {

    List<String> getFavoriteAreaIds(String userId);

    List<String> getCachedFavoriteAreaIds(String userId);

    boolean addFavoriteArea(String userId, String areaId);

    boolean removeFavoriteArea(String userId, String areaId);
}
