/*
 * Splash screen that works on a background daemon thread: it loads the properties file, hands the
 * configuration to BSConfigManager and loads the SortMap. It then switches to the FX thread to
 * open the main window and close itself. showMainWindow is static; it builds the main stage from
 * main.fxml, wires its controller and shows it.
 */
package com.sf.wcs.isort.control.splash;

import com.sf.isort.cbs.common.BSConfigManager;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.LaunchUtils;
import com.sf.wcs.isort.Launcher;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.control.main.MainController;

import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

/**
 * 启动页：后台加载配置与格口布局，完成后打开主窗口并关闭启动页。
 */
public class SplashController extends BaseControl {

    @FXML
    private StackPane splashRoot;

    @Override
    protected void initialize() {
        Thread loader = new Thread(() -> {
            // The configuration is loaded before it is handed to BSConfigManager, so the manager
            // receives the loaded values. If any of these three steps throws, the thread ends
            // before the main window is opened.
            Configuration.getInstance().loadProperties(Constant.CONFIG_PATH);
            BSConfigManager.getInstance().setConfig(Configuration.getInstance());
            SortMap.getInstance().load();
            // Stage creation and closing must happen on the FX thread, hence runLater; the splash
            // closes only after the main window is showing.
            Platform.runLater(() -> {
                showMainWindow();
                getCurStage().close();
            });
        }, "splash-loader");
        // Daemon, so a load that is still running does not keep the JVM alive once the application
        // exits.
        loader.setDaemon(true);
        loader.start();
    }

    /**
     * 打开主窗口（FX 线程调用）；关闭主窗口即退出程序，连接由 Launcher.stop 关闭。
     */
    public static MainController showMainWindow() {
        FXMLLoader loader = new FXMLLoader(Launcher.class.getResource("/fxml/main/main.fxml"));
        Scene scene;
        try {
            scene = new Scene(loader.load());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Stage stage = new Stage();
        stage.setTitle("分拣控制系统");
        stage.setScene(scene);
        // Icon or stylesheet failures are only logged; the window still opens without them.
        try {
            LaunchUtils.setStageIcon(stage);
            LaunchUtils.loadStyleSheet(scene);
        } catch (IOException e) {
            LogFactory.otherLogger.error("加载图标或样式失败", e);
        }
        MainController controller = loader.getController();
        controller.setMainStage(stage);
        // Closing the main window ends the FX application.
        stage.setOnCloseRequest(event -> Platform.exit());
        stage.show();
        controller.judgeAllCode();
        return controller;
    }

    @Override
    public Stage getCurStage() {
        return (Stage) splashRoot.getScene().getWindow();
    }
}
