/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.event;

/**
 * 链路事件：name 为客户端或服务的名称（PLC_REQ、PLC_STA、WMS、MCC、BOX、AISheet）。
 */
public class Event {
    public enum Type { CONNECTING, CONNECTED, DISCONNECTED, LISTENING, CLOSED }

    private final String name;
    private final Type type;

    public Event(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return name + ":" + type;
    }
}
