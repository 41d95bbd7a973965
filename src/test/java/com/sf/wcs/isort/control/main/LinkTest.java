package com.sf.wcs.isort.control.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.connect.ConnectManager;
import com.sf.wcs.isort.control.main.LineFixture.Peer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javafx.scene.control.CheckBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * The five links, the connection lights and the connection settings. The last test closes every link.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LinkTest {

    @BeforeClass
    public static void start() throws Exception {
        LineFixture.start();
    }

    @After
    public void tidy() throws Exception {
        LineFixture.closeDialogs();
    }

    /**
     * Polls up to 5 s for the circle with this id, in the top area of the main window, to have
     * exactly this fill.
     */
    static boolean light(String id, Color color) throws Exception {
        return LineFixture.eventually(() -> color.equals(LineFixture.fx(() ->
                ((Circle) LineFixture.main.body_pane.getTop().lookup("#" + id)).getFill())));
    }

    @Test
    public void linksConnectAndLightsFollowPeers() throws Exception {
        assertTrue(light("business_circle", Color.GREEN));
        assertTrue(light("state_circle", Color.GREEN));
        assertTrue(light("server_circle", Color.GREEN));
        assertTrue(light("box_server_circle", Color.GREEN));
        // The test acts as a WMS client; the light is green while it is connected and turns gray
        // once the socket closes.
        Peer wms = Peer.connect(LineFixture.wmsPort);
        assertTrue(light("wms_connect_circle", Color.GREEN));
        wms.close();
        assertTrue(light("wms_connect_circle", Color.GRAY));
        int options = LineFixture.main.items.size();
        // Two box controller connections on the same port add only one menu entry; the second
        // check, 300 ms later, makes sure the second connection did not add another.
        Peer box1 = Peer.connect(2030);
        Peer box2 = Peer.connect(2030);
        assertTrue(LineFixture.eventually(() -> LineFixture.main.items.size() == options + 1));
        Thread.sleep(300);
        assertEquals(options + 1, LineFixture.main.items.size());
        assertEquals(6, LineFixture.main.items.get(3).getUserData());
        box1.close();
        box2.close();
    }

    @Test
    public void lostPeerIsConnectedAgain() throws Exception {
        // Closing the test side drops the link, and the program must connect to the same listener
        // again.
        LineFixture.plcReq.close();
        assertTrue(light("business_circle", Color.GRAY));
        LineFixture.plcReqServer.setSoTimeout(10000);
        // The fixture's peer is replaced so later tests talk over the new link.
        LineFixture.plcReq = new Peer(LineFixture.plcReqServer.accept());
        assertTrue(light("business_circle", Color.GREEN));
    }

    @Test
    public void settingsReconnectToTheNewPortAndRefuseABadOne() throws Exception {
        try (ServerSocket moved = new ServerSocket(0)) {
            LineFixture.tab("/fxml/setting/connect_setting.fxml");
            // A non-numeric port is refused with an error, and the configured port stays the one
            // from start.
            LineFixture.set("plcReqPortField", "abc");
            LineFixture.press("确定");
            assertTrue(LineFixture.shows("设置参数错误，请检查。"));
            assertEquals(LineFixture.plcReqServer.getLocalPort(), Configuration.getInstance().getPLCReqPort());
            LineFixture.closeDialogs();

            LineFixture.tab("/fxml/setting/connect_setting.fxml");
            LineFixture.set("plcReqPortField", String.valueOf(moved.getLocalPort()));
            LineFixture.press("确定");
            moved.setSoTimeout(10000);
            // Closing moved at the end of the try stops only the listener; this accepted link
            // stays open and serves as the request peer for later tests, including the closing
            // test.
            LineFixture.plcReq = new Peer(moved.accept());
            assertTrue(light("business_circle", Color.GREEN));
            // The new port must also be written to the settings file.
            assertTrue(java.nio.file.Files.readAllLines(java.nio.file.Paths.get(com.sf.wcs.isort.common.Constant.CONFIG_PATH))
                    .contains("plcReqPort=" + moved.getLocalPort()));
        }
    }

    @Test
    public void thirdPartySettingTurnsTheAiReaderOnAndOff() throws Exception {
        try (ServerSocket aiServer = new ServerSocket(0)) {
            LineFixture.tab("/fxml/setting/thirdPartySetting.fxml");
            LineFixture.fx(() -> {
                LineFixture.find(CheckBox.class, c -> "aiSheetStart".equals(c.getId())).setSelected(true);
                return null;
            });
            LineFixture.set("aiSheetHost", "127.0.0.1");
            LineFixture.set("aiSheetPort", String.valueOf(aiServer.getLocalPort()));
            LineFixture.press("确定");
            aiServer.setSoTimeout(10000);
            // Turning the reader on makes the program connect to the given host and port within 10
            // s; turning it off must close that link.
            Peer ai = new Peer(aiServer.accept());
            LineFixture.closeDialogs();
            LineFixture.tab("/fxml/setting/thirdPartySetting.fxml");
            LineFixture.fx(() -> {
                LineFixture.find(CheckBox.class, c -> "aiSheetStart".equals(c.getId())).setSelected(false);
                return null;
            });
            LineFixture.press("确定");
            assertTrue(ai.closed());
        }
    }

    @Test
    public void windowCloseClosesEveryLink() throws Exception {
        // closeAll is called directly; both PLC links must reach end of stream, and the WMS
        // listener must refuse a new connection.
        ConnectManager.getInstance().closeAll();
        assertTrue(LineFixture.plcSta.closed());
        assertTrue(LineFixture.plcReq.closed());
        // Gives the listener time to close before the connection attempt.
        Thread.sleep(300);
        try (Socket s = new Socket("127.0.0.1", LineFixture.wmsPort)) {
            fail("WMS server still listening");
        } catch (IOException expected) {
            // closed
        }
    }
}
