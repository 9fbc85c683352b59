/*
 * MyBatis mapper for CredentialDao, with CredentialVo as the second type argument and no added
 * methods.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.CredentialDao;
import com.elneza.wp.bean.vo.credential.CredentialVo;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CredentialMapper extends CrudMapper<CredentialDao, CredentialVo> {

}
