/*
 * Boots the rule layer without a window for tests: writes the given properties text to a temp
 * file, points the database at a fresh SQLite file beside it, loads configuration and sort map,
 * runs Launcher init, then plugs a loopback socket in as the PLC_REQ session and returns the
 * test's end as a Peer.
 */
package com.sf.wcs.isort;

import com.sf.isort.cbs.common.BSConfigManager;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.support.db.BaseDao;
import com.sf.isort.support.session.Session;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.main.LineFixture.Peer;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * The sorting rules without a window: settings, box layout and caches as the program loads them, and a
 * loopback peer standing in for the PLC business port.
 */
public class RuleFixture {

    public static Peer start(String config) throws Exception {
        File dir = Files.createTempDirectory("isort").toFile();
        File file = new File(dir, "config.properties");
        try (Writer w = new FileWriter(file)) {
            w.write(config);
        }
        BaseDao.DB_URL = "jdbc:sqlite:" + new File(dir, "isort.db").getPath();
        // The database URL and configuration are set before the sort map and Launcher run, so both
        // see this test's files.
        Configuration.getInstance().loadProperties(file.getPath());
        BSConfigManager.getInstance().setConfig(Configuration.getInstance());
        SortMap.getInstance().load();
        new Launcher().init();
        // Port 0 picks a free port; the server socket closes after accept, while the two connected
        // sockets stay open.
        try (ServerSocket server = new ServerSocket(0)) {
            Socket program = new Socket("127.0.0.1", server.getLocalPort());
            PLCSessionManager.getInstance().putSession("PLC_REQ", new Session("PLC_REQ", program));
            return new Peer(server.accept());
        }
    }
}
