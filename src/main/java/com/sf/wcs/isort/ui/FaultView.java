/*
 * JavaFX panel listing the open faults from MainController.faultHandler, newest first, with a
 * button that marks the selected fault handled. The table is rebuilt from a copy of the handler's
 * list when it is built and after each handling. It does not reload by itself when faults arrive
 * later.
 */
package com.sf.wcs.isort.ui;

import com.jfoenix.controls.JFXButton;
import com.sf.isort.status.entity.DeviceType;
import com.sf.isort.support.entity.Fault;
import com.sf.wcs.isort.control.main.MainController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;

/**
 * 未处理故障列表（最新的在前），选中后可“处理”结束该故障。
 */
public class FaultView extends VBox {

    /**
     * Start times are epoch milliseconds, formatted in the local time zone through Date.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final TableView<Fault> table = new TableView<>();

    public FaultView() {
        super(12);
        setAlignment(Pos.CENTER_RIGHT);
        // Device text is the device number, the character 号, then the description DeviceType gives
        // for the numeric type code.
        table.getColumns().add(column("设备", f -> f.getDeviceNo() + "号" + DeviceType.createType(f.getDeviceType()).getDesc()));
        table.getColumns().add(column("描述", Fault::getFaultDesc));
        table.getColumns().add(column("开始时间", f -> format.format(new Date(f.getStartTime()))));
        // Spreads the three columns over the full table width.
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_ALL_COLUMNS);
        table.setPlaceholder(new Label("无异常"));

        JFXButton handle = new JFXButton("处理");
        handle.getStyleClass().add("custom-jfx-button-raised");
        // Enabled only while a row is selected, so this action never passes null to handled().
        handle.disableProperty().bind(table.getSelectionModel().selectedItemProperty().isNull());
        handle.setOnAction(event -> {
            MainController.faultHandler.handled(table.getSelectionModel().getSelectedItem());
            // Reloads so the table shows whatever handled() changed in the handler's list.
            refresh();
        });
        getChildren().addAll(table, handle);
        refresh();
    }

    private void refresh() {
        List<Fault> faultList = MainController.faultHandler.getFaultList();
        List<Fault> faults;
        // Copies under the list's own monitor so code that changes the list while holding that
        // lock cannot alter it mid-copy; sorting and setAll then work on the private copy.
        synchronized (faultList) {
            faults = new ArrayList<>(faultList);
        }
        // Larger start time first, e.g. 1000 is listed before 500.
        faults.sort(Comparator.comparingLong(Fault::getStartTime).reversed());
        table.getItems().setAll(faults);
    }

    private static TableColumn<Fault, String> column(String title, Function<Fault, String> value) {
        TableColumn<Fault, String> column = new TableColumn<>(title);
        // The text is computed when the cell asks and is not observable, so a fault changed in
        // place shows only after refresh.
        column.setCellValueFactory(cell -> new ReadOnlyStringWrapper(value.apply(cell.getValue())));
        return column;
    }
}
