/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.listener;

/**
 * 连接事件监听：连接中、已连接、断开、开始监听、服务关闭。
 */
public interface EventListener<E> {
    void onEvent(E event);
}
