/*
 * Declares access to stored configuration, read as one object or a list of a given class, replaced
 * by key, plus loadConfigsToCache and a default language lookup.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.entity.SysConfigDao;

import java.util.List;

/**
 * 参数配置区table的服务类
 *
 */
public interface SysConfigService extends IService<SysConfigDao> {
    void loadConfigsToCache();

    <T> T getConfig(Class<T> clazz);

    <T> List<T> getConfigList(Class<T> clazz);

    /**
     * @param <T>       泛型父类，不支持跨类型转换
     * @param key       对象name
     * @param newConfig 新的配置对象
     * @return 更新后的配置对象
     */
    <T> T saveConfig(String key, T newConfig);

    String getDefaultLanguage();
}
