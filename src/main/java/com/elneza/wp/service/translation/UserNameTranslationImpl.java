/*
 * Resolves a user ID to its username through UserService for the "user_id_to_name" type.
 */
package com.elneza.wp.service.translation;

import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.common.translation.annotation.TranslationType;
import com.elneza.wp.common.translation.core.Translator;
import com.elneza.wp.service.UserService;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@TranslationType(type = "user_id_to_name")
@RequiredArgsConstructor
public class UserNameTranslationImpl implements Translator {
    /**
     * Set through the constructor Lombok generates for final fields.
     */
    private final UserService iUserService;

    @Override
    public Object translate(Object value, String arg) {
        return findUserName(value, arg);
    }

    /**
     * Find user by ID.
     *
     * @param id user ID
     * @return {@link String} name
     */
    public String findUserName(Object id, String arg) {
        UserDao userDao = iUserService.getById(id.toString());
        if (Objects.nonNull(userDao)) {
            return userDao.getUsername();
        }
        // An unknown ID yields null rather than the empty string the other translators return, so
        // callers must handle null; arg is unused.
        return null;
    }
}
