/*
 * Runs the whole line over loopback sockets and follows parcels through it. A PLC destination
 * request must reach the WMS peer, and the WMS reply must come back to the PLC as a command and
 * appear on the panel. Sort results, print messages and AI complement codes must be forwarded, and
 * the panel's clear actions must reset counts and send parcels away. All tests share one started
 * line and its static caches, so each test uses its own car number and package serial, and every
 * expect filters on them. A null from expect means nothing matched before the timeout.
 */
package com.sf.wcs.isort.control.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.wcs.isort.control.main.LineFixture.Peer;
import com.sf.wcs.isort.db.dao.SortDao;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sorting flow over loopback peers: destination request, WMS reply, sort result, print, AI complement.
 */
public class SortFlowTest {
    /**
     * Connected to the line's WMS port, so whatever the line sends upstream arrives here.
     */
    static Peer wms;
    /**
     * The connection that the line's AI sheet client opens to aiServer; messages sent on it reach
     * the line as AI input.
     */
    static Peer ai;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 takes any free port. The AI port has to be in the extra config before
        // LineFixture.start reads it, so the server socket is opened first and the line connects
        // to it during start.
        ServerSocket aiServer = new ServerSocket(0);
        LineFixture.extraConfig = "aisheetStatus=start\naisheetHost=127.0.0.1\naisheetPort=" + aiServer.getLocalPort() + "\n";
        LineFixture.start();
        // accept then waits at most 10 s for the line's AI client and throws
        // SocketTimeoutException if it never connects, which fails the whole class.
        aiServer.setSoTimeout(10000);
        ai = new Peer(aiServer.accept());
        wms = Peer.connect(LineFixture.wmsPort);
        // Waits until the line has registered a session named WMS, so the first test's request
        // does not race the WMS connection.
        assertTrue(LineFixture.eventually(() -> com.sf.isort.wms.session.WMSSessionManager.getInstance().getSession("WMS") != null));
    }

    /**
     * Sends a first-scan request from the PLC side with outside and multiple set to false. The
     * line uses pkgSn as the sn of the request it forwards, which is how reply and the tests find
     * that request again.
     */
    static void request(int car, long pkgSn, String barcode) throws IOException {
        LineFixture.plcReq.send("{\"type\":\"DestReqMessage\",\"scanNo\":1,\"pkgSn\":" + pkgSn + ",\"carNo\":" + car
                + ",\"barcode\":\"" + barcode + "\",\"outside\":false,\"multiple\":false}");
    }

    /**
     * Plays WMS for one parcel. It waits up to 5 s for the forwarded request with this sn and
     * answers with respSn set to that sn, with boxes as the JSON array body ("7,8" gives [7,8]).
     * It then returns the PLC command for the same pkgSn, or null after 5 s.
     */
    static JSONObject reply(long sn, String waybill, String boxes) throws IOException {
        assertNotNull(wms.expect("DestReqExMessage", 5000, m -> m.getLongValue("sn") == sn));
        wms.send("{\"type\":\"DestReqMessage\",\"respSn\":" + sn + ",\"waybillNo\":\"" + waybill + "\",\"boxNoList\":[" + boxes + "]}");
        return LineFixture.plcReq.expect("DestCmdMessage", 5000, m -> m.getLongValue("pkgSn") == sn);
    }

    @Test
    public void requestGoesToWmsAndReplyBecomesCommandShownOnPanel() throws Exception {
        request(1, 101, "SF101");
        // The forwarded request carries the scanned barcode as code and the car number unchanged.
        JSONObject out = wms.expect("DestReqExMessage", 5000, m -> m.getLongValue("sn") == 101);
        assertEquals("SF101", out.getString("code"));
        assertEquals(1, out.getIntValue("carNo"));
        wms.send("{\"type\":\"DestReqMessage\",\"respSn\":101,\"waybillNo\":\"SF101\",\"boxNoList\":[5]}");
        // The single box 5 from WMS goes straight into the command, together with the car and the
        // waybill.
        JSONObject cmd = LineFixture.plcReq.expect("DestCmdMessage", 5000, m -> m.getLongValue("pkgSn") == 101);
        assertEquals(5, cmd.getIntValue("boxNo"));
        assertEquals(1, cmd.getIntValue("carNo"));
        assertEquals("SF101", cmd.getString("waybill"));
        // The panel is updated after the command, so its text is polled rather than read once.
        assertTrue(LineFixture.eventually(() -> "SF101".equals(LineFixture.text("centerWaybillText"))));
        assertEquals("5", LineFixture.text("destText"));
        // The total only has to be a positive count without a leading zero, since other tests in
        // the class may already have sorted parcels.
        assertTrue(LineFixture.text("totalText").matches("总件量：[1-9]\\d*件"));
        assertTrue(LineFixture.text("scanSuccessRate1").endsWith("%"));
    }

    @Test
    public void flowCodeAndSeveralBoxesPickTheBox() throws Exception {
        request(2, 102, "SF102");
        // 65505 has no flow boxes of its own: the 其他异常回流 boxes (19, 20) are used
        assertEquals(19, reply(102, "SF102", "65505").getIntValue("boxNo"));
        // A flow code also turns the panel's destination text into a message instead of a box
        // number.
        assertTrue(LineFixture.eventually(() -> "二维码格式错误".equals(LineFixture.text("destText"))));
        request(3, 103, "SF103");
        BSCache.getBoxStatus(7).setWcsLocked(true);
        // sort type 0: the first unlocked box of the list
        assertEquals(8, reply(103, "SF103", "7,8").getIntValue("boxNo"));
        // BSCache is static and outlives this test, so the lock on box 7 is undone to keep later
        // tests from seeing it.
        BSCache.getBoxStatus(7).setWcsLocked(false);
    }

    @Test
    public void noReadFirstPassStaysHereThenGoesToTheNoReadFlowBox() throws Exception {
        request(4, 104, "NOREAD");
        // The first NOREAD pass must not be forwarded; the absence is checked for 1 s only.
        assertNull(wms.expect("DestReqExMessage", 1000, m -> m.getLongValue("sn") == 104));
        // The same car and pkgSn again stand for the second pass of the same parcel.
        request(4, 104, "NOREAD");
        // past maxScan: the 65521 flow box, and the car is requested once
        assertEquals(18, LineFixture.plcReq.expect("DestCmdMessage", 5000, m -> m.getLongValue("pkgSn") == 104).getIntValue("boxNo"));
        assertNotNull(wms.expect("DestReqExMessage", 5000, m -> m.getLongValue("sn") == 104));
    }

    @Test
    public void sortResultIsReportedOnceAndSaved() throws Exception {
        request(5, 105, "SF105");
        reply(105, "SF105", "6");
        // sn and pkgSn are 105 so the result matches the parcel that reply set up. Result 0 with
        // expected and actual box 6 is a clean drop.
        String result = "{\"type\":\"SortResultMessage\",\"result\":0,\"expBoxNo\":6,\"actBoxNo\":6,\"pkgSn\":105,\"sn\":105,\"carNo\":5,\"wayBillNo\":\"SF105\"}";
        LineFixture.plcReq.send(result);
        JSONObject unload = wms.expect("UnloadMessage", 5000, m -> m.getIntValue("carNo") == 5);
        assertEquals(0, unload.getIntValue("result"));
        assertEquals(6, unload.getIntValue("actBoxNo"));
        // carSeq in the unload report is the package serial.
        assertEquals(105, unload.getLongValue("carSeq"));
        // Sending the identical result again must produce no second report within 1 s.
        LineFixture.plcReq.send(result);
        assertNull(wms.expect("UnloadMessage", 1000, m -> m.getIntValue("carNo") == 5));
        // The result is saved exactly once, with its update time set.
        List<Sort> saved = new SortDao().getDao().queryForEq("wayBillNo", "SF105");
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getUpdateDate() > 0);
    }

    @Test
    public void printIsForwardedToWms() throws Exception {
        LineFixture.plcReq.send("{\"type\":\"PrintMessage\",\"boxNo\":4}");
        // expect without a filter takes the first PrintMessage that the WMS peer receives.
        assertEquals(4, wms.expect("PrintMessage").getIntValue("boxNo"));
    }

    @Test
    public void complementCodeRequestsOnlyForNoReadCar() throws Exception {
        request(6, 106, "NOREAD");
        // The complement code is sent only once car 6 is in the loop scan map, so the line already
        // knows the NOREAD parcel when the code arrives.
        assertTrue(LineFixture.eventually(() -> LoopWaybill.getLoopsScanMap().containsKey(6)));
        ai.send("{\"type\":\"ComplementCodeMessage\",\"carNo\":6,\"code\":\"SF106&x\"}");
        // The AI code is forwarded unchanged, including the part after &, under the parcel's
        // serial 106.
        JSONObject out = wms.expect("DestReqExMessage", 5000, m -> m.getLongValue("sn") == 106);
        assertEquals("SF106&x", out.getString("code"));
        // Car 7 has a read barcode and its request has already gone to WMS, so a complement code
        // for it must not produce another request.
        request(7, 107, "SF107");
        assertNotNull(wms.expect("DestReqExMessage", 5000, m -> m.getLongValue("sn") == 107));
        ai.send("{\"type\":\"ComplementCodeMessage\",\"carNo\":7,\"code\":\"SF999\"}");
        assertNull(wms.expect("DestReqExMessage", 1000, m -> m.getIntValue("carNo") == 7));
    }

    @Test
    public void clearCountsAndClearPackages() throws Exception {
        request(8, 108, "SF108");
        reply(108, "SF108", "9");
        // The controller handlers are called through LineFixture.fx with a null event argument.
        // The lambda returns null only because fx takes a value-returning lambda.
        LineFixture.fx(() -> {
            LineFixture.main.stateController.clearStatics(null);
            return null;
        });
        // After clearing, the counts read as exact zero texts and the success rate is blank.
        assertEquals("总件量：0件", LineFixture.text("totalText"));
        assertEquals("件量速度：0件/小时", LineFixture.text("speedText"));
        assertEquals("", LineFixture.text("scanSuccessRate1"));
        LineFixture.fx(() -> {
            // Clearing packages sends EmptyPackageMessage to the PLC status peer. Car 8, which was
            // replied to but never unloaded, then gets a new command.
            LineFixture.main.stateController.clearPackage(null);
            return null;
        });
        assertNotNull(LineFixture.plcSta.expect("EmptyPackageMessage"));
        // an unsorted parcel is sent to the 最大圈数/再扫描 flow box
        assertEquals(17, LineFixture.plcReq.expect("DestCmdMessage", 5000, m -> m.getIntValue("carNo") == 8).getIntValue("boxNo"));
    }
}
