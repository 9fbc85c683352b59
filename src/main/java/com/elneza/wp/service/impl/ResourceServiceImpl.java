/*
 * Records the application's own HTTP endpoints as API resource rows and serves lookups on the
 * stored resources. At startup, initApiResources walks Spring MVC's handler mappings and builds
 * one ResourceDao per handler method. Each row is keyed by "HTTP method|path" and filled from the
 * method's ApiLog and PreAuthorize annotations. syncResources then brings the table in line with
 * that list: it deletes stored keys that no longer map to a handler, updates rows whose key
 * already exists and inserts the rest. The other methods are single-table queries on the same
 * mapper, mostly by resource key.
 */
package com.elneza.wp.service.impl;

import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.resource.ResourceDto;
import com.elneza.wp.bean.entity.ResourceDao;
import com.elneza.wp.bean.vo.resource.ResourceVo;
import com.elneza.wp.common.core.enums.permission.ResourceCategoryEnum;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.mapper.ResourceMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.ResourceService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Service
@Slf4j
public class ResourceServiceImpl extends ServiceImpl<ResourceMapper, ResourceDao> implements ResourceService {

    @Override
    public TableDataInfo<ResourceVo> searchResources(ResourceDto resourceDto, PageQuery pageQuery) {
        LambdaQueryWrapper<ResourceDao> queryWrapper = this.buildQuery(resourceDto);
        // selectVoPage runs the paged query and maps each row to ResourceVo, so callers never see
        // ResourceDao here.
        Page<ResourceVo> page = baseMapper.selectVoPage(pageQuery.build(), queryWrapper);
        return TableDataInfo.build(page);
    }

    /**
     * Every condition is added only when its field is set, and all of them are ANDed together. The
     * text fields use substring LIKE matching and isLog uses equality, so an empty dto returns
     * every resource.
     */
    private LambdaQueryWrapper<ResourceDao> buildQuery(ResourceDto dto) {
        LambdaQueryWrapper<ResourceDao> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.like(StringUtils.isNotBlank(dto.getResourceCategory()), ResourceDao::getResourceCategory, dto.getResourceCategory());
        queryWrapper.like(StringUtils.isNotBlank(dto.getResourceKey()), ResourceDao::getResourceKey, dto.getResourceKey());
        queryWrapper.like(StringUtils.isNotBlank(dto.getResourcePath()), ResourceDao::getResourcePath, dto.getResourcePath());
        queryWrapper.like(StringUtils.isNotBlank(dto.getResourceName()), ResourceDao::getResourceName, dto.getResourceName());
        queryWrapper.like(StringUtils.isNotBlank(dto.getResourceType()), ResourceDao::getResourceType, dto.getResourceType());
        queryWrapper.like(StringUtils.isNotBlank(dto.getCanAccessUserType()), ResourceDao::getCanAccessUserType, dto.getCanAccessUserType());
        queryWrapper.eq(Objects.nonNull(dto.getIsLog()), ResourceDao::getIsLog, dto.getIsLog());
        return queryWrapper;
    }

    @Override
    public void initApiResources() {
        // Any failure during the scan or sync is logged with its message only and not rethrown, so
        // startup continues without a complete resource table.
        try {
            saveApiResources();
            log.debug("API Resource Init");
        } catch (Exception e) {
            log.error("save api resource failed:{}", e.getMessage());
        }
    }

    private void saveApiResources() {
        // The MVC handler mapping bean is fetched by its bean name to read every registered
        // endpoint and its handler method.
        RequestMappingHandlerMapping mapping = SpringUtil.getApplicationContext().getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class);
        Map<RequestMappingInfo, HandlerMethod> map = mapping.getHandlerMethods();
        // The context path is null when the property is unset; defaultString at the URL step turns
        // that into "" so the URL does not start with "null".
        String servletContextPath = SpringUtil.getApplicationContext().getEnvironment().getProperty("server.servlet.context-path");
        List<ResourceDao> allApis = new ArrayList<>();
        map.forEach((info, method) -> {
            ResourceDao resourceDao = new ResourceDao();
            resourceDao.setResourceCategory(ResourceCategoryEnum.ApiResource.name());
            String str = method.toString();
            Method m = method.getMethod();
            // Without ApiLog, the name and log flag stay unset on the new row.
            if (m.isAnnotationPresent(ApiLog.class)) {
                ApiLog annotation = m.getAnnotation(ApiLog.class);
                resourceDao.setResourceName(annotation.module() + "-" + annotation.name());
                resourceDao.setIsLog(annotation.isSaveLog());
            }
            // 获取API的权限
            if (m.isAnnotationPresent(PreAuthorize.class)) {
                PreAuthorize preAuthorize = m.getAnnotation(PreAuthorize.class);
                // The raw PreAuthorize expression is stored as canAccessUserType, and
                // findByUserType later matches user types against it as a substring.
                resourceDao.setCanAccessUserType(preAuthorize.value());
            }
            // 判断是否为开发者自己定义的API
            if (str.contains(Objects.requireNonNull(getCurrentPackage()))) {
                try {
                    // Only the first HTTP method and first pattern of each mapping are used. A
                    // mapping with no declared method has an empty set, so toArray()[0] throws,
                    // the catch below logs it and the row is left without a key.
                    String methodName = info.getMethodsCondition().getMethods().toArray()[0].toString();
                    resourceDao.setResourceType(methodName);
                    String url = "";
                    // Spring uses the path-pattern condition when PathPatternParser is active and
                    // the older patterns condition otherwise, so both are checked.
                    if (info.getPathPatternsCondition() != null) {
                        url = info.getPathPatternsCondition().getPatterns().toArray()[0].toString();
                    } else if (info.getPatternsCondition() != null) {
                        url = info.getPatternsCondition().getPatterns().toArray()[0].toString();
                    }

                    url = StringUtils.defaultString(servletContextPath) + url;
                    resourceDao.setResourcePath(url);
                    log.debug("methodName={},url={}", methodName, url);
                    // For example, context path "/api" and pattern "/users" with GET give the key
                    // "GET|/api/users".
                    resourceDao.setResourceKey(methodName + "|" + url);
                } catch (Exception e) {
                    log.error("error", e);
                }
            }

            allApis.add(resourceDao);
        });

        // Rows without a key are removed here because classifyResource rejects blank keys.
        List<ResourceDao> filterResources = allApis.stream().filter(item -> StringUtil.isNotBlank(item.getResourceKey())).collect(Collectors.toList());
        this.syncResources(filterResources);
    }

    private void syncResources(final List<ResourceDao> resourceList) {
        List<String> resourceKeys = ListUtil.mapList(resourceList, ResourceDao::getResourceKey);
        // list() loads every stored row. Stored keys missing from resourceKeys are deleted before
        // classification, so they are never updated.
        List<String> allKey = ListUtil.mapList(list(), ResourceDao::getResourceKey);

        // 删除已经不存在的Key
        deleteByKeys(allKey.stream().filter(item -> !resourceKeys.contains(item)).collect(Collectors.toList()));

        List<ResourceDao> updateResourceDaos = new ArrayList<>();
        List<ResourceDao> insertResourceDaos = new ArrayList<>();

        // Each resource is looked up in the database one query at a time to decide between update
        // and insert.
        resourceList.forEach(resourceDao -> {
            this.classifyResource(resourceDao, updateResourceDaos, insertResourceDaos);
        });

        // Both batches are skipped when empty, so a run with no changes writes nothing.
        if (CollectionUtils2.isNotEmpty(updateResourceDaos)) {
            this.updateBatchById(updateResourceDaos);
        }

        if (CollectionUtils2.isNotEmpty(insertResourceDaos)) {
            this.saveBatch(insertResourceDaos);
        }
    }

    @Override
    public ResourceDao getByResourceKey(String resourceKey) {
        LambdaQueryWrapper<ResourceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ResourceDao::getResourceKey, resourceKey);
        // selectOne expects at most one row per key; MyBatis-Plus throws if several rows share the
        // key.
        return baseMapper.selectOne(queryWrapper);
    }

    @Override
    public List<ResourceDao> findResourcesByIds(List<Long> resourceIds) {
        LambdaQueryWrapper<ResourceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(ResourceDao::getId, resourceIds);
        return baseMapper.selectList(queryWrapper);
    }

    @Override
    public List<ResourceDao> findByUserType(String userType) {
        LambdaQueryWrapper<ResourceDao> queryWrapper = new LambdaQueryWrapper<>();
        // This is a substring match on the stored PreAuthorize expression, so "admin" matches any
        // expression containing that text.
        queryWrapper.like(ResourceDao::getCanAccessUserType, userType);
        return baseMapper.selectList(queryWrapper);
    }

    @Override
    public void updateLogFlag(String resourceKey, Boolean isLog) {
        // An unknown key is ignored without error.
        ResourceDao resourceDao = this.getByResourceKey(resourceKey);
        if (Objects.nonNull(resourceDao)) {
            resourceDao.setIsLog(isLog);
            this.updateById(resourceDao);
        }
    }

    @Override
    public void deleteByKeys(List<String> resourceKeyList) {
        // Returning early on a null or empty list avoids issuing a delete with an empty IN clause.
        if (CollectionUtils2.isEmpty(resourceKeyList)) {
            return;
        }
        LambdaQueryWrapper<ResourceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(ResourceDao::getResourceKey, resourceKeyList);
        baseMapper.delete(queryWrapper);
    }

    /**
     * Returns the package of the first bean annotated with SpringBootApplication, or null when
     * there is none.
     */
    private static String getCurrentPackage() {
        Map<String, Object> annotationBeans = SpringUtil.getApplicationContext().getBeansWithAnnotation(SpringBootApplication.class);
        // 程序启动类所在的项目目录
        return annotationBeans.isEmpty() ? null : annotationBeans.values().toArray()[0].getClass().getPackage().getName();
    }

    /**
     * For an existing key, only type, name, path and access are copied onto the stored row. Its id
     * and isLog are kept, so a flag changed through updateLogFlag survives later syncs.
     */
    private void classifyResource(ResourceDao resourceDao, List<ResourceDao> updateResourceDaos, List<ResourceDao> insertResourceDaos) {
        if (StringUtil.isBlank(resourceDao.getResourceKey())) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "resourceKey is null");
        }
        ResourceDao dbResourceDao = this.getByResourceKey(resourceDao.getResourceKey());
        if (Objects.nonNull(dbResourceDao)) {
            dbResourceDao.setResourceType(resourceDao.getResourceType());
            dbResourceDao.setResourceName(resourceDao.getResourceName());
            dbResourceDao.setResourcePath(resourceDao.getResourcePath());
            dbResourceDao.setCanAccessUserType(resourceDao.getCanAccessUserType());
            updateResourceDaos.add(dbResourceDao);
        } else {
            insertResourceDaos.add(resourceDao);
        }
    }
}
