/*
 * Runs the main sorting-machine window and wires it to the rest of the program. At startup it
 * loads the map view into the body's centre and the state view at its top, builds the options
 * popup, opens device connections and MQTT, creates the shared fault handler seeded with open
 * faults from the database, checks for an app upgrade, and starts a heartbeat. Menu entries are
 * Labels whose integer userData a single switch turns into dialogs, log uploads or box-state
 * views. Slow work runs on SimpleThreadPool, and results come back to the JavaFX thread through
 * Platform.runLater. The started flag decides whether the map controller is told to start or stop.
 */
package com.sf.wcs.isort.control.main;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXListView;
import com.jfoenix.controls.JFXPopup;
import com.jfoenix.controls.JFXRippler;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.status.fault.FaultHandler;
import com.sf.isort.support.Environment;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.log.impl.LogService;
import com.sf.isort.support.log.impl.SlaveLogService;
import com.sf.isort.support.net.Upgrade;
import com.sf.isort.support.thread.SimpleThreadPool;
import com.sf.isort.support.timer.GTimer;
import com.sf.isort.support.utils.DeviceUtils;
import com.sf.isort.support.utils.LaunchUtils;
import com.sf.isort.support.utils.UIUtils;
import com.sf.isort.upgrade.ui.DownloadDialog;
import com.sf.wcs.isort.Launcher;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.component.StatusBar;
import com.sf.wcs.isort.connect.ConnectManager;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.control.setting.SettingDialogController;
import com.sf.wcs.isort.control.upgrade.BOXUpgradeController;
import com.sf.wcs.isort.control.upgrade.PLCUpgradeController;
import com.sf.wcs.isort.db.dao.FaultDao;
import com.sf.wcs.isort.device.fault.impl.FaultListenerImpl;
import com.sf.wcs.isort.service.OnlineService;
import com.sf.wcs.isort.service.ServiceProvider;
import com.sf.wcs.isort.service.UpgradeService;
import com.sf.wcs.isort.util.FlowUtils;
import com.sf.wcs.isort.util.MissionThread;
import com.sf.wcs.isort.util.XUIUtil;
import com.sf.wcs.isort.version.SortVersion;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.util.ProcessIdUtil;
import org.controlsfx.control.GridCell;
import org.controlsfx.control.GridView;

import util.MqttUtils;

public class MainController extends BaseControl {

    /**
     * Its centre is filled by showCenterControl with the map view and its top by showStateControl
     * with the state view.
     */
    @FXML
    public BorderPane body_pane;

    @FXML
    private StatusBar statusBar;

    public Text lineId_text;

    @FXML
    private StackPane optionsBurger;

    @FXML
    private JFXRippler optionsRipple;

    @FXML
    private Label title;

    /**
     * Wraps the option list built in initOption. Every menu action hides it before acting.
     */
    private JFXPopup toolbarPopup;

    /**
     * Set only by showCenterControl and left null if map.fxml fails to load, yet setStarted and
     * clear call it without a null check.
     */
    public MapController mapController = null;

    public StateController stateController = null;

    /**
     * Shared by every day-based log upload started from showLoadingDialog, each on a pool thread.
     */
    LogService logService = new LogService();

    String plcHost = "";

    int plcReqPort = 2000;

    int plcStatePort = 2001;

    int wmsPort = 59000;

    int boxPort = 2030;

    /**
     * Static, so one handler serves the whole program. initialize replaces it each time it runs,
     * and initFaultList reads this field, so the handler must exist first.
     */
    public static FaultHandler faultHandler = null;

    /**
     * Static and set through setMainStage, so the last call wins for every instance.
     */
    public static Stage stage;

    public String manufacturer = "";

    //是否启动
    private boolean started = false;
    //是否获取过启动状态
    private boolean getStartMessage = false;

    /**
     * Backing list of the options popup. Each Label's userData is an Integer code that the click
     * switch in initOption dispatches on, and addBoxUpgradeOption depends on the position of
     * entries here.
     */
    ObservableList<Label> items = FXCollections.observableArrayList();

    /**
     * Shown as the choices of the log-upload popup and compared back with equals to pick the day
     * offset 0, 1 or 2.
     */
    private static final String TODAY = "今天";
    private static final String ONE_DAY_AGO = "一天前";
    private static final String TWO_DAY_AGO = "两天前";

    /**
     * The views are loaded first so that mapController and stateController exist before anything
     * uses them, and faultHandler is built before initFaultList reads it. The version check, MQTT
     * start and upgrade work are handed to other threads or services, so this method returns
     * without waiting on the network. MissionThread receives this controller before
     * refreshBoxStatus is called.
     */
    @Override
    protected void initialize() {
        showCenterControl();
        showStateControl();

        initOption();
        initConnect();
        // 运行现场初始化故障记录处理
        faultHandler = new FaultHandler(new FaultDao());
        // 设置故障监听器
        faultHandler.setListener(new FaultListenerImpl(this));
        // 加载故障记录到列表
        initFaultList();

        title.setText(DeviceUtils.getDeviceNo());

        int envType = Environment.getInstance().getEnv();
        // The environment type from Environment is passed along with the version name and code, so
        // the status bar can show which environment is running.
        statusBar.setVersion(SortVersion.getVersionName(), SortVersion.getVersionCode(), envType);
        checkVersion();

        ServiceProvider.getService(UpgradeService.class).initFile();
        ServiceProvider.getService(UpgradeService.class).uploadUpgradeInfo();

        heartSend();
        // 设备上线
        ServiceProvider.getService(OnlineService.class).online(true);

        MissionThread.initMainController(this);
        MissionThread.refreshBoxStatus();
    }

    /**
     * Opens the setup dialog only when no boxes are configured for flow code 65280. A null or
     * empty list counts the same, and any non-empty list leaves the configuration alone.
     */
    public void judgeAllCode(){
        // 65280 为其他异常回流的流向码
        List<Integer> boxListByFlowCode = Configuration.getInstance().getBoxListByFlowCode(65280);
        if (boxListByFlowCode == null || boxListByFlowCode.size() == 0){
            initALLCode();
        }
    }


    /**
     * 增加其他异常回流口，给字段配置默认值
     */
    public void initALLCode(){
        // The dialog is a VBox with two rows: a label and text field, then a save button.
        VBox flow_pane = new VBox(20);
        HBox firFloor = new HBox(15);
        HBox secFloor = new HBox(10);
        Label label = new Label("其他异常回流:");
        label.setFont(new Font(20));
        TextField reflowText = new TextField();
        reflowText.setPromptText("回流格口，格式: 1,2,3");
        JFXAlert alert = XUIUtil.showAlert(getCurStage(), false,
                "设置其他异常回流口", flow_pane);

        Button button = new Button("保存");
        // An empty field only shows a warning and keeps the dialog open. Otherwise the stored
        // flow-map string is parsed, the new list is put under key 65280, and the merged string is
        // written back and saved before the dialog closes.
        button.setOnMouseClicked(event -> {
            String text = reflowText.getText();
            if (StringUtils.isEmpty(text)) {
                showAlert(getCurStage(), "请填写其他异常回流口！");
            } else {
                String flow = Configuration.getInstance().getFlowMap();
                // The restored entries are copied into a fresh HashMap, so the put below goes to a
                // map this method owns.
                Map<Integer, List<Integer>> flowMap = new HashMap<>();
                flowMap.putAll(FlowUtils.restoreFlowMap(flow));
                List<Integer> flowList = FlowUtils.getFlowList(reflowText.getText());
                // If the text parses to an empty list, the map is merged and saved unchanged and
                // the dialog still closes. An existing 65280 entry is replaced, not appended to.
                if (!flowList.isEmpty()) {
                    flowMap.put(65280, flowList);
                }
                String merage = FlowUtils.mergeFlowMap(flowMap);
                Configuration.getInstance().setFlowMap(merage);
                Configuration.getInstance().save();
                alert.close();

            }
        });
        firFloor.getChildren().addAll(label, reflowText);
        firFloor.setAlignment(Pos.CENTER);
        secFloor.getChildren().add(button);
        secFloor.setAlignment(Pos.CENTER);
        flow_pane.setAlignment(Pos.CENTER);
        flow_pane.getChildren().addAll(firFloor,secFloor);
    }

    /**
     * 初始化故障数据
     */
    public void initFaultList() {
        // Loads fault rows whose endTime is 0. removeAll drops rows the handler already holds (by
        // Fault equality) before addAll, so a second call does not duplicate entries. The
        // handler's list is changed in place. A SQLException is only printed, and
        // the list is left as it was.
        try {
            FaultDao dao = new FaultDao();
            QueryBuilder<Fault, String> builder = dao.getDao().queryBuilder();
            // endTime equal to 0 selects the faults that are still open.
            Where<Fault, String> where = builder.where().eq("endTime", 0);
            List<Fault> faultList = where.query();
            if (faultList != null && faultList.size() > 0) {
                List<Fault> handlerFaults = faultHandler.getFaultList();
                faultList.removeAll(handlerFaults);
                handlerFaults.addAll(faultList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }



    }

    /**
     * ConnectManager receives this controller. MQTT is started on a pool thread with the
     * configured mode and 60000L, so a slow broker does not hold up initialize.
     */
    public void initConnect() {

        Configuration configuration = Configuration.getInstance();

        ConnectManager.getInstance().initConnect(this);
        SimpleThreadPool.getInstance().execute(() -> {
            MqttUtils.getInstance().startMqtt(configuration.getMqttMode(), 60000L);
        });
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public void setMainStage(Stage primaryStage) {
        stage = primaryStage;
    }

    public Stage getMainStage() {
        return stage;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isGetStartMessage() {
        return getStartMessage;
    }

    /**
     * Every call marks that a start status has been received, even when the value is unchanged.
     * Only a real change reaches the map. For example, with started false, setStarted(true) calls
     * start with the current line number and then reUpdateMapUI; a second setStarted(true) returns
     * early without refreshing the UI.
     */
    public void setStarted(boolean started) {
        getStartMessage = true;
        if (this.started == started) return;
        this.started = started;
        if (started) {
            mapController.start(BSCache.getLineNo());
        } else {
            mapController.stop(BSCache.getLineNo());
        }
        mapController.reUpdateMapUI();
    }

    public void addOptions(String title, int userData) {
        items.add(getLabel(title, userData));
    }

    /**
     * Inserts at index, shifting later entries down, which changes where other entries sit.
     */
    public void addOptions(int index, String title, int userData) {
        items.add(index, getLabel(title, userData));
    }

    /**
     * Index 3 starts as "日志上传" with code 3, so the first call inserts "格口升级" with code 6 there and
     * pushes the rest down. Later calls find code 6 at index 3 and add nothing, so the entry
     * appears once. This needs at least four items, which initOption provides. It is synchronized
     * so that concurrent callers cannot both insert.
     */
    public synchronized void addBoxUpgradeOption() {
        Integer userdata = (Integer) items.get(3).getUserData();
        //7表示格口状态选项,6表示格口升级
        if (6 != userdata) {
            addOptions(3, "格口升级", 6);
        }
    }

    /**
     * The int is autoboxed to an Integer, which the click handler and addBoxUpgradeOption cast
     * back.
     */
    private Label getLabel(String title, int userData) {
        Label label = new Label(title);
        label.setUserData(userData);
        return label;
    }

    /**
     * Adds eight entries with codes 0 to 5, 7 and 8. Code 6 only appears after addBoxUpgradeOption
     * runs.
     */
    private void initOption() {
        addOptions("设置", 0);
        addOptions("统计", 1);
        addOptions("下位机升级", 2);
        addOptions("日志上传", 3);
        addOptions("主控日志上传", 4);
        addOptions("关于", 5);
        addOptions("格口状态", 7);
        addOptions("格口位置", 8);

        JFXListView<Label> listView = new JFXListView<>();
        listView.setItems(items);
        listView.setOnMouseClicked(event -> {
            Label label = listView.getSelectionModel().getSelectedItem();
            // A click that lands on no selected item does nothing.
            if (label == null) {
                return;
            }
            int userData = (int) label.getUserData();
            switch (userData) {
                case 0:
                    toolbarPopup.hide();
                    showSettingControl();
                    break;
                case 1:
                    toolbarPopup.hide();
                    showStatisticsControl();
                    break;
                case 2:
                    toolbarPopup.hide();
                    showPLCUpgradeControl();
                    break;
                case 3:
                    toolbarPopup.hide();
                    uploadLog();
                    break;
                case 4:
                    toolbarPopup.hide();
                    uploadSlaveLog();
                    break;
                case 5:
                    toolbarPopup.hide();
                    UIUtils.showAlert(getCurStage(), "关于"
                            , String.format("版本号:%s_%s \n设备编号:%s",
                                    SortVersion.getVersionName(), SortVersion.getBuildTime(), DeviceUtils.getDeviceNo()));
                    break;
                case 6:
                    toolbarPopup.hide();
                    showBoxUpgradeControl();
                    break;
                case 7: //格口状态选项
                    toolbarPopup.hide();
                    boxStateShow();
                    break;
                case 8:
                    toolbarPopup.hide();
                    boxExcel();
                    break;
                default:
                    break;
            }
        });
        toolbarPopup = new JFXPopup(listView);
        // The popup opens anchored to the burger, at the top right, with offsets -12 and 15.
        optionsBurger.setOnMouseClicked(event -> {
            toolbarPopup.show(optionsBurger, JFXPopup.PopupVPosition.TOP, JFXPopup.PopupHPosition.RIGHT, -12, 15);
        });
    }

    /**
     * On IOException the stack trace is printed and both the centre and mapController are left as
     * they were.
     */
    public void showCenterControl() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Launcher.class.getResource("/fxml/main/map.fxml"));
            body_pane.setCenter(loader.load());
            mapController = loader.getController();
            mapController.setParent(this);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same loading pattern as showCenterControl, but for the top region and stateController.
     */
    private void showStateControl() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Launcher.class.getResource("/fxml/main/state.fxml"));
            body_pane.setTop(loader.load());
            stateController = loader.getController();
            stateController.setParent(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用代码生成格口状态表
     */
    private void boxStateShow() {

        GridView<BoxStateItem> boxState_gv = new GridView<>();
        boxState_gv.setMinSize(800, 320);
        boxState_gv.setHorizontalCellSpacing(1);
        boxState_gv.setVerticalCellSpacing(1);

        //调取内存中的格口状态
        Map<Integer, BoxState> boxStateMap = BSCache.getBoxStatusMap();
        if (boxStateMap.isEmpty()){
            SortMap.getInstance().getScanBoxMap().forEach((scanNo,boxAndParentNo) ->{
                //排序
                for (int a = 0 ; a < boxAndParentNo.length; a++){
                    int tem =0;
                    for( int j = a+1; j < boxAndParentNo.length ; j++ ){
                        if(boxAndParentNo[a]> boxAndParentNo[j]){
                            tem = boxAndParentNo[j];
                            boxAndParentNo[j] = boxAndParentNo[a];
                            boxAndParentNo[a] = tem;
                        }
                    }
                }
                // Items are added scan head by scan head. A box listed under two heads appears
                // twice.
                for (Integer boxNo:boxAndParentNo){
                    BoxState boxState = new BoxState();
                    boxState.setBoxLocked(false);
                    boxState.setGroupLocked(false);
                    boxState.setWcsLocked(false);
                    BoxStateItem boxStateItem = new BoxStateItem(boxNo,boxState);
                    boxState_gv.getItems().add(boxStateItem);
                }
            });

        }else {
            //从内存中顺序遍历并创建对象
            boxStateMap.forEach((boxNo, boxState) -> {
                BoxStateItem boxStateItem = new BoxStateItem(boxNo,boxState);
                boxState_gv.getItems().addAll(boxStateItem);
            });
        }
        boxState_gv.setCellFactory(new Callback<GridView<BoxStateItem>, GridCell<BoxStateItem>>() {
            @Override
            public GridCell<BoxStateItem> call(GridView<BoxStateItem> gridView) {
                return new GridCell<BoxStateItem>() {
                    @Override
                    protected void updateItem(BoxStateItem item, boolean empty) {
                        super.updateItem(item, empty);
                        // Cells are reused, so an empty cell must clear the graphic and text a
                        // previous item left behind.
                        if (empty) {
                            setGraphic(null);
                            setText("");
                        }else{

                            Circle lockCircle = new Circle();
                            lockCircle.setRadius(8);
                            // A radius-8 circle is orange when the state reports locked and green
                            // otherwise, and the cell text is the box number.
                            lockCircle.setFill(item.getBoxState().isLocked() ? Color.ORANGE : Color.GREEN);
                            setGraphic(lockCircle);
                            setText(String.valueOf(item.getBoxNo()));

                        }
                    }
                };
            }
        });
        UIUtils.showDialog(getCurStage(), "格口状态表",boxState_gv);
    }

    /**
     * 调用代码生成格口位置表
     */
    public void boxExcel() {
        VBox vBox = new VBox();
        Map<Integer, Integer[]> map = SortMap.getInstance().getScanBoxMap();
        for(int scanNo : map.keySet()) {
            Label label = new Label();
            Text text = new Text();
            label.setText("扫描头 :" + scanNo);
            text.setText("顺序: " + StringUtils.strip(Arrays.toString(map.get(scanNo)), "[]") + "\r\n");
            text.setStyle("-fx-padding: 1;-fx-spacing: 1");
            text.setWrappingWidth(600);
            vBox.getChildren().addAll(label, text);
        }
        UIUtils.showDialog(getCurStage(), "格口位置", vBox);
    }

    /**
     * Null or empty notes fall back to a default text. Confirming starts the download with the
     * same URL and hash.
     */
    private void showUpgradeDialog(final String downloadUrl, String upgradeContent, final String fileHash) {
        if (upgradeContent == null || upgradeContent.isEmpty()) {
            upgradeContent = "修复若干bug";
        }
        UIUtils.showDialogWithAction(getCurStage(), false, "有新版本更新", upgradeContent, "升级下载", "暂不升级", event -> showUPGradeControl(downloadUrl, fileHash));
    }

    /**
     * Runs on a pool thread. plgVersion is read with fastjson's getIntValue, which gives 0 when
     * the key is missing, so a missing version never triggers an upgrade. The dialog is posted
     * with runLater because it touches the UI, and only when a download URL is present.
     */
    private void checkVersion() {
        SimpleThreadPool.getInstance().execute(() -> {
            LogFactory.otherLogger.info("开始检测版本升级");
            JSONObject upgradeInfo = Upgrade.getUpgradeInfo();
            if (upgradeInfo != null) {
                LogFactory.otherLogger.info("版本检测数据:" + upgradeInfo.toJSONString());

                int version = upgradeInfo.getIntValue("plgVersion");
                LogFactory.otherLogger.info(String.format("当前App版本:%s, 检测App版本：%s", SortVersion.getVersionCode(), version));
                if (version > SortVersion.getVersionCode()) {
                    String downloadUrl = upgradeInfo.getString("pluginUrl");
                    String upgradeContent = upgradeInfo.getString("upgradeContent");
                    String fileHash = upgradeInfo.getString("pluginHash");
                    //有下载地址时才提示升级
                    if (downloadUrl != null && !downloadUrl.isEmpty()) {
                        Platform.runLater(() -> showUpgradeDialog(downloadUrl, upgradeContent, fileHash));
                    }
                }
            } else {
                LogFactory.otherLogger.info("版本检测数据: null");
            }
        });
    }

    public void testUpgrade() {
        LogFactory.otherLogger.info("processId:" + ProcessIdUtil.getProcessId());
    }

    private void showUPGradeControl(String downloadUrl, String fileHash) {

        // The dialog is shown before startDownload runs.
        DownloadDialog dialog = new DownloadDialog(getCurStage());
        dialog.show();
        dialog.startDownload(downloadUrl, fileHash);
    }

    /**
     * Modal. showAndWait blocks until the window closes, and the controller receives the stage so
     * it can close it.
     */
    private void showSettingControl() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Launcher.class.getResource("/fxml/setting/settingDialog.fxml"));

            Stage dialogStage = new Stage();
            dialogStage.setTitle("设置");
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            LaunchUtils.setStageIcon(dialogStage);
            Scene scene = new Scene(loader.load());
            dialogStage.setScene(scene);
            LaunchUtils.loadStyleSheet(scene);

            SettingDialogController controller = loader.getController();
            controller.setDialogStage(dialogStage);
            dialogStage.showAndWait();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Modal and not resizable. show returns at once, and no controller is wired in.
     */
    private void showStatisticsControl() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Launcher.class.getResource("/fxml/statistics/statisticscenter.fxml"));

            Stage dialogStage = new Stage();
            dialogStage.setTitle("统计");
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.setResizable(false);
            LaunchUtils.setStageIcon(dialogStage);
            Scene scene = new Scene(loader.load());
            dialogStage.setScene(scene);
            LaunchUtils.loadStyleSheet(scene);

            dialogStage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Modal and non-blocking. The controller receives its own stage.
     */
    public void showPLCUpgradeControl() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Launcher.class.getResource("/fxml/upgrade/plcupgrade.fxml"));

            Stage dialogStage = new Stage();
            dialogStage.setTitle("下位机升级");
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            LaunchUtils.setStageIcon(dialogStage);
            Scene scene = new Scene(loader.load());
            dialogStage.setScene(scene);
            LaunchUtils.loadStyleSheet(scene);

            PLCUpgradeController controller = loader.getController();
            controller.setDialogStage(dialogStage);
            dialogStage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only through menu code 6, which addBoxUpgradeOption adds.
     */
    private void showBoxUpgradeControl() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Launcher.class.getResource("/fxml/upgrade/boxupgrade.fxml"));

            Stage dialogStage = new Stage();
            dialogStage.setTitle("格口升级");
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            LaunchUtils.setStageIcon(dialogStage);
            Scene scene = new Scene(loader.load());
            dialogStage.setScene(scene);
            LaunchUtils.loadStyleSheet(scene);

            BOXUpgradeController controller = loader.getController();
            controller.setDialogStage(dialogStage);
            dialogStage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void uploadLog() {
        showLoadingDialog();
    }

    /**
     * The progress dialog is shown on the FX thread before the upload starts. The finally block
     * hides it through runLater whether the upload succeeds or fails. Unlike uploadLog, no result
     * alert is shown.
     */
    private void uploadSlaveLog() {
        showProgressDialog(true);
        SimpleThreadPool.getInstance().execute(() -> {
            try {
                SlaveLogService service = new SlaveLogService();
                service.upload("D:/slave_log/", "cbs");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Platform.runLater(this::hideProgressDialog);
            }
        });

    }

    /**
     * The local items list hides the field of the same name. Each click shows progress and uploads
     * on a pool thread. A click with nothing selected leaves the value null, so day stays -1 and
     * the upload still runs.
     */
    private void showLoadingDialog() {
        ObservableList<String> items = FXCollections.observableArrayList(TODAY, ONE_DAY_AGO, TWO_DAY_AGO);
        JFXListView<String> listView = new JFXListView<>();
        listView.setStyle("-fx-padding: 5.0 10.0 5.0 10.0;");
        listView.setItems(items);
        listView.setOnMouseClicked(event -> {
            showProgressDialog(true);
            String newVal = listView.getSelectionModel().getSelectedItem();

            SimpleThreadPool.getInstance().execute(() -> {
                try {
                    int day = -1;
                    if (ONE_DAY_AGO.equals(newVal)) {
                        day = 1;
                    } else if (TWO_DAY_AGO.equals(newVal)) {
                        day = 2;
                    } else if (TODAY.equals(newVal)) {
                        day = 0;
                    }
                    // Failures reach the user only through IOException. The success alert, or the
                    // failure alert carrying its message, is posted before hideProgressDialog, so
                    // it runs first on the FX thread.
                    logService.upload("log/", day, "cbs");
                    Platform.runLater(() -> UIUtils.showAlert(getCurStage(), "上传成功", 2000));
                } catch (IOException e) {
                    e.printStackTrace();
                    Platform.runLater(() -> UIUtils.showAlert(getCurStage(), "上传失败\n" + e.getMessage(), 2000));
                } finally {
                    Platform.runLater(this::hideProgressDialog);
                }
            });
        });

        JFXPopup popup = new JFXPopup(listView);
        // Anchored to optionsRipple, not to the burger used by the main menu.
        popup.show(optionsRipple, JFXPopup.PopupVPosition.TOP, JFXPopup.PopupHPosition.RIGHT, -12, 15);
    }

    /**
     * Passes the heartbeat task to GTimer with the values 2000 and 60000.
     */
    private void heartSend() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                ServiceProvider.getService(OnlineService.class).heart();
            }
        };
        GTimer.getInstance().setTimerTask(timerTask, 2000, 60000);
    }

    /**
     * Valid only once the burger node is in a scene with a window. Before that, getScene returns
     * null.
     */
    @Override
    public Stage getCurStage() {
        return (Stage) optionsBurger.getScene().getWindow();
    }

    /**
     * Calls the base clear first and then the map's clear, so mapController must have been loaded.
     */
    @Override
    public void clear() {
        super.clear();
        mapController.clear();
    }

    /**
     * Pairs a box number with its state for the grid cells. As an inner class, each instance holds
     * a reference to its MainController.
     */
    class BoxStateItem{
        private Integer boxNo = null;
        private BoxState boxState;
        public BoxStateItem(int boxNo, BoxState boxState){
            this.boxNo = boxNo;
            this.boxState = boxState;
        }
        public Integer getBoxNo() {
            return boxNo;
        }

        public BoxState getBoxState() {
            return boxState;
        }
        public void setBoxState(BoxState boxState) {
            this.boxState = boxState;
        }

    }
}
