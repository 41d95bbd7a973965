/*
 * Maps a sorter's sort-result report to an unload message by turning the raw result bit flags into
 * one result code. It finds the car's Sort in BSCache, or else in the WMS sort cache by package
 * serial, and it needs an active LoopWaybill for the car. A per-car UnloadCache entry holds back
 * repeated reports, so a message is sent only when success changes for the same waybill, or when a
 * new waybill succeeds. Sent results also move the car's Sort into the completed area.
 */
package com.sf.wcs.isort.convert.wcs;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.flow.LoopNode;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.cbs.protocol.inMessage.InSortResultMessage;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.LocalCache;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.outMessage.OutUnloadMessage;
import com.sf.wcs.isort.cache.UnloadCache;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.handler.aisheet.ComplementCodeHandler;

import java.util.List;

public class SortResultMessageConvert implements MessageConvert<InSortResultMessage, OutUnloadMessage> {
    @Override
    public OutUnloadMessage convert(InSortResultMessage sortResultMessage) {
        int result = sortResultMessage.getResult();//分拣结果
        int expBoxNo = sortResultMessage.getExpBoxNo();
        int actBoxNo = sortResultMessage.getActBoxNo();//目的格口
        long carSeq = sortResultMessage.getPkgSn();//小车流水号
        int carNo = sortResultMessage.getCarNo();//小车号
        String wayBillNo = sortResultMessage.getWayBillNo();//运单号

        List<Integer> allFlowBoxes = Configuration.getInstance().getAllFlowBoxes();
        //1.根据carno 取sort
        Sort sort = BSCache.findSortByCarNo(carNo);
        //1.1 如果sort为空 则根据流水号取某个缓存表
        Integer boxNoOriginal = null;
        if (sort != null) {
            boxNoOriginal = sort.getBoxNoOriginal();
        }
        Sort sortWMS = null;
        if (sort == null) {
            LocalCache<Long, Sort> cache = CacheManager.INST.getCache(CacheKey.KEY_SORT_WMS_CACHE);
            // This fallback is only tried when BSCache has no Sort for the car, so sort and
            // sortWMS are never both set.
            sortWMS = cache.get(sortResultMessage.getPkgSn());
        }
        int convertResult = 0;
        //0判断是否为 240 根据 sort boxno original 如果 > 0xFF00 直接返回240
        LoopWaybill loopWaybill = LoopWaybill.getLoopsScanMap().get(carNo);
        if (loopWaybill == null) {
            LogFactory.sortLogger.error(String.format("小车%s上没件", carNo));
            // Returning null means no unload message is produced for a car with no waybill in the
            // loop map.
            return null;
        }
        LoopNode curNode = loopWaybill.getCurrentNode();
        if (boxNoOriginal != null && boxNoOriginal > 0xFF00) {
            // An original box number above 0xFF00 (65280), set by the destination reply converter
            // for a flow code, forces 240 whatever the result bits say.
            convertResult = 240;
        } else {
            //3.根据result 判断
            // result & 0x8000 为真 则置convertResult = 8 (大件)
            // result & 0x0008 为真 或 sort/sortWMS 为混码 则置convertResult = 4（混码）
            // sort是outside 或 sortWMS是outside 则置convertResult = 1（外包）
            if ((result & 0x8000) == 0x8000) {
                // The checks run in priority order and the first match wins. For example, result
                // 0x8008 gives 8, not 4.
                convertResult = 8;
            } else if ((result & 0x0008) == 0x0008 || (sort != null && sort.isMultiple()) || (sortWMS != null && sortWMS.isMultiple())) {
                convertResult = 4;
            } else if (((result & 0x0002) == 0x0002 | sort != null) && sort != null && sort.isOutside()
                    || (sortWMS != null && sortWMS.isOutside())) {
                // Reached only when the sort or the WMS sort is marked outside. The bit test is
                // joined to sort != null by |, so result bits alone never select this branch.
                convertResult = 1;//外包
            } else if ((result & 0x0100) == 0x0100) {
                convertResult = 5;
            } else if ((result & 0x2000) == 0x2000 || (result & 0x4000) == 0x4000) {
                convertResult = 2;
            } else if ((result & 0x0400) == 0x0400 || (result & 0x0200) == 0x0200) {
                convertResult = 3;
            } else if ((result & 0x1000) == 0x1000) {
                // Bit 0x1000 gives 240 when the expected box is a configured flow box, and 6
                // otherwise.
                if (allFlowBoxes.contains(expBoxNo)) {
                    convertResult = 240;//回流
                } else {
                    convertResult = 6;
                }
            } else {
                //判断是否正常落入格口
                if (result == 0) {
                    convertResult = 0;
                    // A clean result into a flow box is refined. An all-E barcode or a no-read
                    // waybill gives 240, an excelled waybill gives 7, and anything else gives 240.
                    if (allFlowBoxes.contains(expBoxNo)) {
                        //EEEE或未知码流程 填充240
                        if (curNode.getBarcode().equals("EEEEEEEEEEEE")
                                || loopWaybill.isNoRead()) {
                            convertResult = 240;
                        } else {//控台改单流程 填充07
                            if (loopWaybill.isExcelled()) {
                                convertResult = 7;
                            } else {
                                convertResult = 240;
                            }
                        }
                    }
                } else {
                    convertResult = 6;//异常
                }
            }
        }


        UnloadCache unloadCache = CacheManager.INST.getCacheIfNoExist(UnloadCache.class);
        UnloadCache.Result cacheResult = unloadCache.get(carNo);

        // Codes 0, 1, 4, 7, 8 and 240 count as success; 2, 3, 5 and 6 count as failure.
        boolean isResult = checkResult(convertResult);

        //2.如果是没读则删除掉
        if (isResult && loopWaybill.isNoRead()) {
            // A no-read waybill leaves the loop map once it is unloaded successfully.
            LoopWaybill.getLoopsScanMap().remove(carNo);
        }
        if (isResult && curNode.isComplementCodeFlag()) {
            curNode.setComplementCodeFlag(false);
            // The shared counter rises once for each complement-code package that lands, because
            // the flag is cleared first.
            LogFactory.sortLogger.info("第" + ComplementCodeHandler.unloadNum.incrementAndGet() + "个补单件落袋成功。");
        }
        if (cacheResult != null) {//cache存在 则刷新落格时间
            cacheResult.setUnloadTime(System.currentTimeMillis());
            if (wayBillNo.equalsIgnoreCase(cacheResult.getWaybillNo())) {
                // For the same waybill, an unchanged outcome is dropped. Two successive successes
                // therefore send one message, while a failure followed by a success sends again.
                if (isResult == cacheResult.isLastResult()) {
                    return null;
                } else {
                    cacheResult.setLastResult(isResult);
                }
            } else {
                // A different waybill replaces the cached one, and only a success is sent on.
                cacheResult.setLastResult(isResult);
                cacheResult.setWaybillNo(wayBillNo);
                if (!isResult) {
                    return null;
                }
            }
        } else {
            // The first report for a car creates its cache entry, and only a success is sent on.
            cacheResult = new UnloadCache.Result();
            cacheResult.setWaybillNo(wayBillNo);
            cacheResult.setLastResult(isResult);
            cacheResult.setCarNo(carNo);
            cacheResult.setUnloadTime(System.currentTimeMillis());
            unloadCache.put(carNo, cacheResult);
            if (!isResult) {
                return null;
            }
        }
        //sort存在则存入完成区，如不存在则不管
        Sort destSort = BSCache.findSortByCarNo(carNo);
        if (destSort != null) {
            destSort.setUnloadDate(System.currentTimeMillis());
            destSort.setActBoxNo(actBoxNo);
            destSort.setSortResult(result);
            BSCache.putCompletedSort(destSort);
        }
        boolean tag = BSCache.findDoorStatusByBoxNo(actBoxNo);
        int loopCnt = 0;
        if (curNode != null) {
            loopCnt = curNode.getLoopCount();
        }

        // The door status of the actual box is sent as 1 when true and 2 when false.
        return new OutUnloadMessage(carSeq, actBoxNo, wayBillNo, convertResult,
                tag ? 1 : 2, loopCnt, carNo);
    }

    /**
     * Decides which result codes count as a successful drop. This drives the repeat filter and the
     * no-read and complement clean-up.
     */
    private boolean checkResult(int convertResult) {
        //0正常
        //4混码
        //1外包
        //240
        if ((convertResult == 0) || (convertResult == 8) || (convertResult == 4) || (convertResult == 1) || (convertResult == 240) || (convertResult == 7)) {
            return true;
        } else {
            return false;
        }
    }
}
