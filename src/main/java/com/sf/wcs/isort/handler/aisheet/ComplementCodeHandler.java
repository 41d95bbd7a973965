/*
 * Handles AI complement-code messages, which name a car and a scanned code. The waybill number is
 * extracted from the code and counted in a per-day set of distinct barcodes. The car's LoopWaybill
 * and the UnloadCache are then checked, and stale, duplicate or timed-out messages are discarded.
 * When the car's current node was a no-read, a complemented node is created. A Sort is cached
 * under the outgoing request's sn, and a destination request is written to the WMS session. All
 * outcomes return true.
 */
package com.sf.wcs.isort.handler.aisheet;

import com.sf.isort.aisheet.protocol.inMessage.InComplementCodeMessage;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.flow.LoopNode;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.LocalCache;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.utils.WaybillUtils;
import com.sf.isort.wms.protocol.outMessage.OutDestReqExMessage;
import com.sf.isort.wms.session.WMSSessionManager;
import com.sf.wcs.isort.cache.UnloadCache;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.control.main.MainController;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主控模块：处理AI二维码补码消息
 */
public class ComplementCodeHandler extends AbstractAISheetMessageHandler<InComplementCodeMessage> {

    public  static AtomicInteger unloadNum =new AtomicInteger(0);
    public static AtomicInteger aiMessageNum=new AtomicInteger(0);//记录收到的AI补码消息
    /**
     * A raw static set shared by every instance. It is cleared when the date changes. An empty
     * barcode from a failed extraction is counted once as an entry.
     */
    public static Set aiBarcodeSet =new HashSet();//记录当天不重复的补码条码
    private static LocalDate aiBarcodeDate = LocalDate.now();//aiBarcodeSet 所记的日期

    /**
     * A message arriving more than 30000 ms after the node's time is discarded. For example, a
     * node stamped 40 s ago gives 40000 > 30000.
     */
    private  int complementCodeTime =30000;//补码超时时间（毫秒）
    public ComplementCodeHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InComplementCodeMessage inMessage) {
        super.handle(inMessage);
        int carNo = inMessage.getCarNo();
        String code = inMessage.getCode();
        String barcode ="";
        try {
            barcode = WaybillUtils.getWaybillNo(code);
        }catch (Exception e){
            // The empty fallback keeps the later equals comparisons from failing, and it cannot
            // match a real waybill number.
            barcode ="";
            LogFactory.otherLogger.error("getWaybillNo Exception:"+code);
        }


        // 条码集合每天重新记录，日志按天分文件，集合不会一直增长
        if (!LocalDate.now().equals(aiBarcodeDate)) {
            aiBarcodeDate = LocalDate.now();
            aiBarcodeSet.clear();
        }
        aiBarcodeSet.add(barcode);
        LogFactory.sortLogger.info("收到第"+aiMessageNum.incrementAndGet()+"条AI补单消息，今日已接收补单条码"+aiBarcodeSet.size()+"个");
        LoopWaybill loopWaybill = LoopWaybill.getLoopsScanMap().get(carNo);
        // With no waybill on the car, nothing else is checked and no request is sent.
        if(loopWaybill==null){
            LogFactory.sortLogger.info("小车"+carNo+"上无快件，补单消息无效");
            return true;
        }
        LoopNode currentNode = loopWaybill.getCurrentNode();
        UnloadCache unloadCache  = CacheManager.INST.getCacheIfNoExist(UnloadCache.class);
        UnloadCache.Result cacheResult = unloadCache.get(carNo);
        if(cacheResult!=null){
            String waybillNo = cacheResult.getWaybillNo();
            long unloadTime = cacheResult.getUnloadTime();
            // If the cached unload time is later than the message's own time, the parcel is
            // treated as already unloaded.
            if(unloadTime>inMessage.time){
                LogFactory.sortLogger.info("小车"+carNo+"上快件已落袋，补单消息无效，快件落袋时间："+ new Date(unloadTime));
                return true;
            }
            // A message is also discarded when the cached last result is for this same waybill.
            if(cacheResult.isLastResult()&&barcode.equals(waybillNo)){
                LogFactory.sortLogger.info("运单号："+ barcode+"已落袋，补单消息无效");
                return true;
            }
        }
        // The flag set after a successful write stops a second WMS request for the same node.
        if(currentNode.isRequested()){
            //已触发向wms请求
            LogFactory.sortLogger.info("小车"+carNo+"上快件已发起目的地请求，不再请求WMS");
            return true;
        }
        // A loop count of 100 or more also ends complementing, whatever the elapsed time.
        if(System.currentTimeMillis()-currentNode.getTime()>complementCodeTime||currentNode.getLoopCount()>=100){
            LogFactory.sortLogger.info("补单时间超时，运单号："+ barcode+"，超时时间（秒）："+(System.currentTimeMillis()-currentNode.getTime())/1000);
            return true;
        }

        // A matching barcode only marks the node as confirmed; no WMS request is made.
        if(currentNode.getBarcode().equals(barcode)){
            currentNode.setComplementCodeFlag(true);//条码匹配
            LogFactory.sortLogger.info("当前运单号和补单运单号相同，运单号："+barcode);
            return true;
        }
        // Only a no-read node gets a replacement. Any other mismatch falls through to return true
        // without a request.
        if(currentNode.isNoRead()){
            //需要补码
            LoopNode complementCodeNode = loopWaybill.complementCode(barcode, carNo, currentNode.getPkgSN());
            int scanNo = complementCodeNode.getScanNo();
            long carSeq = complementCodeNode.getPkgSN();
            // These same bytes, in the platform default charset, go into both the cached Sort and
            // the outgoing message.
            byte[] qrCodeByte = code.getBytes();
            Sort sort = new Sort();
            sort.setScanNo(scanNo);
            sort.setPkgSn(carSeq);
            sort.setCarNo(carNo);
            sort.setScanDate(System.currentTimeMillis());
            sort.setScanBarCode(new String(qrCodeByte));
            // These are the same fixed dimension and weight values passed to the outgoing request
            // below.
            sort.setHeight(0xEEEE);
            sort.setWidth(0xEEEE);
            sort.setLength(0xEEEE);
            sort.setWeight(0xEEEEEEEE);//设置默认值WEIGHT
            sort.setOutside(false);
            LocalCache<Long, Sort> cache = CacheManager.INST.getCache(CacheKey.KEY_SORT_WMS_CACHE);
            OutDestReqExMessage outMessage = new OutDestReqExMessage(qrCodeByte, scanNo,1,carSeq, carNo, 0xEEEE, 0xEEEE, 0xEEEE, 0xEEEEEEEE, 0x00);
            // The cache is keyed by the outgoing message's sn, which ties the stored Sort to this
            // request.
            cache.put(outMessage.getSn(),sort);
            Session session = WMSSessionManager.getInstance().getSession("WMS");
            // Without a WMS session nothing is written, and the node's requested flag stays unset.
            if(!Objects.isNull(session)){
                session.write(outMessage);
                complementCodeNode.setRequested(true);//标识已发起过请求
            }
        }

        return true;
    }
}
