/*
 * Checks that the main window started by LineFixture is showing, with the device number as title,
 * a version text containing the version name, both state and map controllers, and the total
 * counter in its top area.
 */
package com.sf.wcs.isort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sf.isort.support.utils.DeviceUtils;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.version.SortVersion;

import com.sf.wcs.isort.control.main.LineFixture;

import org.junit.Test;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.text.Text;

/**
 * The start job: the main window opens the way the program opens it, with no device present.
 */
public class StartTest {

    @Test
    public void mainWindowShowsDeviceVersionAndStatePanel() throws Exception {
        MainController main = LineFixture.start();
        Node root = main.body_pane.getScene().getRoot();
        // UI reads go through LineFixture.fx, which returns what its lambda computes.
        assertEquals(DeviceUtils.getDeviceNo(), LineFixture.fx(() -> ((Label) root.lookup("#title")).getText()));
        String version = LineFixture.fx(() -> ((Text) root.lookup("#version_text")).getText());
        assertTrue(version, version.contains(SortVersion.getVersionName()));
        assertNotNull(main.stateController);
        assertNotNull(main.mapController);
        assertTrue(LineFixture.fx(() -> main.getMainStage().isShowing()));
        assertTrue(LineFixture.fx(() -> main.body_pane.getTop().lookup("#totalText") != null));
    }
}
