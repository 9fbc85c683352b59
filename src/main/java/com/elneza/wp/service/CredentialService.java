package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.entity.CredentialDao;
import com.elneza.wp.bean.vo.credential.CredentialVo;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

/**
 * 用户凭证(Credential)表服务接口
 */
public interface CredentialService extends IService<CredentialDao> {
    /**
     * @param credentialDao 查询条件
     * @param pageQuery     分页参数
     * @return 分页数据
     */
    TableDataInfo<CredentialVo> queryPageList(CredentialDao credentialDao, PageQuery pageQuery);
    
    /**
     * Returns one credential as CredentialVo. The argument named id is the lookup key.
     */
    CredentialVo selectVoById(String id);
}
