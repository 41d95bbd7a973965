/*
 * Handles the WMS destination reply. It takes back the Sort that the request converter cached,
 * picks a box number for it, and stores the updated Sort in BSCache by car number. The multiple
 * flag overrides the outside flag, and both override the WMS box list. If no cached Sort matches
 * the response number, a command is still returned with box 0, car 0, scan number 1 and car
 * sequence 0.
 */
package com.sf.wcs.isort.convert.wms;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.design.StrategyUtils;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.cbs.protocol.outMessage.OutDestCmdMessage;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.LocalCache;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.inMessage.InDestReqMessage;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.common.Configuration;

import java.util.Arrays;
import java.util.List;

public class DestMessageConvert implements MessageConvert<InDestReqMessage, OutDestCmdMessage> {

    @Override
    public OutDestCmdMessage convert(InDestReqMessage inDestReqMessage) {
        LocalCache<Long, Sort> cache = CacheManager.INST.getCache(CacheKey.KEY_SORT_WMS_CACHE);
        // Removing the entry means each cached Sort is used by one reply only, so a repeated reply
        // finds nothing. The int response number is widened to match the Long keys.
        Sort sort = cache.remove((long) inDestReqMessage.getRespSn());
        List<Integer> boxNoList = inDestReqMessage.getBoxNoList();
        String waybillNo = inDestReqMessage.getWaybillNo();
        int boxNo = 0;
        long carSeq = 0L;
        int scanNo = 1;
        int carNo = 0;
        if (sort != null) {
            carSeq = sort.getPkgSn();
            scanNo = sort.getScanNo();
            carNo = sort.getCarNo();
            //外包和混码优先判断
            if (sort.isMultiple()) {
                // Multiple and outside packages get their box from configuration by fixed flow
                // codes, whatever the WMS list holds.
                boxNo = Configuration.getInstance().getDestByFlowCode(scanNo, 65284, 0);
                sort.setBoxList(Arrays.asList(boxNo));
            } else if (sort.isOutside()) {
                boxNo = Configuration.getInstance().getDestByFlowCode(scanNo, 65281, 0);
                sort.setBoxList(Arrays.asList(boxNo));
            } else {
                // A single entry above 65280 is treated as a flow code. It is kept as
                // boxNoOriginal, which the sort result converter compares with 0xFF00 to force
                // result 240.
                if (boxNoList.size() == 1 && boxNoList.get(0) > 65280) {//单个流向码，按流向码取格口
                    boxNo = Configuration.getInstance().getDestByFlowCode(scanNo, boxNoList.get(0), boxNoList.get(0));
                    sort.setBoxList(Arrays.asList(boxNo));
                    sort.setBoxNoOriginal(boxNoList.get(0));
                    if (!LoopWaybill.isSingleMode()
                            && boxNoList.get(0) == 65521) {
                        sort.setWayBillNo(waybillNo);
                        sort.setBoxNo(boxNo);
                        sort.setWmsRcvDate(System.currentTimeMillis());
                        BSCache.putCarNoSortMap(carNo, sort);
                        return null;
                    }
                } else {
                    // Otherwise the whole list is kept on the Sort and StrategyUtils picks the box
                    // from it.
                    sort.setBoxList(boxNoList);
                    boxNo = StrategyUtils.operSeqBoxNoList(boxNoList, sort);
                }
            }
            sort.setWayBillNo(waybillNo);
            sort.setBoxNo(boxNo);
            sort.setWmsRcvDate(System.currentTimeMillis());
            BSCache.putCarNoSortMap(carNo, sort);
        }
        return new OutDestCmdMessage(scanNo, carSeq, carNo, boxNo, waybillNo);

    }
}
