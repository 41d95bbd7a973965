/*
 * Calls DestMessageInterceptor.intercept directly. A false result lets the destination request go
 * on to WMS and marks the car's node as requested; true keeps the request here. Commands that the
 * interceptor sends itself are read from the PLC peer that RuleFixture.start returns. Requests are
 * built in memory with scan number 1. The rule config allows two scans and one loop and maps flow
 * codes 65280, 65521, 65518 and 65284 to boxes 19 and 20, 18, 17 and 15. Each test uses its own
 * cars, since the loop scan map, BSCache and Configuration are static.
 */
package com.sf.wcs.isort.intercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.cbs.protocol.inMessage.InDestReqMessage;
import com.sf.wcs.isort.RuleFixture;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.main.LineFixture.Peer;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Which destination requests go on to WMS, and which flow box the others get.
 */
public class DestMessageInterceptorTest {
    static Peer plc;
    final DestMessageInterceptor interceptor = new DestMessageInterceptor();

    @BeforeClass
    public static void start() throws Exception {
        plc = RuleFixture.start("maxLoops=1\nmaxScan=2\nflowMap=65280\\:19,20;65521\\:18;65518\\:17;65284\\:15\n");
    }

    static InDestReqMessage request(int car, long pkgSn, String barcode, boolean outside, boolean multiple) {
        InDestReqMessage m = new InDestReqMessage();
        m.setScanNo(1);
        m.setCarNo(car);
        m.setPkgSn(pkgSn);
        m.setBarcode(barcode);
        m.setOutside(outside);
        m.setMultiple(multiple);
        return m;
    }

    /**
     * Waits up to 3 s for the PLC command to this car and returns its box.
     */
    int command(int car) throws Exception {
        return plc.expect("DestCmdMessage", 3000, m -> m.getIntValue("carNo") == car).getIntValue("boxNo");
    }

    @Test
    public void firstSightNoReadStaysHereUnlessOutsideOrMultiple() {
        // A first-sight NOREAD is held and its node is not marked requested. A read barcode goes
        // on, and so does an outside parcel with barcode EEEEEEEEEEEE.
        assertTrue(interceptor.intercept(request(1, 1, "NOREAD", false, false)));
        assertFalse(LoopWaybill.getLoopsScanMap().get(1).getCurrentNode().isRequested());
        assertFalse(interceptor.intercept(request(2, 2, "SF2", false, false)));
        assertTrue(LoopWaybill.getLoopsScanMap().get(2).getCurrentNode().isRequested());
        assertFalse(interceptor.intercept(request(3, 3, "EEEEEEEEEEEE", true, false)));
    }

    @Test
    public void pastMaxScanGoesToTheFlowBoxOfItsKind() throws Exception {
        // Three passes of the same car exceed maxScan 2, so the third pass sends a flow box: 15
        // for the multiple parcel on car 4.
        for (int pass = 0; pass < 3; pass++) {
            interceptor.intercept(request(4, 4, "SF4", false, true));
            interceptor.intercept(request(5, 5, "SF5", true, false));
        }
        assertEquals(15, command(4));
        // no flow box for outside parcels: the 其他异常回流 boxes
        assertEquals(19, command(5));
    }

    @Test
    public void answeredSortIsResentAvoidingLockedBoxes() throws Exception {
        assertFalse(interceptor.intercept(request(6, 6, "SF6", false, false)));
        Sort sort = new Sort();
        sort.setCarNo(6);
        sort.setPkgSn(6);
        sort.setScanNo(1);
        sort.setBoxNo(7);
        sort.setBoxList(Arrays.asList(7, 8));
        sort.setWayBillNo("SF6");
        // With wmsRcvDate set and the sort in BSCache, the next request for car 6 is intercepted
        // and the command is resent, here to box 8 because box 7 is WCS-locked.
        sort.setWmsRcvDate(System.currentTimeMillis());
        BSCache.putCarNoSortMap(6, sort);
        BSCache.getBoxStatus(7).setWcsLocked(true);
        assertTrue(interceptor.intercept(request(6, 6, "SF6", false, false)));
        assertEquals(8, command(6));
        // Unlocked again because box states are shared with the other tests.
        BSCache.getBoxStatus(7).setWcsLocked(false);
    }

    @Test
    public void unansweredCarIsAskedAgainUnlessBoxesWereLockedByWms() {
        assertFalse(interceptor.intercept(request(8, 8, "SF8", false, false)));
        // A second request for the unanswered car 8 still goes on to WMS.
        assertFalse(interceptor.intercept(request(8, 8, "SF8", false, false)));
        Configuration.getInstance().setEnlargeLoopsAndScan(true);
        // With enlargeLoopsAndScan set, the same request is held. The flag lives in the
        // Configuration singleton and is reset right after.
        assertTrue(interceptor.intercept(request(8, 8, "SF8", false, false)));
        Configuration.getInstance().setEnlargeLoopsAndScan(false);
    }
}
