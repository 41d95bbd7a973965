/*
 * Edits the mapping from reflow error codes to lists of chute numbers and saves it to
 * Configuration as one merged string. initData registers the selectable codes and loads the saved
 * map. addAllFlowView and createComboBox build one row per entry, each with a code picker, a chute
 * text field and an add or remove button. sure reads every row back, checks it and saves. What
 * sure saves is the rows in flow_pane, not flowMap, so adding or removing rows only changes the
 * view until then.
 */
package com.sf.wcs.isort.control.setting;

import com.jfoenix.controls.JFXButton;
import com.sf.isort.support.utils.ArrayUtils;
import com.sf.isort.support.utils.UIUtils;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.util.FlowUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;

public class ReFlowSettingController extends BaseControl {
    public VBox flow_pane;

    // 回流配置key：回流编码    value：回流格口
    private Map<Integer, List<Integer>> flowMap = new HashMap<>();
    // 回流编码list
    private ObservableList<ErrorCode> codeList = FXCollections.observableArrayList();
    // 回流编码map
    private Map<Integer, ErrorCode> codeMap = FXCollections.observableHashMap();

    @Override
    @FXML
    protected void initialize(){
        initData();
        addAllFlowView();
    }

    /**
     * 初始化回流单机错误信息
     */
    private void initData(){
        // Insertion order here is the order the picker lists; codeMap lets createComboBox find the
        // entry to preselect for a saved code.
        addData(65280,"其他异常回流");
        addData(65521,"无读NoRead");
        addData(65522,"数据格式异常");
        addData(65523,"多条码");
        addData(65524,"通缉件");
        addData(65505,"二维码数据格式错误");
        addData(65506,"一维码数据格式错误");
        addData(65507,"无目的地数据");
        addData(65489,"目的地不在分拣计划");
        addData(65518,"最大圈数/再扫描");
        addData(65281,"超边");
        addData(65473,"上位机处理异常");
        addData(65284,"多件");

        String flow = Configuration.getInstance().getFlowMap();
        // 回流缓存到内存中
        flowMap.putAll(FlowUtils.restoreFlowMap(flow));

        // With nothing saved, the mandatory 65280 entry is seeded with the chute list [0] so its
        // row starts with a value.
        if (flowMap.isEmpty()) {
            List<Integer> allflowList = new ArrayList<>();
            allflowList.add(0);
            flowMap.put(65280,allflowList);
        }
    }

    private void addData(int code,String desc){
        ErrorCode errorCode = new ErrorCode(code,desc);
        codeList.add(errorCode);
        codeMap.put(code,errorCode);
    }

    /**
     * 展示所有回流
     */
    private void addAllFlowView(){
        // The 65280 row is created first even if flowMap lacks it, so it leads the pane and
        // carries the "+" button; the other rows follow in HashMap iteration order, which is not
        // sorted by code.
        createComboBox(65280);

        flowMap.forEach((key,value) ->{
            if (key != 65280) {
                createComboBox(key);
            }
        });
    }

    class ErrorCode{
        private int code;
        private String desc;

        public ErrorCode(int code,String desc){
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * 输入框创建
     */
    private void createComboBox(int code) {
        // A code with no saved chutes, such as 0 from the "+" button, gets an empty text field; a
        // code not registered in initData gets no preselected item.
        List<Integer> list = flowMap.get(code);
        HBox hBox = new HBox();
        hBox.setSpacing(10);

        String text = "";
        if(list != null){
            text = ArrayUtils.toString(list);
        }
        // 回流编码
        ComboBox<ErrorCode> comboBox = new ComboBox<>();
        comboBox.setStyle("-fx-font-size: 20; -fx-pref-width: 240");
        comboBox.setConverter(new StringConverter<ErrorCode>() {
            @Override
            public String toString(ErrorCode object) {
                return object == null ? "" : object.getDesc();
            }

            @Override
            public ErrorCode fromString(String string) {
                return null;
            }
        });
        // All rows share codeList as their items, while each ComboBox keeps its own selection.
        comboBox.setItems(codeList);
        ErrorCode errorCode = codeMap.get(code);
        if(errorCode != null){
            comboBox.getSelectionModel().select(errorCode);
        }
        // 格口文本框
        TextField textField = new TextField();
        textField.setStyle("-fx-font-size: 20; -fx-pref-width: 240");
        textField.setText(text);
        textField.setPromptText("回流格口，格式: 1,2,3");


        JFXButton button = new JFXButton();
        button.setButtonType(JFXButton.ButtonType.FLAT);
        // 其他异常无法被删除
        if(code == 65280){
            button.setText("+");
            button.setOnMouseClicked(event -> {
                createComboBox(0);
            });
        }else {
            button.setText("-");
            button.setOnMouseClicked(event -> {
                // 从展示列表中删除
                flow_pane.getChildren().remove(button.getParent());
            });
        }
        // sure depends on this child order (combo, text field, button) when it casts the first two
        // children.
        hBox.getChildren().addAll(comboBox,textField,button);
        flow_pane.getChildren().add(hBox);
    }

    /**
     * 回流单机错误信息保存
     */
    public void sure(ActionEvent actionEvent) {
        ObservableList<Node> children = flow_pane.getChildren();
        Map<Integer, List<Integer>> newFlowMap = new HashMap<>();
        //保存新的回流界面中输入框的内容
        for (Node itemPane : children) {
            if (itemPane instanceof HBox) {
                ObservableList<Node> itemNodes = ((HBox) itemPane).getChildren();
                // HBoxes not built by createComboBox are skipped, and rows with no chutes or no
                // selected code are ignored rather than rejected.
                if (itemNodes.size() != 3)
                    continue;

                ComboBox<ErrorCode> comboBox = (ComboBox<ErrorCode>) itemNodes.get(0);

                TextField textField = (TextField) itemNodes.get(1);
                if (textField.getLength() == 0 || comboBox.getSelectionModel().isEmpty()) {
                    continue;
                }
                ErrorCode selectedItem = comboBox.getSelectionModel().getSelectedItem();
                // 每种类型只能填写一次
                if (newFlowMap.containsKey(selectedItem.code)) {
                    showAlert(getCurStage(), "类型填写重复，请检查");
                    return;
                }
                // 回流列表
                List<Integer> flowList = FlowUtils.getFlowList(textField.getText());
                // A row whose text yields no chutes is dropped instead of being stored as an empty
                // list.
                if (!flowList.isEmpty()) {
                    newFlowMap.put(selectedItem.code, flowList);
                }
            }
        }

        // Saves only when the 65280 entry has chutes. For example, rows (65280, "1,2") and (65521,
        // "") save just the 65280 entry, provided getFlowList yields a non-empty list for "1,2";
        // with no 65280 row, nothing is saved.
        if (newFlowMap.containsKey(65280) && newFlowMap.get(65280).size() > 0) {
            // flowMap keeps the values loaded in initData; only the stored configuration changes
            // here.
            String merage = FlowUtils.mergeFlowMap(newFlowMap);
            // 将配置保存
            Configuration.getInstance().setFlowMap(merage);
            Configuration.getInstance().save();

            UIUtils.showAlert(getCurStage(), "设置成功", 1000);
        } else {
            UIUtils.showAlert(getCurStage(), "请设置'其他异常回流'！！", 2000);
        }

    }

    @FXML
    private void flowDetails() {
        // Fixed help text shown in an alert; it does not read codeList or the saved map.
        String text = "回流编码(如果配置了全部回流，在没有找到对应回流码时使用)\n" +
                "全部回流:FF00 \n" +
                "noread:FFF1\n" +
                "数据格式异常:FFF2\n" +
                "多条码:FFF3\n" +
                "通缉件:FFF4\n" +
                "二维码数据格式错误:FFE1\n" +
                "一维码数据格式错误:FFE2\n" +
                "无目的地数据:FFE3\n" +
                "目的地不在分拣计划中:FFD1\n" +
                "最大再扫描/圈数回流:FFEE\n" +
                "上位机处理异常:FFC1";
        showAlert(getCurStage(), text);
    }

    @Override
    public Stage getCurStage() {
        return (Stage) flow_pane.getScene().getWindow();
    }


}
