/*
 * A JavaFX status bar that loads its layout from an FXML file, acting as both the root node and
 * the controller, and fills the strategy, loop-count and scan-count texts from Configuration. It
 * also subscribes to the default EventBus, so a String or String[] event posted anywhere rewrites
 * those texts, with the change passed to the FX thread through Platform.runLater. The line-id,
 * version and sort-mode setters write their labels directly on the caller's thread.
 */
package com.sf.wcs.isort.component;

import com.sf.wcs.isort.common.Configuration;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 状态栏
 *
 */
public class StatusBar  extends StackPane {

    /**
     * 分拣策略
     */
    @FXML
    public Text fallStrategy;

    /**
     * 最大环数
     */
    @FXML
    public Text loopCount;

    /**
     * 最多间隔包数
     */
    @FXML
    public Text scanCount;

    @FXML
    public Text mapVersion_tips;

    @FXML
    public Text faultVersion_tips;

    @FXML
    public Text boxLayout_tips;



    @FXML
    private Text lineId_text;

    @FXML
    private Text version_text;

    @FXML
    private Text module_text;

    public StatusBar(){
        try {
            // The controller and root must both be this object, matching an fx:root layout, so
            // that the @FXML fields of this class are injected by load().
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/component/statusbar.fxml"));
            loader.setController(this);
            loader.setRoot(this);
            loader.load();
        } catch (IOException e) {
            // A failed load is only printed and construction continues, so the @FXML fields stay
            // null when setStrategy runs below.
            e.printStackTrace();
        }

        // Registration comes before the defaults are set, so an event delivered early is applied
        // on the FX thread after the defaults are written there.
        EventBus.getDefault().register(this);
        setStrategy();
    }

    private void setStrategy(){

        mapVersion_tips.setText("");
        faultVersion_tips.setText("");
        boxLayout_tips.setText("");

        int strategy = Configuration.getInstance().getSortType();
        // Sort type 0 shows 瀑布式, 1 shows 就近式, and any other value, such as 2 or -1, falls through
        // to 轮询式.
        fallStrategy.setText(strategy==0?"瀑布式":strategy==1?"就近式":"轮询式");
        loopCount.setText(String.valueOf(Configuration.getInstance().getMaxLoops()));
        scanCount.setText(String.valueOf(Configuration.getInstance().getMaxScan()));
    }

    /**
     * 设置供应商和线体编号
     */
    public void setLineId(String lineId, String manufacturer) {
        lineId_text.setText(String.format("供应商:%s 线体编号:%s", manufacturer, lineId));
    }

    /**
     * 设置版本号
     */
    public void setVersion(String versionName, int versionCode, int envType) {
        // Only envType 1 is shown as 生产; every other value shows 测试. For example, ("1.2", 12, 0)
        // gives 版本号:1.2(12) 环境:测试.
        version_text.setText(String.format("版本号:%s(%d) 环境:%s", versionName, versionCode, 1 == envType ? "生产" : "测试"));
    }

    /**
     * 设置当前分拣模式，直通或者分拣
     * @param mode
     */
    public void setSortMode(int mode) {
        // Mode 1 shows 直通; any other value shows 分拣.
        module_text.setText(String.format("分拣模式:%s", mode == 1 ? "直通" : "分拣"));
    }

    /**
     * ASYNC delivery runs on an EventBus background thread, so the Text update is queued with
     * Platform.runLater instead of touching the scene graph here. Any String posted to the default
     * bus lands here and replaces only the strategy text.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onResult(String set){
        Platform.runLater(()->{
            fallStrategy.setText( set);
        });
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onResult(String[] set){
        Platform.runLater(()->{
            fallStrategy.setText( set[0]);
            loopCount.setText(set[1]);
            scanCount.setText(set[2]);
        });
    }


    @Override
    protected void finalize() {
        EventBus.getDefault().unregister(this);
    }
}
