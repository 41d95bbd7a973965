/*
 * Opens a titled JFoenix alert that blocks input to every application window yet returns at once,
 * leaving the caller to keep the returned alert and hide it.
 */
package com.sf.wcs.isort.util;

import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXDialogLayout;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class XUIUtil {

    /**
     * 显示模态对话框（不阻塞），返回对话框以便调用方关闭
     *
     * @param overlayClose 点击遮罩是否关闭
     */
    public static JFXAlert<Void> showAlert(Stage stage, boolean overlayClose, String title, Node body) {
        JFXDialogLayout layout = new JFXDialogLayout();
        layout.setHeading(new Label(title));
        layout.setBody(body);
        JFXAlert<Void> alert = new JFXAlert<>(stage);
        alert.initModality(Modality.APPLICATION_MODAL);
        // When false, clicking outside the dialog leaves it open, so closing is up to the caller
        // or the dialog's content.
        alert.setOverlayClose(overlayClose);
        alert.setContent(layout);
        alert.show();
        return alert;
    }
}
