/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.session;

import com.sf.isort.support.log.LogFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名称保存会话；未连接时 getSession 返回 null。
 */
public class SessionManager {
    private final Map<String, Session> sessionMap = new ConcurrentHashMap<>();

    public Session getSession(String name) {
        return sessionMap.get(name);
    }

    public void putSession(String name, Session session) {
        sessionMap.put(name, session);
    }

    /** 只移除仍是同一会话的条目，新连接不会被旧连接的断开冲掉 */
    public void removeSession(String name, Session session) {
        sessionMap.remove(name, session);
    }

    public Map<String, Session> getSessionMap() {
        return sessionMap;
    }

    public boolean sendMessage(String name, Object message) {
        Session session = sessionMap.get(name);
        if (session == null) {
            LogFactory.sortLogger.info(name + " 未连接，消息未发送: " + message.getClass().getSimpleName());
            return false;
        }
        return session.write(message);
    }

    public void sendAllChannelMessage(Object message) {
        sessionMap.values().forEach(session -> session.write(message));
    }
}
