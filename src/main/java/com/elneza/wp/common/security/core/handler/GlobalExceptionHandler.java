/*
 * Turns exceptions thrown while handling a request into ResponseResult bodies, each wrapped by
 * ResponseResult.toResponseEntity with an HTTP status chosen per exception type. Spring picks the
 * handler whose declared type is closest to the thrown exception, so the Exception handler only
 * catches what no narrower handler claims. Almost every handler first logs the request method and
 * URI through logError or logWarning, then builds the result from a ResultCode, the exception's
 * own code or message, or both. The script result handler alone neither logs nor takes the
 * request, and it can answer with success.
 */
package com.elneza.wp.common.security.core.handler;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.elneza.wp.common.core.exception.ArgumentNotValidException;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.exception.CustomObjectException;
import com.elneza.wp.common.core.exception.NoDataException;
import com.elneza.wp.common.core.exception.RateLimitException;
import com.elneza.wp.common.core.exception.ScriptResultException;
import com.elneza.wp.common.core.exception.file.FileException;
import com.elneza.wp.common.core.exception.file.FileNameLengthLimitExceededException;
import com.elneza.wp.common.core.exception.file.InvalidExtensionException;
import com.elneza.wp.common.core.exception.user.UserPermissionException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.time.format.DateTimeParseException;
import java.util.Objects;

import javax.naming.SizeLimitExceededException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.servlet.resource.NoResourceFoundException;

@Slf4j
@RestControllerAdvice
public class GlobalExceptionHandler
{
    @ExceptionHandler(value = NullPointerException.class)
    public ResponseEntity nullPointerException(NullPointerException e, HttpServletRequest request)
    {
        // Passing true logs the full stack trace here, while the body carries only the fixed
        // null-pointer code with no exception text.
        logError(request, e, true);
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCode(ResultCode.SYSTEM_NULL_POINTER_ERROR), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @ExceptionHandler(DateTimeParseException.class)
    public ResponseEntity dateTimeParseException(DateTimeParseException e,
                                                 HttpServletRequest request)
    {
        logError(request, e, true);
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCodeWithSuffix(ResultCode.COMMON_DATETIME_PARSE_EXCEPTION, e.getMessage()), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    // Custom Exception
    @ExceptionHandler(value = CustomException.class)
    public ResponseEntity customException(CustomException e, HttpServletRequest request)
    {
        // Starts from the generic execution error with the message appended. When the exception
        // has a code, that code and message replace it, with the detail added only if the detail
        // has text. Example: code "A1" with a blank detail gives create("A1", message). The status
        // is 417 in every case.
        logError(request, e, false);
        ResponseResult responseResult = ResponseResult.fromErrorCodeWithSuffix(ResultCode.SYSTEM_EXECUTION_ERROR, e.getMessage());
        if (StringUtils.hasText(e.getCode()))
        {
            if (StringUtils.hasText(e.getDetail()))
                responseResult = ResponseResult.createWithDetail(e.getCode(), e.getMessage(), e.getDetail());
            else
                responseResult = ResponseResult.create(e.getCode(), e.getMessage());
        }
        return ResponseResult.toResponseEntity(responseResult, HttpStatus.EXPECTATION_FAILED);
    }

    @ExceptionHandler(value = CustomObjectException.class)
    public ResponseEntity businessObjectException(CustomObjectException e, HttpServletRequest request)
    {
        logError(request, e, false);
        // Three steps, where a later one overrides an earlier one. A blank code falls back to the
        // generic error, and a non-null object overrides both, even when the code is blank.
        ResponseResult resultResponse = ResponseResult.createResolved(e.getCode(), e.getMessage());
        if (!StringUtils.hasText(e.getCode()))
            resultResponse = ResponseResult.fromErrorCodeWithSuffix(ResultCode.SYSTEM_EXECUTION_ERROR, e.getMessage());
        if (Objects.nonNull(e.getObject()))
        {
            resultResponse = ResponseResult.createWithObject(e.getCode(), e.getMessage(), e.getObject());
        }
        return ResponseResult.toResponseEntity(resultResponse, HttpStatus.EXPECTATION_FAILED);
    }

    @ExceptionHandler(value = Exception.class)
    public ResponseEntity handleException(Exception e, HttpServletRequest request)
    {
        logError(request, e, true);
        // Narrows one message pattern to a dedicated code with 417. Every other unhandled
        // exception gets 500 with its message appended.
        if (StringUtil.contains(e.getMessage(), "out of range of int"))
        {
            return ResponseResult.toResponseEntity(ResponseResult.fromErrorCode(ResultCode.UN_REASONABLE_VALUE_SETTING), HttpStatus.EXPECTATION_FAILED);
        }
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCodeWithSuffix(ResultCode.SYSTEM_EXECUTION_ERROR, e.getMessage()), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @ExceptionHandler(value = NoResourceFoundException.class)
    public ResponseEntity handleNoResourceFoundException(NoResourceFoundException e, HttpServletRequest request)
    {
        // Logged only as a warning, with 404 and the generic code plus the message.
        logWarning(request, e);
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCodeWithSuffix(ResultCode.SYSTEM_EXECUTION_ERROR, e.getMessage()), HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler(value = NoDataException.class)
    public ResponseEntity noDataException(NoDataException e, HttpServletRequest request)
    {
        logError(request, e, false);
        // Uses the exception's own result code and remark instead of a fixed code, always with
        // 404.
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCodeWithSuffix(e.getResultCode(), e.getRemark()), HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler(ScriptResultException.class)
    public ResponseEntity throwScriptResultException(ScriptResultException e)
    {
        // The script outcome travels as an exception. A code equal to SUCCESS's code turns the
        // remark into success data with 200. Any other code keeps the remark as data with an empty
        // suffix and 417.
        ResultCode resultCode = e.getResultCode();
        HttpStatus httpStatus = HttpStatus.EXPECTATION_FAILED;
        ResponseResult responseResult;
        if (resultCode.getCode().equals(ResultCode.SUCCESS.getCode()))
        {
            responseResult = ResponseResult.successWithData(e.getRemark());
            httpStatus = HttpStatus.OK;
        }
        else
        {
            responseResult = ResponseResult.fromErrorCodeWithSuffixAndData(e.getResultCode(), "", e.getRemark());
        }
        return ResponseResult.toResponseEntity(responseResult, httpStatus);
    }

    /**
     * MethodArgumentNotValidException extends Spring's BindException, so one parameter type covers
     * both. Only the first error's default message is reported, and getFirst needs at least one
     * error.
     */
    @ExceptionHandler(value = {BindException.class, MethodArgumentNotValidException.class})
    public ResponseEntity validatedBindException(BindException e, HttpServletRequest request)
    {
        logError(request, e, false);
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCodeWithSuffix(ResultCode.SYSTEM_EXECUTION_ERROR, e.getAllErrors().getFirst().getDefaultMessage()), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @ExceptionHandler(value = ArgumentNotValidException.class)
    public ResponseEntity validatedException(Exception e, HttpServletRequest request)
    {
        logError(request, e, false);
        // Custom argument validation failures answer 400 with the parameter-invalid code and the
        // exception message.
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCodeWithSuffix(ResultCode.COMMON_PARAMETER_INVALID, e.getMessage()), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(value = UserPermissionException.class)
    public ResponseEntity validatedPermissionException(Exception e, HttpServletRequest request)
    {
        logError(request, e, false);
        // Permission failures use the forbidden result builder with the message and 403.
        return ResponseResult.toResponseEntity(ResponseResult.forbidden(e.getMessage()), HttpStatus.FORBIDDEN);
    }

    @ExceptionHandler(value = FileException.class)
    public ResponseEntity fileException(FileException e, HttpServletRequest request)
    {
        logError(request, e, false);
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCodeWithSuffix(ResultCode.SYSTEM_EXECUTION_ERROR, e.getMessage()), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @ExceptionHandler(value = FileNameLengthLimitExceededException.class)
    public ResponseEntity fileNameLengthLimitExceededException(FileNameLengthLimitExceededException e, HttpServletRequest request)
    {
        logError(request, e, false);
        // Same body as a general file error, but with status 411.
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCodeWithSuffix(ResultCode.SYSTEM_EXECUTION_ERROR, e.getMessage()), HttpStatus.LENGTH_REQUIRED);
    }

    @ExceptionHandler(value = MaxUploadSizeExceededException.class)
    public ResponseEntity maxUploadSizeExceededException(MaxUploadSizeExceededException e, HttpServletRequest request)
    {
        logError(request, e, false);
        // The exception's message is not used; the template is filled with the fixed value 2L, and
        // the status is 413.
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCodeWithValues(ResultCode.RESOURCE_FILE_MAX_SIZE_EXCEPTION, 2L), HttpStatus.PAYLOAD_TOO_LARGE);
    }

    @ExceptionHandler(value = SizeLimitExceededException.class)
    public ResponseEntity sizeLimitExceededException(SizeLimitExceededException e, HttpServletRequest request)
    {
        logError(request, e, false);
        // This is the javax.naming type, not a multipart one; it answers 413 with the message
        // appended.
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCodeWithSuffix(ResultCode.SYSTEM_EXECUTION_ERROR, e.getMessage()), HttpStatus.PAYLOAD_TOO_LARGE);
    }

    @ExceptionHandler(value = InvalidExtensionException.class)
    public ResponseEntity invalidExtensionException(InvalidExtensionException e, HttpServletRequest request)
    {
        logError(request, e, false);
        // A rejected extension answers 415 with the generic code and the message.
        return ResponseResult.toResponseEntity(ResponseResult.fromErrorCodeWithSuffix(ResultCode.SYSTEM_EXECUTION_ERROR, e.getMessage()), HttpStatus.UNSUPPORTED_MEDIA_TYPE);
    }

    @ExceptionHandler(value = RateLimitException.class)
    public ResponseEntity rateLimitException(RateLimitException e, HttpServletRequest request)
    {
        logWarning(request, e);
        // Defaults to RATE_LIMIT with the message. A code on the exception switches to the
        // resolved builders, adding the detail when it has text. The status is always 429.
        ResponseResult resultResponse = ResponseResult.fromErrorCodeWithSuffix(ResultCode.RATE_LIMIT, e.getMessage());
        if (StringUtils.hasText(e.getCode()))
        {
            if (StringUtils.hasText(e.getDetail()))
                resultResponse = ResponseResult.createResolvedWithDetail(e.getCode(), e.getMessage(), e.getDetail());
            else
                resultResponse = ResponseResult.createResolved(e.getCode(), e.getMessage());
        }
        return ResponseResult.toResponseEntity(resultResponse, HttpStatus.TOO_MANY_REQUESTS);
    }

    /**
     * With onlyPrintRootMessage true, the exception is passed beyond the placeholders so SLF4J
     * prints its stack trace, except for URIs containing "/alarmSub/connect", which get only the
     * root-cause message. With false, only the root-cause message is logged.
     */
    private void logError(HttpServletRequest request, Exception e, boolean onlyPrintRootMessage)
    {
        String apiAddress = request.getRequestURI();
        String apiMethod = request.getMethod();
        if (onlyPrintRootMessage)
        {
            if (StringUtil.contains(apiAddress, "/alarmSub/connect"))
                log.error("api address:'{}|{}' sse error: {}", apiMethod, apiAddress, ExceptionUtil.getRootCauseMessage(e));
            else
                log.error("api address:'{}|{}' error.", apiMethod, apiAddress, e);
        }
        else
            log.error("api address:'{}|{}',error info:'{}'", apiMethod, apiAddress, ExceptionUtil.getRootCauseMessage(e));
    }

    private void logWarning(HttpServletRequest request, Exception e)
    {
        String apiAddress = request.getRequestURI();
        String apiMethod = request.getMethod();
        // Logs at warn level with only the root-cause message, so no stack trace is printed.
        log.warn("api address:'{}|{}',warn info:'{}'", apiMethod, apiAddress, ExceptionUtil.getRootCauseMessage(e));
    }
}
