/*
 * Draws a line chart of how many sort records were updated during one chosen hour, counted in
 * buckets of 1 or 5 minutes. Changing the date, hour or period calls update. update queries the
 * database on a pool thread, then rebuilds the series, x axis and hover popups on the JavaFX
 * thread. In 1-minute mode the x axis shows a 15-minute window that the user can drag along the
 * hour; in 5-minute mode the whole hour is shown. The current period value is read by the query,
 * the tick unit, the tick labels and the popups.
 */
package com.sf.wcs.isort.control.statistics;

import com.j256.ormlite.dao.GenericRawResults;
import com.jfoenix.controls.JFXPopup;
import com.sf.isort.support.thread.SimpleThreadPool;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.db.dao.SortDao;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

public class StatisticsController extends BaseControl{

    @FXML
    private AnchorPane statisticsRoot;

    @FXML
    private DatePicker datePicker;

    @FXML
    private ComboBox<Integer> hourPicker;

    @FXML
    private LineChart lineChart;

    @FXML
    private NumberAxis xAxis;

    @FXML
    private NumberAxis yAxis;

    @FXML
    private ComboBox<Integer> period;

    private ObservableList<Text> labels = FXCollections.observableArrayList();

    private ObservableList<Integer> hours = FXCollections.observableArrayList();

    private XYChart.Series<Integer,Integer> series = new XYChart.Series<>();

    private double oldScreenX;

    @Override
    protected void initialize() {
        for (int i = 0; i < 24; i++) {
            hours.add(i);
        }
        hourPicker.setItems(hours);
        hourPicker.setOnAction(event ->{
            update();

        });
        hourPicker.setValue(LocalTime.now().getHour());


        datePicker.setOnAction(event ->{
            update();
        });

        datePicker.setValue(LocalDate.now());

        period.setItems(FXCollections.observableArrayList(1,5));
        period.setOnAction(event -> {
            update();
        });
        period.setValue(5);


        updateXAxis(xAxis, 0, 60);
        xAxis.setLabel("时间（分钟）");



        yAxis.setLabel("件量");

        statisticsRoot.getChildren().addAll(labels);

        lineChart.getData().add(series);
        lineChart.setOnMousePressed((event)->{
                    this.oldScreenX = event.getScreenX();
                }
        );


        lineChart.setOnMouseDragged((event) -> {
            // Dragging pans only in 1-minute mode, and only while the pointer is inside the plot
            // area, with margins of 10/25 px horizontally and 5/20 px vertically.
            if ((event.getX() > 10 && event.getX() < lineChart.widthProperty().get()-25)
                    && (event.getY() > 5 && event.getY() < lineChart.heightProperty().get() -20)
                    && period.getValue() == 1  ) {
                NumberAxis xAxis = (NumberAxis)lineChart.getXAxis();
                // Each 20 screen pixels of drag equal one minute, and dragging left moves the
                // window later. For example, a 40 px leftward drag gives changX = +2.
                double changX = (oldScreenX - event.getScreenX()) /20;
                oldScreenX = event.getScreenX();

                // Keeps the 15-minute window inside the hour: going past 60 snaps it to 45–60, and
                // going below 0 snaps it to 0–15.
                if (xAxis.getUpperBound()+changX > 60) {
                    updateXAxis(xAxis, 60-15, 60);
                } else if (xAxis.getLowerBound() + changX < 0) {
                    updateXAxis(xAxis, 0, 15);
                } else {
                    // Bounds are rounded to whole minutes, so a 10–25 window with changX 0.6
                    // becomes 11–26.
                    updateXAxis(xAxis, Math.round(xAxis.getLowerBound() + changX), Math.round(xAxis.getUpperBound() + changX));
                }
            }
        });
        update();
    }

    private void update() {
        LocalDate date = datePicker.getValue();
        updateStatistics(date.getYear(), date.getMonthValue(), date.getDayOfMonth(), hourPicker.getValue());
    }

    private void updateStatistics(int year, int month, int day, int hour) {
        // The query runs off the UI thread, and only the chart changes are posted to
        // Platform.runLater.
        SimpleThreadPool.getInstance().execute(()->{
            List<String[]> datas = queryData(year, month, day, hour);
            Platform.runLater(() -> {
                // A fresh series is built for every query, and labels gets one empty Text for each
                // result row.
                series = new XYChart.Series<>();
                lineChart.getData().clear();
                labels.clear();

                for (int i = 0; i < datas.size(); i++) {
                    Text label  = new Text("");
                    labels.add(label);
                }

                if (period.getValue() == 1) {
                    updateXAxis(xAxis, 0, 15);
                } else {
                    updateXAxis(xAxis, 0, 60);
                }
                for (String[] columns : datas) {
                    // columns[0] is the bucket's start minute (the query's seq) and columns[1] is
                    // its record count (cnt). Both are parsed from the strings the raw query
                    // returns.
                    series.getData().add(new XYChart.Data<>(Integer.parseInt(columns[0]), Integer.parseInt(columns[1])));
                }

                lineChart.getData().add(series);
                // Called after the series is added to the chart, because only then does each data
                // point have the node that the hover handler is attached to.
                updateLabel();

            });
        });
    }


    private void updateLabel() {
        ObservableList<XYChart.Data<Integer, Integer>> seriesData = series.getData();
        for (int i = 0; i < seriesData.size(); i++) {
            XYChart.Data<Integer, Integer> data = seriesData.get(i);

            StackPane node = (StackPane) data.getNode();

            data.getNode().setOnMouseEntered((e)->{
                String msg = String.format("数量：%d件", data.getYValue()) + "\r\n"
                        + String.format("效率：%d件/小时", data.getYValue() * (60/period.getValue()));
                Label text = new Label(msg);
                text.setStyle("-fx-background-color: rgba(0.0, 0.0, 0.0, 0.5); -fx-padding: 3 8; -fx-text-fill: WHITE");
                JFXPopup popup = new JFXPopup(text);
                popup.show(node);
            });
        }
    }



    private List<String[]> queryData(int year, int month, int day, int hour) {

        Calendar calendar = Calendar.getInstance();
        // 该小时的起止时间戳
        calendar.set(year, month-1, day, hour, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();

        // The end is hour:59:59.999, and the query compares with strict > and <, so records
        // stamped exactly at either endpoint are not counted.
        calendar.set(year, month-1, day, hour, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long endTime = calendar.getTimeInMillis();


        List<String[]> list = new ArrayList<>();
        SortDao sortDao = new SortDao();

        // Integer division of each record's offset from the hour start by the period in
        // milliseconds, multiplied by the period, gives the bucket's start minute. For example,
        // with period 5, a record 7 min 30 s in gives (450000/300000)*5 = 5.
        String where = String.format("select (((updateDate-%1$d)/(%2$d*60*1000))*%3$d) as seq,count(*) as cnt from sort " +
                "where updateDate > %4$d and updateDate<%5$d " +
                "group by (((updateDate-%6$d)/(%7$d*60*1000))*%8$d)", startTime, period.getValue(), period.getValue(), startTime, endTime, startTime, period.getValue(), period.getValue());

        GenericRawResults<String[]> results = null;
        try {
            results = sortDao.getDao().queryRaw(where);
            // If the query throws a SQLException, the stack trace is printed and the empty list is
            // returned, so the chart is cleared with no points.
            list = results.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if(results != null){
                    results.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private void updateXAxis(NumberAxis xAxis, long min, long max) {
        xAxis.setAutoRanging(false);
        // The tick spacing equals the period, so ticks fall every 1 or 5 minutes.
        xAxis.setTickUnit(period.getValue());
        xAxis.setLowerBound(min);
        xAxis.setUpperBound(max);
        xAxis.setTickLabelFormatter(new StringConverter<Number>() {

            private final SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            @Override
            public String toString(Number object) {
                Date date = new Date();
                // Tick labels are HH:mm, built from the selected hour plus the axis value as
                // minutes. For example, hour 14 and value 35 give 14:35.
                date.setHours(hourPicker.getValue());
                date.setMinutes(object.intValue());
                return format.format(date);
            }
            @Override
            public Number fromString(String string) {
                return null;
            }
        });


        // Hover handlers are attached again after every axis change, and each one reads the
        // current period when it fires.
        updateLabel();
    }



}
