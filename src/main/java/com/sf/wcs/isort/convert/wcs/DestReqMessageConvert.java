/*
 * Turns an incoming destination request into an outgoing extended destination request and records
 * the scan details as a Sort for later replies. The Sort is put into the shared WMS sort cache
 * under the outgoing message's sequence number. The destination reply converter later removes it
 * from that cache by the reply's response number.
 */
package com.sf.wcs.isort.convert.wcs;

import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.protocol.inMessage.InDestReqMessage;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.LocalCache;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.outMessage.OutDestReqExMessage;
import com.sf.wcs.isort.cache.key.CacheKey;

public class DestReqMessageConvert implements MessageConvert<InDestReqMessage, OutDestReqExMessage> {
    @Override
    public OutDestReqExMessage convert(InDestReqMessage inDestReqMessage) {
        int scanNo = inDestReqMessage.getScanNo();
        long pkgSn = inDestReqMessage.getPkgSn();
        int carNo = inDestReqMessage.getCarNo();
        byte[] qrCodeByte = inDestReqMessage.getQrCodeByte();
        int pkg_height = inDestReqMessage.getPkg_height();
        int pkg_width = inDestReqMessage.getPkg_width();
        int pkg_length = inDestReqMessage.getPkg_length();
        long pkg_weight = inDestReqMessage.getPkg_weight();
        boolean outside = inDestReqMessage.isOutside();
        boolean multiple = inDestReqMessage.isMultiple();
        Sort sort = new Sort();
        sort.setScanNo(scanNo);
        sort.setPkgSn(pkgSn);
        sort.setCarNo(carNo);
        sort.setScanDate(System.currentTimeMillis());
        // The barcode text is decoded with the platform default charset. The raw bytes also go
        // into the outgoing message unchanged.
        sort.setScanBarCode((new String(qrCodeByte)));
        sort.setHeight(pkg_height);
        sort.setWidth(pkg_width);
        sort.setLength(pkg_length);
        sort.setWeight(pkg_weight);
        sort.setOutside(outside);
        sort.setMultiple(multiple);

        //状态码：4混码，1外包，0正常
        int stateCode=0;
        // Multiple is checked first, so a package flagged both multiple and outside gets 4, not 1.
        if(inDestReqMessage.isMultiple()){
            stateCode=4;
        }else if(inDestReqMessage.isOutside()){
            stateCode=1;
        }
        OutDestReqExMessage outMessage
                = new OutDestReqExMessage(qrCodeByte, scanNo, 1, pkgSn,carNo,pkg_length,pkg_width,pkg_height,pkg_weight,stateCode);
        LocalCache<Long, Sort> cache = CacheManager.INST.getCache(CacheKey.KEY_SORT_WMS_CACHE);
        // The cache key is the outgoing message's sequence number, not the package serial.
        cache.put(outMessage.getSn(), sort);
        return outMessage;
    }
}
