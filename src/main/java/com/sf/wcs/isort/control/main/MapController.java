/*
 * Drives a JavaFX web-view map of a sorting line. At startup it reads map.json and picks one of
 * two local HTML pages based on that JSON's keys. It then stacks the page with a colour legend,
 * and once the page has loaded it exposes an api object, stores the page's version, notifies the
 * core service, opens the map and repaints device states. The public painting methods queue
 * JavaScript calls through Platform.runLater, so worker threads can call them. The repaint methods
 * read faults from MainController.faultHandler, car locks from StatusCache and box states from
 * BSCache, and paint faulted devices yellow, locked ones orange and running boxes green.
 */
package com.sf.wcs.isort.control.main;

import com.alibaba.fastjson.JSONObject;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.status.entity.DeviceType;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.ICache;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.id.DeviceID;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.thread.SimpleThreadPool;
import com.sf.isort.support.utils.ArrayUtils;
import com.sf.isort.support.utils.StringUtils;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.service.BaseMsgService;
import com.sf.wcs.isort.service.ServiceProvider;
import com.sf.wcs.isort.status.CarLockedCache;
import com.sf.wcs.isort.status.StatusCache;
import com.sf.wcs.isort.util.IDGen;
import com.sf.wcs.isort.web.Browser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class MapController extends BaseControl {

    @FXML
    private StackPane monitor_pane;

    /**
     * Created in initialize; every painting method dereferences it inside a runLater task, so none
     * may run before initialize.
     */
    Browser browser = null;
    /**
     * Becomes true only after a successful page load has queued openMap and the full repaint.
     */
    public boolean loadScript = false;

    /**
     * Pause in milliseconds used by the test button between its two calls; 0 means no wait.
     */
    long interval = 0L;

    @Override
    protected void initialize() {

        // Empty text when map.json is missing; parseObject then returns null, which the check
        // below treats as the ./web2.0 case.
        String jsonStr = readJson();
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);

        boolean oldMap = false;
        // The presence of an "newObjects" or "objects" key selects the page under ./web; any other
        // map.json, or none (empty text parses to null), is shown with ./web2.0.
        if (jsonObject != null && (jsonObject.containsKey("newObjects") || jsonObject.containsKey("objects"))) {
            oldMap = true;
        }
        String url = null;
        if (!oldMap) {
            url = new File("./web2.0/index.html").toURI().toString();
        } else {
            url = new File("./web/index.html").toURI().toString();
        }
        browser = new Browser(url);

        // Runs on every load-state change, but only SUCCEEDED does the setup; a later reload that
        // succeeds repeats it.
        browser.addListener((observable, oldValue, newValue) -> {

            Worker.State newState = newValue;
            try {
                if (newState == Worker.State.SUCCEEDED) {
                    JSObject win = (JSObject) browser.getWebEngine().executeScript("window");
                    // MapApi declares no members, so the page sees window.api as an empty Java
                    // object.
                    win.setMember("api", new MapApi());
                    String web_version = browser.getMapVersion("getVesionInfo()");
                    ICache cache = CacheManager.INST.getCache(CacheKey.KEY_Line_Map_CACHE);
                    cache.put("web_version", web_version);

                    // The page's version is cached before the core service is notified.
                    ServiceProvider.getService(BaseMsgService.class).sendInfoToScadaCore();
                    // The JSON text read earlier is passed unchanged, which can be an empty
                    // string.
                    openMap(jsonStr);
                    // openMap only queues a runLater task, and the modify calls made here queue
                    // theirs afterwards; runLater runs tasks in posting order, so the map opens
                    // before it is painted.
                    reUpdateMapUI();
                    loadScript = true;
                }
            } catch (JSException e) {
                e.printStackTrace();
                LogFactory.otherLogger.error("JSException", e);
            }
        });


        // The browser is added first, so the legend (at most 420 by 30) lies above it in the
        // top-right corner.
        monitor_pane.setAlignment(Pos.TOP_RIGHT);
        monitor_pane.getChildren().addAll(browser, createExp());
    }

    /**
     * The legend colours match the ones the painting methods send: red emergency stop, green
     * running, yellow fault, orange locked, light grey stopped.
     */
    private HBox createExp() {
        HBox figureContainer = new HBox(12);
        figureContainer.setStyle("-fx-padding: 0 32");
        figureContainer.setAlignment(Pos.CENTER_RIGHT);
        figureContainer.setMaxHeight(30);
        figureContainer.setMaxWidth(420);
        figureContainer.getChildren().addAll(
                create("急停", Color.valueOf("#FF0000")),
                create("运行", Color.valueOf("#31DB23")),
                create("故障", Color.valueOf("#FFFF00")),
                create("锁定", Color.valueOf("#FFA500")),
                create("停止", Color.valueOf("#E8E8E8")));
        return figureContainer;
    }

    /**
     * Each entry is a label followed by a circle of radius 6 in the given colour.
     */
    private HBox create(String text, Color color) {
        HBox container = new HBox(8);
        container.setAlignment(Pos.CENTER);
        Label label = new Label(text);
        Circle circle = new Circle(6, color);
        container.getChildren().addAll(label, circle);
        return container;
    }

    private Button getTestBtn() {
        Button button = new Button("测试1");
        // The work runs on a pool thread, so Thread.sleep does not block the FX thread; emStop and
        // modify still queue their scripts on it.
        button.setOnAction(event -> {
            SimpleThreadPool.getInstance().execute(() -> {
                try {
                    emStop("871WR001", IDGen.getEStopNum(101), true);
                    Thread.sleep(interval);
                    modify("871WR001", "3-134,3-1,3-2,3-3,3-4,3-5,3-6", "#FF0000");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });
        });

        return button;
    }

    @Override
    public Stage getCurStage() {
        return (Stage) monitor_pane.getScene().getWindow();
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Line breaks are dropped when the lines are joined, which leaves JSON structure intact
     * because they are only whitespace between tokens. On a read error, whatever was read so far
     * is returned.
     */
    private String readJson() {

        StringBuilder data = new StringBuilder();
        File file = new File(Constant.MAPDATA_PATH, "map.json");
        if (!file.exists()) {
            return "";
        }

        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
             BufferedReader br = new BufferedReader(isr)) {

            String line = null;
            while ((line = br.readLine()) != null) {
                data.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogFactory.otherLogger.error("FileNotFound", e);
        } catch (IOException e) {
            e.printStackTrace();
            LogFactory.otherLogger.error("IOException", e);
        }
        return data.toString();
    }


    private class MapApi {

    }

    /**
     * @Description: 开图
     */
    public final void openMap(String map) {
        // The exception is logged inside the task because nothing on the caller's thread could
        // catch it once the task is queued.
        Platform.runLater(() -> {
            try {
                browser.executeScript("openMap", map);
            } catch (Exception e) {
                e.printStackTrace();
                LogFactory.otherLogger.error("openMap Exception", e);
            }
        });
    }

    /**
     * @Description: 更新对象状态
     */
    public final void modify(String lineId, String elementId, String color) {
        Platform.runLater(() -> {
            browser.executeScript("modify", lineId, elementId, color);
        });
    }

    /**
     * @Description: 启动生产线
     */
    public final void start(String lineId) {
        // Both resets run inside this task, but their modify and emStop calls queue new tasks, so
        // those repaints reach the page after the start script.
        Platform.runLater(() -> {
            browser.executeScript("start", lineId);
            resetEStop();
            resetAntiCollision();
        });
    }

    /**
     * @Description: 停止生产线
     */
    public final void stop(String lineId) {
        Platform.runLater(() -> {
            browser.executeScript("stop", lineId);
        });
    }

    /**
     * @Description: 急停区域
     */
    public final void emStop(String lineId, String emStopIds, boolean isEMS) {
        Platform.runLater(() -> {
            browser.executeScript("EMStop", lineId, emStopIds, isEMS ? "1" : "0");
        });
    }

    /**
     * Builds a comma-joined id list and drops the trailing comma; for switches 3 and 7 it becomes
     * the two IDGen.getLineNum results joined by one comma, painted green. The cached list is
     * cleared even when it was empty.
     */
    public void resetAntiCollision() {
        StringBuffer buffer = new StringBuffer();
        BSCache.getAntiCollisionList().forEach(switchNo -> buffer.append(IDGen.getLineNum(switchNo)).append(","));
        if (buffer.length() > 0) {
            String update = buffer.substring(0, buffer.length() - 1);
            modify(BSCache.getLineNo(), update, "#31DB23");
        }
        BSCache.clearAntiCollisionList();
    }

    /**
     * The same list passed to diffEStop is afterwards handed to clearAndAddEStopList; each number
     * returned is painted with the emergency flag "0".
     */
    public void resetEStop() {
        List<Integer> list = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();
        BSCache.diffEStop(list).forEach(eStopNo -> buffer.append(IDGen.getEStopNum(eStopNo)).append(","));
        if (buffer.length() > 0) {
            String update = buffer.substring(0, buffer.length() - 1);
            emStop(BSCache.getLineNo(), update, false);
        }
        BSCache.clearAndAddEStopList(list);
    }

    public void updateMapUI() {
        //获取故障设备集合
        Set<DeviceID> faultDeviceSet = MainController.faultHandler.getDeviceIDSet();
        // Keeps only device ids that currently have at least one fault; ids with a null or empty
        // fault list are not painted yellow.
        List<DeviceID> faultSet = MainController.faultHandler.getDeviceIDSet().stream().filter(deviceID -> {
            faultDeviceSet.remove(deviceID);
            List<Fault> faults = MainController.faultHandler.getFaults(deviceID);
            return faults != null && faults.size() > 0;
        }).collect(Collectors.toList());

        //处理故障设备
        String abnormalStr = ArrayUtils.toString(faultSet);
        if (!StringUtils.isEmpty(abnormalStr)) {
            modify(BSCache.getLineNo(), abnormalStr, "#FFFF00");
        }
        //处理锁定的小车
        CarLockedCache carLockedCache = StatusCache.carStatusCache;
        List<Integer> carLockedList = carLockedCache.current();
        // Locked cars that also have faults are left out, so the orange lock colour does not
        // overwrite their yellow fault colour.
        List<Integer> lockedList = carLockedList.stream().filter(carNo -> {
            List<Fault> faults = MainController.faultHandler.getFaults(new DeviceID(DeviceType.CAR.getType(), carNo));
            return faults == null || faults.size() == 0;
        }).collect(Collectors.toList());
        String lockedStr = carLockedCache.getString(lockedList);
        if (!org.apache.commons.lang3.StringUtils.isEmpty(lockedStr)) {
            modify(BSCache.getLineNo(), lockedStr, "#FFA500");
        }

        Map<Integer, BoxState> boxStatusMap = BSCache.getBoxStatusMap();
        // Same rule for boxes: a faulted box keeps its yellow colour, and only unfaulted boxes
        // that report isLocked are painted orange.
        List<Map.Entry<Integer, BoxState>> collect = boxStatusMap.entrySet().stream().filter(boxStateEntry -> {
            List<Fault> faults = MainController.faultHandler.getFaults(new DeviceID(DeviceType.BOX.getType(), boxStateEntry.getKey()));
            return faults == null || faults.size() == 0;
        }).collect(Collectors.toList());

        List<Integer> boxNumber = new ArrayList<>();
        for (Map.Entry<Integer, BoxState> boxMap : collect) {
            BoxState boxState = boxMap.getValue();
            if (boxState.isLocked()) {
                boxNumber.add(boxMap.getKey());
            }
        }
        String boxLockedStr = ArrayUtils.toString(boxNumber);
        if (!org.apache.commons.lang3.StringUtils.isEmpty(boxLockedStr)) {
            modify(BSCache.getLineNo(), boxLockedStr, "#FFA500");
        }
    }

    /**
     * Full repaint after the page opens. Faulted devices turn yellow, and every unfaulted box
     * becomes orange or green by its lock state. Unfaulted locked cars turn orange.
     */
    public void reUpdateMapUI() {
        List<Fault> faultList = MainController.faultHandler.getFaultList();
        Set<String> deviceIDSet = new HashSet<>();
        // Keys are built as type, a dash, then number. A HashSet collapses several faults on one
        // device into one entry, and the order in which they are joined is not fixed.
        for (Fault fault : faultList) {
            deviceIDSet.add(fault.getDeviceType() + "-" + fault.getDeviceNo());
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (String str : deviceIDSet) {
            stringBuffer.append(str).append(",");
        }
        if (stringBuffer.length() > 0) {
            // Removes the trailing comma; for faults on type 2 number 5 and type 2 number 6 this
            // yields those two keys joined by a single comma.
            String abnormalStr = stringBuffer.toString().substring(0, stringBuffer.length() - 1);
            modify(BSCache.getLineNo(), abnormalStr, "#FFFF00");
        }
        Map<Integer, BoxState> boxStatusMap = BSCache.getBoxStatusMap();
        boxStatusMap.forEach((boxNo, boxState) -> {
            DeviceID deviceID = new DeviceID(DeviceType.BOX.getType(), boxNo);
            // A box is skipped only when DeviceID.toString() equals the key text built above;
            // unlike updateMapUI, this path paints unlocked boxes green as well.
            if (!deviceIDSet.contains(deviceID.toString())) {
                modify(BSCache.getLineNo(), IDGen.getBoxNum(boxNo), boxState.isLocked() ? "#FFA500" : "#31DB23");
            }
        });


        CarLockedCache carLockedCache = StatusCache.carStatusCache;
        List<Integer> current = carLockedCache.current();
        current.forEach(carNo -> {
            DeviceID deviceID = new DeviceID(DeviceType.CAR.getType(), carNo);
            if (!deviceIDSet.contains(deviceID.toString())) {
                // Cars use DeviceID.toString() as the page element id, while boxes above use
                // IDGen.getBoxNum.
                modify(BSCache.getLineNo(), deviceID.toString(), "#FFA500");
            }
        });
    }
}
