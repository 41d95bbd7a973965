/*
 * Edits the sort strategy, max loops, max scans and box count held in Configuration. initialize
 * copies the stored values into the form. sure checks that the three text fields parse as
 * integers, then writes them back and saves. It then posts the strategy label, loops and scans on
 * the default EventBus for the status bar.
 */
package com.sf.wcs.isort.control.setting;

import com.sf.isort.support.utils.UIUtils;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.BaseControl;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.greenrobot.eventbus.EventBus;

/**
 * 参数设置：分拣策略、最大环数、最大扫描次数、格口数量
 */
public class ParamSettingController extends BaseControl {

    @FXML
    private ComboBox<String> sortType;      // 0 瀑布式，1 就近式，其他 轮询式
    @FXML
    private TextField maxLoops;
    @FXML
    private TextField maxScan;
    @FXML
    private TextField boxCount;

    @Override
    @FXML
    protected void initialize() {
        Configuration configuration = Configuration.getInstance();
        sortType.getItems().setAll("瀑布式", "就近式", "轮询式");
        int type = configuration.getSortType();
        // Stored strategies other than 0 and 1 all map to index 2. So a stored 5 shows 轮询式 and is
        // saved back as 2 on the next confirm.
        sortType.getSelectionModel().select(type == 0 || type == 1 ? type : 2);
        maxLoops.setText(String.valueOf(configuration.getMaxLoops()));
        maxScan.setText(String.valueOf(configuration.getMaxScan()));
        boxCount.setText(String.valueOf(configuration.getBoxCount()));
    }

    @FXML
    private void sure() {
        String loops = maxLoops.getText().trim();
        String scan = maxScan.getText().trim();
        String count = boxCount.getText().trim();
        try {
            // Only parsing is checked; the trimmed strings, not the parsed ints, are what get
            // stored, so " 12 " is saved as "12".
            Integer.parseInt(loops);
            Integer.parseInt(scan);
            Integer.parseInt(count);
        } catch (NumberFormatException e) {
            showAlert(getCurStage(), "请输入整数");
            return;
        }
        Configuration configuration = Configuration.getInstance();
        configuration.setSortType(sortType.getSelectionModel().getSelectedIndex());
        configuration.setMaxLoops(loops);
        configuration.setMaxScan(scan);
        configuration.setBoxCount(count);
        configuration.save();
        // 通知状态栏
        EventBus.getDefault().post(new String[]{sortType.getValue(), loops, scan});
        UIUtils.showAlert(getCurStage(), "设置成功", 1000);
    }

    @Override
    public Stage getCurStage() {
        // Uses the window holding the form, so alerts are owned by the settings dialog rather than
        // the main stage.
        return (Stage) maxLoops.getScene().getWindow();
    }
}
