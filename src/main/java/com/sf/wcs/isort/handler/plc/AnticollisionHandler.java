/*
 * Marks switches from a PLC anti-collision message in yellow on the line map. It then records them
 * in the anti-collision list held by BSCache. A switch is painted only when that list does not
 * already hold it, so a switch reported again in a later message is not repainted.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InAntiCollisionMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.IDGen;

import java.util.List;

public class AnticollisionHandler extends AbstractPLCMessageHandler<InAntiCollisionMessage>{

    public AnticollisionHandler(MainController mainController) {
        super(mainController);
    }
    @Override
    public boolean handle(InAntiCollisionMessage antiCollisionMessage) {
        super.handle(antiCollisionMessage);
        List<Integer> switches = antiCollisionMessage.getSwitches();
        StringBuffer buffer = new StringBuffer();
        switches.forEach(switchNo ->{
            List<Integer> antiCollisionList = BSCache.getAntiCollisionList();
            if(antiCollisionList.size() > 0) {
                // When the cached list is empty, every switch is painted; otherwise a switch
                // already in it is skipped.
                if(!antiCollisionList.contains(switchNo)) {
                    buffer.append(IDGen.getLineNum(switchNo)).append(",");
                }
            }else {
                buffer.append(IDGen.getLineNum(switchNo)).append(",");
            }
        });
        if(buffer.length() > 0) {
            String update = buffer.substring(0, buffer.length() - 1);
            mainController.mapController.modify(BSCache.getLineNo(), update, "#FFFF00");
        }
        // Recording happens after painting, so this message's switches are compared only against
        // earlier messages.
        BSCache.addAntiCollisionList(switches);
        return true;
    }
}
