/*
 * Checks the map page inside the main window: every element in mapdata/map.json is drawn, and its
 * version reaches the line map cache. The page must also load without map data, and recolouring,
 * start and stop, emergency stop and fault redraws must set the expected fills. Fills are read
 * through LineFixture.fill, which polls the page's DOM.
 */
package com.sf.wcs.isort.control.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.sf.isort.support.cache.CacheManager;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.common.Constant;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The line map page as MapController loads and drives it.
 */
public class MapTest {

    @BeforeClass
    public static void start() throws Exception {
        LineFixture.start();
        // Waits for a known element to be drawn, so no test reads the page before it has loaded.
        LineFixture.fill("3-1");
    }

    static Object js(String script) throws Exception {
        // Runs JavaScript in the map page on the FX thread and returns its result.
        return LineFixture.fx(() -> LineFixture.main.mapController.browser.getWebEngine().executeScript(script));
    }

    @Test
    public void everyElementIsDrawnAndTheVersionKept() throws Exception {
        // Read relative to the working directory, the same map data the page draws.
        String map = new String(Files.readAllBytes(Paths.get("mapdata/map.json")), StandardCharsets.UTF_8);
        int elements = JSON.parseObject(map).getJSONArray("elements").size();
        // Every element listed in the JSON must match exactly one element with an id inside #map.
        assertEquals(elements, ((Number) js("document.querySelectorAll('#map [id]').length")).intValue());
        assertEquals(js("getVesionInfo()"), CacheManager.INST.getCache(CacheKey.KEY_Line_Map_CACHE).get("web_version"));
    }

    @Test
    public void mapViewLoadsWithoutMapJson() throws Exception {
        String path = Constant.MAPDATA_PATH;
        // The path is swapped to an empty directory and restored in finally, so later tests still
        // see the real map data.
        Constant.MAPDATA_PATH = Files.createTempDirectory("nomap").toString();
        try {
            assertNotNull(LineFixture.tab("/fxml/main/map.fxml"));
        } finally {
            Constant.MAPDATA_PATH = path;
            LineFixture.closeDialogs();
        }
    }

    @Test
    public void modifyRecoloursExactlyTheListedElements() throws Exception {
        String before = LineFixture.fill("3-2");
        // 3-2 is read first so the check below can show it was left alone.
        LineFixture.main.mapController.modify("", "3-1,2-2", "#123456");
        assertTrue(LineFixture.eventually(() -> "#123456".equals(LineFixture.fill("3-1"))));
        assertEquals("#123456", LineFixture.fill("2-2"));
        assertEquals(before, LineFixture.fill("3-2"));
    }

    @Test
    public void startStopAndEmergencyStop() throws Exception {
        // Starting the line colours 1-1. An emergency stop on 5-1 overrides that colour, and
        // clearing the stop restores it. Stopping the line returns 1-1 to its idle fill.
        LineFixture.main.setStarted(true);
        assertTrue(LineFixture.eventually(() -> "#31DB23".equals(LineFixture.fill("1-1"))));
        LineFixture.main.mapController.emStop("", "5-1", true);
        assertTrue(LineFixture.eventually(() -> "#FF0000".equals(LineFixture.fill("5-1"))));
        LineFixture.main.mapController.emStop("", "5-1", false);
        assertTrue(LineFixture.eventually(() -> "#31DB23".equals(LineFixture.fill("5-1"))));
        LineFixture.main.setStarted(false);
        assertTrue(LineFixture.eventually(() -> "#E8E8E8".equals(LineFixture.fill("1-1"))));
    }

    @Test
    public void redrawKeepsFaultedDevicesYellow() throws Exception {
        // The four state messages lock a car and a box, then report a fault on each; the element
        // ids 2-9 and 3-4 are the deviceType and deviceNo of the two fault messages.
        LineFixture.plcSta.send("{\"type\":\"CarLockMessage\",\"lockType\":1,\"carList\":[9]}");
        LineFixture.plcSta.send("{\"type\":\"BoxGroupMessage\",\"boxList\":[4],\"locked\":true}");
        LineFixture.plcSta.send("{\"type\":\"FaultMessage\",\"deviceType\":2,\"deviceNo\":9,\"tableIndex\":0,\"faultBits\":1}");
        LineFixture.plcSta.send("{\"type\":\"FaultMessage\",\"deviceType\":3,\"deviceNo\":4,\"tableIndex\":0,\"faultBits\":1}");
        // Waits until the second fault is recorded, so the redraw runs while the fault handler
        // holds it.
        assertTrue(LineFixture.eventually(() -> !LineFixture.main.faultHandler.getFaults(new com.sf.isort.support.id.DeviceID(3, 4)).isEmpty()));
        LineFixture.main.mapController.reUpdateMapUI();
        Thread.sleep(500);
        assertEquals("#FFFF00", LineFixture.fill("2-9"));
        assertEquals("#FFFF00", LineFixture.fill("3-4"));
    }
}
