/*
 * Drives the main status panel of a sorting control screen, built on JavaFX and JFoenix. It shows
 * connection lights, parcel totals and throughput, the latest WMS destination, scanner read rates
 * and the count of open faults. Callbacks from other threads reach it through the update* methods,
 * which hand their work to the FX thread with Platform.runLater, so every widget change happens on
 * that thread. The fault count is read from the database through OrmLite on a pool thread, and the
 * FX thread then shows the result. Button handlers build small dialogs and write command messages
 * to the PLC_STA and PLC_REQ sessions, or send them to all box sessions.
 */
package com.sf.wcs.isort.control.main;

import com.j256.ormlite.stmt.QueryBuilder;
import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXBadge;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXRadioButton;
import com.sf.isort.box.protocol.outMessage.OutBoxLockMessage;
import com.sf.isort.box.session.BoxSessionManager;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.flow.LoopNode;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.cbs.protocol.outMessage.OutCarLockMessage;
import com.sf.isort.cbs.protocol.outMessage.OutDestCmdMessage;
import com.sf.isort.cbs.protocol.outMessage.OutEmptyPackageMessage;
import com.sf.isort.cbs.protocol.outMessage.OutResetMessage;
import com.sf.isort.cbs.protocol.outMessage.OutRunStartMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.status.entity.DeviceType;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.thread.SimpleThreadPool;
import com.sf.isort.support.utils.StringUtils;
import com.sf.isort.support.utils.UIUtils;
import com.sf.isort.wms.protocol.inMessage.InDestReqMessage;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.db.dao.FaultDao;
import com.sf.wcs.isort.ui.FaultView;
import com.sf.wcs.isort.ui.LinePowerFaultDialog;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogEvent;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.collections4.keyvalue.DefaultKeyValue;

/**
 * Extends BaseControl, which supplies showAlert, sendPLC_STAMessage, sendPLC_REQMessage, clear and
 * the parent reference used by reset.
 */
public class StateController extends BaseControl {

    /**
     * Colours that callers pass to the update*Light methods to paint a status circle.
     */
    public static Color CONNECTED = Color.GREEN;
    public static Color DISCONNECTED = Color.GRAY;
    public static Color WARNING = Color.YELLOW;
    public static Color CONNECTING = Color.ORANGE;

    public Circle startResult;
    public Text currentSpeed;
    public Circle box_server_circle;
    public JFXBadge fault_badge;
    public Text fault_text;

    @FXML private Circle business_circle; // 上位机业务状态
    @FXML private Circle state_circle; // 系统状态
    @FXML private Circle server_circle; // WMSserver状态
    @FXML private Circle wms_connect_circle; // wmsClient状态
    @FXML private Circle mcc_connect_circle; // MCC连接状态
    @FXML private Text centerWaybillText; // 中心运单
    @FXML private Text destText; // 目的格口
    @FXML private Text staticsTime; // 统计开始时间
    @FXML private Text totalText; // 总件量
    @FXML private Text speedText; // 件量速度
    @FXML private Text scanSuccessRate1; // 1号扫描枪识读率
    @FXML private Text scanSuccessRate2; // 2号扫描枪识读率

    /**
     * Throughput state, in epoch milliseconds. startTime is the time of the first parcel counted
     * since the last reset, and lastPacketTime is the time of the most recent parcel.
     */
    private long startTime = 0;     // 第一件包裹的时间
    private long lastPacketTime = 0;
    /**
     * An observable count, so the total label follows it through the binding made in initialize.
     */
    private IntegerProperty sortCount = new SimpleIntegerProperty(0);
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
    public Label carLock;      // 被锁小车
    public Label scramBut;     // 急停开关

    /**
     * Counts reads for each scanner and result. The key pairs the scanner number with success or
     * failure, so scanner 1 has up to two entries, (1,true) and (1,false). clearStatics replaces
     * the whole map.
     */
    private Map<DefaultKeyValue<Integer,Boolean>,AtomicInteger> scanNum = new ConcurrentHashMap<>();

    LinePowerFaultDialog dialog = null;

    @Override
    protected void initialize() {
        // The Bindings.concat label updates itself whenever sortCount changes. The first fault
        // query starts right away in the background.
        super.initialize();
        // 总件量
        totalText.textProperty().bind(Bindings.concat("总件量：", sortCount, "件"));
        updateFault();
    }

    public void updateBusinessLight(Color state) {
        // Each light setter queues the fill on the FX thread, so it can be called from network or
        // device threads.
        Platform.runLater(() -> business_circle.setFill(state));
    }
    public void updateStateLight(Color state) {
        Platform.runLater(() -> state_circle.setFill(state));
    }
    public void updateWMSServerLight(Color state) {
        Platform.runLater(() -> server_circle.setFill(state));
    }
    public void updateBOXServerLight(Color state) {
        Platform.runLater(() -> box_server_circle.setFill(state));
    }
    public void updateWMSConnectLight(Color state) {
        Platform.runLater(() -> wms_connect_circle.setFill(state));
    }
    public void updateMccLight(Color state) {
        Platform.runLater(() -> mcc_connect_circle.setFill(state));
    }
    public void updateStartResultLight(Color state) {
        Platform.runLater(() ->startResult.setFill(state));
    }

    /**
     * PLC落格
     */
    public void updatePLCSort(long packetTime) {
        // All counter changes run on the FX thread, so the fields are updated one call at a time.
        Platform.runLater(() -> {
            lastPacketTime = packetTime;
            // A count of zero means nothing has been counted since start or since clearStatics, so
            // this parcel becomes the start of the timed window.
            if (sortCount.get() == 0) {
                // 首个包裹的时间，作为起始时间
                startTime = lastPacketTime;
                sortCount.setValue(1);
                Platform.runLater(() -> staticsTime.setText("开始时间：" + format.format(startTime)));
            } else {
                // 件量递增
                sortCount.setValue(sortCount.get() + 1);
            }

            // If the packet time is not after the start, the elapsed time would be zero or
            // negative. In that case the start moves up instead of dividing.
            if(startTime >= lastPacketTime) {
                // 时间未前进时，以当前包裹时间作为开始时间
                startTime = lastPacketTime;
            } else {
                // Parcels per hour is the count × 3,600,000 ms ÷ the elapsed ms. For example, 120
                // parcels over 600,000 ms gives 120 × 3,600,000 / 600,000 = 720.
                long speed = sortCount.get() * 1000L * 60 * 60 / (lastPacketTime - startTime);
                speedText.setText("件量速度：" + speed + "件/小时");
            }
        });
    }

    /**
     * wms请求目的地
     */
    public void updateWMSSort(InDestReqMessage wDestReqRespPacket) {
        // A null message is ignored. Only the first entry of the box list is shown.
        if (wDestReqRespPacket != null) {
            final String wayBillNo = wDestReqRespPacket.getWaybillNo();
            final int boxNo = wDestReqRespPacket.getBoxNoList().get(0);
            Platform.runLater(() -> {
                centerWaybillText.setText(wayBillNo);
                // A few reserved box numbers are shown as fixed text. Any other value is shown as
                // the plain number.
                if (boxNo == 65521) {
                    destText.setText("noRead");
                }
                else if (boxNo == 65522) {
                    destText.setText("没有&符号");
                }
                else if (boxNo == 65505) {
                    destText.setText("二维码格式错误");
                }
                else if (boxNo == 65506) {
                    destText.setText("一维码格式错误");
                }
                else if (boxNo == 65507) {
                    destText.setText("无格口分配");
                }
                else if (boxNo == 65489) {
                    destText.setText("不在分拣计划");
                }
                else if (boxNo == 65473) {
                    destText.setText("上位机处理异常");
                }
                else {
                    destText.setText(String.valueOf(boxNo));
                }
            });
        }
    }

    /**
     * 更新故障（未处理）个数
     */
    public void updateFault() {
        // 查询数据库，更新面板中未处理故障的个数，以及最新的故障描述
        SimpleThreadPool.getInstance().execute(()->{
            // The query runs on a pool thread to keep the database off the FX thread. Only the
            // label update below goes back to FX.
            try {
                FaultDao dao = new FaultDao();
                QueryBuilder<Fault, Integer> queryBuilder = dao.getDao().queryBuilder();
                // An endTime of 0 selects faults that are still open. Up to 1000 of them are read,
                // newest updateTime first, so after filtering, index 0 is the latest fault shown.
                queryBuilder.where().eq("endTime", 0);
                queryBuilder
                        .limit(1000L)
                        .orderBy("updateTime", false);
                List<Fault> query = queryBuilder.query();
                // 界面上去除不需要显示的故障灯。
                // 1. 急停故障
                // 2. 封车
                // 3. 主线电源
                if(query!= null) {
                    // The iterator's remove drops matching faults from the result list, so the
                    // badge count leaves them out.
                    Iterator<Fault> iterator = query.iterator();
                    while(iterator.hasNext()) {
                        Fault fault = iterator.next();
                        int deviceType = fault.getDeviceType();
                        int tableIndex = fault.getTableIndex();
                        int faultIndex = fault.getFaultIndex();
                        // MC急停
                        if( deviceType == DeviceType.MC.getType()
                                && tableIndex == 0
                                && faultIndex == 64 ) {
                            iterator.remove();
                            continue;
                        }

                        // 小车故障 移除
                        if( deviceType == DeviceType.CAR.getType()
                                && tableIndex == 0
                                && (   faultIndex == 128    // 封车 128
                                    || faultIndex == 64     // 急停 64
                                    || faultIndex == 32     // 主线电源 32
                                )
                        ) {
                            iterator.remove();
                            continue;
                        }

                        // 格口 格口灯移除
                        if( deviceType == DeviceType.BOX.getType()
                                && tableIndex == 0
                                && faultIndex == 128) {
                            iterator.remove();
                            continue;
                        }
                    }
                }

                Platform.runLater(() -> {
                    // The badge is enabled only when at least one fault remains. A null result
                    // shows "0".
                    fault_badge.setEnabled(query != null?query.size()>0:false);
                    fault_badge.setText(query != null?query.size()+"":"0");
                    Fault fault = null;
                    if(query!= null
                            && query.size() > 0) {
                        fault = query.get(0);
                    }
                    if(fault != null) {
                        fault_text.setStyle("-fx-font-weight: bold; -fx-fill: red");
                        // The text is built from the device number, the device type description
                        // and the fault description of the newest remaining fault.
                        fault_text.setText(String.format("%s号%s:%s", fault.getDeviceNo(), DeviceType.createType(fault.getDeviceType()).getDesc(), fault.getFaultDesc()));
                    } else {
                        fault_text.setStyle("-fx-font-weight: bold;-fx-fill: black");
                        fault_text.setText("无异常") ;
                    }

                });

            } catch (SQLException e) {
                // A failed query is only logged, so the badge and text keep their last values.
                LogFactory.otherLogger.error("查询失败", e);
            }
        });
    }

    public void updateScanSuccessRate(int scanNo, boolean isSuccessed) {
        Platform.runLater(()->{
            // DefaultKeyValue compares by key and value, so a freshly built pair finds the
            // existing counter.
            DefaultKeyValue<Integer, Boolean> key = new DefaultKeyValue<>(scanNo, isSuccessed);
            if(!scanNum.containsKey(key)){
                scanNum.put(key, new AtomicInteger(1));
            }else {
                scanNum.get(key).incrementAndGet();
            }

            int successNum = 0;
            int failNum = 0;
            if(scanNum.containsKey(new DefaultKeyValue(scanNo, true))) {
                successNum = scanNum.get(new DefaultKeyValue(scanNo, true)).get();
            }
            if(scanNum.containsKey(new DefaultKeyValue(scanNo, false))) {
                failNum = scanNum.get(new DefaultKeyValue(scanNo, false)).get();
            }
            // The entry for this scanNo was just incremented, so successNum + failNum is at least
            // 1. For example, 9 successes and 1 failure give 90.00%.
            float rate = successNum * 100.00f / (successNum + failNum);

            // Only scanners 1 and 2 have a display. Counts for other numbers are kept but not
            // shown.
            if( scanNo == 1) {
                scanSuccessRate1.setText( String.format("%.2f%%", rate));
                // Rates below 90% are drawn in red, and 90% or above in black.
                if(rate < 90) {
                    scanSuccessRate1.setFill(Color.RED);
                } else {
                    scanSuccessRate1.setFill(Color.BLACK);
                }
            } else if(scanNo == 2) {
                scanSuccessRate2.setText( String.format("%.2f%%", rate));
                if(rate < 90) {
                    scanSuccessRate2.setFill(Color.RED);
                } else {
                    scanSuccessRate2.setFill(Color.BLACK);
                }
            }

        });
    }

    // 清空件量
    @FXML
    public void clearStatics(ActionEvent actionEvent) {
        // Clears the shared sort counts in BSCache and resets the local counters. With sortCount
        // at 0, the next parcel in updatePLCSort starts a new timed window.
        BSCache.clearSortCnt();
        startTime = 0;
        speedText.setText("件量速度：0件/小时");
        lastPacketTime = 0;
        staticsTime.setText("开始时间：");
        sortCount.setValue(0);
        updateFault();
        // A new map drops all scanner counts at once, so both read rates start again from the next
        // scan.
        scanNum = new ConcurrentHashMap<>();
        scanSuccessRate1.setText("");
        scanSuccessRate2.setText("");
    }

    public LinePowerFaultDialog getLinePowerFaultDialog(){
        // The dialog is created once, on the stage current at the first call, and reused after
        // that.
        if(dialog == null){
            dialog = new LinePowerFaultDialog(getCurStage());
        }
        return dialog;
    }

    // 运行启动
    @FXML
    private void runStart() {
        // Builds the start dialog. Configuration's startMode decides the control: 0 shows the gear
        // combo box, 1 shows a speed text field, and any other value shows only the confirm
        // button.
        HBox hBox = new HBox();
        hBox.setStyle("-fx-padding: 24");
        hBox.setAlignment(Pos.CENTER);
        hBox.setSpacing(36.0);

        TextField speed_field = new TextField();

        ComboBox<String> shift_comBox = new ComboBox();

        ObservableList<String> shiftList = FXCollections.observableArrayList();
        shiftList.addAll("停止", "1档","2档", "3档");
        shift_comBox.setItems(shiftList);
        // The combo box starts on its first entry, so the default gear index sent is 0.
        shift_comBox.setValue(shiftList.get(0));
        shift_comBox.setMinWidth(120);

        Label label = new Label();
        label.setFont(new Font(18));
        int startMode = Configuration.getInstance().getStartMode();
        if (0 == startMode) {
            // 档位
            label.setText("档位");
            hBox.getChildren().add(label);
            hBox.getChildren().add(shift_comBox);
        } else if (1==startMode) {
            // 速度
            label.setText("速度(m/s)");
            hBox.getChildren().add(label);
            hBox.getChildren().add(speed_field);
        }

        JFXButton confirmButton = new JFXButton("确定");
        confirmButton.getStyleClass().add("custom-jfx-button-raised");
        confirmButton.setPrefSize(120,42);
        confirmButton.setOnAction(event -> {
            // Nothing is sent without a PLC_STA session. The user is asked to connect first.
            Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
            if (session == null) {
                showAlert(getCurStage(),"请先进行连接");
                return;
            }
            // The gear sent is the index of the chosen entry in shiftList, from 0 to 3.
            int shift = shift_comBox.getSelectionModel().getSelectedIndex();
            double speed = 0.0;
            if (1 == startMode) {
                // 速度
                try {
                    // In speed mode, text that does not parse as a double shows an alert and sends
                    // nothing.
                    speed = Double.parseDouble(speed_field.getText());
                } catch (NumberFormatException e) {
                    showAlert(getCurStage(),"请输入正确的速度");
                    return;
                }
            }
            // Speed is sent in hundredths of m/s, truncated in decimal. For example, 1.15 m/s is sent
            // as 115. When startMode is not 1, speed stays 0.
            session.write(new OutRunStartMessage(shift, BigDecimal.valueOf(speed).movePointRight(2).intValue()));
        });

        VBox vBox = new VBox();
        vBox.setSpacing(20.0);
        vBox.setAlignment(Pos.CENTER);
        vBox.getChildren().addAll(hBox, confirmButton);

        // The dialog stays open after the button is pressed, so the same parameters can be sent
        // again.
        UIUtils.showDialog(getCurStage(), "启动参数", vBox);
    }

    // 封车
    public void lockCar(ActionEvent actionEvent) {
        // Builds the car lock dialog, with a car number field and a toggle group where lock is
        // selected by default.
        VBox pane = new VBox(48);
        pane.setAlignment(Pos.TOP_CENTER);
        pane.setMinSize(600,300);
        pane.setStyle("-fx-padding: 24");

        HBox inputBox = new HBox(20);
        inputBox.setAlignment(Pos.CENTER);
        TextField carNoField = new TextField();
        carNoField.setPromptText("小车号");
        Label label = new Label("小车号");
        ToggleGroup toggleGroup = new ToggleGroup();
        JFXRadioButton lockRadio = new JFXRadioButton("锁定");
        lockRadio.setToggleGroup(toggleGroup);
        lockRadio.selectedProperty().setValue(true);

        JFXRadioButton unLockRadio = new JFXRadioButton("解锁");
        unLockRadio.setToggleGroup(toggleGroup);
        inputBox.getChildren().addAll(label, carNoField, lockRadio, unLockRadio);

        JFXButton lockBtn = new JFXButton("确定");
        lockBtn.getStyleClass().add("custom-jfx-button-raised");
        lockBtn.setPrefSize(120,42);
        lockBtn.setOnAction(event -> {
            String carNoStr = carNoField.getText();
            try {
                Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
                if (session == null) {
                    showAlert(getCurStage(),"请先进行连接");
                    return;
                }
                // Parsing happens after the session check. Text that is not an integer reaches the
                // NumberFormatException handler, which shows an alert.
                int carNo = Integer.parseInt(carNoStr);
                // Lock sends type 1 and unlock sends type 2. The message always carries a list
                // with a single car number.
                int type = 1;
                if (lockRadio.isSelected()) {
                    type = 1;
                } else {
                    type = 2;
                }
                List<Integer> list = new ArrayList<>();
                list.add(carNo);
                session.write(new OutCarLockMessage(type, list));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                showAlert(getCurStage(),"请输入整数");
                return;
            }
        });
        pane.getChildren().addAll(inputBox, lockBtn);
        UIUtils.showDialog(getCurStage(), "锁车", pane);

    }

    // 清零
    public void clearPackage(ActionEvent actionEvent) {
        // Like the other commands, this needs a PLC_STA session before it sends anything.
        Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
        if (session == null) {
            showAlert(getCurStage(),"请先进行连接");
            return;
        }
        sendPLC_STAMessage(new OutEmptyPackageMessage());

        // After the empty package command, each unsorted entry in BSCache is sent a new
        // destination from a pool thread. The destination comes from getDestByFlowCode for its
        // scanner, with 65518 and 0 passed in, and goes out on PLC_REQ.
        SimpleThreadPool.getInstance().execute(()-> {
            List<Sort> unsortedList = BSCache.getUnsortedList();
            unsortedList.forEach(s -> {
                int boxNo = Configuration.getInstance().getDestByFlowCode(s.getScanNo(), 65518, 0);
                OutDestCmdMessage outMessage = new OutDestCmdMessage(s.getScanNo(), s.getPkgSn(), s.getCarNo(), boxNo, s.getWayBillNo());
                sendPLC_REQMessage(outMessage);
            });
        });
    }

    @Override
    public Stage getCurStage() {
        // The stage comes from the scene of totalText, so this works only once the view is
        // attached to a window.
        return (Stage) totalText.getScene().getWindow();
    }

    @Override
    public void clear() {
        super.clear();
    }

    // 复位
    public void reset(ActionEvent actionEvent) {
        // The reset command is sent first. Then the parent, which must be a MainController, resets
        // anti-collision on its map controller.
        sendPLC_STAMessage(new OutResetMessage());
        ((MainController)parent).mapController.resetAntiCollision();
    }

    // 格口锁定
    public void boxlock(ActionEvent actionEvent) {
        // If any box session is connected, a lock message of type 1 goes to every box channel for
        // all flow boxes. Otherwise, a PLC version of the lock message with type 0 goes over
        // PLC_STA.
        List<Integer> flowBox = Configuration.getInstance().getAllFlowBoxes();
        if(BoxSessionManager.getInstance().getSessionMap().size()!=0){
            OutBoxLockMessage outMessage = new OutBoxLockMessage(1,flowBox);
            BoxSessionManager.getInstance().sendAllChannelMessage(outMessage);
        }else {
            com.sf.isort.cbs.protocol.outMessage.OutBoxLockMessage outMessage = new com.sf.isort.cbs.protocol.outMessage.OutBoxLockMessage(0,flowBox);
            PLCSessionManager.getInstance().sendMessage("PLC_STA", outMessage);
        }

        // Every waybill still circling has its current node's loop and scan counts set to 100.
        // Each gets a new destination from getDestByFlowCode, with 65280 and 0 passed in, sent on
        // PLC_REQ.
        for(Map.Entry<Integer, LoopWaybill> entry : LoopWaybill.getLoopsScanMap().entrySet() ){
            LoopNode curNode = entry.getValue().getCurrentNode();
            curNode.setLoopCount(100);
            curNode.setScanCount(100);

            int boxNo = Configuration.getInstance().getDestByFlowCode(curNode.getScanNo(), 65280, 0);

            OutDestCmdMessage outMessage = new OutDestCmdMessage(curNode.getScanNo(), curNode.getPkgSN(), curNode.getCarNo(), boxNo, curNode.getBarcode());
            PLCSessionManager.getInstance().sendMessage("PLC_REQ", outMessage);
        }

        // This flag in Configuration is left set to true after the loop has handled every circling
        // waybill.
        Configuration.getInstance().setEnlargeLoopsAndScan(true);
    }

    public void showLockDetails(MouseEvent mouseEvent) {
        String carLocks = carLock.getText();
        // The label text is used as the list of locked cars. An empty label opens no dialog.
        if(!StringUtils.isEmpty(carLocks)) {
            showDetails(getCurStage(), "被锁小车", carLocks);
        }
    }

    public void showScramDetails(MouseEvent mouseEvent) {
        String scramButs = scramBut.getText();
        if(!StringUtils.isEmpty(scramButs)) {
            showDetails(getCurStage(), "急停开关", scramButs);
        }
    }

    private void showDetails(Stage stage,  String title, String message) {
        // The details are shown in an application-modal JFoenix alert. The body is red text
        // wrapped at 500 px.
        JFXAlert<Object> alert = new JFXAlert<>(stage);
        alert.initModality(Modality.APPLICATION_MODAL);
        JFXDialogLayout layout = new JFXDialogLayout();
        layout.setHeading(new Text(title));
        Text body = new Text(message);
        body.setFill(Color.RED);
        body.setLineSpacing(8);
        body.setWrappingWidth(500);
        layout.setBody(body);
        alert.setContent(layout);
        alert.show();
    }

    public void popupFault(MouseEvent mouseEvent) {
        FaultView view = new FaultView();
        view.setMinWidth(800);
        // The callback reruns updateFault when the dialog raises its event, so the badge reflects
        // any faults handled in the list.
        UIUtils.showDialog(getCurStage(), "故障列表", view, (DialogEvent event) -> updateFault());
    }
}
