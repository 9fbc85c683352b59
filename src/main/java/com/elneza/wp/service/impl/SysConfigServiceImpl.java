/*
 * Keeps system settings as JSON strings in a database table and in a static in-memory map, keyed
 * by the simple name of the settings class. loadConfigsToCache must run first: it fills the map
 * from every row, then sets up IsLogSetting and SecuritySetting by reading and saving through this
 * same class. getConfig and getConfigList read only the map. getConfigFromDb goes straight to the
 * database. saveConfig merges the new value with the cached one, writes the row, and updates the
 * map only when the write succeeds.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.entity.SysConfigDao;
import com.elneza.wp.bean.po.sysconfig.AccountSetting;
import com.elneza.wp.bean.po.sysconfig.IsLogSetting;
import com.elneza.wp.bean.po.sysconfig.SecuritySetting;
import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.config.ApplicationConfig;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.mapper.SysConfigMapper;
import com.elneza.wp.service.SysConfigService;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 *  系统设置 server
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class SysConfigServiceImpl extends ServiceImpl<SysConfigMapper, SysConfigDao> implements SysConfigApi, SysConfigService {

    /**
     * 系统设置 key为配置名字 value为配置内容
     */
    private static final Map<String, String> SYS_CONFIG_MAP = Collections.synchronizedMap(new HashMap<>());

    /**
     * A single shared generator that randomKey uses to pick each key character.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Supplies the fallback default language when no account setting gives one.
     */
    private final ApplicationConfig applicationConfig;

    /**
     * 加载系统配置到缓存
     */
    @Override
    public void loadConfigsToCache() {
        List<SysConfigDao> sysConfigList = this.list();
        for (SysConfigDao sysConfigDao : sysConfigList) {
            // If two rows have the same config name, the later row overwrites the earlier one in
            // the map.
            SYS_CONFIG_MAP.put(sysConfigDao.getConfigName(), sysConfigDao.getConfigContent());
        }
        log.info("system config init to map completed.");
        // The order matters. initSecuritySetting reads from the map, so the map must be filled
        // before it runs.
        initIsLogSetting();
        initSecuritySetting();
    }

    /**
     * 得到系统配置
     *
     * @param clazz 系统配置类型 如 SecuritySetting.class
     * @return 系统设置配置
     */
    @Override
    public <T> T getConfig(Class<T> clazz) {
        // Reads only the map, keyed by the simple class name. For example, SecuritySetting.class
        // looks up the entry "SecuritySetting". Before loadConfigsToCache runs, the map is empty.
        return BeanCopyUtil2.parseBean(SYS_CONFIG_MAP.get(clazz.getSimpleName()), clazz);
    }

    @Override
    public <T> T getConfigFromDb(Class<T> clazz) {
        LambdaQueryWrapper<SysConfigDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysConfigDao::getConfigName, clazz.getSimpleName());
        SysConfigDao sysConfigDao;
        try {
            // getOne can throw, for example when more than one row has this name. Any exception is
            // logged and turned into a null result.
            sysConfigDao = getOne(queryWrapper);
        } catch (Exception e) {
            log.error("getConfigFromDB error:{}", e.getMessage());
            return null;
        }
        if (Objects.isNull(sysConfigDao)) {
            return null;
        }
        String configContent = sysConfigDao.getConfigContent();
        return BeanCopyUtil2.parseBean(configContent, clazz);
    }

    /**
     * 得到系统配置的 list
     *
     * @param clazz 系统配置类型 如 SecuritySetting.class
     * @return 系统设置配置的 list
     */
    @Override
    public <T> List<T> getConfigList(Class<T> clazz) {
        return BeanCopyUtil2.parseList(SYS_CONFIG_MAP.get(clazz.getSimpleName()), clazz);
    }

    /**
     * 保存配置
     *
     * @param configName 配置名字
     * @return 配置内容
     */
    @Override
    public <T> T saveConfig(String configName, T content) {
        // Parses the current cached value into the class of the new content, so that it can fill
        // fields the caller left null.
        Object oldConfig = BeanCopyUtil2.parseBean(SYS_CONFIG_MAP.get(configName), content.getClass());
        // Only plain beans are merged; arrays, collections and maps are saved as given. If the
        // merge fails, the error is logged and the content is saved without it.
        if (Objects.nonNull(oldConfig) && isBeanConfig(content)) {
            try {
                EqualsUtils.copyNullFields(oldConfig, content);
            } catch (Exception e) {
                log.error("Calling ReflectUtils.copyValueToNullField error.", e);
            }
        }
        String jsonStr = JSONUtil.toJsonStr(content);
        SysConfigDao sysConfigDao = new SysConfigDao();
        sysConfigDao.setConfigName(configName);
        sysConfigDao.setConfigContent(jsonStr);
        // The map is updated only after a successful save, so a failed save leaves the old cached
        // value in place.
        boolean isSaved = this.saveOrUpdate(sysConfigDao);
        if (isSaved) {
            SYS_CONFIG_MAP.put(configName, jsonStr);
        }
        return content;
    }

    /**
     * True unless the object is an array, a Collection or a Map.
     */
    private boolean isBeanConfig(Object obj) {
        Class<?> clazz = obj.getClass();
        return !clazz.isArray() && !Collection.class.isAssignableFrom(clazz) && !Map.class.isAssignableFrom(clazz);
    }

    /**
     * 获取默认的语言
     */
    @Override
    public String getDefaultLanguage() {
        // Reads the database, not the map. If the setting is missing or its language is empty, the
        // application config default is used.
        AccountSetting accountSetting = this.getConfigFromDb(AccountSetting.class);
        if (Objects.nonNull(accountSetting) && StringUtil.isNotEmpty(accountSetting.getDefaultLanguage())) {
            return accountSetting.getDefaultLanguage();
        }
        return applicationConfig.getDefaultLanguage();
        
    }

    /**
     * 得到aes key
     *
     * @return 得到aes key
     */
    @Override
    public String getSecuritySettingAesKey() {
        SecuritySetting securitySetting = getConfigFromDb(SecuritySetting.class);
        // The stored key is kept encrypted, so it is decrypted here. This line expects the
        // SecuritySetting row to exist, because a null result from getConfigFromDb is not checked.
        return AesUtils.decrypt(securitySetting.getAesKey());

    }

    /**
     * 初始化 IsLogSetting
     */
    private void initIsLogSetting() {
        IsLogSetting isLogSetting = this.getConfigFromDb(IsLogSetting.class);
        // A missing setting and a missing flag both set isShutdownLogged to true. Other fields
        // already stored are kept.
        if (Objects.isNull(isLogSetting)) {
            isLogSetting = new IsLogSetting();
            isLogSetting.setIsShutdownLogged(true);
        } else if (Objects.isNull(isLogSetting.getIsShutdownLogged())) {
            isLogSetting.setIsShutdownLogged(true);
        }
        // Saved on every startup, even when nothing changed, so both the row and the map hold the
        // setting.
        this.saveConfig(IsLogSetting.class.getSimpleName(), isLogSetting);
    }

    /**
     * 初始化 SecuritySetting
     */
    private void initSecuritySetting() {
        // Read from the map, which loadConfigsToCache has just filled.
        SecuritySetting securitySetting = this.getConfig(SecuritySetting.class);
        String aesKey = securitySetting.getAesKey();
        // When there is no key yet, a random 32-character key is made and stored encrypted.
        if (StringUtils.isEmpty(aesKey)) {
            securitySetting.setAesKey(AesUtils.encrypt(randomKey(32)));
            this.saveConfig(SecuritySetting.class.getSimpleName(), securitySetting);
        } else {
            // A key of exactly 32 characters is treated as plain text, then encrypted and saved.
            // Keys of any other length are left as they are. So an encrypted key must never be 32
            // characters long, or it would be encrypted again on each startup.
            if (aesKey.length() == 32) {
                securitySetting.setAesKey(AesUtils.encrypt(aesKey));
                this.saveConfig(SecuritySetting.class.getSimpleName(), securitySetting);
            }
        }
        log.info("init security setting completed.");
    }

    /**
     * 用安全随机数生成密钥字符串
     */
    private static String randomKey(int length) {
        // Each character is drawn at random from the hutool alphabet of lower-case letters and
        // digits, using the shared SecureRandom.
        String baseChars = RandomUtil.BASE_CHAR_NUMBER;
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(baseChars.charAt(SECURE_RANDOM.nextInt(baseChars.length())));
        }
        return sb.toString();
    }


}
