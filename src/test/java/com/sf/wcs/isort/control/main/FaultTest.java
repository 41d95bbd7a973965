/*
 * Sends FaultMessage frames on the PLC status channel and checks fault rows in the database, the
 * fault text and badge on the state panel, map colours, the power fault prompt, the emergency stop
 * display and the fault list's handle button. Each set bit in faultBits opens one fault for the
 * device, and a mask of 0 closes all of them.
 */
package com.sf.wcs.isort.control.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sf.isort.support.entity.Fault;
import com.sf.wcs.isort.db.dao.FaultDao;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import javafx.scene.control.TableView;
import javafx.stage.Window;

/**
 * Faults from the PLC: recorded, counted on the badge, listed, handled and shown on the map.
 */
public class FaultTest {

    @BeforeClass
    public static void start() throws Exception {
        LineFixture.start();
    }

    /**
     * Open faults are the rows with endTime 0 for this device type and number.
     */
    static List<Fault> open(int type, int no) throws Exception {
        return new FaultDao().getDao().queryBuilder().where().eq("endTime", 0).and().eq("deviceType", type)
                .and().eq("deviceNo", no).query();
    }

    static void fault(int type, int no, int bits) throws Exception {
        LineFixture.plcSta.send("{\"type\":\"FaultMessage\",\"deviceType\":" + type + ",\"deviceNo\":" + no
                + ",\"tableIndex\":0,\"faultBits\":" + bits + "}");
    }

    @Test
    public void faultOpensShowsAndClears() throws Exception {
        // Type 3 is a box: bit value 2 on box 12 opens one 光电故障 fault, paints 3-12 yellow and sets
        // the fault text.
        fault(3, 12, 2);
        assertTrue(LineFixture.eventually(() -> open(3, 12).size() == 1));
        assertEquals("光电故障", open(3, 12).get(0).getFaultDesc());
        assertEquals("#FFFF00", LineFixture.fill("3-12"));
        assertTrue(LineFixture.eventually(() -> "12号格口:光电故障".equals(LineFixture.text("fault_text"))));
        // a box state change leaves the faulted box yellow
        LineFixture.plcSta.send("{\"type\":\"BoxGroupMessage\",\"boxList\":[12],\"locked\":true}");
        // Sleeps instead of polling because it checks that the colour does not change.
        Thread.sleep(500);
        assertEquals("#FFFF00", LineFixture.fill("3-12"));
        fault(3, 12, 0);
        assertTrue(LineFixture.eventually(() -> open(3, 12).isEmpty()));
        // A closed fault stays in the table with an end time above 0.
        assertTrue(new FaultDao().getDao().queryForAll().stream().anyMatch(f -> ((Fault) f).getEndTime() > 0));
        // Once the fault closes, the earlier lock shows through as orange.
        assertTrue(LineFixture.eventually(() -> "#FFA500".equals(LineFixture.fill("3-12"))));
    }

    @Test
    public void badgeCountsOpenFaultsLeavingOutEStopSealAndPower() throws Exception {
        // Mask 64|32|1 opens three faults on car 5; the badge is the handler's list size minus 2,
        // so two entries are not counted.
        fault(2, 5, 64 | 32 | 1);
        assertTrue(LineFixture.eventually(() -> open(2, 5).size() == 3));
        assertTrue(LineFixture.eventually(() -> "5号小车:行走故障".equals(LineFixture.text("fault_text"))));
        int badge = Integer.parseInt(LineFixture.fx(() -> LineFixture.main.stateController.fault_badge.getText()));
        assertEquals(LineFixture.main.faultHandler.getFaultList().size() - 2, badge);
        fault(2, 5, 0);
        assertTrue(LineFixture.eventually(() -> open(2, 5).isEmpty()));
    }

    @Test
    public void mainLinePowerFaultPromptsUntilCleared() throws Exception {
        // Counted first so the prompt shows up as exactly one extra window.
        long windows = LineFixture.fx(() -> Window.getWindows().stream().filter(Window::isShowing).count());
        fault(2, 7, 32);
        assertTrue(LineFixture.shows("主线电源故障"));
        // Repeating the power fault on car 7 and clearing car 8 must not add another window; the
        // sleep lets any extra window appear before counting.
        fault(2, 7, 32 | 1);
        fault(2, 8, 0);
        assertTrue(LineFixture.eventually(() -> open(2, 7).size() == 2));
        Thread.sleep(300);
        assertEquals(windows + 1, (long) LineFixture.fx(() -> Window.getWindows().stream().filter(Window::isShowing).count()));
        // Clearing car 7 closes the prompt and the count returns to its start.
        fault(2, 7, 0);
        assertTrue(LineFixture.eventually(() -> LineFixture.fx(() -> Window.getWindows().stream().filter(Window::isShowing).count()) == windows));
    }

    @Test
    public void emergencyStopIsRedAndListed() throws Exception {
        // Emergency stop 2 (type 5) is painted red, its number shows in scramBut, and the details
        // dialog lists it as 急停开关.
        fault(5, 2, 1);
        assertTrue(LineFixture.eventually(() -> "#FF0000".equals(LineFixture.fill("5-2"))));
        assertTrue(LineFixture.eventually(() -> "2".equals(LineFixture.text("scramBut"))));
        LineFixture.fx(() -> {
            // Handlers are called directly with a null event through LineFixture.fx.
            LineFixture.main.stateController.showScramDetails(null);
            return null;
        });
        assertTrue(LineFixture.shows("急停开关"));
        fault(5, 2, 0);
        assertTrue(LineFixture.eventually(() -> "".equals(LineFixture.text("scramBut"))));
        assertTrue(LineFixture.eventually(() -> !"#FF0000".equals(LineFixture.fill("5-2"))));
        LineFixture.closeDialogs();
    }

    @Test
    public void faultListMarksHandledAndUpdatesBadge() throws Exception {
        // The fault on box 3 is selected in the popup table and handled with 处理, which closes it
        // in the database and removes it from the fault text.
        fault(3, 3, 1);
        assertTrue(LineFixture.eventually(() -> open(3, 3).size() == 1));
        LineFixture.fx(() -> {
            LineFixture.main.stateController.popupFault(null);
            return null;
        });
        assertTrue(LineFixture.eventually(() -> LineFixture.fx(() -> LineFixture.find(TableView.class, t -> true) != null)));
        LineFixture.fx(() -> {
            TableView<Fault> table = LineFixture.find(TableView.class, t -> true);
            table.getItems().stream().filter(f -> f.getDeviceNo() == 3 && f.getDeviceType() == 3).findFirst()
                    .ifPresent(f -> table.getSelectionModel().select(f));
            return null;
        });
        LineFixture.press("处理");
        assertTrue(LineFixture.eventually(() -> open(3, 3).isEmpty()));
        LineFixture.closeDialogs();
        assertTrue(LineFixture.eventually(() -> !LineFixture.text("fault_text").startsWith("3号格口")));
    }

    @Test
    public void openFaultsInTheDatabaseAreLoadedAtStart() throws Exception {
        // A fault stored directly with endTime left unset must be picked up by reloading the fault
        // list and map, painting box 8 yellow.
        Fault stored = new Fault();
        stored.setDeviceType(3);
        stored.setDeviceNo(8);
        stored.setFaultIndex(1);
        stored.setFaultDesc("格口满");
        stored.setUpdateTime(System.currentTimeMillis());
        new FaultDao().getDao().create(stored);
        LineFixture.fx(() -> {
            LineFixture.main.initFaultList();
            LineFixture.main.mapController.reUpdateMapUI();
            return null;
        });
        assertTrue(LineFixture.main.faultHandler.getFaultList().contains(stored));
        assertEquals("#FFFF00", LineFixture.fill("3-8"));
    }
}
