/*
 * Publishes device info and line occupancy over MQTT as JSON objects whose first key is always the
 * device number.
 */
package com.sf.wcs.isort.service;

import com.alibaba.fastjson.JSONObject;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.utils.DeviceUtils;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.version.SortVersion;

import util.MqttUtils;

/**
 * 基础消息：设备信息、线体占用上报（MQTT）
 */
public class BaseMsgService {

    /**
     * 上报设备信息：程序版本与地图页面版本
     */
    public void sendInfoToScadaCore() {
        // The web version is read from the line-map cache under the key "web_version".
        publish("info", "versionName", SortVersion.getVersionName(),
                "webVersion", CacheManager.INST.getCache(CacheKey.KEY_Line_Map_CACHE).get("web_version"));
    }

    /**
     * 上报本设备占用的线体
     */
    public void checkOccupid(String lineNo, String manufacturer, MainController mainController) {
        publish("occupy", "lineNo", lineNo, "manufacturer", manufacturer);
    }

    /**
     * 组成 {"deviceNo":..,键:值,..} 发布到子主题；MQTT 未连接时只记日志
     */
    static void publish(String subTopic, Object... keyValues) {
        // An ordered JSONObject keeps insertion order, so ("occupy","lineNo",a,"manufacturer",b)
        // gives {"deviceNo":…,"lineNo":a,"manufacturer":b}.
        JSONObject json = new JSONObject(true);
        json.put("deviceNo", DeviceUtils.getDeviceNo());
        // Arguments alternate key and value, and keys must be Strings. An odd count reads past the
        // end of the array and throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        MqttUtils.getInstance().publish(subTopic, json.toJSONString());
    }
}
