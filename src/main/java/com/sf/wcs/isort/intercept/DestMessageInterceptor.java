/*
 * Decides what to do with each PLC destination request, returning true when the request ends here
 * and false when it is passed on; the log at one of the false returns says WMS is requested.
 * Per-car state lives in LoopWaybill's static map keyed by car number, and BSCache supplies the
 * car's sort. A car's first sighting and its first scan are settled early. Later scans pick a box
 * in priority order: excelled node, multiple, outside, then the sort's own box. That box goes to
 * the PLC_REQ session as an OutDestCmdMessage.
 */
package com.sf.wcs.isort.intercept;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.common.BSConfigManager;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.flow.LoopNode;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.cbs.protocol.inMessage.InDestReqMessage;
import com.sf.isort.cbs.protocol.outMessage.OutDestCmdMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.support.log.LogFactory;
import com.sf.wcs.isort.common.Configuration;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DestMessageInterceptor implements IInterceptor<InDestReqMessage> {


    @Override
    public boolean intercept(InDestReqMessage inMessage) {
        String barcode = inMessage.getBarcode();
        int scanNo = inMessage.getScanNo();
        int carNo = inMessage.getCarNo();
        long pkgSn = inMessage.getPkgSn();


        /**
         * 获取运单的visited对象，如果不存在，则创建缓存
         **/
        LoopWaybill loopWaybill = LoopWaybill.getLoopsScanMap().get(carNo);
        // First sighting of this car: create and register its node, and drop any sort still mapped
        // to the car number.
        if (loopWaybill == null) {
            LoopNode curNode = new LoopNode();
            curNode.setBarcode(barcode);
            curNode.setCarNo(carNo);
            curNode.setScanNo(scanNo);
            curNode.setPkgSN(pkgSn);

            loopWaybill = new LoopWaybill(carNo, curNode);
            LoopWaybill.getLoopsScanMap().put(carNo, loopWaybill);

            //清理格口与分拣信息的映射
            BSCache.removeSortMapByCarNo(carNo);

            // needLoop is false only for a noread in non-single mode that is neither outside nor
            // multiple; such a car returns true with no command sent.
            boolean needLoop = (inMessage.isOutside() || inMessage.isMultiple()) || !loopWaybill.isNoRead() || LoopWaybill.isSingleMode();
            if (!needLoop){
                return true;
            }

            // Marks that the request has been passed on once; later branches check this flag.
            curNode.setRequested(true);
            return false;
        }

        LoopNode oldCurrentNode = loopWaybill.getCurrentNode();
        /**
         * 解决：该运单在工控机的当前操作记录有noread（前先取nread）,但是在WMS处理该运单并获取分拣明细比较慢（卸车时间比较慢），
         * 在此期间工控机切包时，该运单为非noread（后取nread）；
         */
        if (oldCurrentNode!=null) {
            boolean isNoRead = oldCurrentNode.isNoRead();
            boolean excelled = oldCurrentNode.isExcelled();
            // Only when the previous node was read and excelled, its sort has no unload date yet,
            // and the new barcode looks like a noread is the old barcode kept.
            if (!isNoRead && excelled) {
                Sort sort = BSCache.findSortByCarNo(loopWaybill.getCarNo());
                if (sort != null) {
                    long unloadDate = sort.getUnloadDate();
                    if (unloadDate <= 0L && isNoRead(barcode)){
                        barcode = oldCurrentNode.getBarcode();
                    }
                }
            }
        }
        //保存运单过车信息
        LoopNode currentNode = loopWaybill.update(barcode, scanNo, carNo, pkgSn);
        currentNode.setTime(System.currentTimeMillis());


        int scanCount = currentNode.getScanCount();
        // First scan: a read barcode is always passed on after clearing the car's sort. A noread
        // is passed on only when outside, multiple or in single mode; otherwise it is logged and
        // ends here with no command.
        if (scanCount == 1) {
            if (!currentNode.isNoRead()){
                BSCache.removeSortMapByCarNo(carNo);
                currentNode.setRequested(true);

                return false;
            }

            if (inMessage.isOutside() || LoopWaybill.isSingleMode() || inMessage.isMultiple()){
                BSCache.removeSortMapByCarNo(carNo);
                currentNode.setRequested(true);
                return false;
            }


            LogFactory.sortLogger.info(String.format("noread scanNo:%s carNo:%s", scanNo, carNo));
            return true;
        }

        // The outside and multiple flags are only ever set on the sort, never cleared, so they
        // apply to all later scans.
        Sort sort = BSCache.findSortByCarNo(loopWaybill.getCarNo());
        if (sort != null) {
            if (inMessage.isOutside()) {
                sort.setOutside(inMessage.isOutside());
            }
            if (inMessage.isMultiple()) {
                sort.setMultiple(inMessage.isMultiple());
            }
        }


        // Box priority: flow code 0xFF04 for multiple, 0xFF01 for outside, 0xFFF1 for noread. Any
        // lookup that yields 0 falls back to 0xFFEE, then 0xFF00.
        if (currentNode.isExcelled()) {
            int boxNo = 0;
            if (inMessage.isMultiple() || (sort != null && sort.isMultiple())) {
                boxNo = getFlowBox(scanNo, 0xFF04, 0);
            } else if (inMessage.isOutside() || (sort != null && sort.isOutside())) {
                boxNo = getFlowBox(scanNo, 0xFF01, 0);
            } else if (currentNode.isNoRead()) {
                boxNo = getFlowBox(scanNo, 0xFFF1, 0);
            }

            if (boxNo == 0) {
                boxNo = getFlowBox(scanNo, 0xFFEE, 0);
            }
            if(boxNo == 0){
                boxNo = getFlowBox(scanNo, 0xFF00, 0);
            }

            if (currentNode.isNoRead()){
                sendDestMessage(currentNode, boxNo);

                // An excelled noread gets its command, and the first time it is also passed on
                // with false after its sort mapping is cleared.
                if (!currentNode.isRequested()){
                    //noread波段小车分拣到码头时，恰好这个时候分拣明细到了，怕进去分拣，故清掉缓存
                    BSCache.removeSortMapByCarNo(carNo);
                    currentNode.setRequested(true);

                    return false;
                }
            } else if (sort != null){
                // The chosen box is written into the sort so the command below carries it.
                sort.setBoxNo(boxNo);
                sendDestMessage(sort);
            } else{
                sendDestMessage(currentNode, boxNo);
            }
        } else if (inMessage.isMultiple() || (sort != null && sort.isMultiple())) {
            int boxNo = getFlowBox(scanNo, 0xff04, 0);
            if (sort != null) {
                sort.setBoxNo(boxNo);
                sendDestMessage(sort);
            } else{
                sendDestMessage(currentNode, boxNo);
            }
        } else if (inMessage.isOutside() || (sort != null && sort.isOutside())) {
            int boxNo = getFlowBox(scanNo, 0xFF01, 0);
            if (sort != null) {
                sort.setBoxNo(boxNo);
                sendDestMessage(sort);
            } else{
                sendDestMessage(currentNode, boxNo);
            }
        } else {
            if (currentNode.isNoRead()) {
                LogFactory.sortLogger.info(String.format("1noread scanNo:%s carNo:%s", scanNo, carNo));
            } else if (sort != null && sort.getWmsRcvDate() != 0) {
                // The sort's box is used as both flow code and default. If that yields 0 or a
                // locked box, getNearBoxNo picks another box from the sort's list, or 0 when none
                // is free.
                int boxNo = getFlowBox(scanNo, sort.getBoxNo(), sort.getBoxNo());
                if (boxNo == 0 || BSCache.getBoxStatus(boxNo).isLocked()) {
                    boxNo = getNearBoxNo(sort.getBoxList(), scanNo, 0);
                }
                sort.setBoxNo(boxNo);
                sendDestMessage(sort);
            } else {
                // After a lock request, a car already passed on once ends here instead of being
                // requested from WMS again.
                if (Configuration.getInstance().isEnlargeLoopsAndScan() && currentNode.isRequested()) {
                    return true;
                }

                LogFactory.sortLogger.info(String.format("sort is null, waybill：%s, request WMS", barcode));
                return false;
            }
        }

        LogFactory.sortLogger.info(String.format("%s scanCount:%s loopCount:%s", barcode, currentNode.getScanCount(), currentNode.getLoopCount()));
        return true;
    }


    private void sendDestMessage(int scanNo, long pkgSN, int carNo, int boxNo, String waybill) {
        OutDestCmdMessage outMessage = new OutDestCmdMessage(scanNo, pkgSN, carNo, boxNo, waybill);
        PLCSessionManager.getInstance().sendMessage("PLC_REQ", outMessage);
    }

    private void sendDestMessage(Sort sort) {
        if (sort == null) {
            return;
        }

        String waybill = sort.getWayBillNo();
        // An empty waybill is replaced by the same placeholder that isNoRead treats as a noread.
        if (StringUtils.isEmpty(waybill)){
            waybill = "EEEEEEEEEEEE";
        }

        sendDestMessage(sort.getScanNo(), sort.getPkgSn(), sort.getCarNo(), sort.getBoxNo(), waybill);
    }

    private void sendDestMessage(LoopNode node, int boxNo) {
        if (node == null){
            return;
        }

        sendDestMessage(node.getScanNo(), node.getPkgSN(), node.getCarNo(), boxNo, node.getBarcode());
    }


    /**
     * Reads the mapping from BSConfigManager's config, while BoxLockOrQueryHandler uses
     * Configuration's method of the same name.
     */
    private int getFlowBox(int scanNo, int flowCode, int defaultCode) {
        return BSConfigManager.getInstance().getConfig().getDestByFlowCode(scanNo, flowCode, defaultCode);
    }


    /**
     * 目标格口不可用或被锁时，按扫描位置查找未锁的可用格口，找不到则返回默认格口
     */
    private Integer getNearBoxNo(List<Integer> boxNoList, int scanNo, int defaultCode) {
        // Walks this scanner's box order and returns the first box that is both in boxNoList and
        // unlocked, so the scanner's order decides, not the list's. Example: scanner 1 maps
        // [15,12], list [12,15], box 12 locked, so 15 is returned. If nothing matches, the other
        // scanner is tried the same way before defaultCode is returned.
        Integer[] boxes = SortMap.getInstance().getMapByScanNo(scanNo);
        for(Integer boxNo: boxes){
            for(Integer current: boxNoList){
                if (boxNo.equals(current)){
                    boolean isClose = BSCache.getBoxStatus(current).isLocked();
                    if (isClose){
                        continue;
                    }

                    return current;
                }
            }
        }


        // Scanner 1 switches to 2; any other scanner number switches to 1.
        scanNo = scanNo==1 ? 2 : 1;
        boxes = SortMap.getInstance().getMapByScanNo(scanNo);
        for(Integer boxNo: boxes){
            for(Integer current: boxNoList){
                if (boxNo.equals(current)){
                    boolean isClose = BSCache.getBoxStatus(current).isLocked();
                    if (isClose){
                        continue;
                    }
                    return current;
                }
            }
        }

        LogFactory.sortLogger.info(String.format("可用格口%s全部被锁，使用默认格口:%s", Arrays.toString(boxNoList.toArray()), defaultCode));
        return defaultCode;
    }


    public boolean isNoRead(String barcode) {
        // True for any barcode containing "noread" in any case, or containing the placeholder; a
        // null barcode gives false.
        return StringUtils.containsIgnoreCase(barcode, "noread") || StringUtils.contains(barcode, "EEEEEEEEEEEE");
    }
}
