/*
 * Fills audit columns on entities as MyBatis-Plus inserts or updates them. Each method stamps its
 * time fields first, then reads the logged-in user from LoginUserHolder and sets user fields only
 * when one is found. Writes made with no user bound still get their timestamps.
 */
package com.elneza.wp.mybatis.handler;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.api.model.LoginUser;

import java.time.LocalDateTime;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class CreateAndUpdateMetaObjectHandler implements MetaObjectHandler {
    @Override
    public void insertFill(MetaObject metaObject) {
        // Each LocalDateTime.now() call reads the clock on its own, so the three stamps may differ
        // by a tiny amount.
        setFieldValByName("createTime", LocalDateTime.now(), metaObject);
        setFieldValByName("lastTimestamp", LocalDateTime.now(), metaObject);
        setFieldValByName("createTimestamp", LocalDateTime.now(), metaObject);
        LoginUser loginUser = null;

        // A failed lookup is logged at debug only and leaves loginUser null, so the insert goes
        // ahead without user fields.
        try {
            loginUser = LoginUserHolder.getLoginUser();
        } catch (Exception e) {
            log.debug("When Insert,Get LoginUser Failed => {} ", e.getMessage());
        }

        if (Objects.nonNull(loginUser)) {
            setFieldValByName("createUserId", loginUser.getUserId(), metaObject);
            setFieldValByName("createUser", loginUser.getUsername(), metaObject);
            setFieldValByName("lastUserId", loginUser.getUserId(), metaObject);
        }
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        setFieldValByName("updateTime", LocalDateTime.now(), metaObject);
        setFieldValByName("lastTimestamp", LocalDateTime.now(), metaObject);
        setFieldValByName("updateTimestamp", LocalDateTime.now(), metaObject);
        LoginUser loginUser = null;

        // As on insert, a failed lookup only skips the user fields. createUserId and createUser
        // are not set on this path.
        try {
            loginUser = LoginUserHolder.getLoginUser();
        } catch (Exception e) {
            log.debug("When Update,Get LoginUser Failed => => {} ", e.getMessage());
        }

        if (Objects.nonNull(loginUser)) {
            setFieldValByName("lastUserId", loginUser.getUserId(), metaObject);
            setFieldValByName("updateUser", loginUser.getUsername(), metaObject);
            setFieldValByName("updateUserId", loginUser.getUserId(), metaObject);
        }
    }

}
