/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.protocol;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.support.log.LogFactory;

import java.lang.reflect.Modifier;

/**
 * 线路协议：一行一个 JSON 对象，"type" 为消息类名去掉 In/Out 前缀，其余字段为消息的属性。
 */
public class MessageCodec {

    public static String encode(Object message) {
        JSONObject json = new JSONObject(true);
        json.put("type", typeOf(message.getClass()));
        json.putAll((JSONObject) JSON.toJSON(message));
        return json.toJSONString();
    }

    static String typeOf(Class<?> clazz) {
        String name = clazz.getSimpleName();
        if (name.startsWith("Out")) {
            return name.substring(3);
        }
        return name.startsWith("In") ? name.substring(2) : name;
    }

    /**
     * 按 type 在 inPackage 中找 In 消息类；找不到时，base 为具体类则按 base 解析，否则记日志并丢弃（返回 null）。
     */
    public static <T> T decode(String line, String inPackage, Class<T> base) {
        try {
            JSONObject json = JSON.parseObject(line);
            String type = (String) json.remove("type");
            Class<?> clazz = null;
            try {
                clazz = Class.forName(inPackage + ".In" + type);
            } catch (ClassNotFoundException | NullPointerException e) {
                if (!Modifier.isAbstract(base.getModifiers())) {
                    clazz = base;
                }
            }
            if (clazz == null || !base.isAssignableFrom(clazz)) {
                LogFactory.otherLogger.info("未知消息，丢弃: " + line);
                return null;
            }
            return base.cast(json.toJavaObject(clazz));
        } catch (RuntimeException e) {
            LogFactory.otherLogger.info("消息格式错误，丢弃: " + line);
            return null;
        }
    }
}
