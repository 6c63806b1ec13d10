/*
 * Holds its own RedisTemplate, configured once in the constructor from the injected connection
 * factory, and exposes set with expiry, hasKey and get on top of it.
 */
package com.calnelor.evat.common.utils;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * Redis 工具类：键为字符串，值以 JDK 序列化保存，取出时仍为原类型
 */
@Component
public class RedisUtils {

    private final RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();

    public RedisUtils(RedisConnectionFactory redisConnectionFactory) {
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        redisTemplate.setKeySerializer(RedisSerializer.string());
        // The template is not a Spring bean, so it has to be initialized here by hand. Values use
        // the template's default serializer because only the key serializer is set.
        redisTemplate.afterPropertiesSet();
    }

    /**
     * 写入缓存，seconds 秒后过期
     */
    public void set(String key, Object value, long seconds) {
        redisTemplate.opsForValue().set(key, value, seconds, TimeUnit.SECONDS);
    }

    public boolean hasKey(String key) {
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }
}
