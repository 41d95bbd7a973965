/*
 * Drives the parameter, reflow and lower-machine settings tabs, the startup prompt for a missing
 * flow box, the statistics chart and the main menu's screens. Each test checks both what the
 * windows show and what reaches Configuration and the settings file. Settings tests load their tab
 * through LineFixture.tab, edit fields by id, press the confirm button and then poll, since saving
 * and redrawing happen asynchronously. @After hides every dialog so the next test starts from the
 * main window. Tests that change shared configuration in memory put the old value back at the end.
 */
package com.sf.wcs.isort.control.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sf.isort.cbs.entity.Sort;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.db.dao.SortDao;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.controlsfx.control.GridView;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Parameter, reflow and lower-machine settings, the first-start reflow prompt, statistics and the menu's screens.
 */
public class SettingsTest {

    @BeforeClass
    public static void start() throws Exception {
        LineFixture.start();
    }

    @After
    public void tidy() throws Exception {
        LineFixture.closeDialogs();
    }

    static List<String> config() throws Exception {
        // The settings file as written, one entry per line, so tests can check what was saved.
        return Files.readAllLines(Paths.get(Constant.CONFIG_PATH));
    }

    static boolean window(String title) throws Exception {
        // Polls up to 5 s for a showing Stage with exactly this title.
        return LineFixture.eventually(() -> LineFixture.fx(() -> Window.getWindows().stream()
                .anyMatch(w -> w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle()))));
    }

    @Test
    public void parameterSettingsAreSavedAndShownAtOnce() throws Exception {
        LineFixture.tab("/fxml/setting/param_setting.fxml");
        // A non-integer loop count must be refused with the integer prompt before valid values are
        // entered.
        LineFixture.set("maxLoops", "x");
        LineFixture.press("确定");
        assertTrue(LineFixture.shows("请输入整数"));
        LineFixture.fx(() -> {
            // Index 2 of the sort type box is shown on the main window as 轮询式 and saved as
            // sortType=2.
            LineFixture.find(ComboBox.class, c -> "sortType".equals(c.getId())).getSelectionModel().select(2);
            return null;
        });
        LineFixture.set("maxLoops", "3");
        LineFixture.set("maxScan", "4");
        LineFixture.set("boxCount", "60");
        LineFixture.press("确定");
        assertTrue(LineFixture.eventually(() -> "轮询式".equals(LineFixture.text("fallStrategy"))));
        assertTrue(LineFixture.eventually(() -> "3".equals(LineFixture.text("loopCount"))));
        assertEquals("4", LineFixture.text("scanCount"));
        // All four values must be written to the settings file.
        assertTrue(config().containsAll(Arrays.asList("sortType=2", "maxLoops=3", "maxScan=4", "boxCount=60")));
    }

    @Test
    public void reflowSettingsRefuseRepeatsAndNeedTheOtherFlowBox() throws Exception {
        LineFixture.tab("/fxml/setting/reflow_setting.fxml");
        // The help text must list the flow types.
        LineFixture.press("说明");
        assertTrue(LineFixture.shows(t -> t.contains("全部回流:FF00")));
        LineFixture.press("+");
        HBox added = LineFixture.fx(() -> {
            // The new row is the HBox of three children whose first ComboBox has nothing selected.
            // Choosing its first type repeats a type already listed, so saving must report a
            // duplicate.
            HBox row = LineFixture.find(HBox.class, h -> h.getChildren().size() == 3
                    && h.getChildren().get(0) instanceof ComboBox && ((ComboBox) h.getChildren().get(0)).getSelectionModel().isEmpty());
            ((ComboBox<Object>) row.getChildren().get(0)).getSelectionModel().select(0);
            ((TextField) row.getChildren().get(1)).setText("1,2");
            return row;
        });
        LineFixture.press("确定");
        assertTrue(LineFixture.shows("类型填写重复，请检查"));
        LineFixture.dismiss("类型填写重复，请检查");
        LineFixture.fx(() -> {
            // The row's third child removes the row again.
            LineFixture.click(added.getChildren().get(2));
            return null;
        });
        LineFixture.fx(() -> {
            // Clears the boxes of the flowMap entry 65280 (19,20 in the fixture's settings);
            // saving must then be refused.
            LineFixture.find(TextField.class, f -> "19,20".equals(f.getText())).setText("");
            return null;
        });
        LineFixture.press("确定");
        assertTrue(LineFixture.shows("请设置'其他异常回流'！！"));
        LineFixture.dismiss("请设置'其他异常回流'！！");
        LineFixture.fx(() -> {
            // The cleared field is found as the empty one with a prompt; entering 20,19 must keep
            // that order.
            LineFixture.find(TextField.class, f -> "".equals(f.getText()) && f.getPromptText() != null).setText("20,19");
            return null;
        });
        LineFixture.press("确定");
        assertTrue(LineFixture.eventually(() -> Arrays.asList(20, 19).equals(Configuration.getInstance().getBoxListByFlowCode(65280))));
        // Reloading the file shows the change was saved, and the entry 65521 must be unchanged.
        Configuration.getInstance().loadProperties(Constant.CONFIG_PATH);
        assertEquals(Arrays.asList(20, 19), Configuration.getInstance().getBoxListByFlowCode(65280));
        assertEquals(Arrays.asList(18), Configuration.getInstance().getBoxListByFlowCode(65521));
    }

    @Test
    public void lowerMachineStartModeDecidesWhatRunStartAsks() throws Exception {
        LineFixture.tab("/fxml/setting/slave_param_setting.fxml");
        LineFixture.fx(() -> {
            // Selecting speed mode saves startMode=1, after which 运行启动 asks for a speed.
            LineFixture.find(RadioButton.class, r -> "speedMode".equals(r.getId())).setSelected(true);
            return null;
        });
        LineFixture.press("确定");
        assertTrue(LineFixture.eventually(() -> Configuration.getInstance().getStartMode() == 1));
        assertTrue(config().contains("startMode=1"));
        LineFixture.closeDialogs();
        LineFixture.press("运行启动");
        assertTrue(LineFixture.shows("速度(m/s)"));
        // Only the in-memory value is reset; the file keeps startMode=1.
        Configuration.getInstance().setStartMode(0);
    }

    @Test
    public void missingOtherFlowBoxIsAskedForAtStart() throws Exception {
        String flow = Configuration.getInstance().getFlowMap();
        // A flow map without the 65280 entry makes judgeAllCode ask for it.
        Configuration.getInstance().setFlowMap("65521:18");
        LineFixture.fx(() -> {
            LineFixture.main.judgeAllCode();
            return null;
        });
        assertTrue(LineFixture.shows("设置其他异常回流口"));
        LineFixture.press("保存");
        // Saving with the field empty is refused before 7,8 is entered.
        assertTrue(LineFixture.shows("请填写其他异常回流口！"));
        LineFixture.fx(() -> {
            LineFixture.find(TextField.class, f -> "回流格口，格式: 1,2,3".equals(f.getPromptText())).setText("7,8");
            return null;
        });
        LineFixture.press("保存");
        assertTrue(LineFixture.eventually(() -> Arrays.asList(7, 8).equals(Configuration.getInstance().getBoxListByFlowCode(65280))));
        assertEquals(Arrays.asList(18), Configuration.getInstance().getBoxListByFlowCode(65521));
        // Restores the flow map read at the start, so later tests see the fixture's entries.
        Configuration.getInstance().setFlowMap(flow);
    }

    @Test
    public void statisticsCountSortsPerPeriod() throws Exception {
        // hour is the start of the current hour; the three sorts are stored one minute, one minute
        // and one second, and seven minutes after it.
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        for (long offset : new long[]{60000, 61000, 7 * 60000}) {
            Sort sort = new Sort();
            sort.setUpdateDate(hour.getTimeInMillis() + offset);
            new SortDao().getDao().create(sort);
        }
        LineFixture.menu("统计");
        assertTrue(window("统计"));
        assertTrue(LineFixture.eventually(() -> LineFixture.fx(() -> {
            XYChart.Series<Integer, Integer> series = (XYChart.Series<Integer, Integer>)
                    LineFixture.find(LineChart.class, c -> true).getData().get(0);
            // The chart must have two points: the two sorts at minute 1 counted as 2 under x 0,
            // then the one at minute 7 under x 5.
            return series.getData().size() == 2 && series.getData().get(0).getXValue() == 0
                    && series.getData().get(0).getYValue() == 2 && series.getData().get(1).getXValue() == 5;
        })));
    }

    @Test
    public void menuScreensOpen() throws Exception {
        LineFixture.menu("设置");
        assertTrue(window("设置"));
        // The settings window must hold five tabs.
        assertEquals(5, (int) LineFixture.fx(() -> LineFixture.find(TabPane.class, t -> true).getTabs().size()));
        LineFixture.closeDialogs();
        LineFixture.menu("关于");
        assertTrue(LineFixture.shows(t -> t.startsWith("版本号:1.0.0_")));
        LineFixture.closeDialogs();
        LineFixture.menu("格口状态");
        assertTrue(LineFixture.eventually(() -> LineFixture.fx(() -> {
            GridView<?> grid = LineFixture.find(GridView.class, g -> true);
            // The box status grid must list 40 items.
            return grid != null && grid.getItems().size() == 40;
        })));
        LineFixture.closeDialogs();
        LineFixture.menu("格口位置");
        assertTrue(LineFixture.shows("扫描头 :2"));
        LineFixture.closeDialogs();
        LineFixture.menu("下位机升级");
        assertTrue(window("下位机升级"));
    }
}
