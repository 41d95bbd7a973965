/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.support.log.LogFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

/**
 * 各扫描点之后的格口顺序，来自 mapdata/boxLayout.json：{"version":"1.0","scans":{"1":[1,2,...]}}。
 */
public class SortMap {
    private static final String PATH = "mapdata/boxLayout.json";
    private static final SortMap instance = new SortMap();
    private final Map<Integer, Integer[]> scanBoxMap = new TreeMap<>();
    private String version = "";
    private boolean loaded;

    public static SortMap getInstance() {
        return instance;
    }

    public synchronized void load() {
        loaded = true;
        scanBoxMap.clear();
        try {
            JSONObject json = JSON.parseObject(new String(Files.readAllBytes(Paths.get(PATH)), StandardCharsets.UTF_8));
            version = json.getString("version");
            JSONObject scans = json.getJSONObject("scans");
            for (String scanNo : scans.keySet()) {
                scanBoxMap.put(Integer.valueOf(scanNo), scans.getJSONArray(scanNo).toJavaList(Integer.class).toArray(new Integer[0]));
            }
        } catch (IOException e) {
            LogFactory.otherLogger.error("格口布局加载失败: " + PATH, e);
        }
    }

    /** 扫描点之后的格口顺序（副本）；未知扫描点为空数组 */
    public synchronized Integer[] getMapByScanNo(int scanNo) {
        if (!loaded) {
            load();
        }
        Integer[] boxes = scanBoxMap.get(scanNo);
        return boxes == null ? new Integer[0] : boxes.clone();
    }

    /** 全部扫描点的格口顺序（数组均为副本，可随意修改） */
    public synchronized Map<Integer, Integer[]> getScanBoxMap() {
        if (!loaded) {
            load();
        }
        Map<Integer, Integer[]> copy = new TreeMap<>();
        scanBoxMap.forEach((scanNo, boxes) -> copy.put(scanNo, boxes.clone()));
        return copy;
    }

    public synchronized String getVersion() {
        if (!loaded) {
            load();
        }
        return version;
    }
}
