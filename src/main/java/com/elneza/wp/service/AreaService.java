/*
 * Areas over AreaDao: paging, single lookup, create and update from an AreaDto, and deletion from
 * an id array. It also looks up areas and sub-area ids by user, user group or area ids, and turns
 * area lists into TreeSelect nodes.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.base.TreeSelect;
import com.elneza.wp.bean.dto.area.AreaDto;
import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.util.List;

/**
 * 区域(Area)表服务接口
 */
public interface AreaService extends IService<AreaDao> {

    /**
     * @param areaDto   查询条件
     * @param pageQuery 分页参数
     * @return 分页数据
     */
    TableDataInfo<AreaDao> selectPage(AreaDto areaDto, PageQuery pageQuery);

    /**
     * 获取区域详细信息
     */
    AreaDao getArea(String areaId);

    /**
     * Areas linked to one user.
     */
    List<AreaDao> listAreasByUser(String userId);

    /**
     * Like listAreasByUser, but also takes an AreaDto as a search condition.
     */
    List<AreaDao> searchAreasByUser(AreaDto area, String userId);

    /**
     * Converts a given list of AreaDao into TreeSelect nodes; no id or user is passed, so it works
     * only on the list it is handed.
     */
    List<TreeSelect> toTreeSelects(List<AreaDao> areas);

    List<AreaDao> filterTopLevelAreas(List<AreaDao> areas);


    /**
     * 新增区域
     */
    String addArea(AreaDto areaDto);

    /**
     * 修改区域
     */
    Boolean updateArea(AreaDto areaDto);

    /**
     * 判断该区域是否存在用户组权限
     */
    boolean hasRelatedPermissions(String areaId);

    /**
     * 校验是否是顶级区域
     */
    void checkNotRootArea(AreaDao areaDao);

    /**
     * 删除区域信息
     */
    int deleteAreas(String[] areaIds);

    /***
     * 获取所有区域和其子区域列表
     */
    List<AreaDao> listAreasByIds(List<String> areaIds);

    /**
     * 获取所有区域和其子区域列表，用户组有权限
     */
    List<AreaDao> listAccessibleAreas(List<String> areaIds);

    /**
     * Returns only area ids for a user group, while listAreasByUserGroup returns the AreaDao rows.
     */
    List<String> listAreaIdsByUserGroup(String userGroupId);

    /**
     * 获取用户组直接挂载区域（在用户组权限列表中）
     */
    List<AreaDao> listAreasByUserGroup(String userGroupId);

    /**
     * Takes many area ids at once; listSubAreaIds is the single-area form.
     */
    List<String> listAllSubAreaIds(List<String> areaIds);

    /**
     * 获取区域及所有子区域id列表
     */
    List<String> listSubAreaIds(String areaId);

    /**
     * Cached counterpart of listAccessibleAreas for one area, cached per user.
     */
    List<AreaDao> listSubAreasForUser(String userId, String areaId);
}
