/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 框架设置：运行目录下可选的 isort.properties（设备编号、环境、平台地址、MQTT 地址、单件模式），缺省指向本机。
 */
public class Environment {
    public static String PATH = "isort.properties";
    private static Environment instance;
    private final Properties properties = new Properties();

    private Environment() {
        File file = new File(PATH);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized Environment getInstance() {
        if (instance == null) {
            instance = new Environment();
        }
        return instance;
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /** 1 生产，其他为测试 */
    public int getEnv() {
        return "prd".equals(getProperty("env", "sit")) ? 1 : 0;
    }

    public String getDeviceNo() {
        return getProperty("deviceNo", "ISORT-001");
    }

    public String getPlatformUrl() {
        return getProperty("platformUrl", "http://127.0.0.1:8088");
    }

    /** MQTT 模式 sit / prd 对应的 broker 地址 */
    public String getMqttUrl(String mode) {
        return getProperty("mqtt." + mode + ".url", "tcp://127.0.0.1:1883");
    }

    public boolean isSingleMode() {
        return Boolean.parseBoolean(getProperty("singleMode", "false"));
    }
}
