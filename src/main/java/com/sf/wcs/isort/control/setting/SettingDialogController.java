/*
 * Builds the settings dialog as a tab pane, loading each settings view from its FXML resource into
 * a non-closable tab in the order listed in initialize. The controller of each view that loads is
 * kept, so that closing the dialog can call clear on each one before the stage closes.
 */
package com.sf.wcs.isort.control.setting;

import com.sf.isort.support.log.LogFactory;
import com.sf.wcs.isort.control.BaseControl;

import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;

public class SettingDialogController extends BaseControl {
    @FXML
    private TabPane settingTabPane;

    private ObservableList<BaseControl> controls = FXCollections.observableArrayList();

    @Override
    @FXML
    protected void initialize() {
        addTab("/fxml/setting/connect_setting.fxml", "连接设置");
        addTab("/fxml/setting/param_setting.fxml", "参数设置");
        addTab("/fxml/setting/reflow_setting.fxml","回流设置");
        addTab("/fxml/setting/slave_param_setting.fxml","下位机参数");
        addTab("/fxml/setting/thirdPartySetting.fxml","第三方功能");
    }

    private void addTab(String url, String title) {
        try {
            FXMLLoader loader = new FXMLLoader(SettingDialogController.class.getResource(url));
            Tab tab = new Tab();
            tab.setText(title);
            tab.setStyle("-fx-font-size: 16");
            tab.setClosable(false);
            // load() runs before the tab is added and may throw, so a view that fails to load adds
            // neither a tab nor a controller; the error is logged and the remaining tabs still
            // load.
            tab.setContent(loader.load());
            settingTabPane.getTabs().add(tab);

            controls.add(
                loader.getController());
        } catch (IOException e) {
            e.printStackTrace();
            LogFactory.otherLogger.error("加载界面失败", e);
        }
    }

    public void setDialogStage(Stage dialogStage) {
        // Replaces any close-request handler already set on the stage; each collected controller's
        // clear runs before the stage closes.
        dialogStage.setOnCloseRequest(event -> {
            for (BaseControl control : controls) {
                control.clear();
            }

            dialogStage.close();
        });
    }

    @Override
    public Stage getCurStage() {
        return (Stage) settingTabPane.getScene().getWindow();
    }
}
