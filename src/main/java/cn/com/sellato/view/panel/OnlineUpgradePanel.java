/*
 * Uploads a chosen firmware file to the card at the model's local IP. Before starting a background
 * thread, upgrade() compares versions by file name and repeats the login until it succeeds or is
 * cancelled. While the upload runs, SNMPMainJFrame.IS_UPGRADING is true and the frame is disabled.
 * Both are restored on the Swing thread, after which the card's new version is read and shown.
 */
package cn.com.sellato.view.panel;

import cn.com.sellato.componet.AAButton;
import cn.com.sellato.componet.AAPanel;
import cn.com.sellato.componet.ShowMsgPane;
import cn.com.sellato.dialog.MyDialog;
import cn.com.sellato.main.SNMPMainJFrame;
import cn.com.sellato.main.SnmpModel;
import cn.com.sellato.udp.SearchAction;
import cn.com.sellato.udp.UpgradeFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * 在线升级：选择固件文件，版本不同时上传到卡。
 */
public class OnlineUpgradePanel extends AAPanel {

	private static final long serialVersionUID = 1L;
	JTextField file = new JTextField();
	AAButton bt_browse = new AAButton();
	AAButton bt_upgrade = new AAButton();
	/**
	 * Holds the most recent upload thread.
	 */
	Thread upgrade;
	private SNMPMainJFrame frame;

	public OnlineUpgradePanel(SNMPMainJFrame frame) {
		this.frame = frame;
		bt_browse.setText("label.browse");
		bt_upgrade.setText("label.upgrade");
		BaseInfoPanel.rows(this, new JComponent[] { bt_browse, file }, new JComponent[] { new JLabel(), bt_upgrade });
		setEnabledAll(false);
	}

	public void processComponents() {
		bt_browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at whatever path the field holds.
				JFileChooser chooser = new JFileChooser(file.getText());
				if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
					file.setText(chooser.getSelectedFile().getPath());
				}
			}
		});
		bt_upgrade.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				upgrade();
			}
		});
	}

	private void upgrade() {
		final SnmpModel model = frame._snmpModel;
		final String ip = model.getLocalIP();
		final File firmware = new File(file.getText().trim());
		final String name = firmware.getName();
		// The path must name an existing regular file whose name is at least 8 characters long;
		// otherwise the user is asked to choose a file.
		if (!firmware.isFile() || name.length() < 8) {
			MyDialog.showMessageDialog("label.choosefile", "");
			return;
		}
		// This connection is only used for the version check and the login, and it is closed
		// before the upload.
		SearchAction action = new SearchAction(ip);
		try {
			// 同一版本：不发送
			if (!model.processVersion(action, name)) {
				ShowMsgPane.showMsg(frame.showMsg, "label.sameversion", true);
				return;
			}
			// 登录，UpgradeFile.password 由 processPwd 设好
			model.clearLoginStatus();
			// Repeats until logged in or cancelled; each failed password attempt shows the login
			// view again.
			while (!model._isCancel && !model._isLogin) {
				if (!model.processPwd(action)) {
					model.showLoginView(false);
				}
			}
		} catch (IOException e) {
			ShowMsgPane.showMsg(frame.showMsg, "label.message11", true);
			return;
		} finally {
			action.close();
		}
		// A cancelled login ends here without uploading.
		if (model._isCancel) {
			return;
		}
		// The flag is set and the frame disabled before the thread starts, so no other action
		// starts meanwhile.
		SNMPMainJFrame.IS_UPGRADING = true;
		frame.setEnabledAll(false);
		upgrade = new Thread() {
			public void run() {
				// The upload runs on this thread, so the Swing thread stays free. UI updates go
				// back through invokeLater.
				new UpgradeFile(ip, firmware, frame.showMsg).run();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// 上传后卡报告的版本
						SNMPMainJFrame.IS_UPGRADING = false;
						frame.systemManager.setVersionInfo();
						// Shows the version the card reports after the upload, which is how the
						// result is judged.
						ShowMsgPane.showMsg(frame.showMsg, "label.version@ " + frame.systemManager.version.getText(), true);
						frame.setEnabledAll(true);
					}
				});
			}
		};
		upgrade.start();
	}

	public void setEnabledAll(boolean enable) {
		file.setEnabled(enable);
		bt_browse.setEnabled(enable);
		bt_upgrade.setEnabled(enable);
	}

	public void clearValue() {
	}
}
