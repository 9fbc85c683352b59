/*
 * Turns exceptions thrown by controllers into a ResponseResult body and an HTTP status, both
 * handed to ResponseResult.setHeaderForGlobalException. Spring picks the handler whose declared
 * exception type is closest to the thrown one, so the Exception handler only receives what no
 * narrower handler matches. Most handlers first log the request method and URI together with the
 * exception message. The ScriptResultException handler does not log, and it can also produce a
 * success response.
 */
package com.elneza.wp.common.security.core.handler;

import com.elneza.wp.common.core.exception.ArgumentNotValidException;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.exception.CustomObjectException;
import com.elneza.wp.common.core.exception.NoDataException;
import com.elneza.wp.common.core.exception.RateLimitException;
import com.elneza.wp.common.core.exception.ScriptResultException;
import com.elneza.wp.common.core.exception.file.FileException;
import com.elneza.wp.common.core.exception.file.FileNameLengthLimitExceededException;
import com.elneza.wp.common.core.exception.file.FileSizeLimitExceededException;
import com.elneza.wp.common.core.exception.file.InvalidExtensionException;
import com.elneza.wp.common.core.exception.user.UserPermissionException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StrUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.time.format.DateTimeParseException;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.multipart.MaxUploadSizeExceededException;

/**
 * 全局异常处理器
 */
@RestControllerAdvice
@Slf4j
public class GlobalExceptionHandler {

    /**
     * NullPointerException
     */
    @ExceptionHandler(NullPointerException.class)
    public ResponseEntity nullPointerException(NullPointerException e,
                                                    HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        // The exception is passed as an extra argument beyond the two placeholders, so SLF4J logs
        // its full stack trace; the other handlers log only the message.
        log.error("api address:'{}|{}',error info:", requestMethod,requestUri, e);
        ResponseResult<Object> failed = ResponseResult.failed(ResultCode.SYSTEM_NULL_POINTER_ERROR);
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * 解析时间异常
     */
    @ExceptionHandler(DateTimeParseException.class)
    public ResponseEntity dateTimeParseException(DateTimeParseException e,
                                                 HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        log.error("api address:'{}|{}',error info:'{}'", requestMethod,requestUri, e.getMessage());
        ResponseResult<Object> failed = ResponseResult.failed(ResultCode.COMMON_DATETIME_PARSE_EXCEPTION, e.getMessage());
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * CustomException 统一异常处理
     */
    @ExceptionHandler(CustomException.class)
    public ResponseEntity customException(CustomException e,
                                               HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        log.error("api address:'{}|{}',error info:'{}'", requestMethod,requestUri, e.getMessage());
        ResponseResult<Object> failed = ResponseResult.failed(ResultCode.SYSTEM_EXECUTION_ERROR, e.getMessage());
        // A code with text replaces the default SYSTEM_EXECUTION_ERROR result, and a detail is
        // added when present; failedNoTranslate passes the code and message through as given,
        // while the default result goes through ResultCode. Example: code "E100" with an empty
        // detail takes the two-argument branch.
        if (StringUtils.hasText(e.getCode())) {
            if (StringUtils.hasText(e.getDetail())) {
                failed = ResponseResult.failedNoTranslate(e.getCode(), e.getMessage(), e.getDetail());
            }else{
                failed = ResponseResult.failedNoTranslate(e.getCode(), e.getMessage());
            }
        }
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.EXPECTATION_FAILED);
    }

    /**
     * CustomObjectException 统一异常处理
     */
    @ExceptionHandler(CustomObjectException.class)
    public ResponseEntity businessObjectException(CustomObjectException e,
                                                       HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        log.error("api address:'{}|{}',error info:'{}'", requestMethod,requestUri, e.getMessage());
        // Starts from the exception's own code; a blank code falls back to SYSTEM_EXECUTION_ERROR.
        ResponseResult<Object> failed = ResponseResult.failed(e.getCode(), e.getMessage());
        if (!StringUtils.hasText(e.getCode())) {
            failed = ResponseResult.failed(ResultCode.SYSTEM_EXECUTION_ERROR, e.getMessage());
        }
        // An attached object overrides both results above, and this result is built from the
        // exception's raw code rather than the fallback.
        if(Objects.nonNull(e.getObject())){
            failed = ResponseResult.failed(e.getCode(), e.getMessage(), (Object) e.getObject());
        }
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.EXPECTATION_FAILED);
    }

    /**
     * Exception 统一异常处理
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity handleException(Exception e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        log.error("api address:'{}|{}',error info:'{}'", requestMethod,requestUri, e.getMessage());
        // Messages containing this text become UN_REASONABLE_VALUE_SETTING with status 417 instead
        // of the generic 500. Example: "value out of range of int" takes this branch.
        if (StrUtils.contains(e.getMessage(), "out of range of int")) {
            ResponseResult<Object> failed = ResponseResult.failed(ResultCode.UN_REASONABLE_VALUE_SETTING);
            return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.EXPECTATION_FAILED);
        }
        // Anything else keeps its raw message and reports 500.
        ResponseResult<Object> failed = ResponseResult.failed(ResultCode.SYSTEM_EXECUTION_ERROR, e.getMessage());
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * NoDataException 统一异常处理
     */
    @ExceptionHandler(NoDataException.class)
    public ResponseEntity noDataException(NoDataException e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        log.error("api address:'{}|{}',error info:'{}'", requestMethod,requestUri, e.getMessage());
        // The response uses the exception's own ResultCode and remark rather than its message,
        // with status 404.
        ResponseResult<Object> failed = ResponseResult.failed(e.getResultCode(), e.getRemark());
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.NOT_FOUND);
    }

    /**
     * ScriptResultException 脚本执行结果
     */
    @ExceptionHandler(ScriptResultException.class)
    public ResponseEntity throwScriptResultException(ScriptResultException e) {

        // The result code decides the outcome: it is compared with SUCCESS by code string, so a
        // matching code turns this exception into a normal 200 response carrying the remark.
        ResultCode resultCode = e.getResultCode();
        HttpStatus httpsStatus = HttpStatus.EXPECTATION_FAILED;
        ResponseResult<Object> result;
        if (resultCode.getCode().equals(ResultCode.SUCCESS.getCode())) {
            result = ResponseResult.success(e.getRemark());
            httpsStatus = HttpStatus.OK;
        } else {
            // On failure the message is left empty and the remark is sent as the extra payload,
            // with status 417.
            result = ResponseResult.failed(e.getResultCode(), "", e.getRemark());
        }
        return ResponseResult.setHeaderForGlobalException(result,httpsStatus);
    }

    /**
     * @description 表单验证异常
     */
    @ExceptionHandler({BindException.class, MethodArgumentNotValidException.class})
    public ResponseEntity validatedBindException(BindException e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        log.error("api address:'{}|{}',error info:'{}'", requestMethod,requestUri, e.getMessage());
        // Only the first validation error's default message reaches the client; the full error
        // list appears in the logged getMessage text.
        String message = e.getAllErrors().getFirst().getDefaultMessage();
        ResponseResult<Object> failed = ResponseResult.failed(ResultCode.SYSTEM_EXECUTION_ERROR, message);
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * @description 参数校验异常
     */
    @ExceptionHandler(ArgumentNotValidException.class)
    public ResponseEntity validatedException(Exception e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        log.error("api address:'{}|{}',error info:'{}'", requestMethod,requestUri, e.getMessage());
        String message = e.getMessage();
        // Unlike the binding errors above, which report 500, parameter check failures report
        // COMMON_PARAMETER_INVALID with status 400.
        ResponseResult<Object> failed = ResponseResult.failed(ResultCode.COMMON_PARAMETER_INVALID, message);
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.BAD_REQUEST);
    }

    /**
     * @description 用户权限不足
     */
    @ExceptionHandler(UserPermissionException.class)
    public ResponseEntity validatedPermissionException(Exception e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        log.error("api address:'{}|{}',error info:'{}'", requestMethod,requestUri, e.getMessage());
        String message = e.getMessage();
        // ResponseResult.forbidden builds the body from the message, paired with status 403.
        ResponseResult<Object> failed = ResponseResult.forbidden(message);
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.FORBIDDEN);
    }

    /**
     * @description 上传文件异常
     */
    @ExceptionHandler(FileException.class)
    public ResponseEntity fileException(FileException e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        log.error("api address:'{}|{}',error info:'{}'", requestMethod,requestUri, e.getMessage());
        String message = e.getMessage();
        // Generic file errors report SYSTEM_EXECUTION_ERROR with status 500; file errors that a
        // narrower handler below matches get more specific statuses.
        ResponseResult<Object> failed = ResponseResult.failed(ResultCode.SYSTEM_EXECUTION_ERROR, message);
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * @description 上传文件名称超出长度限制
     */
    @ExceptionHandler(FileNameLengthLimitExceededException.class)
    public ResponseEntity fileNameLengthLimitExceededException(FileNameLengthLimitExceededException e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        log.error("api address:'{}|{}',error info:'{}'", requestMethod,requestUri, e.getMessage());
        String message = e.getMessage();
        ResponseResult<Object> failed = ResponseResult.failed(ResultCode.SYSTEM_EXECUTION_ERROR, message);
        // Name length failures use status 411 while keeping the generic SYSTEM_EXECUTION_ERROR
        // code in the body.
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.LENGTH_REQUIRED);
    }

    /**
     * Handles the application's own size limit exception; Spring's multipart limit below is a
     * separate type, and both report 413.
     */
    @ExceptionHandler(FileSizeLimitExceededException.class)
    public ResponseEntity fileSizeLimitExceededException(FileSizeLimitExceededException e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        log.error("api address:'{}|{}',error info:'{}'", requestMethod,requestUri, e.getMessage());
        String message = e.getMessage();
        ResponseResult<Object> failed = ResponseResult.failed(ResultCode.SYSTEM_EXECUTION_ERROR, message);
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.PAYLOAD_TOO_LARGE);
    }

    /**
     * @description 上传文件大小
     */
    @ExceptionHandler(MaxUploadSizeExceededException.class)
    public ResponseEntity sizeLimitExceededException(MaxUploadSizeExceededException e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        log.error("api address:'{}|{}',error info:'{}'", requestMethod,requestUri, e.getMessage());
        String message = e.getMessage();
        // Spring raises this when a multipart upload exceeds its configured limit, before any
        // controller code runs; the message is Spring's own text.
        ResponseResult<Object> failed = ResponseResult.failed(ResultCode.SYSTEM_EXECUTION_ERROR, message);
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.PAYLOAD_TOO_LARGE);
    }

    /**
     * @description 文件扩展名不合法
     */
    @ExceptionHandler(InvalidExtensionException.class)
    public ResponseEntity invalidExtensionException(InvalidExtensionException e, HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        log.error("api address:'{}|{}',error info:'{}'", requestMethod,requestUri, e.getMessage());
        String message = e.getMessage();
        ResponseResult<Object> failed = ResponseResult.failed(ResultCode.SYSTEM_EXECUTION_ERROR, message);
        // A rejected extension reports 415, with the exception message telling the client which
        // extension failed.
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.UNSUPPORTED_MEDIA_TYPE);
    }

    /**
     * RateLimitException 统一异常处理
     */
    @ExceptionHandler(RateLimitException.class)
    public ResponseEntity rateLimitException(RateLimitException e,
                                             HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String requestMethod = request.getMethod();
        // Rate limiting is logged at warn level rather than error.
        log.warn("api address:'{}|{}',warn info:'{}'", requestMethod,requestUri, e.getMessage());
        // The default is RATE_LIMIT with the message; a code with text overrides it in the same
        // way as in the CustomException handler. These branches call ResponseResult.failed,
        // however, not failedNoTranslate.
        ResponseResult<Object> failed = ResponseResult.failed(ResultCode.RATE_LIMIT, e.getMessage());
        if (StringUtils.hasText(e.getCode())) {
            if (StringUtils.hasText(e.getDetail())) {
                failed = ResponseResult.failed(e.getCode(), e.getMessage(), e.getDetail());
            }else{
                failed = ResponseResult.failed(e.getCode(), e.getMessage());
            }
        }
        // Every outcome of this handler carries status 429.
        return ResponseResult.setHeaderForGlobalException(failed,HttpStatus.TOO_MANY_REQUESTS);
    }
}
