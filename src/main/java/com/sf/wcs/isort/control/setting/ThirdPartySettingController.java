/*
 * Lets the user edit the AI sheet connection settings, which live in the shared Configuration
 * singleton. initialize copies the stored host, port and start status into the form and shows or
 * hides the host and port boxes. handleOk first compares the form with the stored values to decide
 * whether a reconnect is needed. It then writes and saves the new values, logs them, and applies
 * the change through ConnectManager. updateReConnectFlag must run before the setters, because it
 * compares against the old configuration.
 */
package com.sf.wcs.isort.control.setting;

import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.StringUtils;
import com.sf.isort.support.utils.UIUtils;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.connect.ConnectManager;
import com.sf.wcs.isort.control.BaseControl;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class ThirdPartySettingController extends BaseControl {

	private Configuration configuration = Configuration.getInstance();

	@FXML
	private VBox aiHostVBox;

	@FXML
	private VBox aiPortVBox;

	@FXML
	private TextField aiSheetHost;

	@FXML
	private TextField aiSheetPort;

	@FXML
	private CheckBox aiSheetStart;

	private boolean AISheetReqFlag = false;



	@FXML
	@Override
	protected void initialize() {
		aiSheetHost.setText(configuration.getAISheetHost());
		aiSheetPort.setText(String.valueOf(configuration.getAISheetPort()));
		// An empty or missing status is treated like any value other than "start": the box is
		// unchecked and the host and port boxes are hidden.
		if (StringUtils.isEmpty(configuration.getAISheetStatus())) {
			aiSheetStart.setSelected(false);
			uiChange(false);
		} else {
			switch (configuration.getAISheetStatus()) {
				case "start":
					aiSheetStart.setSelected(true);
					uiChange(true);
					break;
				default:
					aiSheetStart.setSelected(false);
					uiChange(false);
					break;
			}
		}
	}

	@FXML
	public void handleOk() {
		try {
			// With the box checked, a non-numeric port throws here, so the catch shows the error
			// alert before anything is saved.
			updateReConnectFlag();
			configuration.setAISheetHost(aiSheetHost.getText());
			configuration.setAISheetPort(aiSheetPort.getText());
			configuration.setAISheetStatus(aiSheetStart.isSelected()?"start":"close");
			configuration.save();

			StringBuilder buffer = new StringBuilder();
			buffer.append("配置更新：AISHEET HOST:")
					.append(aiSheetHost.getText())
					.append(" AISHEET PORT:")
					.append(aiSheetPort.getText())
					.append("启动状态:").append(configuration.getAISheetStatus());
			LogFactory.otherLogger.info(buffer.toString());
			// Runs after save so that updateConnect reads the new host, port and status. It also
			// clears the flag whether or not it connected.
			updateConnect();
			UIUtils.showAlert(getCurStage(), "设置成功", 1000L);
		} catch (Exception e) {
			e.printStackTrace();
			showAlert(getCurStage(), "设置参数错误，请检查。");
		}
	}

	@FXML
	public void aiSheetCheckBox() {
		uiChange(aiSheetStart.isSelected());
	}

	private void uiChange(boolean isStart) {
		if (aiSheetStart.isSelected()) {
			aiHostVBox.setVisible(true);
			aiPortVBox.setVisible(true);
		} else {
			aiHostVBox.setVisible(false);
			aiPortVBox.setVisible(false);
		}
	}

	private void updateReConnectFlag() {
		// Since && binds tighter than ||, a reconnect is flagged when the box is checked and the port
		// text differs (compared first, so a non-numeric port always throws), when start/close
		// changes, or when it stays "start" and the host text differs.
		if (aiSheetStart.isSelected() && !equals(aiSheetPort.getText(), configuration.getAISheetPort()) || !equals(aiSheetStart.isSelected()?"start":"close", configuration.getAISheetStatus()) || "start".equals(configuration.getAISheetStatus())
				&& !equals(aiSheetHost.getText(), configuration.getAISheetHost())) {
			AISheetReqFlag = true;
		}
	}

	/**
	 * 比较两个字符串是否相等或者都为空
	 */
	private boolean equals(String str1, String str2) {
		// Two values also count as equal when the first string is empty and the second is null or
		// empty. The first string must not be null.
		return str1.equals(str2) || str1.isEmpty() && StringUtils.isEmpty(str2);
	}
	private boolean equals(String text, int port) {
		// Integer.valueOf throws NumberFormatException on empty or non-numeric text such as "80a",
		// and that exception reaches handleOk's catch.
		int i=Integer.valueOf(text);
		return i==port;
	}

	private void updateConnect() {
		if (AISheetReqFlag) {
			// Status was just set in handleOk, so it is either "start" (connect) or "close"
			// (close).
			if (!"close".equals(configuration.getAISheetStatus())) {
				ConnectManager.getInstance().connectAISheet(configuration.getAISheetHost(), configuration.getAISheetPort());
			} else {
				ConnectManager.getInstance().closeAISheet();
			}
		}
		// 清除标记，之后的确定只处理再次更改的配置
		AISheetReqFlag = false;
	}

	@Override
	public Stage getCurStage() {
		// Works only once the text field is in a scene that is attached to a window.
		return (Stage) aiSheetHost.getScene().getWindow();
	}

}
