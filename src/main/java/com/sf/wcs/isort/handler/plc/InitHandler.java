/*
 * Processes a PLC start message. A one-time configuration version check is queued on a background
 * thread. Then the line id and manufacturer go to the status bar, an MCC start message is sent,
 * the MQTT helper gets the line number, and BaseMsgService.checkOccupid is called.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InStartMessage;
import com.sf.isort.mcc.protocol.out.OutStartMCCMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.service.BaseMsgService;
import com.sf.wcs.isort.service.ConfigService;
import com.sf.wcs.isort.service.ServiceProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.MqttUtils;

public class InitHandler extends AbstractPLCMessageHandler<InStartMessage> {
    /**
     * Static and shared by all instances; it is cleared after the first check completes, so later
     * start messages skip the check.
     */
    public static boolean upLoadMessage = true;
    private ExecutorService executors = Executors.newSingleThreadExecutor();

    public InitHandler(MainController mainController) {
        super(mainController);
    }
    @Override
    public boolean handle(InStartMessage startMessage) {
        // Queued before the rest of handle runs, and handle does not wait for it.
        executors.execute(()->{
            if(upLoadMessage){
                ServiceProvider.getService(ConfigService.class).checkConfigFileVersion(startMessage);
                upLoadMessage = false;
            }
        });
        super.handle(startMessage);
        mainController.getStatusBar().setLineId(startMessage.getLineNo(),startMessage.getManufacturer());
        mainController.sendMCCMessage(new OutStartMCCMessage(BSCache.getLineNo(), startMessage.getManufacturer()));
        MqttUtils.getInstance().setImi(startMessage.getLineNo());
        ServiceProvider.getService(BaseMsgService.class).checkOccupid(startMessage.getLineNo(), startMessage.getManufacturer(), mainController);
        return true;
    }
}
