/*
 * Feeds in-memory sort results straight into SortResultMessageConvert and checks the unload report
 * it returns; null means nothing is sent to WMS. parcel puts a scanned parcel into both the loop
 * scan map and the car-to-sort cache, and result builds the PLC result for the same car and pkgSn.
 * The cases trace how result bits, parcel flags, earlier results for the same waybill and flow
 * boxes choose the report's code. The rule config makes one scan and one loop the limit and maps
 * 65280 to boxes 19 and 20, and 65521 to box 18.
 */
package com.sf.wcs.isort.convert.wcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.flow.LoopNode;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.cbs.protocol.inMessage.InSortResultMessage;
import com.sf.isort.wms.protocol.outMessage.OutUnloadMessage;
import com.sf.wcs.isort.RuleFixture;
import com.sf.wcs.isort.db.dao.SortDao;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The result code of the unload report, and which reports are sent at all.
 */
public class SortResultMessageConvertTest {
    final SortResultMessageConvert convert = new SortResultMessageConvert();

    @BeforeClass
    public static void start() throws Exception {
        // Cars 1 to 11 are each used by one test only, because the caches that parcel fills are
        // static and shared by all tests.
        RuleFixture.start("maxLoops=1\nmaxScan=1\nflowMap=65280\\:19,20;65521\\:18\n");
    }

    /** A parcel on the car, as the scanner left it. */
    static Sort parcel(int car, String barcode) {
        LoopNode node = new LoopNode();
        node.setBarcode(barcode);
        node.setCarNo(car);
        node.setScanNo(1);
        // pkgSN is the car number, matching what result sends as pkgSn.
        node.setPkgSN(car);
        LoopWaybill.getLoopsScanMap().put(car, new LoopWaybill(car, node));
        Sort sort = new Sort();
        sort.setCarNo(car);
        sort.setWayBillNo(barcode);
        // The sort is returned so that a test can set flags such as outside or boxNoOriginal
        // before the result arrives.
        BSCache.putCarNoSortMap(car, sort);
        return sort;
    }

    /**
     * Expected and actual box are always the same here, so none of these cases is a drop into the
     * wrong box.
     */
    OutUnloadMessage result(int car, String waybill, int result, int box) {
        InSortResultMessage m = new InSortResultMessage();
        m.setCarNo(car);
        m.setPkgSn(car);
        m.setWayBillNo(waybill);
        m.setResult(result);
        m.setExpBoxNo(box);
        m.setActBoxNo(box);
        return convert.convert(m);
    }

    @Test
    public void cleanDropIsReportedOnceAndSaved() throws Exception {
        parcel(1, "SF1");
        OutUnloadMessage out = result(1, "SF1", 0, 5);
        assertEquals(0, out.getResult());
        // door is 1 for this clean drop.
        assertEquals(1, out.getDoor());
        // A repeat of the same clean result returns null, and the database still holds one row for
        // SF1.
        assertNull(result(1, "SF1", 0, 5));
        assertEquals(1, new SortDao().getDao().queryForEq("wayBillNo", "SF1").size());
        // Car 99 has no parcel in either map and gets no report.
        assertNull("no parcel on the car", result(99, "SF99", 0, 5));
    }

    @Test
    public void resultBitsAndParcelFlagsGiveTheCode() {
        parcel(2, "SF2");
        // Each case uses a fresh parcel. Bit 0x8000 gives code 8 and bit 0x0008 gives 4. A clean
        // drop of an outside parcel gives 1, and 0x0100 on a parcel whose original box was 65505
        // gives 240.
        assertEquals(8, result(2, "SF2", 0x8000, 5).getResult());
        parcel(3, "SF3");
        assertEquals(4, result(3, "SF3", 0x0008, 5).getResult());
        parcel(4, "SF4").setOutside(true);
        assertEquals(1, result(4, "SF4", 0, 5).getResult());
        parcel(5, "SF5").setBoxNoOriginal(65505);
        assertEquals(240, result(5, "SF5", 0x0100, 5).getResult());
    }

    @Test
    public void failureIsSentOnlyAfterASuccessForTheSameWaybill() {
        parcel(6, "SF6");
        // On SF6, which has no earlier success, 0x0100 gives null. On SF7 after a success, 0x0100
        // gives 5 and 0x2000 then gives null; after another success, 0x0400 gives 3.
        assertNull(result(6, "SF6", 0x0100, 5));
        parcel(7, "SF7");
        assertEquals(0, result(7, "SF7", 0, 5).getResult());
        assertEquals(5, result(7, "SF7", 0x0100, 5).getResult());
        assertNull(result(7, "SF7", 0x2000, 5));
        assertEquals(0, result(7, "SF7", 0, 5).getResult());
        assertEquals(3, result(7, "SF7", 0x0400, 5).getResult());
    }

    @Test
    public void dropIntoFlowBoxDependsOnTheParcel() {
        parcel(8, "NOREAD");
        // Into flow box 19 or 20 the code depends on the parcel. NOREAD gives 240, a read parcel
        // with scan count 5 (over maxScan 1) gives 7, and a fresh read parcel dropped into box 20
        // gives 240.
        assertEquals(240, result(8, "NOREAD", 0, 19).getResult());
        parcel(9, "SF9");
        LoopWaybill.getLoopsScanMap().get(9).getCurrentNode().setScanCount(5);
        assertEquals(7, result(9, "SF9", 0, 19).getResult());
        parcel(10, "SF10");
        assertEquals(240, result(10, "SF10", 0, 20).getResult());
        parcel(11, "SF11");
        assertEquals(0, result(11, "SF11", 0, 5).getResult());
        // After a success on SF11, bit 0x1000 gives 6 in normal box 5 but 240 in flow box 19.
        assertEquals(6, result(11, "SF11", 0x1000, 5).getResult());
        assertEquals(240, result(11, "SF11", 0x1000, 19).getResult());
    }
}
