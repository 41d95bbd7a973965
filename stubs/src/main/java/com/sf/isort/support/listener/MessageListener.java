/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.listener;

/**
 * 消息监听：链路收到的每条消息交给它。
 */
public interface MessageListener<T> {
    void onMessage(T message);
}
