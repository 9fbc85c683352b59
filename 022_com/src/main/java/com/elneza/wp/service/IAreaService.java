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
public interface IAreaService extends IService<AreaDao> {

    /**
     * @param areaDto   查询条件
     * @param pageQuery 分页参数
     * @return 分页数据
     */
    TableDataInfo<AreaDao> queryPageList(AreaDto areaDto, PageQuery pageQuery);

    /**
     * 获取区域详细信息
     */
    AreaDao getAreaInfo(String areaId);

    /**
     * Areas linked to one user group.
     */
    List<AreaDao> getAreaList(String userGroupId);

    /**
     * Same, further narrowed by the fields of the given area filter.
     */
    List<AreaDao> getAreaList(AreaDto area, String userGroupId);

    /**
     * Converts a flat area list into TreeSelect nodes.
     */
    List<TreeSelect> buildAreaTreeSelect(List<AreaDao> areas);

    /**
     * Arranges a flat area list into a parent and child tree.
     */
    List<AreaDao> buildAreaTree(List<AreaDao> areas);


    /**
     * 新增区域
     */
    String insertByDto(AreaDto areaDto);

    /**
     * 修改区域
     */
    Boolean updateByDto(AreaDto areaDto);

    /**
     * 判断区域是否存在该用户组
     */
    boolean checkAreaExistUserGroup(String userGroupId);

    /**
     * 校验是否是顶级区域
     */
    void checkRootArea(AreaDao areaDao);

    /**
     * 删除区域信息
     */
    int deleteAreaByIds(String[] areaIds);

    /***
     * 获取所有区域和其子区域列表
     */
    List<AreaDao> getAreaAndChild(List<String> areaIds);

    /**
     * 获取所有区域和其子区域列表，用户组有权限
     */
    List<AreaDao> getAreaAndChildWithReadAccess(List<String> areaIds);

    /**
     * Ids of the areas linked to a user group.
     */
    List<String> getAreaIdListByUserGroup(String userGroupId);

    /**
     * 获取用户组直接挂载区域（在用户组权限列表中）
     */
    List<AreaDao> getAreaListByUserGroup(String userGroupId);

    /**
     * Ids of the given areas together with their parent areas.
     */
    List<String> getAreaAndParentIdList(List<String> areaIds);

    /**
     * 获取区域及所有子区域id列表
     */
    List<String> getAreaAndChildIds(String areaId);

    /**
     * Cached counterpart of getAreaAndChild for one area, limited to one user group.
     */
    List<AreaDao> getAreaAndChildFromCache(String areaId, String userGroupId);
}
