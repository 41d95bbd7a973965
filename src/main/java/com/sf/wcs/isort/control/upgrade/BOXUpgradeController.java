/*
 * Reuses the PLC upgrade dialog but sends the upgrade message to every connected box controller.
 * When the session map is empty it shows an alert and returns false instead.
 */
package com.sf.wcs.isort.control.upgrade;

import com.sf.isort.box.session.BoxSessionManager;
import com.sf.isort.cbs.protocol.outMessage.OutUpgradeMessage;

/**
 * 格口控制器升级：发给所有已连接的格口控制器
 */
public class BOXUpgradeController extends PLCUpgradeController {

    @Override
    protected boolean send(String fileName, String data, String md5) {
        if (BoxSessionManager.getInstance().getSessionMap().isEmpty()) {
            showAlert(getCurStage(), "没有连接的格口控制器");
            return false;
        }
        BoxSessionManager.getInstance().sendAllChannelMessage(new OutUpgradeMessage(fileName, data, md5));
        return true;
    }
}
