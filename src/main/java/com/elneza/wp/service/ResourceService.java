package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.resource.ResourceDto;
import com.elneza.wp.bean.entity.ResourceDao;
import com.elneza.wp.bean.vo.resource.ResourceVo;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.util.List;

/**
 * <p>
 * 资源表 服务类
 * </p>
 *
 */
public interface ResourceService extends IService<ResourceDao> {

    /**
     * 分页查询资源列表
     * @param resourceDto
     * @param pageQuery
     * @return
     */
    TableDataInfo<ResourceVo> searchResources(ResourceDto resourceDto, PageQuery pageQuery);

    /**
     * 新增API资源
     */
    void initApiResources();

    /**
     * 根据权限标识获取资源对象
     */
    ResourceDao getByResourceKey(String resourceKey);

    /**
     * 根据资源id列表获取资源详细信息
     * @param resourceIds
     * @return
     */
    List<ResourceDao> findResourcesByIds(List<Long> resourceIds);

    /**
     * 根据用户类型获取资源列表
     * @param type
     * @return
     */
    List<ResourceDao> findByUserType(String type);

    /**
     * 修改资源日志状态
     * @param resourceKey
     * @param operLog
     */
    void updateLogFlag(String resourceKey, Boolean operLog);


    /**
     * 批量删除资源
     */
    void deleteByKeys(List<String> removeList);


}
