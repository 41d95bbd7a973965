/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存管理：按名称或按缓存类注册与获取。
 */
public enum CacheManager {
    INST;

    private final Map<String, LocalCache> caches = new ConcurrentHashMap<>();

    public void registerCache(String key, LocalCache cache) {
        caches.put(key, cache);
    }

    /** 以缓存类名注册，getCacheIfNoExist(该类) 取回同一对象 */
    public void registerCache(LocalCache cache) {
        caches.put(cache.getClass().getName(), cache);
    }

    public LocalCache getCache(String key) {
        return caches.get(key);
    }

    /** 取该类的缓存，不存在时创建并注册 */
    @SuppressWarnings("unchecked")
    public <T> T getCacheIfNoExist(Class<T> clazz) {
        return (T) caches.computeIfAbsent(clazz.getName(), name -> {
            try {
                return (LocalCache) clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
