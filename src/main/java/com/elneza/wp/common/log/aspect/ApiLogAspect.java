/*
 * Builds and publishes one operation-log event for each call to a method annotated with ApiLog.
 * before() starts a stopwatch in a thread-local and stacks any watch from an enclosing logged
 * call. When the method returns or throws, handleLog fills an OperLogEvent from the current
 * servlet request, the annotation, the arguments, the result or exception and the elapsed time,
 * then publishes it through the Spring application context. The finally blocks in both
 * after-advice methods restore the enclosing stopwatch whichever way the call ends. A record is
 * built only when logging.api.enabled is true and the annotation's isSaveLog is set.
 */
package com.elneza.wp.common.log.aspect;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.enums.SensitizeType;
import com.elneza.wp.common.core.utils.ServletUtils;
import com.elneza.wp.common.core.utils.SensitizeUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessStatus;
import com.elneza.wp.common.log.event.OperLogEvent;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.time.StopWatch;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.MultipartFile;

/**
 * API日志切面处理
 */
@Aspect
@Component
@Slf4j
public class ApiLogAspect {
    @Value("${spring.application.name}")
    private String applicationName;
    /**
     * Placed between the HTTP method and the mapping paths when setResourceUri builds resourceUri.
     */
    @Value("${server.servlet.context-path}")
    private String contextPath;
    /**
     * Both after-advice methods check this flag; when it is false no event is built, but the
     * stopwatch stack is still popped.
     */
    @Value("${logging.api.enabled}")
    private boolean apiLogEnabled;
    /**
     * Set in before() and read in handleLog() on the same thread. A nested logged call saves the
     * enclosing watch and restores it when it returns, so each record measures its own call.
     */
    private static final ThreadLocal<StopWatch> TIME_THREADLOCAL = new ThreadLocal<>();
    /**
     * Holds the watches of enclosing logged calls. For outer call A with nested call B, A pushes
     * null and B pushes A's watch; B's exit restores A's watch and A's exit restores null. A
     * LinkedList is used because it accepts those null pushes.
     */
    private static final ThreadLocal<Deque<StopWatch>> OUTER_THREADLOCAL = ThreadLocal.withInitial(LinkedList::new);


    /**
     * 获取相关Annotation
     */
    private static <T extends Annotation> T getClassAnnotation(JoinPoint joinPoint, Class<T> annotationType) {
        // Supplies the class-level RequestMapping prefix for setResourceUri; returns null when the
        // declaring class has no such annotation.
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();
        Class<?> targetClass = method.getDeclaringClass();
        return targetClass.getAnnotation(annotationType);
    }

    /**
     * Returns null when the method lacks the requested mapping annotation, which getMethodApiUrl
     * treats as an empty path.
     */
    private static <T extends Annotation> T getMethodAnnotation(JoinPoint joinPoint, Class<T> annotationType) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();
        return method.getAnnotation(annotationType);
    }


    /**
     * 定义日志操作AOP切入点
     */
    @Pointcut("@annotation(com.elneza.wp.common.log.annotation.ApiLog)")
    public void logPointCut() {

    }

    @Before("logPointCut()")
    public void before(JoinPoint joinPoint) {
        // The current watch must be saved before set() replaces it, or an enclosing call would
        // lose its timing.
        OUTER_THREADLOCAL.get().push(TIME_THREADLOCAL.get());
        StopWatch stopWatch = new StopWatch();
        TIME_THREADLOCAL.set(stopWatch);
        stopWatch.start();
    }


    /**
     * 处理完请求后执行
     *
     * @param joinPoint 切点
     */
    @AfterReturning(pointcut = "logPointCut()", returning = "jsonResult")
    public void doAfterReturning(JoinPoint joinPoint, Object jsonResult) {
        try {
            if (apiLogEnabled) {
                handleLog(joinPoint, null, jsonResult);
            }
        } finally {
            // Runs even when logging is disabled or handleLog fails, so the stack stays balanced
            // with the push in before().
            TIME_THREADLOCAL.set(OUTER_THREADLOCAL.get().pollFirst());
        }
    }

    /**
     * The success path passes e as null, and the failure path passes jsonResult as null.
     */
    protected void handleLog(final JoinPoint joinPoint, final Exception e, Object jsonResult) {
        ApiLog controllerLog = getAnnotationLog(joinPoint);
        if (controllerLog == null) {
            return;
        }
        // Returning here leaves the watch running; the caller's finally block discards it.
        if (!controllerLog.isSaveLog()) {
            return;
        }
        HttpServletRequest request = ServletUtils.getRequest();
        OperLogEvent operLog = new OperLogEvent();
        String reqmethod="";
       // With no current request, reqmethod stays empty and operUrl stays null. An empty reqmethod
       // makes getMethodApiUrl return "" and makes setRequestValue record no parameters.
       if(Objects.nonNull(request)){
           reqmethod = request.getMethod();
           operLog.setOperUrl(request.getRequestURI());
       }
        try {
            // A failed username lookup is ignored and leaves operUser null rather than dropping
            // the record.
            operLog.setOperUser(LoginUserHolder.getUsername());
        } catch (Exception e2) {
            // ignored
        }
        try {
            setResourceUri( reqmethod,joinPoint, operLog);
            operLog.setModule(controllerLog.module());
            // Starts as SUCCESS; the exception branch below overwrites it with FAIL.
            operLog.setStatus(BusinessStatus.SUCCESS.ordinal());
            operLog.setOperIp(IpUtils.getClientIp(request));
            if (Objects.nonNull(jsonResult)) {
                // The result is serialized to JSON, masked, then cut to at most 1999 characters.
                operLog.setJsonResult(StrUtil.sub(SensitizeUtils.sensitizeJson(JSONUtil.toJsonStr(jsonResult)), 0, 1999));
            }
            operLog.setCreateTime(LocalDateTime.now());
            // 处理设置注解上的参数
            if (e != null) {
                String msg = e.getMessage();
                // A blank message falls back to e.toString(), which is stored without the
                // 1999-character cut.
                if (StrUtil.isBlank(msg)) {
                    msg = e.toString();
                } else {
                    msg = StrUtil.sub(msg, 0, 1999);
                }
                operLog.setStatus(BusinessStatus.FAIL.ordinal());
                operLog.setErrorMsg(msg);
            }
            // 设置方法名称
            String methodName = joinPoint.getTarget().getClass().getName() + "." + joinPoint.getSignature().getName() + "()";
            operLog.setMethod(methodName);
            // Must be set before getControllerMethodDescription, because setRequestValue reads the
            // request method back from operLog.
            operLog.setRequestMethod(reqmethod);
            getControllerMethodDescription(joinPoint, controllerLog, operLog, request);

            // 设置消耗时间
            StopWatch stopTime = TIME_THREADLOCAL.get();
            // Stops the watch started by before() for this same call. getTime() then gives the
            // elapsed milliseconds.
            stopTime.stop();
            operLog.setDuration(stopTime.getTime());
            // 触发事件记录
            SpringUtil.getApplicationContext().publishEvent(operLog);
        } catch (Exception ex) {
            // Any failure while building or publishing the record is only logged, so the
            // intercepted method's result or exception is unchanged.
            log.error("==前置通知异常==");
            log.error("异常信息:{}", ex.getMessage());
        }

    }

    /**
     * 拦截异常操作
     *
     * @param joinPoint 切点
     * @param e         异常
     */
    @AfterThrowing(value = "logPointCut()", throwing = "e")
    public void doAfterThrowing(JoinPoint joinPoint, Exception e) {
        log.debug("isEnabled:" + apiLogEnabled);
        try {
            if (apiLogEnabled) {
                handleLog(joinPoint, e, null);
            }
        } finally {
            TIME_THREADLOCAL.set(OUTER_THREADLOCAL.get().pollFirst());
        }
    }

    /**
     * Inside this method, log is the ApiLog parameter, not the logger. Enum fields are stored as
     * ordinals.
     */
    public void getControllerMethodDescription(JoinPoint joinPoint, ApiLog log, OperLogEvent operationLog, HttpServletRequest request) throws Exception {
        // 设置action动作
        operationLog.setBusinessType(log.businessType().ordinal());
        // 设置标题
        operationLog.setModule(log.module());
        // 设置操作人类别
        operationLog.setOperatorType(log.operatorType().ordinal());
        // 是否需要保存request，参数和值
        if (log.isSaveRequestData()) {
            // 获取参数的信息
            try {
                // A parse failure is recorded as the parameter text, so the rest of the record is
                // still published.
                setRequestValue(joinPoint, operationLog, request);
            } catch (Exception ex) {
                operationLog.setOperParam("请求参数解析失败,原因" + ex.getMessage());
            }
        }
    }

    /**
     * 获取请求的参数，放到log中
     */
    private void setRequestValue(JoinPoint joinPoint, OperLogEvent operationLog, HttpServletRequest request) throws Exception {
        // Only GET, PUT and POST yield parameters; DELETE, PATCH or an empty method leave
        // operParam unset.
        String params = "";
        String reqmethod = operationLog.getRequestMethod();

        // 如果是GET
        if (HttpMethod.GET.name().equals(reqmethod)) {

            // request is non-null here, because reqmethod is only "GET" when handleLog found a
            // request.
            String queryString = request.getQueryString();
            // The query is URL-decoded as UTF-8, so "name=a%20b" is stored as "name=a b".
            String queryNew = StringUtil.isNotEmpty(queryString) ? URLDecoder.decode(queryString, StandardCharsets.UTF_8) : "";
            params = queryNew;
        }
        // 如果是 PUT 或者 POST
        if (HttpMethod.PUT.name().equals(reqmethod)
                || HttpMethod.POST.name().equals(reqmethod)) {
            params = argsArrayToString(joinPoint.getArgs());
        }
        if (StringUtil.isNotBlank(params)) {
            // Values are masked as JSON columns before being cut to at most 1999 characters.
            operationLog.setOperParam(StrUtil.sub(SensitizeUtils.sensitize(SensitizeType.JSONCOLUMN, params), 0, 1999));
        }
    }

    /**
     * 是否存在注解，如果存在就获取
     */
    private ApiLog getAnnotationLog(JoinPoint joinPoint) {
        // Returns null instead of throwing when the signature cannot be cast or read, so handleLog
        // skips the record.
        try {
            Signature signature = joinPoint.getSignature();
            MethodSignature methodSignature = (MethodSignature) signature;
            Method method = methodSignature.getMethod();
            if (method != null) {
                return method.getAnnotation(ApiLog.class);
            }
            return null;
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return null;
    }

    /**
     * 参数拼装
     */
    private String argsArrayToString(Object[] paramsArray) {
        StringBuilder params = new StringBuilder();
        if (paramsArray != null && paramsArray.length > 0) {
            for (int i = 0; i < paramsArray.length; i++) {
                // Each argument that is non-null and not filtered is parsed to JSON and followed
                // by a space. Arguments that cannot be parsed are skipped, so two DTO arguments
                // give "{...} {...}" after the final trim.
                if (paramsArray[i] != null && !isFilterObject(paramsArray[i])) {
                    try {
                        Object jsonObj = JSONUtil.parse(paramsArray[i]);
                        params.append(jsonObj.toString()).append(" ");
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }
        return params.toString().trim();
    }

    /**
     * 判断是否需要过滤的对象。
     *
     * @param o 对象信息。
     * @return 如果是需要过滤的对象，则返回true；否则返回false。
     */
    public boolean isFilterObject(final Object o) {
        // For an array, only the component type is checked, so MultipartFile[] and also Object[]
        // count as filtered. Collections and maps are judged by their first element or first entry
        // value alone. An empty collection or map falls through to the instanceof checks below and
        // returns false.
        Class<?> clazz = o.getClass();
        if (clazz.isArray()) {
            return clazz.getComponentType().isAssignableFrom(MultipartFile.class);
        } else if (Collection.class.isAssignableFrom(clazz)) {
            Collection collection = (Collection) o;
            for (Object value : collection) {
                return value instanceof MultipartFile;
            }
        } else if (Map.class.isAssignableFrom(clazz)) {
            Map map = (Map) o;
            for (Object value : map.entrySet()) {
                Map.Entry entry = (Map.Entry) value;
                return entry.getValue() instanceof MultipartFile;
            }
        }
        return o instanceof MultipartFile || o instanceof HttpServletRequest || o instanceof HttpServletResponse
                || o instanceof BindingResult;
    }

    /**
     * Builds "METHOD|contextPath + class path + method path"; for example POST with context
     * "/api", class "/user" and method "/add" gives "POST|/api/user/add". Only the first value of
     * each mapping is used.
     */
    private void setResourceUri(String reqmethod,JoinPoint joinPoint, OperLogEvent log) {
        StringBuilder uri = new StringBuilder();
        uri.append(reqmethod);
        uri.append("|");
        uri.append(contextPath);

        RequestMapping requestMapping = getClassAnnotation(joinPoint, RequestMapping.class);
        if (Objects.nonNull(requestMapping) && ArrayUtil.isNotEmpty(requestMapping.value())) {
            uri.append(requestMapping.value()[0]);

        }
        uri.append(getMethodApiUrl(reqmethod, joinPoint));
        log.setResourceUri(uri.toString());
    }

    private String getMethodApiUrl(String reqmethod, JoinPoint joinPoint) {
        // Uses the mapping annotation that matches the request's HTTP method. A method mapped with
        // plain RequestMapping, or with an annotation for another method, adds "".
        if (StringUtil.equals(reqmethod, RequestMethod.GET.toString())) {
            GetMapping getMapping = getMethodAnnotation(joinPoint, GetMapping.class);
            if (Objects.nonNull(getMapping) && ArrayUtil.isNotEmpty(getMapping.value())) {
                return getMapping.value()[0];
            }
        } else if (StringUtil.equals(reqmethod, RequestMethod.POST.toString())) {
            PostMapping postMapping = getMethodAnnotation(joinPoint, PostMapping.class);
            if (Objects.nonNull(postMapping) && ArrayUtil.isNotEmpty(postMapping.value())) {
                return postMapping.value()[0];
            }
        } else if (StringUtil.equals(reqmethod, RequestMethod.PUT.toString())) {
            PutMapping putMapping = getMethodAnnotation(joinPoint, PutMapping.class);
            if (Objects.nonNull(putMapping) && ArrayUtil.isNotEmpty(putMapping.value())) {
                return putMapping.value()[0];
            }
        } else if (StringUtil.equals(reqmethod, RequestMethod.PATCH.toString())) {
            PatchMapping patchMapping = getMethodAnnotation(joinPoint, PatchMapping.class);
            if (Objects.nonNull(patchMapping) && ArrayUtil.isNotEmpty(patchMapping.value())) {
                return patchMapping.value()[0];
            }
        } else if (StringUtil.equals(reqmethod, RequestMethod.DELETE.toString())) {
            DeleteMapping deleteMapping = getMethodAnnotation(joinPoint, DeleteMapping.class);
            if (Objects.nonNull(deleteMapping) && ArrayUtil.isNotEmpty(deleteMapping.value())) {
                return deleteMapping.value()[0];
            }
        }
        return "";
    }
}
