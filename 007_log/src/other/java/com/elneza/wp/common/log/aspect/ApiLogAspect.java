/*
 * Times each call to a method annotated with ApiLog and, once the call returns or throws, builds
 * an OperLogEvent and publishes it through the Spring application context. The event describes the
 * HTTP request, the user, the arguments, and the result or error. The before advice starts a
 * StopWatch and pushes it on a per-thread stack. The after advices call handleLog, which stops the
 * watch held in TIME_THREADLOCAL, and then pop the stack. This lets a nested annotated call time
 * itself without disturbing the enclosing call's watch. Text taken from results, errors and
 * parameters is masked and cut to 1999 characters before it is stored.
 */
package com.elneza.wp.common.log.aspect;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.api.security.utils.SecurityUtils;
import com.elneza.wp.common.core.enums.SensitizeType;
import com.elneza.wp.common.core.utils.SensitizeUtils;
import com.elneza.wp.common.core.utils.ServletUtils;
import com.elneza.wp.common.core.utils.StrUtils;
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
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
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
 * api日志处理
 *
 */
@Slf4j
@Aspect
@Component
public class ApiLogAspect {

    @Value("${spring.application.name}")
    private String applicationName;


    /**
     * Prefixed to every resource URI built by SetResouceUri, between the HTTP method and the class
     * route.
     */
    @Value("${server.servlet.context-path}")
    private String contextPath;

    /**
     * 是否发送日志事件标识
     */
    @Value("${logging.api.enabled}")
    private boolean apiLogEnabled;



    /**
     * Watch that handleLog stops for the call now finishing; before sets it, and restoreOuterWatch
     * points it back at the enclosing call's watch afterwards.
     */
    private static final ThreadLocal<StopWatch> TIME_THREADLOCAL = new ThreadLocal<>();

    /**
     * Watches of the logged calls currently running on this thread, innermost first.
     */
    private static final ThreadLocal<Deque<StopWatch>> WATCH_STACK = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * Pops the finishing call's watch and, if an annotated call encloses it on this thread, makes
     * that call's still-running watch current again. poll on an empty deque returns null instead
     * of throwing. With no enclosing call, TIME_THREADLOCAL keeps the popped watch until the next
     * before replaces it.
     */
    private static void restoreOuterWatch() {
        Deque<StopWatch> watches = WATCH_STACK.get();
        watches.poll();
        StopWatch outer = watches.peek();
        if (outer != null) {
            TIME_THREADLOCAL.set(outer);
        }
    }

    /**
     * 获取方法所在类上的注解
     *
     * @param joinPoint 切点
     * @return 类上的注解，不存在时为null
     */
    private static <T extends Annotation> T getClassAnnotation(JoinPoint joinPoint, Class<T> cls) {
        // Looks up the annotation on the class that declares the intercepted method; returns null
        // when that class lacks it.
        return ((MethodSignature) joinPoint.getSignature()).getMethod().getDeclaringClass().getAnnotation(cls);
    }

    /**
     * 获取方法上的注解
     *
     * @param joinPoint 切点
     * @return 方法上的注解，不存在时为null
     */
    private static <T extends Annotation> T getMethodAnnotation(JoinPoint joinPoint, Class<T> cls) {
        // Reads the annotation directly from the intercepted Method object; returns null when it
        // is absent.
        return ((MethodSignature) joinPoint.getSignature()).getMethod().getAnnotation(cls);
    }

    // 配置织入点
    @Pointcut("@annotation(com.elneza.wp.common.log.annotation.ApiLog)")
    public void logPointCut() {
    }

    /**
     * Runs before each ApiLog method, so the measured duration starts here and not at request
     * arrival.
     */
    @Before("logPointCut()")
    public void before(JoinPoint joinPoint){
        StopWatch stopWatch = new StopWatch();
        // A fresh watch replaces whatever an earlier call left on this thread; an enclosing
        // call's watch is restored when this call ends.
        TIME_THREADLOCAL.set(stopWatch);
        // Pushing keeps one watch per active annotated call; for a nested call A -> B the stack is
        // [B, A], and B's after advice restores A.
        WATCH_STACK.get().push(stopWatch);
        //启动计时器
        stopWatch.start();
    }

        /**
         * 处理完请求后执行
         *
         * @param joinPoint
         */
        @AfterReturning(pointcut = "logPointCut()", returning = "jsonResult")
        public void doAfterReturning (JoinPoint joinPoint, Object jsonResult){
            // The finally makes every before push matched by exactly one pop, even if handleLog
            // throws outside its own catch.
            try {
                // When logging is disabled no event is built and the watch is never stopped, but
                // it is still popped.
                if (apiLogEnabled) {
                    handleLog(joinPoint, null, jsonResult);
                }
            } finally {
                restoreOuterWatch();
            }
        }

        /**
         * 组装日志事件并发布
         */
        protected void handleLog ( final JoinPoint joinPoint, final Exception e, Object jsonResult){
            // 获得注解
            ApiLog controllerLog = getAnnotationLog(joinPoint);
            // The pointcut already requires ApiLog, so null here comes only from getAnnotationLog
            // failing to resolve the method.
            if (controllerLog == null) {
                return;
            }
            if (!controllerLog.isSaveLog()) {
                return;
            }
            // request may be null when no servlet request is bound to the thread; requestType then
            // stays empty.
            HttpServletRequest request=ServletUtils.getRequest();
            OperLogEvent operLogEvent = new OperLogEvent();
            String requestType = "";
            //记录请求方式，接口路由
            if(Objects.nonNull(request)){
                requestType = request.getMethod();
                operLogEvent.setOperUrl(request.getRequestURI());
            }
            try {
                // The nested try lets a missing or failing security context leave operUser unset
                // without abandoning the event.
                try {
                    // 用户名
                    operLogEvent.setOperUser(SecurityUtils.getUsername());
                } catch (Exception ignored) {

                }
                //接口路由-标准url
                SetResouceUri(requestType, joinPoint, operLogEvent);
                //操作模块
                operLogEvent.setModule(controllerLog.module());
                //成功记录
                operLogEvent.setStatus(BusinessStatus.SUCCESS.ordinal());
                //ip
                operLogEvent.setOperIp(IpUtils.getIpAddr(request));
                //json格式结果
                if (Objects.nonNull(jsonResult)) {
                    // Serializes the return value to JSON, masks sensitive columns, then keeps
                    // characters 0 to 1998 so the stored text stays under 2000.
                    operLogEvent.setJsonResult(StrUtil.sub(SensitizeUtils.jsonColumn(JSONUtil.toJsonStr(jsonResult)), 0, 1999));
                }
                //创建时间
                operLogEvent.setCreateTime(LocalDateTime.now());
                // Status was set to SUCCESS above; an exception overwrites it with FAIL, so the
                // same method serves both advices.
                if (e != null) {
                    String errorMessage = e.getMessage();
                    // A blank message falls back to toString(), which gives at least the exception
                    // class name; that fallback is not truncated.
                    if (StrUtil.isBlank(errorMessage)) {
                        errorMessage = e.toString();
                    } else {
                        errorMessage = StrUtil.sub(errorMessage, 0, 1999);
                    }
                    //失败记录
                    operLogEvent.setStatus(BusinessStatus.FAIL.ordinal());
                    //错误消息
                    operLogEvent.setErrorMsg(errorMessage);
                }
                // 设置方法名称
                String className = joinPoint.getTarget().getClass().getName();
                //获得当前方法名称
                String methodName = joinPoint.getSignature().getName();
                //类+当前方法名称
                operLogEvent.setMethod(className + "." + methodName + "()");
                //请求方式
                operLogEvent.setRequestMethod(requestType);
                // 处理设置注解上的参数
                getControllerMethodDescription(joinPoint, controllerLog, operLogEvent, request);
                //结束计时，获得请求花费时间
                StopWatch stopWatch = TIME_THREADLOCAL.get();
                // The duration therefore also includes the time spent assembling the event above,
                // not just the advised method.
                stopWatch.stop();
                operLogEvent.setDuration(stopWatch.getTime());
                // 发布事件
                SpringUtil.getApplicationContext().publishEvent(operLogEvent);


            } catch (Exception exp) {

                // 记录本地异常日志
                log.error("==前置通知异常==");
                // Any failure while building or publishing is only logged here, so the event is
                // dropped and the advised call's outcome is unaffected.
                log.error("异常信息:{}", exp.getMessage());
            } finally {
                operLogEvent = null;
            }

        }

        /**
         * 异常通知用于拦截记录异常日志
         */
        @AfterThrowing(value = "logPointCut()", throwing = "e")
        public void doAfterThrowing (JoinPoint joinPoint, Exception e){
            // Runs for both logging states; handleLog itself is skipped below when disabled.
            log.debug("isEnabled:" + apiLogEnabled);
            try {
                if (apiLogEnabled) {
                    handleLog(joinPoint, e, null);
                }
            } finally {
                restoreOuterWatch();
            }
        }

        /**
         * Copies the ApiLog attributes into the event, storing the businessType and operatorType
         * enums as ordinals; module is set again with the same value handleLog used.
         */
        public void getControllerMethodDescription (JoinPoint joinPoint, ApiLog apiLog, OperLogEvent operationLog, HttpServletRequest request) throws Exception {
            // 设置action动作
            operationLog.setBusinessType(apiLog.businessType().ordinal());
            // 设置操作模块
            operationLog.setModule(apiLog.module());
            // 设置操作人类别
            operationLog.setOperatorType(apiLog.operatorType().ordinal());
            // 是否需要保存request，参数和值
            if (apiLog.isSaveRequestData()) {
                // 获取参数的信息，放到日志中。
                try {
                    // Parameter extraction failures, such as a malformed percent escape in the
                    // query string, become the stored operParam text instead of aborting the
                    // event.
                    setRequestValue(joinPoint, operationLog, request);
                } catch (Exception e) {
                    operationLog.setOperParam("请求参数解析失败" + ",原因" + e.getMessage());
                }

            }

        }

        /**
         * 获取请求的参数，放到log中
         *
         * @param operationLog 操作日志
         * @throws Exception 异常
         */
        private void setRequestValue (JoinPoint joinPoint, OperLogEvent operationLog, HttpServletRequest request) throws Exception {
            String params = "";
            // When no request was bound the method is empty, so neither branch runs and request is
            // never dereferenced.
            String requestCategory = operationLog.getRequestMethod();
            if (HttpMethod.GET.name().equals(requestCategory)) {
                String urlParameter = request.getQueryString();
                if (StrUtils.isNotEmpty(urlParameter)) {
                    // Query strings are stored decoded as UTF-8, so a%20b is logged as a b.
                    urlParameter = URLDecoder.decode(urlParameter, StandardCharsets.UTF_8);
                } else {
                    urlParameter = "";
                }
                params = urlParameter;
            }
            // Only PUT and POST bodies come from the method arguments; DELETE, PATCH and other
            // methods leave params empty, and operParam is then not set.
            if (HttpMethod.PUT.name().equals(requestCategory) || HttpMethod.POST.name().equals(requestCategory)) {
                params = argsArrayToString(joinPoint.getArgs());
            }
            if (StrUtils.isNotBlank(params)) {
                // Blank params leave operParam untouched, which keeps any earlier value.
                operationLog.setOperParam(StrUtil.sub(SensitizeUtils.sensitize(SensitizeType.JSONCOLUMN, params), 0, 1999));
            }
        }

        /**
         * 是否存在注解，如果存在就获取
         */
        private ApiLog getAnnotationLog (JoinPoint joinPoint){
            try {
                Signature signature = joinPoint.getSignature();
                // A non-method join point makes this cast throw; the catch logs it and the method
                // returns null.
                MethodSignature methodSignature = (MethodSignature) signature;
                Method method = methodSignature.getMethod();

                if (method != null) {
                    return method.getAnnotation(ApiLog.class);
                }
            } catch (Exception ex) {
                log.error(ex.getMessage());
            }
            return null;
        }

        /**
         * 参数拼装
         */
        private String argsArrayToString (Object[]paramsArray){
            StringBuilder sb = new StringBuilder();
            // Null, empty or fully filtered argument arrays yield an empty string.
            if (paramsArray != null && paramsArray.length > 0) {
                for (int i = 0; i < paramsArray.length; i++) {
                    // Nulls and filtered objects (uploads, servlet request/response, binding
                    // results) are skipped rather than serialized.
                    if (paramsArray[i] != null && !isFilterObject(paramsArray[i])) {
                        try {
                            // An argument whose JSON conversion throws is silently dropped, so the
                            // output can lack some arguments without any sign.
                            Object jsonObj = JSONUtil.parse(paramsArray[i]);
                            sb.append(jsonObj.toString()).append(" ");
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // trim removes the separator after the last argument; for args [{"a":1}, request] the
            // result is {"a":1}.
            return sb.toString().trim();
        }

        /**
         * 判断是否需要过滤的对象。
         *
         * @param o 对象信息。
         * @return 如果是需要过滤的对象，则返回true；否则返回false。
         */
        @SuppressWarnings("rawtypes")
        public boolean isFilterObject ( final Object o){
            Class<?> clazz = o.getClass();
            if (clazz.isArray()) {
                // isAssignableFrom tests whether the element type is MultipartFile or one of its
                // supertypes, so Object[] arrays also count as filtered.
                return clazz.getComponentType().isAssignableFrom(MultipartFile.class);
            } else if (Collection.class.isAssignableFrom(clazz)) {
                Collection collection = (Collection) o;
                // Only the first element is inspected, and the loop returns on it; an empty
                // collection falls through to the final check, which is false.
                for (Object value : collection) {
                    return value instanceof MultipartFile;
                }
            } else if (Map.class.isAssignableFrom(clazz)) {
                Map map = (Map) o;
                // As with collections, only the first entry's value decides; an empty map falls
                // through.
                for (Object value : map.entrySet()) {
                    Map.Entry entry = (Map.Entry) value;
                    return entry.getValue() instanceof MultipartFile;
                }
            }
            return o instanceof MultipartFile || o instanceof HttpServletRequest || o instanceof HttpServletResponse
                    || o instanceof BindingResult;
        }

        /**
         * 设置标准url路由：请求方式|contextPath + 类路由 + 方法路由
         */
        private void SetResouceUri (String requestType, JoinPoint joinPoint, OperLogEvent log){
            // Builds METHOD|contextPath+classRoute+methodRoute, e.g. POST, /api,
            // @RequestMapping("/user") and @PostMapping("/add") give POST|/api/user/add.
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(requestType);
            urlBuilder.append("|");
            //获得contextPath
            urlBuilder.append(contextPath);
            //获得类的路由
            RequestMapping requestMapping = getClassAnnotation(joinPoint, RequestMapping.class);
            // Only the first entry of the value attribute is used; a mapping declared through path
            // alone, or with no value, adds nothing.
            if (Objects.nonNull(requestMapping) && ArrayUtil.isNotEmpty(requestMapping.value())) {
                String controllerUrl = requestMapping.value()[0];
                //加上类路由
                urlBuilder.append(controllerUrl);
            }
            //加上方法路由
            urlBuilder.append(getMethodApiUrl(requestType, joinPoint));
            log.setResourceUri(urlBuilder.toString());
        }

        /**
         * 获得方法api名称
         */
        private String getMethodApiUrl (String requestType, JoinPoint joinPoint){
            // The annotation checked is chosen by the actual HTTP method. A method mapped only
            // with RequestMapping, or called with HEAD or OPTIONS, contributes an empty route.
            if (StrUtils.equals(requestType, RequestMethod.GET.toString())) {
                GetMapping getMapping = getMethodAnnotation(joinPoint, GetMapping.class);
                if (Objects.nonNull(getMapping) && ArrayUtil.isNotEmpty(getMapping.value())) {
                    return getMapping.value()[0];
                }
            } else if (StrUtils.equals(requestType, RequestMethod.POST.toString())) {
                PostMapping postMapping = getMethodAnnotation(joinPoint, PostMapping.class);
                if (Objects.nonNull(postMapping) && ArrayUtil.isNotEmpty(postMapping.value())) {
                    return postMapping.value()[0];
                }
            } else if (StrUtils.equals(requestType, RequestMethod.PUT.toString())) {
                PutMapping putMapping = getMethodAnnotation(joinPoint, PutMapping.class);
                if (Objects.nonNull(putMapping) && ArrayUtil.isNotEmpty(putMapping.value())) {
                    return putMapping.value()[0];
                }
            } else if (StrUtils.equals(requestType, RequestMethod.PATCH.toString())) {
                PatchMapping patchMapping = getMethodAnnotation(joinPoint, PatchMapping.class);
                if (Objects.nonNull(patchMapping) && ArrayUtil.isNotEmpty(patchMapping.value())) {
                    return patchMapping.value()[0];
                }
            } else if (StrUtils.equals(requestType, RequestMethod.DELETE.toString())) {
                DeleteMapping deleteMapping = getMethodAnnotation(joinPoint, DeleteMapping.class);
                if (Objects.nonNull(deleteMapping) && ArrayUtil.isNotEmpty(deleteMapping.value())) {
                    return deleteMapping.value()[0];
                }
            }
            // Also reached when the matching annotation is absent or has no value.
            return "";
        }
    }
