/*
 * Throttles calls to methods annotated with @Limiter, keeping one in-memory token bucket per key
 * in a Caffeine cache. around builds the key through getCombineKey from a fixed prefix, the
 * request URI, the client IP (only for IP limits) and the annotation key, which is evaluated as
 * SpEL when it contains #. It then fetches or creates the bucket and either proceeds or throws
 * RateLimitException. Each bucket starts full with count tokens, refills continuously at count per
 * time seconds, and is evicted after time seconds without use. Buckets live only in this JVM's
 * memory, so separate instances keep separate limits.
 */
package com.elneza.wp.common.ratelimiter.aspectj;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.exception.RateLimitException;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.ServletUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.config.properties.RateLimiterProperties;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Expiry;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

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


    /**
     * Resulting keys have the form global:rate_limit:<uri>:[<ip>:]<key>.
     */
    private static final String LIMIT_CACHE_KEY_PREFIX = "global:rate_limit:";

    /**
     * The cache is bounded by maximumSize from the properties; when it is full, Caffeine can evict
     * a bucket that is still in use, and that key then restarts with a full bucket.
     */
    private final Cache<String, TokenBucket> limitCache;

    private final ExpressionParser parser = new SpelExpressionParser();

    private final ParserContext parserContext = new TemplateParserContext();

    private final ParameterNameDiscoverer parameterNameDiscoverer = new DefaultParameterNameDiscoverer();

    public RateLimiterAspect(RateLimiterProperties rateLimiterProperties) {
        // 每个令牌桶在最后一次访问后按其时间窗口过期
        limitCache = Caffeine.newBuilder().maximumSize(rateLimiterProperties.getMaximumSize())
            .expireAfter(new Expiry<String, TokenBucket>() {
                // The same window is returned for create, update and read, so every touch restarts
                // the timer. A bucket idle for a whole window would have refilled to count anyway,
                // so evicting it loses no state.
                @Override
                public long expireAfterCreate(String key, TokenBucket value, long currentTime) {
                    return value.getExpireAfterAccessNanos();
                }

                @Override
                public long expireAfterUpdate(String key, TokenBucket value, long currentTime, long currentDuration) {
                    return value.getExpireAfterAccessNanos();
                }

                @Override
                public long expireAfterRead(String key, TokenBucket value, long currentTime, long currentDuration) {
                    return value.getExpireAfterAccessNanos();
                }
            }).build();
    }

    @Around("@annotation(com.elneza.wp.common.ratelimiter.annotation.Limiter)")
    public Object around(ProceedingJoinPoint pjp) throws Throwable {
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        Method method = signature.getMethod();
        // The pointcut matches only methods carrying @Limiter, so this lookup is non-null here.
        Limiter rateLimiter = method.getAnnotation(Limiter.class);
        String combineKey = getCombineKey(rateLimiter, pjp);
        // computeIfAbsent creates at most one bucket per key, even when first calls race. Its
        // count and time come from the annotation of whichever call created it.
        TokenBucket tokenBucket = limitCache.asMap().computeIfAbsent(combineKey,
            key -> {
                log.debug("新建了令牌桶={}，容量={}", key, rateLimiter.count());
                return new TokenBucket(rateLimiter.count(), rateLimiter.time());
            });
        if (!tokenBucket.tryAcquire()) {
            log.debug("令牌桶={}，获取令牌失败", combineKey);
            String message = rateLimiter.message();
            // A message wrapped in braces, such as {rate.limit}, is treated as an i18n key: the
            // braces are stripped and MessageUtils resolves it. Any other message is shown as
            // written.
            if (StrUtil.startWith(message, "{") && StrUtil.endWith(message, "}")) {
                message = MessageUtils.getMessage(StrUtil.sub(message, 1, message.length() - 1));
            }
            throw new RateLimitException(message);
        }
        log.debug("缓存key => '{}', 限制次数 => {}", combineKey, rateLimiter.count());
        // The token is spent before proceeding, so a call that later throws still counts against
        // the limit.
        return pjp.proceed();
    }

    /**
     * 限流注解支持 SpEL 表达式，如：prefix_#article.title。
     *
     * @param limit 限流注解 @Limiter
     * @param pjp   ProceedingJoinPoint 切入点
     * @return 限流 key
     */
    public String getCombineKey(Limiter limit, ProceedingJoinPoint pjp) {
        String key = limit.key();
        Method method = ((MethodSignature) pjp.getSignature()).getMethod();
        // A key without # is used literally, with no trailing colon; an evaluated SpEL result gets
        // a colon appended.
        if (StrUtil.containsAny(key, "#")) {
            Object[] args = pjp.getArgs();
            // Without parameter names, no SpEL variables can be bound, so the call is rejected
            // instead of using an unresolved key.
            String[] parameterNames = parameterNameDiscoverer.getParameterNames(method);
            if (ArrayUtil.isEmpty(parameterNames)) {
                throw new CustomException("限流key解析异常!请联系管理员!");
            }
            EvaluationContext context = new StandardEvaluationContext();
            for (int i = 0; i < parameterNames.length; i++) {
                // Each argument is bound as a #name variable; for example, a parameter named id
                // becomes #id.
                context.setVariable(parameterNames[i], args[i]);
            }
            try {
                Expression expression;
                // A key wrapped in #{ and } is parsed as a template so literal text can surround
                // the expressions. Otherwise the whole key is one expression: #id with id=42
                // yields 42:, giving global:rate_limit:/orders:42:.
                if (StrUtil.startWith(key, parserContext.getExpressionPrefix())
                    && StrUtil.endWith(key, parserContext.getExpressionSuffix())) {
                    expression = parser.parseExpression(key, parserContext);
                } else {
                    expression = parser.parseExpression(key);
                }
                // A null result becomes the text null, so every call that evaluates to null shares
                // one bucket.
                key = expression.getValue(context, String.class) + ":";
            } catch (Exception e) {
                // Any parse or evaluation error is reported as this same generic CustomException.
                throw new CustomException("限流key解析异常!请联系管理员!");
            }
        }
        StringBuilder stringBuilder = new StringBuilder(LIMIT_CACHE_KEY_PREFIX);
        // If ServletUtils returns no request, requireNonNull throws NullPointerException, so the
        // key can only be built during a servlet request.
        stringBuilder.append(Objects.requireNonNull(ServletUtils.getRequest()).getRequestURI())
            .append(":");
        // An IP limit gives each client address its own bucket; otherwise all callers of the same
        // URI and key share one bucket.
        if (limit.limitType() == LimitType.IP) {
            stringBuilder.append(IpUtils.getClientIp(ServletUtils.getRequest())).append(":");
        }
        return stringBuilder.append(key).toString();
    }

    /**
     * Continuous-refill token bucket: tokens accrue fractionally whenever a token is requested,
     * not on a timer, and are capped at count.
     */
    private static final class TokenBucket {

        private final double maxPermits;

        private final double permitsPerNano;

        private final long expireAfterAccessNanos;

        private double storedPermits;

        private long lastRefillNanos;

        private TokenBucket(int count, int time) {
            // These values are checked when the bucket is created inside computeIfAbsent, so a bad
            // annotation makes the annotated call itself throw.
            if (count <= 0 || time <= 0) {
                throw new IllegalArgumentException("Limiter count and time must be positive");
            }
            this.maxPermits = count;
            // This is the rate in tokens per nanosecond: count=10 and time=2 give 10/2/1e9 = 5e-9,
            // which is one token every 0.2 s.
            this.permitsPerNano = count / (double) time / TimeUnit.SECONDS.toNanos(1L);
            this.expireAfterAccessNanos = TimeUnit.SECONDS.toNanos(time);
            // The bucket starts full, so up to count calls pass at once before throttling begins.
            this.storedPermits = count;
            this.lastRefillNanos = System.nanoTime();
        }

        /**
         * synchronized because one bucket is shared by every thread hitting the same key; the
         * refill and the spend must happen as one step.
         */
        private synchronized boolean tryAcquire() {
            refill(System.nanoTime());
            if (storedPermits < 1.0) {
                return false;
            }
            storedPermits -= 1.0;
            return true;
        }

        private long getExpireAfterAccessNanos() {
            return expireAfterAccessNanos;
        }

        private void refill(long now) {
            long elapsedNanos = now - lastRefillNanos;
            // A clock reading that is not later than the last refill adds nothing and leaves
            // lastRefillNanos unchanged.
            if (elapsedNanos <= 0) {
                return;
            }
            double permitsToAdd = elapsedNanos * permitsPerNano;
            if (permitsToAdd <= 0.0) {
                return;
            }
            // Example: with 3.4 tokens stored, 0.5 s elapsed at 5e-9 per ns adds 2.5, giving 5.9,
            // which is under the cap of 10.
            storedPermits = Math.min(maxPermits, storedPermits + permitsToAdd);
            lastRefillNanos = now;
        }
    }
}
