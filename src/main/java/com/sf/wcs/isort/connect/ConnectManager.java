/*
 * An eager singleton that owns the sorter's network endpoints: two PLC clients (request and
 * state), a WMS server, an MCC client, a box server and an AI sheet client. initConnect reads
 * addresses from Configuration and builds every listener around the MainController on the caller's
 * thread. It then submits each start to a cached thread pool, so the endpoints open concurrently
 * and initConnect returns before any of them is up. Each connect or start method closes the
 * instance held in its field before replacing it, so calling it again reconnects. closeAll instead
 * closes everything synchronously on the caller's thread.
 */
package com.sf.wcs.isort.connect;

import com.sf.isort.aisheet.client.AISheetClient;
import com.sf.isort.aisheet.protocol.InAISheetMessage;
import com.sf.isort.box.protocol.InBoxMessage;
import com.sf.isort.box.server.BoxServer;
import com.sf.isort.cbs.client.PLCClient;
import com.sf.isort.cbs.protocol.InPLCMessage;
import com.sf.isort.mcc.client.MccClient;
import com.sf.isort.mcc.protocol.InMccMessage;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.StringUtils;
import com.sf.isort.wms.protocol.InWMSMessage;
import com.sf.isort.wms.server.WMSServer;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.listener.AISheetConnectListener;
import com.sf.wcs.isort.listener.AISheetMessageListener;
import com.sf.wcs.isort.listener.BoxConnectListener;
import com.sf.wcs.isort.listener.BoxMessageListener;
import com.sf.wcs.isort.listener.ConnectListener;
import com.sf.wcs.isort.listener.MCCMessageListener;
import com.sf.wcs.isort.listener.PLCMessageListener;
import com.sf.wcs.isort.listener.WMSMessageListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 组件连接管理类
 * 
 * 
 */
public class ConnectManager {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static ConnectManager manager = new ConnectManager();
    /**
     * A cached pool creates a thread per concurrent task and reuses idle ones, so all six start
     * tasks from initConnect can run at once.
     */
    private ExecutorService pool = Executors.newCachedThreadPool();

    /** PLC消息监听器 */
    private MessageListener<InPLCMessage> plcMessageListener;

    /** PLC、MCC、WMS连接异常监听器 */
    private EventListener<Event> connectListener;

    /** 集控消息监听 */
    private MessageListener<InMccMessage> mccMessageListener;

    /** WMS消息监听 */
    private MessageListener<InWMSMessage> wmsMessageListener;

    /** 格口连接异常监听器 */
    private EventListener<Event> boxConnectListener;

    /** 格口消息监听 */
    private MessageListener<InBoxMessage> boxMessageListener;

    /** 智能面单连接异常监听器 */
    private EventListener<Event> aisheetConnectListener;

    /** 智能面单消息监听 */
    private MessageListener<InAISheetMessage> aisheetMessageListener;

    /** 业务命令客户端 */
    PLCClient reqClient;
    /** 状态客户端 */
    PLCClient staClient;
    /** WMS服务 */
    WMSServer wmsServer;
    /** 集控消息客户端 */
    MccClient mccClient;
    /** 格口服务 */
    BoxServer boxServer;
    /** 智能面单客户端 */
    AISheetClient aisheetClient;

    private ConnectManager() {
    }

    /**
     * 获取该类实例对象
     * 
     * @return
     */
    public static ConnectManager getInstance() {
        return manager;
    }

    /**
     * 初始化连接PLC、WMS、MCC、aisheet、box
     * 
     * @param control MainController对象
     */
    public void initConnect(MainController control) {
        // All settings are read up front. bindMainControl then runs synchronously before any pool
        // task is submitted, so every task reads listener fields that are already set.
        Configuration configuration = Configuration.getInstance();
        String plcHost = configuration.getPLCHost();
        int plcReqPort = configuration.getPLCReqPort();
        int plcStatePort = configuration.getPLCStatePort();
        int wmsPort = configuration.getWMSPort();
        String mccHost = configuration.getMccHost();
        int mccPort = configuration.getMccPort();
        // The box server port is fixed here rather than read from Configuration.
        int boxPort = 2030;
        String aiSheetHost = configuration.getAISheetHost();
        int aiSheetPort = configuration.getAISheetPort();
        // 绑定MainController
        bindMainControl(control);

        // 启动WMS服务
        startWMSServer(wmsPort);

        // 连接plc业务客户端
        connectPLCBusiness(plcHost, plcReqPort);

        // 连接plc状态客户端
        connectPLCState(plcHost, plcStatePort);

        // 连接mcc消息客户端
        if ("start".equals(configuration.getMccMode())) {
            // The MCC client only starts when the mode is exactly "start"; otherwise mccClient
            // stays null and sendMccMessage only logs.
            connectMcc(mccHost, mccPort);
        }

        // 启动格口服务
        startBoxServer(boxPort);

        // 连接aisheet客户端
        if ("start".equals(configuration.getAISheetStatus())) {
            // The AI sheet client likewise starts only for status "start"; any other value,
            // including null, skips it.
            connectAISheet(aiSheetHost, aiSheetPort);
        }
    }

    /**
     * 给集控消息监听、格口消息监听、PLC消息监听、WMS消息监听、智能面单消息监听、PLC、WMS、Mcc、格口、智能面单断线与重连监听器，赋与MainControl对象
     * 
     * @param control MainControl对象
     */
    public void bindMainControl(MainController control) {
        // Replaces every listener field. Clients already running keep the listener objects passed
        // to their constructors, so a new controller only reaches endpoints started after this
        // call. connectListener is shared by both PLC clients, MCC and WMS, while the box server
        // and the AI sheet client get their own.
        plcMessageListener = new PLCMessageListener(control);
        connectListener = new ConnectListener(control);
        mccMessageListener = new MCCMessageListener(control);
        wmsMessageListener = new WMSMessageListener(control);
        boxConnectListener = new BoxConnectListener(control);
        boxMessageListener = new BoxMessageListener(control);
        aisheetConnectListener = new AISheetConnectListener(control);
        aisheetMessageListener = new AISheetMessageListener(control);
    }

    /**
     * 连接集控消息客户端
     * 
     * @param mccAddress
     * @param port
     */
    public void connectMcc(String mccAddress, int port) {
        // An empty host or a port outside 0–65535 only logs and creates no client; for example,
        // port 70000 or host "" leaves mccClient unchanged.
        if (StringUtils.isEmpty(mccAddress) || port < 0 || port > 65535) {
            LogFactory.sortLogger.info("集控服务未启用");
        }
        else {
            // The previous client is closed inside the task, so a repeated call reconnects instead
            // of leaving two live MCC connections.
            pool.execute(() -> {
                LogFactory.sortLogger.info("启动集控业务服务");
                if (mccClient != null) {
                    mccClient.close();
                }
                // 启动MCC客户端
                mccClient = new MccClient("MCC", mccAddress, port, mccMessageListener, connectListener);
                // connect() runs on the pool thread, not the caller's, so connectMcc returns
                // before the connection is made.
                mccClient.connect();
            });
        }
    }

    /**
     * 连接PLC业务客户端
     * 
     * @param plcAddress
     * @param port
     */
    public void connectPLCBusiness(String plcAddress, int port) {
        // Same pattern as connectMcc but without address or port checks. Both PLC clients share
        // plcMessageListener and connectListener and differ by the name passed in: "PLC_REQ" here
        // and "PLC_STA" for the state client.
        pool.execute(() -> {
            LogFactory.sortLogger.info("启动PLC业务服务");
            if (reqClient != null) {
                // 关闭之前的连接
                reqClient.close();
            }
            // 启动plcClient客户端
            reqClient = new PLCClient("PLC_REQ", plcAddress, port, plcMessageListener, connectListener);
            reqClient.connect();
        });
    }

    /**
     * 连接PLC状态客户端
     * 
     * @param plcAddress
     * @param port
     */
    public void connectPLCState(String plcAddress, int port) {
        // The state client uses its own port and field, so it can reconnect independently of the
        // request client.
        pool.execute(() -> {
            LogFactory.sortLogger.info("启动PLC状态服务");
            if (staClient != null) {
                // 关闭之前的连接
                staClient.close();
            }
            // 启动plcSta客户端
            staClient = new PLCClient("PLC_STA", plcAddress, port, plcMessageListener, connectListener);
            staClient.connect();
        });
    }

    /**
     * 启动WMS服务
     * 
     * @param wmsPort
     */
    public void startWMSServer(int wmsPort) {
        // An existing server is shut down before the replacement is created and stored in the same
        // field.
        pool.execute(() -> {
            if (wmsServer != null) {
                // 关闭之前的服务
                wmsServer.shutdown();
            }
            wmsServer = new WMSServer("WMS", wmsPort, wmsMessageListener, connectListener);
            wmsServer.start();
        });
    }
    
    /**
     * 启动格口服务
     * 
     * @param boxPort
     */
    public void startBoxServer(int boxPort) {
        pool.execute(() -> {
            LogFactory.sortLogger.info("启动格口服务");
            if (boxServer != null) {
                // 关闭之前的服务
                boxServer.shutdown();
            }
            // The box server reports disconnects through boxConnectListener rather than the shared
            // connectListener.
            boxServer = new BoxServer("BOX", boxPort, boxMessageListener, boxConnectListener);
            boxServer.start();
        });
    }

    /**
     * MCC客户端关闭
     * 
     */
    public void closeMcc() {
        pool.execute(() -> {

            // A failure while closing is caught and logged as a message only; the exception itself
            // is not recorded.
            try {
                if (null != mccClient) {
                    mccClient.close();
                }
                LogFactory.sortLogger.info("MCC客户端关闭");
            }
            catch (Exception e) {
                LogFactory.sortLogger.info("MCC客户端关闭异常");
            }
        });
    }

    /**
     * 连接智能面单客户端
     * 
     * @param address
     * @param port
     */
    public void connectAISheet(String address, int port) {
        // Same validation as connectMcc: an empty address or an out-of-range port only logs and
        // starts no client.
        if (StringUtils.isEmpty(address) || port < 0 || port > 65535) {
            LogFactory.sortLogger.info("AI面单客户端未启用");
        }
        else {
            pool.execute(() -> {
                LogFactory.sortLogger.info("启动AI面单客户端");
                if (aisheetClient != null) {
                    aisheetClient.close();
                }
                // 启动AISheet客户端
                aisheetClient = new AISheetClient("AISheet", address, port, aisheetMessageListener,
                        aisheetConnectListener);
                aisheetClient.connect();
            });
        }
    }

    /**
     * 关闭智能面单客户端
     * 
     */
    public void closeAISheet() {
        // Closes asynchronously and keeps the field, so a later connectAISheet calls close on it
        // again before replacing it.
        pool.execute(() -> {
            LogFactory.sortLogger.info("关闭AI面单客户端");
            if (aisheetClient != null) {
                aisheetClient.close();
            }
        });
    }

    /**
     * 发送消息给集控；集控未启用时只记日志
     */
    public void sendMccMessage(Object message) {
        // Runs on the caller's thread. mccClient is assigned inside a pool task, so a send issued
        // before that task runs, or when MCC is not started, takes the log branch and the message
        // is dropped.
        if (mccClient != null) {
            mccClient.write(message);
        } else {
            LogFactory.sortLogger.info("集控服务未启用，消息未发送");
        }
    }

    /**
     * 关闭所有的服务及客户端
     */
    public void closeAll() {

        // Each endpoint is closed in its own try block in the order MCC, PLC request, PLC state,
        // WMS, box, AI sheet, so one exception does not stop the rest from closing.
        try {
            if (null != mccClient) {
                mccClient.close();
            }
        }
        catch (Exception e) {
            LogFactory.sortLogger.info("MCC客户端关闭异常");
        }

        try {
            if (reqClient != null) {
                reqClient.close();
            }
        }
        catch (Exception e) {
            LogFactory.sortLogger.info("PLC REQ客户端关闭异常");
        }

        try {
            if (staClient != null) {
                staClient.close();
            }
        }
        catch (Exception e) {
            LogFactory.sortLogger.info("PLC STA客户端关闭异常");
        }

        try {
            if (wmsServer != null) {
                wmsServer.shutdown();
            }
        }
        catch (Exception e) {
            LogFactory.sortLogger.info("WMS服务关闭异常");
        }

        try {
            if (boxServer != null) {
                boxServer.shutdown();
            }
        }
        catch (Exception e) {
            LogFactory.sortLogger.info("BOX服务关闭异常");
        }

        // Closed last and directly on the caller's thread, unlike closeAISheet, which goes through
        // the pool.
        try {
            if (aisheetClient != null) {
                aisheetClient.close();
            }
        }
        catch (Exception e) {
            LogFactory.sortLogger.info("AI面单客户端关闭异常");
        }
    }
}
