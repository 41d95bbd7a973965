/*
 * Keeps the sorter's box assignments in step with box lock changes, and reports box faults and box
 * occupancy. groupLock sets each box's group lock and passes the lock state from before and after
 * to changeBoxNo. changeBoxNo skips flow boxes and unchanged states, moves the box's pending sorts
 * to an unlocked box they all share through getChangeBoxNo, and tells the PLC_STA session of the
 * swap. On unlock it resends destination commands through changeBoxNoByUnlock. genericHandler
 * turns the enlarged loop-and-scan mode off once few WMS-listed boxes are locked. All state lives
 * in BSCache, Configuration and LoopWaybill, not in this class.
 */
package com.sf.wcs.isort.util;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.flow.LoopNode;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.cbs.protocol.outMessage.OutChangBoxNoMessage;
import com.sf.isort.cbs.protocol.outMessage.OutDestCmdMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.status.entity.DeviceType;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.id.DeviceID;
import com.sf.isort.support.session.Session;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.wms.BoxLockOrQueryHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BoxUtils {
    /**
     * 格口锁定
     *
     * @param boxList
     * @param isLocked
     */
    public static void groupLock(List<Integer> boxList, boolean isLocked) {
        for (int boxNo : boxList) {
            // The lock state is read before and after the group flag is set, because changeBoxNo
            // returns early when both reads match and so does nothing for that box.
            BoxState state = BSCache.getBoxStatus(boxNo);
            boolean oldLocked = state.isLocked();
            state.setGroupLocked(isLocked);
            boolean newLocked = state.isLocked();
            changeBoxNo(boxNo, oldLocked, newLocked);
        }
    }

    /**
     * 通知分拣机更换格口号码
     *
     * @param boxNo     格口号码
     * @param oldLocked 当前格口之前的锁定状态
     * @param newLocked 当前格口最新的锁定状态
     */
    public static void changeBoxNo(int boxNo, boolean oldLocked, boolean newLocked) {
        List<Integer> allFlowBoxes = Configuration.getInstance().getAllFlowBoxes();
        //这里时用来操作线内环流陷阱箱的,如果是陷阱箱，直接返回，不需要通知线外分拣机格口占用
        if (allFlowBoxes.contains(boxNo)) {
            return;
        }
        if (newLocked == oldLocked) {                    //格口的锁定状态没有变化时直接返回
            return;
        }
        //boxNo锁定或解锁，检查作业格口同组其它格口的锁定状态
        List<Sort> list = BSCache.getUndoneByBoxNo(boxNo);
        if (list.size() == 0) {                         //该格口没有关联的待分拣运单，直接返回
            return;
        }
        // On unlock this returns boxNo itself, so only a lock can lead to the switch message
        // below.
        int changedBoxNo = getChangeBoxNo(boxNo, newLocked, list);//获取更换过后的格口
        if (changedBoxNo != boxNo) {  //格口发生了更换时才发送格口切换命令给分拣机
            OutChangBoxNoMessage changBoxNoMessage = new OutChangBoxNoMessage(boxNo, changedBoxNo);
            // The message goes only to the session registered as PLC_STA; when there is none, the
            // sorts keep the box numbers getChangeBoxNo already set, but the PLC is not told.
            Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
            if (session != null) {
                session.write(changBoxNoMessage);            //将组装好的更换格口号码消息推送给PLC
            }
        }
        // This runs after the switch check on every state change, and it acts only when newLocked
        // is false.
        changeBoxNoByUnlock(boxNo, newLocked);
    }

    /*
    ###更换格口###
    格口被锁定时，在该格口关联的待分拣运单共同的并联或历史格口中找一个未锁定的格口，
    把运单的格口改为它并返回；找不到时返回0。格口未锁定时直接返回boxNo
     */
    private static int getChangeBoxNo(int boxNo, boolean locked, List<Sort> list) {
        if (locked) {         //如果格口为锁定状态，则将当前BoxNo更换为关联的其它格口
            // The first pending sort's box list seeds the intersection; e.g. for box 5, lists
            // [3,5,7] and [5,7,9] leave [5,7] after retainAll, then [7] once 5 is removed.
            Sort sort = list.get(0);
            List<Integer> sameBoxList;    //并联历史列表
            sameBoxList = sort.getBoxList();     //获取关联的格口表
            for (int i = 1; i < list.size(); i++) {      //循环获取所有运单共同的关联格口
                sameBoxList.retainAll(list.get(i).getBoxList());
            }
            if (sameBoxList.size() > 0) {                 //这里移除了当前的BoxNo
                // Integer.valueOf makes this a removal by value rather than by index.
                sameBoxList.remove(Integer.valueOf(boxNo));
            }
            int changedBoxNo = 0;
            // The first unlocked candidate in list order wins, and every pending sort of the box
            // is moved to it.
            for (int newBoxNo : sameBoxList) {                     //循环获取关联格口对应的锁定状态，直到获取到一个状态为未锁定的箱格
                boolean isLocked = BSCache.getBoxStatus(newBoxNo).isLocked();
                if (!isLocked) {
                    changedBoxNo = newBoxNo;     //如果一直没有找到未锁定的格口，changedBoxNo为0
                    for (Sort changeSort : list) {
                        changeSort.setBoxNo(changedBoxNo);  //修改当前运单关联的格口为关联格口对应的号码
                    }
                    break;
                }
            }
            return changedBoxNo;
        }
        return boxNo;
    }

    /**
     * 解锁格口时，如果运单关联的其它格口都处于锁定状态，重新下发该格口的目的格口指令
     *
     * @param boxNo  解锁的格口号码
     * @param islock 格口最新的锁定状态
     */
    private static void changeBoxNoByUnlock(int boxNo, boolean islock) {
        if (islock) {  //如果当前boxNo的格口不是未锁定状态则直接返回
            return;
        }
        // Checks each sort in the car-number map whose box list includes the box that was just
        // unlocked.
        for (Map.Entry<Integer, Sort> carNoSort : BSCache.getCarNoSortMap().entrySet()) {
            Sort sort = carNoSort.getValue();
            if (sort.getBoxList().contains(boxNo)) {
                boolean isLockAll = true;
                // A single-box list keeps isLockAll true, so its command is always resent; e.g.
                // with list [4,6], unlocking 4 resends when 6 is locked, but not when 6 is
                // unlocked.
                if (sort.getBoxList().size() > 1) {
                    for (Integer sortBoxNo : sort.getBoxList()) {
                        if (sortBoxNo == boxNo || BSCache.getBoxStatus(sortBoxNo).isLocked()) {
                            continue;
                        }
                        isLockAll = false;
                        break;
                    }
                }                               //运单其它格口都处于锁定状态的话，重新下发目的格口指令
                if (isLockAll) {
                    OutDestCmdMessage outMessage = new OutDestCmdMessage(sort.getScanNo(),
                            sort.getPkgSn(), sort.getCarNo(), boxNo, sort.getWayBillNo());
                    // Sent through the PLC_REQ session with the sort's scan, package, car and
                    // waybill numbers, and the unlocked box as destination.
                    PLCSessionManager.getInstance().sendMessage("PLC_REQ", outMessage);
                }
            }
        }
    }

    /**
     * 判断给定的格口是否故障
     */
    public static boolean isFault(int boxNo) {
        // A box counts as faulty when the fault handler holds at least one fault for its BOX
        // device id; a null list counts as no faults.
        DeviceID deviceID = new DeviceID(DeviceType.BOX.getType(), boxNo);
        List<Fault> faults = MainController.faultHandler.getFaults(deviceID);
        if (faults != null && faults.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 格口占用率不超过20%时，关闭加大环流圈数和扫描次数，并重置超限节点的计数，环流格口不参与计算
     */
    public static void genericHandler() {
        // Nothing happens while the enlarged mode is off.
        if (Configuration.getInstance().isEnlargeLoopsAndScan()) {
            List<Integer> flowList = Configuration.getInstance().getAllFlowBoxes();
            int boxLockedRate = 0;
            int lockedNum = 0;
            int unlockedNum = 0;
            // Only boxes in the WMS lock list are counted, and flow boxes among them are skipped.
            for (Integer boxNo : BoxLockOrQueryHandler.wmsLockList) {
                if (!flowList.contains(boxNo)) {
                    if (BSCache.getBoxStatus(boxNo).isLocked()) {
                        lockedNum = lockedNum + 1;
                    } else {
                        unlockedNum = unlockedNum + 1;
                    }
                }
            }
            // The integer percentage rounds down: 1 locked of 5 gives 20 and turns the mode off,
            // while 1 of 4 gives 25 and keeps it on; with nothing counted the rate stays 0, which
            // also turns it off.
            if ((lockedNum + unlockedNum) != 0) {
                boxLockedRate = 100 * lockedNum / (lockedNum + unlockedNum);
            }
            if (boxLockedRate <= 20) {                //占用格口不超过百分20时关闭加大环流，并重置超限节点的圈数和扫描次数
                Configuration.getInstance().setEnlargeLoopsAndScan(false);
                for (Map.Entry<Integer, LoopWaybill> entry : LoopWaybill.getLoopsScanMap().entrySet()) {
                    LoopNode curNode = entry.getValue().getCurrentNode();
                    // Only nodes flagged as over the limit are reset, and a node whose loop count
                    // is exactly 100 keeps its counts.
                    if (curNode.isExcelled() && curNode.getLoopCount() != 100) {
                        curNode.setLoopCount(0);
                        curNode.setScanCount(0);
                    }
                }
            }
        }
    }
}
