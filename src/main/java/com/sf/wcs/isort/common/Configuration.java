/*
 * Holds the program's settings as one process-wide instance, kept in a Properties object backed by
 * a file. loadProperties must run first, because it records the path that save writes to. If the
 * file is missing, loadProperties fills in defaults and writes the file; otherwise it reads it.
 * Either way it then parses the flow-map text into a lookup of flow code to box numbers. Setters
 * change memory only, until save is called. The flow-code methods turn a code into an unlocked box
 * near a scan point, using SortMap areas and BSCache lock status.
 */
package com.sf.wcs.isort.common;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.common.BSConfig;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.support.log.LogFactory;
import com.sf.wcs.isort.util.FlowUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * <p>
 * 配置类
 * </p>
 */
public class Configuration implements BSConfig {
    /**
     * volatile is what makes the double-checked locking in getInstance work, so no thread can see
     * a partly built instance.
     */
    private static volatile Configuration configuration = null;
    //配置文件的KEY
    private static final String KEY_PLC_HOST = "plcHost";
    private static final String KEY_PLC_REQ_PORT = "plcReqPort";
    private static final String KEY_PLC_STATE_PORT = "plcStatePort";
    private static final String KEY_WMS_PORT = "wmsPort";
    private static final String KEY_BOX_COUNT = "boxCount";
    private static final String KEY_MCC_MODE = "mccMode";
    private static final String KEY_MCC_HOST = "mccHost";
    private static final String KEY_MCC_PORT = "mccPort";
    private static final String KEY_START_MODE = "startMode";
    private static final String KEY_MQTT_MODE = "mqtt-mode";
    private static final String KEY_AISHEET_HOST = "aisheetHost";
    private static final String KEY_AISHEET_PORT = "aisheetPort";
    private static final String KEY_AISHEET_STATUS = "aisheetStatus";

    private static final String KEY_SORT_TYPE = "sortType";
    private static final String KEY_MAX_LOOPS = "maxLoops";
    private static final String KEY_MAX_SCAN = "maxScan";

    /**
     * The text under this key is the stored form; flowMap is its parsed form, rebuilt by
     * parseFlowMap whenever the text is loaded or set.
     */
    private static final String KEY_FLOW_MAP = "flowMap";
    private Map<Integer, List<Integer>> flowMap = new HashMap<>();

    private Properties properties = new Properties();

    /**
     * Set only by loadProperties; save writes to this path, so it depends on loadProperties having
     * run first.
     */
    private String path;

    /**
     * Kept in memory only and never saved. While it is true, getMaxLoops returns 10 and getMaxScan
     * returns 20, whatever the file holds.
     */
    private boolean enlargeLoopsAndScan = false;

    /**
     * 构造函数
     */
    private Configuration() {
    }

    /**
     * 获取Configuration实例
     *
     * @return 实例
     */
    public static Configuration getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (configuration == null) {
            synchronized (Configuration.class) {
                if (configuration == null) {
                    configuration = new Configuration();
                }
            }
        }
        return configuration;
    }

    /**
     * 加载配置文件
     *
     * @param path 配置文件路径
     */
    public void loadProperties(String path) {
        this.path = path;
        File configFile = new File(path);
        // A new file gets these defaults and is written right away; no flowMap entry is among
        // them, so getFlowMap then returns an empty string.
        if (!configFile.exists()) {
            put(KEY_PLC_HOST, "192.168.3.30");
            put(KEY_PLC_REQ_PORT, "2000");
            put(KEY_PLC_STATE_PORT, "2001");
            put(KEY_WMS_PORT, "59000");
            put(KEY_BOX_COUNT, "80");
            put(KEY_SORT_TYPE, "0");
            put(KEY_MAX_LOOPS, "1");
            put(KEY_MAX_SCAN, "1");
            put(KEY_MCC_MODE, "close");
            put(KEY_MCC_HOST, "");
            put(KEY_MCC_PORT, "8090");
            put(KEY_START_MODE, "0");
            put(KEY_MQTT_MODE, "close");
            put(KEY_AISHEET_HOST, "");
            put(KEY_AISHEET_PORT, "");
            put(KEY_AISHEET_STATUS, "close");
            save();
        } else {
            // 文件存在 加载配置文件
            try (FileInputStream fis = new FileInputStream(configFile)) {
                // A read error is only printed, and parsing of the flow map goes on with whatever
                // entries were read.
                properties.load(fis);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs in both branches, so flowMap always matches the flow-map text held in properties
        // after loading.
        parseFlowMap(this.getFlowMap());
    }

    /**
     * 获取配置项
     *
     * @param key 配置项key
     * @return 值
     */
    private String getString(String key) {
        // A missing key gives an empty string rather than null.
        return properties.getProperty(key, "");
    }

    /**
     * 获取配置项
     *
     * @param key          配置项key
     * @param defaultValue 默认值
     * @return 值
     */
    private int getInt(String key, int defaultValue) {
        String value = getString(key);
        // An empty or absent value falls back to the caller's default, so for example a missing
        // mccPort reads as 0.
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            // Any text that is not a plain integer, such as "80a", also yields the default instead
            // of an exception.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 保存数据到内存
     *
     * @param key   key
     * @param value 值
     */
    private void put(String key, String value) {
        // Changes memory only; the file is unchanged until save is called.
        properties.setProperty(key, value);
    }

    /**
     * 设置PLC Host
     *
     * @param plcHost Host
     */
    public void setPLCHost(String plcHost) {
        put(KEY_PLC_HOST, plcHost);
    }

    /**
     * 设置PLC 请求端口
     *
     * @param plcReqPort 端口
     */
    public void setPLCReqPort(String plcReqPort) {
        put(KEY_PLC_REQ_PORT, plcReqPort);
    }

    /**
     * 设置PLC状态端口
     *
     * @param plcStatePort 端口
     */
    public void setPLCStatePort(String plcStatePort) {
        put(KEY_PLC_STATE_PORT, plcStatePort);
    }

    /**
     * 设置WMS端口
     *
     * @param wmsPort 端口
     */
    public void setWMSPort(String wmsPort) {
        put(KEY_WMS_PORT, wmsPort);
    }

    /**
     * 设置格口数量
     *
     * @param boxCount 格口数量
     */
    public void setBoxCount(String boxCount) {
        put(KEY_BOX_COUNT, boxCount);
    }

    /**
     * 获取PLC Host
     *
     * @return PLC Host
     */
    public String getPLCHost() {
        return getString(KEY_PLC_HOST);
    }

    /**
     * 获取PLC 请求端口
     *
     * @return 端口
     */
    public int getPLCReqPort() {
        return getInt(KEY_PLC_REQ_PORT, 2000);
    }

    /**
     * 获取PLC状态端口
     *
     * @return 端口
     */
    public int getPLCStatePort() {
        return getInt(KEY_PLC_STATE_PORT, 2001);
    }

    /**
     * 获取WMS端口
     *
     * @return 端口
     */
    public int getWMSPort() {
        return getInt(KEY_WMS_PORT, 59000);
    }

    /**
     * 获取格口数量
     *
     * @return 格口数量
     */
    public int getBoxCount() {
        return getInt(KEY_BOX_COUNT, 80);
    }

    /**
     * 获取默认分拣方式
     *
     * @return 分拣方式
     */
    public int getSortType() {
        return getInt(KEY_SORT_TYPE, 0);
    }

    /**
     * 设置分拣方式
     *
     * @param sortType 分拣方式
     */
    public void setSortType(int sortType) {
        put(KEY_SORT_TYPE, String.valueOf(sortType));
    }

    /**
     * 最大循环次数
     *
     * @return 次数
     */
    public int getMaxLoops() {
        // The default of 1 applies when the key is absent or not a number.
        return enlargeLoopsAndScan ? 10 : getInt(KEY_MAX_LOOPS, 1);
    }

    /**
     * 设置最大循环次数
     *
     * @param maxLoops 次数
     */
    public void setMaxLoops(String maxLoops) {
        put(KEY_MAX_LOOPS, maxLoops);
    }

    /**
     * 获取最大查询次数
     *
     * @return 次数
     */
    public int getMaxScan() {
        // The default of 0 applies only when the key is absent or unparsable; a newly created file
        // stores 1.
        return enlargeLoopsAndScan ? 20 : getInt(KEY_MAX_SCAN, 0);
    }

    /**
     * 设置最大查询次数
     *
     * @param maxScan 次数
     */
    public void setMaxScan(String maxScan) {
        put(KEY_MAX_SCAN, maxScan);
    }

    /**
     * 设置MQTT模式
     *
     * @param mqttMode MQTT模式
     */
    public void setMqttMode(String mqttMode) {
        put(KEY_MQTT_MODE, mqttMode);
    }

    /**
     * 获取MQTT模式
     *
     * @return MQTT模式
     */
    public String getMqttMode() {
        return getString(KEY_MQTT_MODE);
    }

    /**
     * 保存文件
     */
    public void save() {
        // FileOutputStream truncates the file, and store rewrites every property with a timestamp
        // comment, so any hand-made formatting or comments in the file are lost.
        try (OutputStream os = new FileOutputStream(path)) {
            // A new formatter on each call, since SimpleDateFormat keeps mutable state and is not
            // meant to be shared across threads.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            properties.store(os, "update at " + format.format(new Date()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置回流格口映射
     *
     * @param flow 回流格口映射
     */
    public void setFlowMap(String flow) {
        // Parsing comes first, so the lookup changes at once; the text is saved to disk only by a
        // later save.
        parseFlowMap(flow);
        put(KEY_FLOW_MAP, flow);
    }

    /**
     * 解析回流格映射配置
     *
     * @param flow 配置文本
     */
    private void parseFlowMap(String flow) {
        flowMap.clear();
        // Replaces the whole mapping, so no flow code from an earlier text survives a reload.
        flowMap.putAll(FlowUtils.restoreFlowMap(flow));
    }

    /**
     * 获取回流格口映射
     *
     * @return 回流格口映射
     */
    public String getFlowMap() {
        return getString(KEY_FLOW_MAP);
    }

    /**
     * 根据flowCode获取格口列表
     *
     * @param flowCode flowCode
     * @return 格口列表
     */
    public List<Integer> getBoxListByFlowCode(int flowCode) {
        // Returns null when the flow code has no entry.
        return flowMap.get(flowCode);
    }

    /**
     * 获取所有回流格
     *
     * @return 格口号列表
     */
    public List<Integer> getAllFlowBoxes() {
        List<Integer> allFlowBoxes = new ArrayList<>();
        flowMap.values().forEach(boxes -> {
            // Removing before adding keeps each box once across lists. For example, lists [3,5]
            // then [5,7] give [3,5] and then [3,5,7]. The final order follows the map's iteration
            // order.
            allFlowBoxes.removeAll(boxes);
            allFlowBoxes.addAll(boxes);
        });
        return allFlowBoxes;
    }

    /**
     * 根据flowCode获取目的地
     *
     * @param scanNo      扫码点
     * @param flowCode    flowCode
     * @param defaultCode 默认格口
     * @return flowCode对应的boxNo
     */
    @Override
    public int getDestByFlowCode(int scanNo, int flowCode, int defaultCode) {
        // Values below 0xFF00 are treated as box numbers and returned as they are; for example, 12
        // gives 12.
        if (flowCode < 0xFF00) {
            return flowCode;
        }
        // The list for the exact code is tried first; if it is absent or empty, the list under
        // 0xFF00 is tried; if that is absent or empty too, the default is used.
        List<Integer> destList = flowMap.get(flowCode);
        if (destList != null && destList.size() > 0) {
            return getNearBoxNo(destList, scanNo, defaultCode);
        }
        List<Integer> allFlowList = flowMap.get(0xFF00);
        if (allFlowList != null && allFlowList.size() > 0) {
            return getNearBoxNo(allFlowList, scanNo, defaultCode);
        }
        LogFactory.sortLogger.info("回流格口未设置，使用默认格口:" + defaultCode);
        return defaultCode;
    }

    /**
     * 查找距离扫码器最近的有效格口
     *
     * @param boxNoList   格口列表
     * @param scanNo      扫码点
     * @param defaultCode 默认格口
     * @return boxNo
     */
    private Integer getNearBoxNo(List<Integer> boxNoList, int scanNo, int defaultCode) {
        //按顺序处理
        //找到当前扫码点对应的区域
        Integer[] boxes = SortMap.getInstance().getMapByScanNo(scanNo);
        for (Integer boxNo : boxes) {
            for (Integer current : boxNoList) {
                if (boxNo.equals(current)) {
                    boolean isClose = BSCache.getBoxStatus(current).isLocked();
                    if (isClose) {
                        // A locked match is skipped, and the search goes on through the rest of
                        // the area.
                        continue;
                    } else {
                        return current;
                    }
                }
            }
        }
        //查找对应的区域
        scanNo = scanNo == 1 ? 2 : 1;
        boxes = SortMap.getInstance().getMapByScanNo(scanNo);
        for (Integer boxNo : boxes) {
            for (Integer current : boxNoList) {
                if (boxNo.equals(current)) {
                    boolean isClose = BSCache.getBoxStatus(current).isLocked();
                    if (isClose) {
                        continue;
                    } else {
                        return current;
                    }
                }
            }
        }
        // Reached when no unlocked box from the list lies in either area, including when none of
        // them is in either area at all.
        LogFactory.sortLogger.info(String.format("可用格口%s全部被锁，使用默认格口:%s", Arrays.toString(boxNoList.toArray()), defaultCode));
        return defaultCode;
    }

    /**
     * 根据格口号获取flowCode, 不存在则使用默认值
     *
     * @param dest        格口号
     * @param defaultCode 默认值
     * @return flowCode
     */
    public int getFlowCodeByDest(int dest, int defaultCode) {
        // A linear search that returns the first key whose list holds the box. If a box is in
        // several lists, the key returned depends on the map's iteration order; if it is in none,
        // defaultCode is returned.
        Iterator<Map.Entry<Integer, List<Integer>>> iter = flowMap.entrySet().iterator();
        int key = defaultCode;
        List<Integer> value = null;
        while (iter.hasNext()) {
            Map.Entry<Integer, List<Integer>> entry = iter.next();
            value = entry.getValue();
            if (value.contains(dest)) {
                key = entry.getKey();
                break;
            }
        }
        return key;
    }

    public String getMccMode() {
        return getString(KEY_MCC_MODE);
    }

    public void setMccMode(String mccMode) {
        put(KEY_MCC_MODE, mccMode);
    }

    public String getMccHost() {
        return getString(KEY_MCC_HOST);
    }

    public void setMccHost(String mccHost) {
        put(KEY_MCC_HOST, mccHost);
    }

    public int getMccPort() {
        // A newly created file stores 8090; 0 is returned only when the value is absent or not a
        // number.
        return getInt(KEY_MCC_PORT, 0);
    }

    public void setMccPort(String mccPort) {
        put(KEY_MCC_PORT, mccPort);
    }

    public void setStartMode(int startMode) {
        put(KEY_START_MODE, String.valueOf(startMode));
    }

    /**
     * 获取启动模式
     *
     * @return 启动模式
     */
    public int getStartMode() {
        return getInt(KEY_START_MODE, 0);
    }

    /**
     * 是否放大scan数量和循环次数
     *
     * @return 是否放大scan数量和循环次数
     */
    public boolean isEnlargeLoopsAndScan() {
        return enlargeLoopsAndScan;
    }

    public void setEnlargeLoopsAndScan(boolean enlargeLoopsAndScan) {
        // Not persisted; save does not write this flag.
        this.enlargeLoopsAndScan = enlargeLoopsAndScan;
    }

    public boolean isRedirectFromBox() {
        // Always false; no setting changes it.
        return false;
    }

    public String getAISheetHost() {
        return getString(KEY_AISHEET_HOST);
    }

    public void setAISheetHost(String host) {
        put(KEY_AISHEET_HOST, host);
    }

    public int getAISheetPort() {
        // A newly created file stores an empty port, which reads as 0 here until a port is set.
        return getInt(KEY_AISHEET_PORT, 0);
    }

    public void setAISheetPort(String port) {
        put(KEY_AISHEET_PORT, port);
    }

    public void setAISheetStatus(String aisheetStatus) {
        put(KEY_AISHEET_STATUS, aisheetStatus);
    }

    public String getAISheetStatus() {
        return getString(KEY_AISHEET_STATUS);
    }
}
