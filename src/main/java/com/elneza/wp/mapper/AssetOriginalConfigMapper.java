/*
 * MyBatis mapper for AssetOriginalConfigDao that adds nothing to CrudMapper's inherited
 * operations.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.AssetOriginalConfigDao;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AssetOriginalConfigMapper extends CrudMapper<AssetOriginalConfigDao, AssetOriginalConfigDao> {

}
