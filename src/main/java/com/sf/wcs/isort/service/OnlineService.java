/*
 * Publishes device online or offline state and a heartbeat through BaseMsgService, each stamped
 * with current epoch milliseconds.
 */
package com.sf.wcs.isort.service;

/**
 * 设备上下线与心跳（MQTT）
 */
public class OnlineService {

    public void online(boolean online) {
        BaseMsgService.publish("online", "online", online, "time", System.currentTimeMillis());
    }

    public void heart() {
        BaseMsgService.publish("heart", "time", System.currentTimeMillis());
    }
}
