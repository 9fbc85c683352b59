/*
 * Holds static checks that throw on bad input. One runs bean validation through a Validator
 * fetched from the Spring context, and the other checks a job's start and end times.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Validator;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 校验工具
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ValidatorUtils {

    /**
     * Resolved once when the class is first initialized, so the Spring context must already hold a
     * Validator bean at that point.
     */
    private static final Validator VALID = SpringUtil.getBean(Validator.class);

    public static <T> void validate(T object, Class<?>... groups) {
        Set<ConstraintViolation<T>> violations = VALID.validate(object, groups);
        if (!violations.isEmpty()) {
            // All violations go into one exception. With no groups given, the default validation
            // group applies.
            throw new ConstraintViolationException("参数校验异常", violations);
        }
    }

    /**
     * A null time skips the checks it takes part in. The check fails when end precedes start or
     * end is already past; equal times pass.
     */
    public static void checkJobTime(LocalDateTime startTime, LocalDateTime endTime) {
        boolean wrongFlag = false;
        if (Objects.nonNull(startTime) && Objects.nonNull(endTime)) {
            boolean before = endTime.isBefore(startTime);
            if (before) {
                wrongFlag = true;
            }
        }
        if (Objects.nonNull(endTime)) {
            boolean before = endTime.isBefore(LocalDateTime.now());
            if (before) {
                wrongFlag = true;
            }
        }

        if (wrongFlag) {
            throw new CustomException(ResultCode.JOB_TimeCompare_Exception);
        }
    }
}
