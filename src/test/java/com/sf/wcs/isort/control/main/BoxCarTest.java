/*
 * Drives the running program end to end over sockets: the PLC status and request channels from
 * LineFixture, a fake WMS, a fake MCC server the program connects to, and a box controller on port
 * 2030. Each test sends JSON as one device and asserts what the program sends to the others and
 * the colours painted on the map. All tests share one program started once, so each uses its own
 * box and car numbers.
 */
package com.sf.wcs.isort.control.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sf.isort.box.session.BoxSessionManager;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.main.LineFixture.Peer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import javafx.scene.control.TextField;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * Box and car state, WMS box lock and query, PLC start and running state, and the state panel's commands.
 */
public class BoxCarTest {
    /**
     * Static because the program and its connections are set up once for the whole class.
     */
    static Peer wms;
    static Peer mcc;
    static Peer box;
    /**
     * Fill colours the map uses for locked and unlocked boxes and cars, compared as hex text.
     */
    static final String LOCKED = "#FFA500";
    static final String UNLOCKED = "#31DB23";

    @BeforeClass
    public static void start() throws Exception {
        // Opened before start so its port can go into the extra config; with mccMode=start the
        // program connects to it and accept below receives that connection.
        ServerSocket mccServer = new ServerSocket(0);
        LineFixture.extraConfig = "mccMode=start\nmccHost=127.0.0.1\nmccPort=" + mccServer.getLocalPort() + "\n";
        LineFixture.start();
        // accept waits up to 10 s for the program and throws if it never connects.
        mccServer.setSoTimeout(10000);
        mcc = new Peer(mccServer.accept());
        wms = Peer.connect(LineFixture.wmsPort);
        box = Peer.connect(2030);
        // Waits until the program has registered both the box controller and the WMS session, so
        // no test sends before they exist.
        assertTrue(LineFixture.eventually(() -> BoxSessionManager.getInstance().getSessionMap().size() == 1
                && com.sf.isort.wms.session.WMSSessionManager.getInstance().getSession("WMS") != null));
    }

    @After
    public void tidy() throws Exception {
        // Dialogs and the enlarge setting are reset after each test because the program instance
        // is shared.
        LineFixture.closeDialogs();
        Configuration.getInstance().setEnlargeLoopsAndScan(false);
    }

    static int status(int boxNo) throws IOException {
        // Waits up to 5 s for a BoxStatusMessage about this box; in these tests 3 follows a lock
        // and 4 an unlock.
        return wms.expect("BoxStatusMessage", 5000, m -> m.getIntValue("boxNo") == boxNo).getIntValue("status");
    }

    /** A parcel on the car, answered by WMS with these boxes. */
    static void parcel(int car, String boxes) throws IOException {
        // pkgSn is 200 plus the car number, e.g. car 9 gives 209, and the WMS reply below echoes
        // it as respSn.
        LineFixture.plcReq.send("{\"type\":\"DestReqMessage\",\"scanNo\":1,\"pkgSn\":" + (200 + car) + ",\"carNo\":" + car
                + ",\"barcode\":\"SF" + car + "\"}");
        assertNotNull(wms.expect("DestReqExMessage", 5000, m -> m.getIntValue("carNo") == car));
        wms.send("{\"type\":\"DestReqMessage\",\"respSn\":" + (200 + car) + ",\"waybillNo\":\"SF" + car + "\",\"boxNoList\":[" + boxes + "]}");
        // Returns once the car has been routed, so later lock steps act on a parcel with a known
        // destination.
        assertNotNull(LineFixture.plcReq.expect("DestCmdMessage", 5000, m -> m.getIntValue("carNo") == car));
    }

    @Test
    public void plcBoxLocksReachWmsAndMap() throws Exception {
        // A PLC group lock of boxes 5 and 6 is reported to WMS per box and painted on the map; box
        // 5 is checked by status and box 6 by colour, and the unlock below reverses both.
        LineFixture.plcSta.send("{\"type\":\"BoxGroupMessage\",\"boxList\":[5,6],\"locked\":true}");
        assertEquals(3, status(5));
        assertEquals(LOCKED, LineFixture.fill("3-6"));
        LineFixture.plcSta.send("{\"type\":\"BoxGroupMessage\",\"boxList\":[5,6],\"locked\":false}");
        assertEquals(4, status(5));
        assertEquals(UNLOCKED, LineFixture.fill("3-6"));
        // A BoxStateMessage with state 2 for box 7 is reported and painted as locked.
        LineFixture.plcSta.send("{\"type\":\"BoxStateMessage\",\"boxStateMap\":{\"7\":2}}");
        assertEquals(3, status(7));
        assertEquals(LOCKED, LineFixture.fill("3-7"));
    }

    @Test
    public void lockingABoxMovesItsParcelsAndUnlockingResendsThem() throws Exception {
        // Car 9 carries a parcel for boxes 9 and 10; locking box 9 from the box controller moves
        // it to the next box, 10, via the PLC status channel.
        parcel(9, "9,10");
        box.send("{\"type\":\"BoxStateCheckMessage\",\"boxNo\":9,\"state\":1}");
        JSONObject change = LineFixture.plcSta.expect("ChangBoxNoMessage", 5000, m -> m.getIntValue("boxNo") == 9);
        assertEquals(10, change.getIntValue("newBoxNo"));
        assertEquals(3, status(9));
        assertEquals(LOCKED, LineFixture.fill("3-9"));
        // a parcel whose only box locks waits, and is sent there again when the box unlocks
        parcel(10, "11");
        box.send("{\"type\":\"BoxStateCheckMessage\",\"boxNo\":11,\"state\":1}");
        assertEquals(3, status(11));
        box.send("{\"type\":\"BoxStateCheckMessage\",\"boxNo\":11,\"state\":0}");
        assertEquals(11, LineFixture.plcReq.expect("DestCmdMessage", 5000, m -> m.getIntValue("carNo") == 10).getIntValue("boxNo"));
        assertEquals(UNLOCKED, LineFixture.fill("3-11"));
    }

    @Test
    public void boxControllerGroupsAndPrints() throws Exception {
        // Grouping from the box controller locks box 12 and a group cancel unlocks it, reported
        // the same way as PLC locks.
        box.send("{\"type\":\"BoxGroupMessage\",\"boxList\":[12]}");
        assertEquals(3, status(12));
        assertEquals(LOCKED, LineFixture.fill("3-12"));
        box.send("{\"type\":\"BoxGroupCancelMessage\",\"boxList\":[12]}");
        assertEquals(4, status(12));
        assertEquals(UNLOCKED, LineFixture.fill("3-12"));
        // A printed report for box 13 sends WMS a PrintMessage and reports the box as locked, even
        // though the message carries locked 0.
        box.send("{\"type\":\"LockedPrintMessage\",\"boxNo\":13,\"printed\":1,\"locked\":0}");
        assertEquals(13, wms.expect("PrintMessage").getIntValue("boxNo"));
        assertEquals(3, status(13));
    }

    @Test
    public void wmsLockGoesToBoxControllersOrPlcAndReroutesCars() throws Exception {
        // Cars 11 and 16 both head for box 14, which WMS then locks together with 19.
        parcel(11, "14");
        parcel(16, "14");
        wms.send("{\"type\":\"BoxLockOrQueryMessage\",\"lockType\":1,\"boxNoList\":[14,19]}");
        // The box controller gets lockType 3 for WMS lockType 1, and only box 14 of the two
        // requested.
        JSONObject lock = box.expect("BoxLockMessage");
        assertEquals(3, lock.getIntValue("lockType"));
        assertEquals("[14]", lock.getJSONArray("boxList").toJSONString());
        // every car bound for the locked box goes to the flow box
        Set<Integer> rerouted = new HashSet<>();
        JSONObject cmd;
        // Keeps matching until no command for box 19 arrives within 2 s, collecting every car sent
        // there.
        while ((cmd = LineFixture.plcReq.expect("DestCmdMessage", 2000, m -> m.getIntValue("boxNo") == 19)) != null) {
            rerouted.add(cmd.getIntValue("carNo"));
        }
        assertTrue(rerouted.containsAll(Arrays.asList(11, 16)));
        wms.send("{\"type\":\"BoxLockOrQueryMessage\",\"lockType\":2,\"boxNoList\":[14]}");
        assertEquals(4, status(14));
        // With the box controller gone, the WMS lock goes to the PLC status channel instead,
        // keeping lockType 1.
        box.close();
        assertTrue(LineFixture.eventually(() -> BoxSessionManager.getInstance().getSessionMap().isEmpty()));
        wms.send("{\"type\":\"BoxLockOrQueryMessage\",\"lockType\":1,\"boxNoList\":[13]}");
        JSONObject plcLock = LineFixture.plcSta.expect("BoxLockMessage");
        assertEquals(1, plcLock.getIntValue("lockType"));
        assertEquals("[13]", plcLock.getJSONArray("boxList").toJSONString());
        // Reconnects and waits for the session because other tests in this class send through box.
        box = Peer.connect(2030);
        assertTrue(LineFixture.eventually(() -> BoxSessionManager.getInstance().getSessionMap().size() == 1));
    }

    @Test
    public void carLocksStatesAndSwitches() throws Exception {
        // The PLC list [3,4] is forwarded to MCC as a CarBlockMessage and shown in carLock as
        // "3,4".
        LineFixture.plcSta.send("{\"type\":\"CarLockMessage\",\"lockType\":1,\"carList\":[3,4]}");
        JSONObject block = mcc.expect("CarBlockMessage");
        assertEquals("[3,4]", block.getJSONArray("carList").toJSONString());
        assertEquals(LOCKED, LineFixture.fill("2-3"));
        assertTrue(LineFixture.eventually(() -> "3,4".equals(LineFixture.text("carLock"))));
        // Each lock message carries the full set, so [4] after [3,4] releases car 3 and keeps car
        // 4.
        LineFixture.plcSta.send("{\"type\":\"CarLockMessage\",\"lockType\":1,\"carList\":[4]}");
        assertTrue(LineFixture.eventually(() -> UNLOCKED.equals(LineFixture.fill("2-3"))));
        assertEquals(LOCKED, LineFixture.fill("2-4"));
        // Car 1 with state 256 is painted locked.
        LineFixture.plcSta.send("{\"type\":\"CarStateMessage\",\"carStateMap\":{\"1\":256,\"2\":0}}");
        assertTrue(LineFixture.eventually(() -> LOCKED.equals(LineFixture.fill("2-1"))));
        // An anti-collision report on switch 1 paints element 4-1 yellow until the reset button
        // clears it.
        LineFixture.plcSta.send("{\"type\":\"AntiCollisionMessage\",\"switches\":[1]}");
        assertTrue(LineFixture.eventually(() -> "#FFFF00".equals(LineFixture.fill("4-1"))));
        // Pressing 复位 sends ResetMessage to the PLC.
        LineFixture.press("复位");
        assertNotNull(LineFixture.plcSta.expect("ResetMessage"));
        assertTrue(LineFixture.eventually(() -> UNLOCKED.equals(LineFixture.fill("4-1"))));
    }

    @Test
    public void startAndRunningState() throws Exception {
        // The StartMessage is passed to MCC as StartMCCMessage with the same line number and shown
        // in the line id text.
        LineFixture.plcSta.send("{\"type\":\"StartMessage\",\"lineNo\":\"LINE01\",\"manufacturer\":\"ACME\"}");
        assertEquals("LINE01", mcc.expect("StartMCCMessage").getString("lineNo"));
        assertTrue(LineFixture.eventually(() -> LineFixture.text("lineId_text").contains("线体编号:LINE01")));
        // Speed 250 is shown as 2.50m/s, i.e. divided by 100; the start indicator turns green and
        // the map page's status element reads 运行.
        LineFixture.plcSta.send("{\"type\":\"RunStateMessage\",\"started\":true,\"speed\":250}");
        assertTrue(LineFixture.eventually(() -> LineFixture.main.isStarted()));
        assertTrue(LineFixture.eventually(() -> "2.50m/s".equals(LineFixture.text("currentSpeed"))));
        assertEquals(Color.GREEN, LineFixture.fx(() -> ((Circle) LineFixture.main.body_pane.lookup("#startResult")).getFill()));
        assertTrue(LineFixture.eventually(() -> "运行".equals(LineFixture.fx(() ->
                LineFixture.main.mapController.browser.getWebEngine().executeScript("document.getElementById('status').textContent")))));
        LineFixture.plcSta.send("{\"type\":\"RunStateMessage\",\"started\":false,\"speed\":0}");
        assertTrue(LineFixture.eventually(() -> !LineFixture.main.isStarted()));
    }

    @Test
    public void runStartAndLockCarCommands() throws Exception {
        // Under the initial start mode, confirming sends RunStartMessage with shift 0.
        LineFixture.press("运行启动");
        LineFixture.press("确定");
        JSONObject run = LineFixture.plcSta.expect("RunStartMessage");
        assertEquals(0, run.getIntValue("shift"));
        LineFixture.closeDialogs();
        // Start mode 1 adds a speed field with an empty prompt; a non-number makes the dialog show
        // 请输入正确的速度.
        Configuration.getInstance().setStartMode(1);
        LineFixture.press("运行启动");
        type("", "x");
        LineFixture.press("确定");
        assertTrue(LineFixture.shows("请输入正确的速度"));
        LineFixture.closeDialogs();
        // Restored before the lock-car part because later tests share the configuration.
        Configuration.getInstance().setStartMode(0);

        // The lock-car dialog rejects x with 请输入整数 and, once 5 is entered, sends CarLockMessage
        // lockType 1 for [5].
        LineFixture.press("锁车");
        type("小车号", "x");
        LineFixture.press("确定");
        assertTrue(LineFixture.shows("请输入整数"));
        type("小车号", "5");
        LineFixture.press("确定");
        JSONObject lock = LineFixture.plcSta.expect("CarLockMessage");
        assertEquals(1, lock.getIntValue("lockType"));
        assertEquals("[5]", lock.getJSONArray("carList").toJSONString());
    }

    /**
     * Waits for a text field with the given prompt, treating a missing prompt as empty, then sets
     * its text through LineFixture.fx.
     */
    static void type(String prompt, String text) throws Exception {
        assertTrue(LineFixture.eventually(() -> LineFixture.fx(() -> LineFixture.find(TextField.class,
                f -> prompt.equals(f.getPromptText() == null ? "" : f.getPromptText())) != null)));
        LineFixture.fx(() -> {
            LineFixture.find(TextField.class, f -> prompt.equals(f.getPromptText() == null ? "" : f.getPromptText())).setText(text);
            return null;
        });
    }

    @Test
    public void boxLockCommandLocksAllButFlowBoxesAndSendsLoopingParcelsToFlowBox() throws Exception {
        // Car 12 asks for a destination and WMS never answers.
        LineFixture.plcReq.send("{\"type\":\"DestReqMessage\",\"scanNo\":1,\"pkgSn\":312,\"carNo\":12,\"barcode\":\"SF312\"}");
        assertNotNull(wms.expect("DestReqExMessage", 5000, m -> m.getIntValue("carNo") == 12));
        // 格口锁定 sends the box controller a lockType 1 lock whose list must include every configured
        // flow box.
        LineFixture.press("格口锁定");
        JSONObject lock = box.expect("BoxLockMessage");
        assertEquals(1, lock.getIntValue("lockType"));
        assertTrue(lock.getJSONArray("boxList").containsAll(Configuration.getInstance().getAllFlowBoxes()));
        // The unanswered car 12 is then sent to box 19.
        assertEquals(19, LineFixture.plcReq.expect("DestCmdMessage", 5000, m -> m.getIntValue("carNo") == 12).getIntValue("boxNo"));
    }
}
