/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.support.Environment;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.DeviceUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 向平台查询升级信息。
 */
public class Upgrade {

    /**
     * GET {平台}/upgrade?deviceNo=..，返回平台给出的 JSON；任何失败返回 null
     */
    public static JSONObject getUpgradeInfo() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(Environment.getInstance().getPlatformUrl() + "/upgrade?deviceNo="
                    + URLEncoder.encode(DeviceUtils.getDeviceNo(), StandardCharsets.UTF_8)).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            try (InputStream in = conn.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            LogFactory.otherLogger.info("获取升级信息失败: " + e);
            return null;
        }
    }
}
