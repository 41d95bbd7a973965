/*
 * Lets the operator edit the PLC, WMS, MCC and MQTT connection settings held in the shared
 * Configuration singleton, and restarts only the links whose settings changed. initialize copies
 * the saved values into the fields and checkboxes, and the two checkbox handlers show or hide the
 * dependent inputs as the user toggles them. On OK, handleOk first compares the fields with the
 * still-unchanged configuration to raise the reconnect flags, then writes and saves the new
 * values, logs them, and lets updateConnect act on the flags and clear them. The flags are
 * instance state shared by those steps, so the comparison has to run before any setter.
 */
package com.sf.wcs.isort.control.setting;

import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.thread.SimpleThreadPool;
import com.sf.isort.support.utils.StringUtils;
import com.sf.isort.support.utils.UIUtils;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.connect.ConnectManager;
import com.sf.wcs.isort.control.BaseControl;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import util.MqttUtils;

public class ConnectSettingController extends BaseControl {
    /**
     * Read by initialize and the checkbox handlers, written and saved by handleOk, and read again
     * by updateConnect for the new endpoints.
     */
    private Configuration configuration = Configuration.getInstance();
    @FXML
    private TextField plcHostField;
    @FXML
    private TextField plcReqPortField;
    @FXML
    private TextField plcStatePortField;
    @FXML
    private TextField wmsPortField;

    @FXML
    private CheckBox mccStart;               // MCC服务启动
    @FXML
    private VBox mccHostVBox;
    @FXML
    private VBox mccPortVBox;
    @FXML
    private TextField mccHost;               // MCC主机
    @FXML
    private TextField mccPort;               // MCC端口

    @FXML
    private HBox mqttVBox;
    @FXML
    private CheckBox mqttStart;              // MQTT服务是否启动
    @FXML
    private ToggleGroup tgType;              // MQTT服务启动方式，生产环境or测试环境
    @FXML
    private RadioButton sitMode;             // 测试环境
    @FXML
    private RadioButton prdMode;             // 生产环境

    @FXML
    private GridPane gridpane;

    /**
     * Raised by updateReConnectFlag, then acted on and cleared at the end of updateConnect.
     */
    private boolean PLCReqFlag = false;         // 上位机socketClient 是否需要重连接 默认不执行
    private boolean PLCStateFlag = false;       // PLC状态服务连接监听 是否需要重新连接 默认不执行
    private boolean WMSFlag = false;            // WMS服务 是否需要重新启动
    private boolean MCCFlag = false;            // MCC连接 是否需要更新

    private boolean MQTTFlag = false;           // MQTT服务 是否需要重新启动


    @Override
    @FXML
    protected void initialize() {
        // PLC和WMS通信配置
        plcHostField.setText(configuration.getPLCHost());
        plcReqPortField.setText(String.valueOf(configuration.getPLCReqPort()));
        plcStatePortField.setText(String.valueOf(configuration.getPLCStatePort()));
        wmsPortField.setText(String.valueOf(configuration.getWMSPort()));

        // mcc服务配置
        mccHost.setText(configuration.getMccHost());
        mccPort.setText(String.valueOf(configuration.getMccPort()));
        // An empty MCC mode is treated like "close": the box is left unticked and the MCC inputs
        // are hidden.
        if (StringUtils.isEmpty(configuration.getMccMode())) {
            mccStart.setSelected(false);
            mccUIChange(false);
        } else {
            // Only "start" ticks the box; any other saved value falls to the default branch and
            // counts as closed.
            switch (configuration.getMccMode()) {
                case "start":
                    mccStart.setSelected(true);
                    mccUIChange(true);
                    break;
                case "close":
                default:
                    mccStart.setSelected(false);
                    mccUIChange(false);
                    break;
            }
        }

        // mqtt
        if (StringUtils.isEmpty(configuration.getMqttMode())) {
            mqttStart.setSelected(false);
        } else {
            switch (configuration.getMqttMode()) {
                case "sit":
                    sitMode.setVisible(true);
                    prdMode.setVisible(true);
                    tgType.selectToggle(sitMode);
                    mqttStart.setSelected(true);
                    break;
                case "prd":
                    sitMode.setVisible(true);
                    prdMode.setVisible(true);
                    tgType.selectToggle(prdMode);
                    mqttStart.setSelected(true);
                    break;
                case "close":
                default:
                    mqttStart.setSelected(false);
                    break;
            }
        }
    }

    @FXML
    public void handleOk() {
        try {
            // Must run before the setters below, because it compares the fields with the values
            // they are about to overwrite; a non-numeric port makes it throw before anything is
            // changed or saved.
            updateReConnectFlag();
            configuration.setPLCHost(plcHostField.getText());
            configuration.setPLCReqPort(plcReqPortField.getText());
            configuration.setPLCStatePort(plcStatePortField.getText());
            configuration.setWMSPort(wmsPortField.getText());
            configuration.setMccMode(mccStart.isSelected() ? "start":"close");
            configuration.setMccHost(mccHost.getText());
            configuration.setMccPort(mccPort.getText());

            String mqttMode = "";
            if (!mqttStart.isSelected()) {
                configuration.setMqttMode("close");
                mqttMode = "关闭";
            } else {
                // The selected toggle's user data becomes the saved mode, the same value that
                // initialize and mqttCheckBox switch on; mqttMode only feeds the log text below.
                configuration.setMqttMode(tgType.getSelectedToggle().getUserData().toString());
                if ("prd".equals(tgType.getSelectedToggle().getUserData().toString())) {
                    mqttMode="生产环境";
                } else {
                    mqttMode="测试环境";
                }

            }

            // Persists everything set above in one call; updateConnect then reads the new values
            // back from configuration.
            configuration.save();

            StringBuilder buffer = new StringBuilder();
            buffer.append("配置更新：PLC HOST:").append(plcHostField.getText())
                    .append(" PLC PORT1:").append(plcReqPortField.getText())
                    .append(" PLC PORT2:").append(plcStatePortField.getText())
                    .append(" MWS PORT:").append(wmsPortField.getText())
                    .append(" MCC 启动模式:").append(configuration.getMccMode())
                    .append(" MCC HOST:").append(mccHost.getText())
                    .append(" MCC PORT:").append(mccPort.getText())
                    .append(" MQTT 启动模式:").append(mqttMode);
            LogFactory.otherLogger.info(buffer.toString());

            // Reconnects only what updateReConnectFlag marked; an exception anywhere above skips
            // this and shows the error alert instead.
            updateConnect();

            UIUtils.showAlert(getCurStage(), "设置成功", 1000);
        } catch (Exception e) {
            e.printStackTrace();
            showAlert(getCurStage(), "设置参数错误，请检查。");
        }
    }

    // mqtt check 事件
    @FXML
    public void mqttCheckBox() {
        // Ticking restores the saved sit/prd choice and falls back to sit when the saved mode is
        // empty, "close" or unknown; unticking only hides the buttons and keeps the toggle
        // selection.
        if (mqttStart.isSelected()) {
            sitMode.setVisible(true);
            prdMode.setVisible(true);
            if (StringUtils.isEmpty(configuration.getMqttMode())) {
                tgType.selectToggle(sitMode);
            } else {
                switch (configuration.getMqttMode()) {
                    case "sit":
                        tgType.selectToggle(sitMode);
                        break;
                    case "prd":
                        tgType.selectToggle(prdMode);
                        break;
                    default:
                        tgType.selectToggle(sitMode);
                        break;
                }
            }
        } else {
            sitMode.setVisible(false);
            prdMode.setVisible(false);
        }
    }

    // mcc check 事件
    @FXML
    public void mccCheckBox() {
        mccUIChange(mccStart.isSelected());
    }

    // 根据MCC是否启动，显示或隐藏MCC配置并调整MQTT配置所在行
    private void mccUIChange(boolean isStart) {
        ObservableList<Node> nodes = gridpane.getChildren();
        // Removed first because a node can be a GridPane child only once; the MQTT box is re-added
        // at row 4 when the MCC host and port boxes are shown, or at row 3 when they are hidden,
        // spanning two columns either way.
        nodes.remove(mqttVBox);

        if (isStart) {
            mccHostVBox.setVisible(true);
            mccPortVBox.setVisible(true);

            gridpane.add(mqttVBox, 0, 4, 2, 1);
        } else {
            mccHostVBox.setVisible(false);
            mccPortVBox.setVisible(false);

            gridpane.add(mqttVBox, 0, 3, 2, 1);
        }
    }

    /**
     * 如果修改后的配置与当前配置不同，则标记为需要重连socket
     */
    private void updateReConnectFlag() {
        // A host change reconnects both PLC links whatever the ports are. Otherwise each link
        // reconnects only when its own port changed. The ports are compared either way, so a
        // non-numeric one always throws.
        if (!equals(plcHostField.getText(), configuration.getPLCHost())) {
            PLCReqFlag = true;
            PLCStateFlag = true;
        }
        if (!equals(plcReqPortField.getText(), configuration.getPLCReqPort())) {
            PLCReqFlag = true;
        }
        if (!equals(plcStatePortField.getText(), configuration.getPLCStatePort())) {
            PLCStateFlag = true;
        }

        if (!equals(wmsPortField.getText(), configuration.getWMSPort())) {
            WMSFlag = true;
        }

        // mcc server 启动模式是否更改(更改包括：由关闭到启动、由启动到关闭、host或者port 更改
        // 勾选MCC时先比较端口，端口不是数字时抛出异常
        if (mccStart.isSelected() && !equals(mccPort.getText(), configuration.getMccPort())
                || !equals((mccStart.isSelected() ? "start":"close") , configuration.getMccMode())
                || ("start".equals(configuration.getMccMode()) && !equals(mccHost.getText(), configuration.getMccHost()))){
            MCCFlag = true;
        }

        // mqtt server 启动模式是否更改(更改包括：由关闭到启动、由启动到关闭、模式更改
        if (!equals((mqttStart.isSelected()?tgType.getSelectedToggle().getUserData().toString():"close"), configuration.getMqttMode())) {
            MQTTFlag = true;
        }
    }

    /**
     * Text comparison used for hosts and modes: equal strings match, and an empty field also
     * matches a saved value that StringUtils.isEmpty reports empty.
     */
    private boolean equals(String s1, String s2) {
        return s1.equals(s2) || (s1.isEmpty() && StringUtils.isEmpty(s2));
    }

    /**
     * Compares by numeric value, so "0502" matches port 502; text such as "" or "50a" makes
     * Integer.valueOf throw NumberFormatException, which handleOk catches.
     */
    private boolean equals(String text, int port) {
        int i = Integer.valueOf(text);
        return i == port;
    }

    /**
     * 更新socket连接
     */
    private void updateConnect() {
        if (PLCReqFlag) {
            ConnectManager.getInstance().connectPLCBusiness(configuration.getPLCHost(), configuration.getPLCReqPort());
        }
        if(PLCStateFlag) {
            ConnectManager.getInstance().connectPLCState(configuration.getPLCHost(), configuration.getPLCStatePort());
        }
        if (WMSFlag) {
            ConnectManager.getInstance().startWMSServer(configuration.getWMSPort());
        }

        if (MCCFlag) {
            // After handleOk the mode is either "start" or "close", so this connects on "start"
            // and closes the MCC link on "close".
            if (!"close".equals(configuration.getMccMode())) {
                ConnectManager.getInstance().connectMcc(configuration.getMccHost(), configuration.getMccPort());
            } else {
                ConnectManager.getInstance().closeMcc();
            }
        }

        if (MQTTFlag) {
            // Runs on a pool thread, so handleOk does not wait for it; when MQTT was switched off,
            // the saved mode passed here is "close".
            SimpleThreadPool.getInstance().execute(() -> MqttUtils.getInstance().startMqtt(configuration.getMqttMode(),60000));
        }

        PLCReqFlag = false;
        PLCStateFlag = false;
        WMSFlag = false;
        MCCFlag = false;
        MQTTFlag = false;
    }

    @Override
    public Stage getCurStage() {
        // Takes the window from a field's scene, so this works only while the view is attached to
        // a shown stage.
        return (Stage) plcHostField.getScene().getWindow();
    }
}
