/*
 * Generic hook that lets a message be consumed before normal handling.
 */
package com.sf.wcs.isort.intercept;

/**
 * 消息拦截：返回 true 表示已在此应答或丢弃，false 表示继续处理
 */
public interface IInterceptor<T> {
    boolean intercept(T message);
}
