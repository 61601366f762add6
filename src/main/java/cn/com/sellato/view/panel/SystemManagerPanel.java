/*
 * Shows the card's firmware version and handles password change, the SNMPv3 switch and factory
 * reset for the card at the model's local IP. A password change first logs in with the old
 * password through the model. The new password is then stored in the model's password map and in
 * UpgradeFile.password, so later logins and uploads use it.
 */
package cn.com.sellato.view.panel;

import static cn.com.sellato.view.panel.BaseInfoPanel.label;

import cn.com.sellato.componet.AAButton;
import cn.com.sellato.componet.AACheckbox;
import cn.com.sellato.componet.AAPanel;
import cn.com.sellato.componet.ShowMsgPane;
import cn.com.sellato.dialog.MyDialog;
import cn.com.sellato.main.SNMPMainJFrame;
import cn.com.sellato.main.SnmpModel;
import cn.com.sellato.udp.SearchAction;
import cn.com.sellato.udp.UpgradeFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * 系统管理：固件版本、修改密码、SNMPv3 开关、恢复出厂设置。
 */
public class SystemManagerPanel extends AAPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * "---" means no version has been read.
	 */
	JLabel version = new JLabel("---");
	JPasswordField oldPwd = new JPasswordField();
	JPasswordField newPwd = new JPasswordField();
	JPasswordField confirmPwd = new JPasswordField();
	AAButton bt_password = new AAButton();
	AACheckbox snmpv3 = new AACheckbox();
	AAButton bt_snmpv3 = new AAButton();
	AAButton bt_default = new AAButton();
	private SNMPMainJFrame frame;

	// 读取卡的固件版本
	public void setVersionInfo() {
		// Sends "get version" by unicast to the current card; on IOException the label goes back
		// to "---".
		SearchAction action = new SearchAction(frame._snmpModel.getLocalIP());
		try {
			version.setText(action.executeCommand("get version").trim());
		} catch (IOException e) {
			version.setText("---");
		}
		action.close();
	}

	public SystemManagerPanel(SNMPMainJFrame frame) {
		this.frame = frame;
		bt_password.setText("label.change");
		snmpv3.setText("SNMPv3");
		bt_snmpv3.setText("label.apply");
		bt_default.setText("label.default");
		BaseInfoPanel.rows(this, new JComponent[] { label("label.version"), version },
				new JComponent[] { label("label.oldpwd"), oldPwd }, new JComponent[] { label("label.newpwd"), newPwd },
				new JComponent[] { label("label.confirmpwd"), confirmPwd, bt_password },
				new JComponent[] { new JLabel(), snmpv3, bt_snmpv3 }, new JComponent[] { new JLabel(), bt_default });
		setEnabledAll(false);
	}

	public void processComponents() {
		bt_password.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// checkPasswordData decides whether the three fields are acceptable; only then is
				// the change attempted.
				if (SnmpModel.checkPasswordData(oldPwd, newPwd, confirmPwd)) {
					changePassword(new String(oldPwd.getPassword()), new String(newPwd.getPassword()));
				}
			}
		});
		bt_snmpv3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SnmpModel model = frame._snmpModel;
				try {
					// The switch is sent as "1" for on and "0" for off.
					boolean ok = model.setUseSNMPV3(model.getLocalIP(), snmpv3.isSelected() ? "1" : "0");
					if (!model._isCancel) {
						ShowMsgPane.showMsg(frame.showMsg, ok ? "label.OperationSuccess" : "label.operationfailure", true);
					}
				} catch (IOException ex) {
					ShowMsgPane.showMsg(frame.showMsg, "label.message11", true);
				}
			}
		});
		bt_default.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SnmpModel model = frame._snmpModel;
				// Any answer other than 0 from the confirm dialog cancels the reset.
				if (MyDialog.showConfirmDialog("label.message7") != 0) {
					return;
				}
				try {
					if (model.setDefault(new Object[] { model.getLocalIP() })) {
						// 卡的密码已恢复为出厂值，记住的密码作废
						model._passwordList.remove(model.getLocalIP());
						ShowMsgPane.showMsg(frame.showMsg, "label.OperationSuccess", true);
					}
				} catch (IOException ex) {
					ShowMsgPane.showMsg(frame.showMsg, "label.message11", true);
				}
			}
		});
	}

	// 旧密码在卡上验证通过后设置新密码，此后新密码生效
	private void changePassword(String old, String pwd) {
		SnmpModel model = frame._snmpModel;
		String ip = model.getLocalIP();
		SearchAction action = new SearchAction(ip);
		try {
			// Public mode is switched off before logging in with the old password.
			model.setIsPublic(false);
			// A wrong old password stops here with message14, before anything is sent.
			if (!model.login(old, null, ip)) {
				ShowMsgPane.showMsg(frame.showMsg, "label.message14", true);
				return;
			}
			model.clearLoginStatus();
			while (!model._isCancel && !model._isLogin) {
				if (!model.processPwd(action)) {
					model.showLoginView(false);
				}
			}
			if (model._isCancel) {
				return;
			}
			// Success means the trimmed reply starts with "OK"; for example "OK\r\n" counts, and
			// any other reply counts as failure.
			if (action.executeCommand("set password " + pwd).trim().startsWith("OK")) {
				model._passwordList.put(ip, pwd);
				// Later uploads take their password from this static field.
				UpgradeFile.password = pwd;
				clearPwd();
				ShowMsgPane.showMsg(frame.showMsg, "label.OperationSuccess", true);
			} else {
				ShowMsgPane.showMsg(frame.showMsg, "label.operationfailure", true);
			}
		} catch (IOException e) {
			ShowMsgPane.showMsg(frame.showMsg, "label.message11", true);
		}
		action.close();
	}

	/**
	 * The version label is not included; it is display only.
	 */
	public void setEnabledAll(boolean enable) {
		JComponent[] all = { oldPwd, newPwd, confirmPwd, bt_password, snmpv3, bt_snmpv3, bt_default };
		for (JComponent c : all) {
			c.setEnabled(enable);
		}
	}

	private void clearPwd() {
		oldPwd.setText("");
		newPwd.setText("");
		confirmPwd.setText("");
	}

	public void clearValue() {
		clearPwd();
		snmpv3.setSelected(false);
		version.setText("---");
	}
}
