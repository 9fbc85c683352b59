/*
 * Manages stored credential records through MyBatis-Plus. Secret fields are encrypted with an AES
 * key from system configuration on the way in, and decrypted on single-record reads. A save first
 * checks that the same user has no other record with the same name, then writes an encrypted copy
 * instead of the caller's object. getById is the only read here that decrypts; the page query and
 * selectVoById return mapper results directly. A user-deletion event removes that user's
 * credentials asynchronously.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.entity.CredentialDao;
import com.elneza.wp.bean.event.user.UserDeletedEvent;
import com.elneza.wp.bean.vo.credential.CredentialVo;
import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.mapper.CredentialMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.CredentialService;

import java.io.Serializable;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class CredentialServiceImpl extends ServiceImpl<CredentialMapper, CredentialDao> implements CredentialService {

    /**
     * Supplies the AES key, which is fetched anew on every encode or decode, so each call uses
     * whatever key is configured at that moment.
     */
    private final SysConfigApi sysConfigApi;

    @Override
    public TableDataInfo<CredentialVo> queryPageList(CredentialDao credentialDao, PageQuery pageQuery) {
        LambdaQueryWrapper<CredentialDao> lqw = buildQueryWrapper(credentialDao);
        Page<CredentialVo> result = baseMapper.selectVoPage(pageQuery.build(), lqw);
        return TableDataInfo.build(result);
    }

    private LambdaQueryWrapper<CredentialDao> buildQueryWrapper(CredentialDao dto) {
        LambdaQueryWrapper<CredentialDao> lqw = Wrappers.lambdaQuery();
        // A condition is added only when its value is present. A name of "core" adds a LIKE match
        // on any name containing core, while a blank or null name adds nothing. The other three
        // fields match exactly.
        lqw.like(StringUtils.isNotBlank(dto.getName()), CredentialDao::getName, dto.getName());
        lqw.eq(ObjectUtil.isNotEmpty(dto.getCreateUserId()), CredentialDao::getCreateUserId, dto.getCreateUserId());
        lqw.eq(ObjectUtil.isNotEmpty(dto.getType()), CredentialDao::getType, dto.getType());
        lqw.eq(ObjectUtil.isNotEmpty(dto.getUsages()), CredentialDao::getUsages, dto.getUsages());
        return lqw;
    }

    @Override
    public boolean saveOrUpdate(CredentialDao credentialDao) {
        // Uniqueness is checked before encryption and only on name and user, so secret fields play
        // no part in it.
        if (!isCredentialNameUnique(credentialDao)) {
            throw new CustomException(ResultCode.COMMON_NAME_ALREADY_EXIST);
        }
        // The encrypted copy is what gets saved, so the caller's object keeps its plain values.
        CredentialDao encodeDao = encodeCredential(credentialDao);
        return super.saveOrUpdate(encodeDao);
    }

    @Override
    public CredentialDao getById(Serializable id) {
        CredentialDao credentialDao = super.getById(id);
        // A missing row returns null before any key lookup or decryption.
        if (credentialDao == null) {
            return null;
        }
        return decodeCredential(credentialDao);
    }

    @Async
    @EventListener
    public void onUserDeleted(UserDeletedEvent userDeletedEvent) {
        LambdaQueryWrapper<CredentialDao> wrapper = Wrappers.lambdaQuery();
        wrapper.in(CredentialDao::getCreateUserId, userDeletedEvent.getUserIds());
        baseMapper.delete(wrapper);
    }

    private boolean isCredentialNameUnique(CredentialDao dao) {
        // The name must match exactly, and the stored creator is compared with the incoming
        // record's update-user id. When the record has an id, that row is excluded. Example:
        // re-saving id 7 named "snmp" ignores row 7 but fails if row 9, with the same user, is
        // also named "snmp".
        LambdaQueryWrapper<CredentialDao> lqw = new LambdaQueryWrapper<CredentialDao>()
                .eq(CredentialDao::getName, dao.getName())
                .eq(CredentialDao::getCreateUserId, dao.getUpdateUserId())
                .ne(StringUtils.isNotBlank(dao.getId()), CredentialDao::getId, dao.getId());
        List<CredentialDao> list = list(lqw);
        return CollectionUtils.isEmpty(list);
    }

    private CredentialDao encodeCredential(CredentialDao credentialDao) {
        String key = sysConfigApi.getSecuritySettingAesKey();
        CredentialDao encodedCredential = new CredentialDao();
        // Copying into a new instance keeps the non-secret fields and leaves the argument
        // unchanged.
        BeanUtil.copyProperties(credentialDao, encodedCredential);
        // Each secret is encrypted only when present; null or empty values are copied through as
        // they are.
        if (ObjectUtils.isNotEmpty(credentialDao.getPrivacyPassword())) {
            encodedCredential.setPrivacyPassword(AesUtils.encode(key, credentialDao.getPrivacyPassword()));
        }
        if (ObjectUtils.isNotEmpty(credentialDao.getAuthPassword())) {
            encodedCredential.setAuthPassword(AesUtils.encode(key, credentialDao.getAuthPassword()));
        }
        if (ObjectUtils.isNotEmpty(credentialDao.getCommunity())) {
            encodedCredential.setCommunity(AesUtils.encode(key, credentialDao.getCommunity()));
        }
        if (ObjectUtils.isNotEmpty(credentialDao.getPassword())) {
            encodedCredential.setPassword(AesUtils.encode(key, credentialDao.getPassword()));
        }
        return encodedCredential;
    }

    private CredentialDao decodeCredential(CredentialDao credentialDao) {
        // Mirrors encodeCredential field for field with the same key lookup, so stored values
        // decrypt correctly only while the configured key is unchanged.
        String key = sysConfigApi.getSecuritySettingAesKey();
        CredentialDao decodedCredential = new CredentialDao();
        BeanUtil.copyProperties(credentialDao, decodedCredential);
        if (ObjectUtils.isNotEmpty(credentialDao.getPrivacyPassword())) {
            decodedCredential.setPrivacyPassword(AesUtils.decode(key, credentialDao.getPrivacyPassword()));
        }
        if (ObjectUtils.isNotEmpty(credentialDao.getAuthPassword())) {
            decodedCredential.setAuthPassword(AesUtils.decode(key, credentialDao.getAuthPassword()));
        }
        if (ObjectUtils.isNotEmpty(credentialDao.getCommunity())) {
            decodedCredential.setCommunity(AesUtils.decode(key, credentialDao.getCommunity()));
        }
        if (ObjectUtils.isNotEmpty(credentialDao.getPassword())) {
            decodedCredential.setPassword(AesUtils.decode(key, credentialDao.getPassword()));
        }
        return decodedCredential;
    }

    @Override
    public CredentialVo selectVoById(String id) {
        LambdaQueryWrapper<CredentialDao> lqw = new LambdaQueryWrapper<CredentialDao>()
                .eq(CredentialDao::getId, id);
        // Maps the row by id straight to CredentialVo without passing through decodeCredential.
        return baseMapper.selectVoOne(lqw, CredentialVo.class);
    }


}
