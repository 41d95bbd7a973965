/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.cache;

/**
 * 缓存接口。
 */
public interface ICache<K, V> {
    V put(K key, V value);

    V get(Object key);

    V remove(Object key);

    boolean containsKey(Object key);
}
