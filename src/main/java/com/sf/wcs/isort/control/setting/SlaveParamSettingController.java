/*
 * Maps the stored start mode to two radio buttons: 1 selects speed mode and any other value
 * selects gear mode. On confirm it writes 1 for speed or 0 otherwise and saves the configuration.
 */
package com.sf.wcs.isort.control.setting;

import com.sf.isort.support.utils.UIUtils;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.BaseControl;

import javafx.fxml.FXML;
import javafx.scene.control.RadioButton;
import javafx.stage.Stage;

/**
 * 下位机参数：启动模式，0 档位，1 速度
 */
public class SlaveParamSettingController extends BaseControl {

    @FXML
    private RadioButton gearMode;
    @FXML
    private RadioButton speedMode;

    @Override
    @FXML
    protected void initialize() {
        (Configuration.getInstance().getStartMode() == 1 ? speedMode : gearMode).setSelected(true);
    }

    @FXML
    private void sure() {
        Configuration.getInstance().setStartMode(speedMode.isSelected() ? 1 : 0);
        Configuration.getInstance().save();
        UIUtils.showAlert(getCurStage(), "设置成功", 1000);
    }

    @Override
    public Stage getCurStage() {
        // Window of the form, so the confirmation alert is owned by this dialog.
        return (Stage) gearMode.getScene().getWindow();
    }
}
