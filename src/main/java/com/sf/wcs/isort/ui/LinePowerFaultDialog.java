/*
 * Builds one reusable alert for the main line power fault, owned by the given stage with a red
 * message body; callers show and hide that same instance as the fault appears and clears.
 */
package com.sf.wcs.isort.ui;

import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXDialogLayout;

import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * 主线电源故障提示框
 */
public class LinePowerFaultDialog {

    private final JFXAlert<Void> alert;

    public LinePowerFaultDialog(Stage owner) {
        Text body = new Text("主线电源故障，请检查主线电源！");
        body.setFill(Color.RED);
        JFXDialogLayout layout = new JFXDialogLayout();
        layout.setHeading(new Label("主线电源故障"));
        layout.setBody(body);
        alert = new JFXAlert<>(owner);
        alert.setContent(layout);
    }

    public void show() {
        alert.show();
    }

    public void hide() {
        alert.hide();
    }
}
