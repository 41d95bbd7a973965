/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.utils;

import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialogLayout;

import javafx.animation.PauseTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.DialogEvent;
import javafx.scene.control.Label;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * 提示与对话框，全部不阻塞（show，不用 showAndWait）。
 */
public class UIUtils {

    /**
     * 提示条：ms 毫秒后自动关闭
     */
    public static void showAlert(Stage stage, String msg, long ms) {
        Label label = new Label(msg);
        label.setStyle("-fx-background-color: rgba(0,0,0,0.75); -fx-background-radius: 6; -fx-text-fill: white; -fx-font-size: 16; -fx-padding: 12 24");
        Scene scene = new Scene(label);
        scene.setFill(null);
        Stage toast = new Stage(StageStyle.TRANSPARENT);
        toast.initOwner(stage);
        toast.setScene(scene);
        toast.show();
        PauseTransition pause = new PauseTransition(Duration.millis(ms));
        pause.setOnFinished(e -> toast.close());
        pause.play();
    }

    public static void showAlert(Stage stage, String title, String content) {
        JFXButton ok = button("确定");
        JFXAlert<Void> alert = dialog(stage, title, new Text(content), ok);
        ok.setOnAction(e -> alert.hideWithAnimation());
        alert.show();
    }

    public static void showDialog(Stage stage, String title, Node content) {
        dialog(stage, title, content).show();
    }

    public static void showDialog(Stage stage, String title, Node content, EventHandler<DialogEvent> onHidden) {
        JFXAlert<Void> alert = dialog(stage, title, content);
        alert.setOnHidden(onHidden);
        alert.show();
    }

    public static void showDialogWithAction(Stage stage, boolean overlayClose, String title, String content,
                                            String ok, String cancel, EventHandler<ActionEvent> onOk) {
        JFXButton okButton = button(ok);
        JFXButton cancelButton = button(cancel);
        JFXAlert<Void> alert = dialog(stage, title, new Text(content), cancelButton, okButton);
        alert.setOverlayClose(overlayClose);
        okButton.setOnAction(e -> {
            onOk.handle(e);
            alert.hideWithAnimation();
        });
        cancelButton.setOnAction(e -> alert.hideWithAnimation());
        alert.show();
    }

    private static JFXButton button(String text) {
        JFXButton button = new JFXButton(text);
        button.getStyleClass().add("custom-jfx-button-raised");
        return button;
    }

    private static JFXAlert<Void> dialog(Stage stage, String title, Node body, Node... actions) {
        JFXDialogLayout layout = new JFXDialogLayout();
        layout.setHeading(new Label(title));
        layout.setBody(body);
        layout.setActions(actions);
        JFXAlert<Void> alert = new JFXAlert<>(stage);
        alert.setContent(layout);
        return alert;
    }
}
