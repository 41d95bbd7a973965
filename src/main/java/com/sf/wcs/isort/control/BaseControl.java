/*
 * Base for the JavaFX controllers. It holds the parent controller link and a progress window that
 * is built on first use. Its send helpers route outgoing messages to one of four places: the PLC
 * status channel "PLC_STA", the PLC request channel "PLC_REQ", the WMS session, or the MCC
 * connection. Alerts and the progress window attach to getCurStage, which here returns the main
 * window; dialog controllers override it with their own window.
 */
package com.sf.wcs.isort.control;

import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.mcc.protocol.OutMccMessage;
import com.sf.isort.support.utils.UIUtils;
import com.sf.isort.wms.session.WMSSessionManager;
import com.sf.wcs.isort.connect.ConnectManager;
import com.sf.wcs.isort.control.main.MainController;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * 界面控制器基类：FXMLLoader 通过带 @FXML 的 initialize 调用子类的 initialize。
 */
public abstract class BaseControl {

    protected BaseControl parent;

    private Stage progressStage;

    @FXML
    protected void initialize() {
    }

    /**
     * Returns the static main stage from MainController; subclasses whose window differs override
     * this so alerts and dialogs get the right owner.
     */
    public Stage getCurStage() {
        return MainController.stage;
    }

    public void clear() {
    }

    public void setParent(BaseControl parent) {
        this.parent = parent;
    }

    protected void showAlert(Stage stage, String message) {
        UIUtils.showAlert(stage, "提示", message);
    }

    /**
     * 显示进度框
     *
     * @param modal 是否阻塞其他窗口
     */
    protected void showProgressDialog(boolean modal) {
        // The stage is created once and reused, so the first call fixes its owner and modality. A
        // later call with a different modal flag still gets the first setting, because JavaFX
        // allows initModality only before a stage is first shown.
        if (progressStage == null) {
            progressStage = new Stage(StageStyle.UNDECORATED);
            progressStage.initOwner(getCurStage());
            progressStage.initModality(modal ? Modality.APPLICATION_MODAL : Modality.NONE);
            StackPane pane = new StackPane(new ProgressIndicator());
            pane.setStyle("-fx-padding: 24");
            progressStage.setScene(new Scene(pane));
        }
        progressStage.show();
    }

    protected void hideProgressDialog() {
        // Guards against a hide before any show.
        if (progressStage != null) {
            progressStage.hide();
        }
    }

    public void sendPLC_STAMessage(Object message) {
        PLCSessionManager.getInstance().sendMessage("PLC_STA", message);
    }

    public void sendPLC_REQMessage(Object message) {
        PLCSessionManager.getInstance().sendMessage("PLC_REQ", message);
    }

    public void sendWMSMessage(Object message) {
        WMSSessionManager.getInstance().sendMessage("WMS", message);
    }

    public void sendMCCMessage(OutMccMessage message) {
        ConnectManager.getInstance().sendMccMessage(message);
    }
}
