/*
 * Wraps one shared static Caffeine cache in which each entry carries its own lifetime.
 * setCacheObject wraps the value in a CacheObject holding the time-to-live in nanoseconds; the
 * Expiry applies it on create and on update, and reads keep the remaining time. When a key
 * containing login_token: leaves the cache, for whatever cause, a TokenExpireEvent is published
 * through the Spring application context.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.auth.event.TokenExpireEvent;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Expiry;

import jakarta.validation.constraints.NotNull;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CacheUtils {
    public static final long NOT_EXPIRE = Long.MAX_VALUE;
    public static final Cache<String, CacheObject<?>> CAFFEINE = Caffeine.newBuilder().expireAfter(new Expiry<String, CacheObject<?>>() {
        @Override
        public long expireAfterCreate(@NotNull String key, @NotNull CacheObject<?> value, long currentTime) {
            return value.expire;
        }

        @Override
        public long expireAfterUpdate(@NotNull String key, @NotNull CacheObject<?> value, long currentTime, long currentDuration) {
            return value.expire;
        }

        @Override
        public long expireAfterRead(@NotNull String key, @NotNull CacheObject<?> value, long currentTime, long currentDuration) {
            // Returning currentDuration leaves the remaining time unchanged, so reads never extend
            // an entry's life.
            return currentDuration;
        }
    }).removalListener((String key, CacheObject<?> value, com.github.benmanes.caffeine.cache.RemovalCause cause) -> {
        log.debug("key remove:key={},cause={}", key, cause);
        // 登录token被移除时发布过期事件
        if (StrUtils.isNotBlank(key) && key.contains("login_token:")) {
            TokenExpireEvent<?> tokenExpireEvent = TokenExpireEvent.builder()
                    .key(key)
                    .data(value.data)
                    .expire(value.expire)
                    .timekey(System.currentTimeMillis())
                    .cause(cause.toString())
                    .build();

            // Caffeine runs removal listeners on its executor, by default the common fork-join
            // pool, so event listeners should not rely on the deleting thread's context.
            SpringUtil.getApplicationContext().publishEvent(tokenExpireEvent);
            log.debug("token key remove:key={},cause={}", key, cause);
        }
    }).build();

    /**
     * 缓存基本的对象，Integer、String、实体类等
     * @param key 缓存的key 值
     * @param value 缓存的值
     * @param expire  缓存时间
     */
    public static <T> void setCacheObject(final String key, final T value, long expire) {
        // expire is in milliseconds, e.g. 30000 keeps the entry for 30 seconds; putting again on
        // the same key resets the lifetime.
        CacheObject<T> cacheObject = new CacheObject<>(value, expire);
        CAFFEINE.put(key, cacheObject);
    }

    /**
     * 缓存基本的对象，不过期
     */
    public static void setCacheObject(final String key, final Object value) {
        setCacheObject(key, value, Long.MAX_VALUE);
    }

    /**
     * 获得缓存的基本对象。
     *
     * @param key 缓存键值
     * @return 缓存键值对应的数据
     */
    @SuppressWarnings("unchecked")
    public static <T> T getCacheObject(final String key) {
        CacheObject<?> cacheObject = CAFFEINE.getIfPresent(key);
        if (Objects.isNull(cacheObject)) {
            return null;
        } else {
            // The cast is unchecked, so a mismatched T surfaces as ClassCastException at the
            // caller's assignment, not here.
            return (T) cacheObject.data;
        }
    }

    /**
     * 删除单个对象
     */
    public static void deleteCacheObject(final String key) {
        CAFFEINE.invalidate(key);
    }

    /**
     * 删除集合对象
     *
     * @param collection 多个对象
     */
    public static void deleteCacheObjects(final Collection<String> collection) {
        CAFFEINE.invalidateAll(collection);
    }

    /**
     * 删除keyPrefix的缓存
     */
    public static void deleteCacheObjects(String startsWithKey) {
        Set<String> keys = CAFFEINE.asMap().keySet();
        // Scans every key in the cache, so the cost grows with its size.
        Set<String> matchingKeys = keys.stream().filter(key -> key.startsWith(startsWithKey)).collect(Collectors.toSet());
        CAFFEINE.invalidateAll(matchingKeys);
    }

    private static class CacheObject<T> {
        T data;
        long expire;

        public CacheObject(T data, long expireMillis) {
            this.data = data;
            // toNanos saturates instead of overflowing, so Long.MAX_VALUE milliseconds stays
            // Long.MAX_VALUE nanoseconds, in effect never expiring.
            this.expire = TimeUnit.MILLISECONDS.toNanos(expireMillis);
        }
    }

}
