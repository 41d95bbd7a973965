/*
 * Drives the JavaFX lifecycle of the desktop program: init logs startup and registers the
 * in-memory caches, start shows an undecorated splash window loaded from FXML, and stop closes all
 * client connections and ends the process. JavaFX calls these in that order, so the caches exist
 * before any window code runs.
 */
package com.sf.wcs.isort;

import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.LocalCache;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.LaunchUtils;
import com.sf.wcs.isort.cache.UnloadCache;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.connect.ConnectManager;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * <p>
 * 启动类
 * </p>
 */
public class Launcher extends Application {
    /**
     * JavaFX runs this once on the launcher thread, before start is called on the application
     * thread.
     */
    @Override
    public void init() throws Exception {
        // 启动日志
        LogFactory.sortLogger.info("WCS 软件启动。。。");
        super.init();
        // 初始化缓存
        initCache();
    }

    /**
     * 初始化所有缓存
     */
    private void initCache() {
        //区域动态映射表
        CacheManager.INST.registerCache(CacheKey.KEY_SORT_WMS_CACHE, new LocalCache());
        //卸货缓存
        CacheManager.INST.registerCache(new UnloadCache());
        //小车状态缓存
        CacheManager.INST.registerCache(CacheKey.KEY_CAR_STATE_CACHE, new LocalCache());
        //小车映射缓存
        CacheManager.INST.registerCache(CacheKey.KEY_Line_Map_CACHE, new LocalCache());
        // 小车最后一次前往格口状态缓存
        CacheManager.INST.registerCache(CacheKey.LAST_BOX_STATE, new LocalCache());
    }

    public static void main(String[] args) {
        // Blocks until the application exits, creating this class and calling init, start and stop
        // in turn.
        launch(args);
    }

    @Override
    public void start(Stage primaryStage) {
        // 设置窗口大小
        primaryStage.setWidth(560);
        primaryStage.setHeight(420);
        try {
            //启动窗口指定为 splash
            FXMLLoader loader = new FXMLLoader(Launcher.class.getResource("/fxml/splash/splash.fxml"));
            Scene scene = new Scene(loader.load());
            //设置启动器窗体
            primaryStage.setScene(scene);
            //设置无边框
            primaryStage.initStyle(StageStyle.UNDECORATED);
            //设置启动图标
            LaunchUtils.setStageIcon(primaryStage);
            LaunchUtils.loadStyleSheet(scene);
            primaryStage.show();
        } catch (Exception e) {
            // A failure to load the splash FXML is only printed, and the stage is then never
            // shown.
            e.printStackTrace();
        }

    }

    @Override
    public void stop() throws Exception {
        super.stop();
        // 断开所有客户端连接
        ConnectManager.getInstance().closeAll();
        LogFactory.sortLogger.info("WCS 软件关闭。。。");
        // Ends the JVM even if connection or worker threads are still running.
        System.exit(0);
    }
}
