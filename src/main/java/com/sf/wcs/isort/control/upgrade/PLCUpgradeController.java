/*
 * Upgrade dialog. chooseFile remembers the picked file. upgrade reads the whole file into memory,
 * computes its MD5 as 32 hex digits and Base64-encodes the content. It passes name, data and
 * digest to send, which subclasses override to choose the destination. setDialogStage must be
 * called before use, because getCurStage returns that stage as the owner of the chooser and
 * alerts.
 */
package com.sf.wcs.isort.control.upgrade;

import com.sf.isort.cbs.protocol.outMessage.OutUpgradeMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.utils.UIUtils;
import com.sf.wcs.isort.control.BaseControl;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * 下位机（PLC）升级：选择固件文件，经 PLC 状态连接发送
 */
public class PLCUpgradeController extends BaseControl {

    @FXML
    protected Label fileLabel;

    private Stage dialogStage;

    private File file;

    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    @FXML
    protected void chooseFile() {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("选择升级文件");
        File chosen = chooser.showOpenDialog(dialogStage);
        // A cancelled chooser returns null, which keeps any earlier choice.
        if (chosen != null) {
            file = chosen;
            fileLabel.setText(chosen.getAbsolutePath());
        }
    }

    @FXML
    protected void upgrade() {
        if (file == null) {
            showAlert(getCurStage(), "请选择升级文件");
            return;
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            // Signum 1 makes the digest a non-negative number and %032x pads it with leading
            // zeros. So a digest whose first byte is 0x0a still prints as "0a…" with all 32
            // digits.
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
            if (send(file.getName(), Base64.getEncoder().encodeToString(bytes), md5)) {
                UIUtils.showAlert(getCurStage(), "已发送", 1000);
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            showAlert(getCurStage(), "读取升级文件失败：" + e.getMessage());
        }
    }

    /**
     * 发送升级消息，未连接时提示并返回 false
     */
    protected boolean send(String fileName, String data, String md5) {
        // Sends over the "PLC_STA" session. A null session means there is no status connection;
        // this is reported as an alert and returns false, so no success message is shown.
        Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
        if (session == null) {
            showAlert(getCurStage(), "请先进行连接");
            return false;
        }
        session.write(new OutUpgradeMessage(fileName, data, md5));
        return true;
    }

    @Override
    public Stage getCurStage() {
        return dialogStage;
    }
}
