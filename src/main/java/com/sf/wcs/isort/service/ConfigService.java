/*
 * Compares the versions in a PLC start message with the "version" field of map.json, fault.json
 * and boxLayout.json under mapdata. For each file it shows either a mismatch tip or an empty
 * string in the status bar.
 */
package com.sf.wcs.isort.service;

import com.alibaba.fastjson.JSON;
import com.sf.isort.cbs.protocol.inMessage.InStartMessage;
import com.sf.isort.support.log.LogFactory;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.component.StatusBar;
import com.sf.wcs.isort.util.MissionThread;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import javafx.application.Platform;

/**
 * 配置文件版本检查：PLC 开始消息中的版本与 mapdata 下文件的版本不一致时，在状态栏提示
 */
public class ConfigService {

    public void checkConfigFileVersion(InStartMessage message) {
        String map = tip("地图", "map.json", message.getMapVersion());
        String fault = tip("故障表", "fault.json", message.getFaultVersion());
        String boxLayout = tip("格口布局", "boxLayout.json", message.getBoxLayoutVersion());
        // The files are read on the calling thread; only the label updates go through runLater
        // onto the FX thread.
        Platform.runLater(() -> {
            StatusBar statusBar = MissionThread.mainController.getStatusBar();
            statusBar.mapVersion_tips.setText(map);
            statusBar.faultVersion_tips.setText(fault);
            statusBar.boxLayout_tips.setText(boxLayout);
        });
    }

    /**
     * 版本一致返回 ""，否则如 "地图版本不一致(本地1.0/PLC1.1)"
     */
    private static String tip(String name, String file, String plcVersion) {
        String local = null;
        try {
            // A missing or unreadable file, bad JSON or a file without a version leaves local
            // null. A null local matches only a null PLC version; otherwise the tip reads, for
            // example, 本地null/PLC1.1.
            local = JSON.parseObject(new String(Files.readAllBytes(Path.of(Constant.MAPDATA_PATH, file)), StandardCharsets.UTF_8)).getString("version");
        } catch (Exception e) {
            LogFactory.otherLogger.error("读取版本失败: " + file, e);
        }
        return Objects.equals(local, plcVersion) ? "" : String.format("%s版本不一致(本地%s/PLC%s)", name, local, plcVersion);
    }
}
