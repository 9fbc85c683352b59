/*
 * Turns duplicate-key and MyBatis failures raised while serving REST requests into one error
 * response. Each handler logs the request URI and returns ResultCode.DATABASE_EXECUTION_ERROR with
 * HTTP 500, so clients cannot tell the cases apart from the response.
 */
package com.elneza.wp.mybatis.handler;

import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;

import jakarta.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@Slf4j
@RestControllerAdvice
public class MybatisExceptionHandler {
    /**
     * 数据库中已存在记录
     */
    @ExceptionHandler(value = DuplicateKeyException.class)
    public ResponseEntity handleDuplicateKeyException(DuplicateKeyException e, HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        // Only the exception message is logged here, without the stack trace.
        log.error("api address:'{}',A record already exists in the database:'{}'", requestURI, e.getMessage());
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCode(ResultCode.DATABASE_EXECUTION_ERROR), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * 数据源未找到异常
     */
    @ExceptionHandler(value = MyBatisSystemException.class)
    public ResponseEntity handleCannotFindDataSourceException(MyBatisSystemException e, HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        // The data-source case is picked by searching the message text for the class name, not by
        // exception type. That branch logs no stack trace.
        if (e.getMessage().contains("CannotFindDataSourceException")) {
            log.error("Request address '{}', Data source not found", requestURI);
        } else {
            // The exception follows the single placeholder, so SLF4J logs it with its stack trace.
            log.error("Request address '{}', Mybatis system exception", requestURI, e);
        }
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCode(ResultCode.DATABASE_EXECUTION_ERROR), HttpStatus.INTERNAL_SERVER_ERROR);

    }
}
