/*
 * Runs a background loop that pushes box lock states to the main controller's map display.
 * initMainController must be called before the task in refreshBoxStatus first finds boxes in
 * BSCache, because the loop reaches mapController through the static mainController field. The
 * task holds one thread of the shared fixed pool for good, since its loop never ends.
 */
package com.sf.wcs.isort.util;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.wcs.isort.control.main.MainController;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MissionThread {

    /**
     * Ten threads are shared by all tasks submitted here, and refreshBoxStatus keeps one of them
     * busy for good.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(10);
    public static MainController mainController;


    public static void initMainController(MainController controller){
        mainController = controller;
    }

    /**
     * 格口状态线程
     */
    public static void refreshBoxStatus(){
        executorService.execute(() -> {
            while (true){
                Map<Integer, BoxState> boxStatusMap = BSCache.getBoxStatusMap();
                if(boxStatusMap.size() > 0){
                    // Each pass builds two comma-separated lists of display box numbers from
                    // IDGen.getBoxNum, one for locked boxes and one for unlocked boxes.
                    Iterator<Map.Entry<Integer, BoxState>> iterator = boxStatusMap.entrySet().iterator();
                    StringBuffer tmpLocked = new StringBuffer();
                    StringBuffer tmpUnlocked = new StringBuffer();
                    while (iterator.hasNext()){
                        Map.Entry<Integer, BoxState> data = iterator.next();
                        Integer boxNo = data.getKey();
                        BoxState boxState = data.getValue();
                        if(boxState.isLocked()){ //屋顶屏的锁定状态
                            tmpLocked.append(IDGen.getBoxNum(boxNo)).append(",");
                        }else{ //为屋顶屏的解锁状态
                            tmpUnlocked.append(IDGen.getBoxNum(boxNo)).append(",");
                        }
                    }
                    if(tmpLocked.length() > 0){
                        // The trailing comma is cut off, e.g. "3,8," becomes "3,8", and the list
                        // is sent in orange for occupied boxes.
                        String locked = tmpLocked.substring(0,tmpLocked.length() - 1);
                        mainController.mapController.modify(BSCache.getLineNo(),locked,"#FFA500");//格口已被占用
                    }
                    try {
                        // A 100 ms pause separates the locked and unlocked updates to the display.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and the loop goes on.
                        e.printStackTrace();
                    }
                    if(tmpUnlocked.length() > 0){
                        String unlocked = tmpUnlocked.substring(0,tmpUnlocked.length() - 1);    //箱格没有被占用
                        mainController.mapController.modify(BSCache.getLineNo(),unlocked,"#31DB23");
                    }
                }
                try {
                    // The whole map is refreshed about every two minutes; when no boxes are
                    // cached, the loop only waits.
                    Thread.sleep(120000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
