package com.elneza.wp.mybatis.core.mapper;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.core.GenericTypeResolver;

/**
 * Base mapper of the project: the MyBatis-Plus BaseMapper plus the view-object queries. T is the
 * table entity, V the view object the query results are copied into (V may equal T).
 */
@SuppressWarnings("unchecked")
public interface BaseMapperPlus<T, V> extends BaseMapper<T> {

    /**
     * The view-object class, read from the generic arguments of the concrete mapper interface.
     */
    default Class<V> currentVoClass() {
        Class<?>[] types = GenericTypeResolver.resolveTypeArguments(this.getClass(), BaseMapperPlus.class);
        return (Class<V>) Objects.requireNonNull(types)[1];
    }

    /**
     * 查询全部数据
     */
    default List<T> selectList() {
        return this.selectList(new QueryWrapper<>());
    }

    default List<V> selectVoList(Wrapper<T> wrapper) {
        List<T> list = this.selectList(wrapper);
        if (CollUtil.isEmpty(list)) {
            return new ArrayList<>();
        }
        return BeanUtil.copyToList(list, this.currentVoClass());
    }

    default <C> C selectVoOne(Wrapper<T> wrapper, Class<C> voClass) {
        T obj = this.selectOne(wrapper);
        if (Objects.isNull(obj)) {
            return null;
        }
        return BeanUtil.toBean(obj, voClass);
    }

    default <P extends IPage<V>> P selectVoPage(IPage<T> page, Wrapper<T> wrapper) {
        List<T> list = this.selectList(page, wrapper);
        IPage<V> voPage = new Page<>(page.getCurrent(), page.getSize(), page.getTotal());
        voPage.setRecords(CollUtil.isEmpty(list) ? new ArrayList<>() : BeanUtil.copyToList(list, this.currentVoClass()));
        return (P) voPage;
    }
}
