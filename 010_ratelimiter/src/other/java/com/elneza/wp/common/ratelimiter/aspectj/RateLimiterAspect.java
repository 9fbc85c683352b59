/*
 * Throttles methods annotated with Limiter using in-memory Guava token buckets. The around advice
 * asks getCombineKey for a bucket key built from three parts: the request URI, the client IP when
 * the limit type is IP, and the annotation key, which may be a SpEL expression over the method
 * arguments. Each distinct key gets its own RateLimiter, created on first use and kept in
 * limitMap, which every call on this aspect instance shares. A call that cannot take a token at
 * once is rejected with RateLimitException; otherwise the target method runs.
 */
package com.elneza.wp.common.ratelimiter.aspectj;

import cn.hutool.core.util.ArrayUtil;

import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.exception.RateLimitException;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.ServletUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.RateLimiter;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.ParserContext;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * 限流处理
 */
@Slf4j
@Aspect
public class RateLimiterAspect {

    private final ExpressionParser parser = new SpelExpressionParser();

    private final ParserContext parserContext = new TemplateParserContext();

    private final ParameterNameDiscoverer parameterNameDiscoverer = new DefaultParameterNameDiscoverer();

    /**
     * Buckets by combined key, held in a concurrent map because the advice runs on many request
     * threads at once.
     */
    private final Map<String, RateLimiter> limitMap = Maps.newConcurrentMap();

    @Around("@annotation(com.elneza.wp.common.ratelimiter.annotation.Limiter)")
    public Object around(ProceedingJoinPoint pjp) throws Throwable {
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        Method method = signature.getMethod();
        Limiter limiter = method.getAnnotation(Limiter.class);
        String combineKey = getCombineKey(limiter, pjp);
        // The double cast matters: count 10 and time 60 give 10.0 / 60 ≈ 0.167 permits per second,
        // one every 6 seconds, while int division would give 0, which Guava rejects. Two threads
        // may both pass this check; putIfAbsent keeps the first bucket and the get below returns
        // it, so both share it.
        if (!limitMap.containsKey(combineKey)) {
            // 如果map中还没有该key对应的桶,说明还没有给其发放"令牌"
            // 所以我们就需要去创建/配置一个RateLimiter实例来发放"令牌"，
            // RateLimiter.create()中的参数是指1秒钟发放N个"令牌", 这里为 count / time
            RateLimiter rateLimiter = RateLimiter.create((double) limiter.count() / limiter.time());
            // 将创建的RateLimiter实例注入到这个map中，通过key键来保存它。
            // 因为我们需要让每个方法都有自己的"冷却时间"，所以在拼装每个方法的key来保证其唯一性。
            limitMap.putIfAbsent(combineKey, rateLimiter);
            log.debug("新建了令牌桶={}，容量={}", combineKey, limiter.count());
        }
        // 从 limitMap 中取出 发放"令牌"的桶rateLimiter
        RateLimiter rateLimiter = limitMap.get(combineKey);
        // 检查当前流量是否超过了每秒放行的请求
        // rateLimiter.tryAcquire()：从桶中获取 1 个令牌，返回是否获取到令牌
        boolean acquire = rateLimiter.tryAcquire();
        // 如果"获取令牌"失败，我们就抛出一个"接口访问过于频繁"的异常
        if (!acquire) {
            log.debug("令牌桶={}，获取令牌失败", combineKey);
            String message = limiter.message();
            // A message wrapped in braces is an i18n key: the default {rate.limiter.message} is
            // looked up as rate.limiter.message. Any other text is thrown as written.
            if (StringUtils.startsWith(message, "{") && StringUtils.endsWith(message, "}")) {
                message = MessageUtils.message(StringUtils.substring(message, 1, message.length() - 1));
            }
            throw new RateLimitException(message);
        }
        log.debug("缓存key => '{}', 限制次数 => {}", combineKey, limiter.count());
        // 如果"获取令牌"成功，我们就继续去执行方法体里的代码，至于怎么执行，这就是"pjp"的作用。
        return pjp.proceed();
    }

    /**
     * 计算最终的KEY
     *
     * @param limit Limiter 注解
     * @param pjp   ProceedingJoinPoint
     * @return key
     */
    public String getCombineKey(Limiter limit, ProceedingJoinPoint pjp) {
        String key = limit.key();
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        Method method = signature.getMethod();
        // Only keys containing # are evaluated as SpEL; others, including the default empty key,
        // are appended literally with no trailing colon.
        if (StringUtils.containsAny(key, "#")) {
            Object[] args = pjp.getArgs();
            // Parameter names let each argument be bound as a SpEL variable, so #id refers to the
            // parameter named id.
            String[] parameterNames = parameterNameDiscoverer.getParameterNames(method);
            if (ArrayUtil.isEmpty(parameterNames)) {
                throw new CustomException("限流key解析异常!请联系管理员!");
            }
            // 每次调用使用独立的上下文，避免并发请求之间互相覆盖参数
            EvaluationContext context = new StandardEvaluationContext();
            // 设置参数值
            for (int i = 0; i < parameterNames.length; i++) {
                context.setVariable(parameterNames[i], args[i]);
            }
            Expression expression;
            try {
                // A key wrapped in the template delimiters #{ and } is parsed as a template;
                // anything else, such as #id, is parsed as a plain expression.
                if (StringUtils.startsWith(key, parserContext.getExpressionPrefix())
                        && StringUtils.endsWith(key, parserContext.getExpressionSuffix())) {
                    expression = parser.parseExpression(key, parserContext);
                } else {
                    expression = parser.parseExpression(key);
                }
                // The evaluated value gets a trailing colon, and any parse or evaluation error is
                // rethrown as CustomException.
                key = (String) expression.getValue(context, String.class) + ":";
            } catch (Exception e) {
                throw new CustomException("限流key解析异常!请联系管理员!");
            }
        }
        StringBuilder stringBuffer = new StringBuilder("global:rate_limit:");
        // requireNonNull throws NullPointerException if getRequest returns null.
        stringBuffer.append(Objects.requireNonNull(ServletUtils.getRequest()).getRequestURI()).append(":");
        if (limit.limitType() == LimitType.IP) {
            // 将请求者IP放到限流的KEY中。
            stringBuffer.append(IpUtils.getIpAddr(ServletUtils.getRequest())).append(":");
        }
        return stringBuffer.append(key).toString();
    }
}
