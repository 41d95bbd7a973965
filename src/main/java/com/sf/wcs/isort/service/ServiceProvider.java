/*
 * Registry keyed by class, so every caller asking for the same type gets the one shared object
 * held in a concurrent map.
 */
package com.sf.wcs.isort.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务获取：每个服务类一个实例，首次使用时以无参构造创建
 */
public class ServiceProvider {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        // computeIfAbsent runs the factory at most once per class even under concurrent calls; a
        // reflection failure becomes IllegalStateException and nothing is cached.
        return (T) SERVICES.computeIfAbsent(clazz, c -> {
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
