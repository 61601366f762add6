/*
 * Sets the card's two trap receiver IPs and its trap port. Each button validates its input, then
 * calls the model with a one-element list holding the current card's IP. The port field is filled
 * from the model's trap port.
 */
package cn.com.sellato.view.panel;

import static cn.com.sellato.view.panel.BaseInfoPanel.label;

import cn.com.sellato.componet.AAButton;
import cn.com.sellato.componet.AAPanel;
import cn.com.sellato.dialog.MyDialog;
import cn.com.sellato.main.SNMPMainJFrame;
import cn.com.sellato.main.SnmpModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Trap 地址：两个 trap 接收 IP 与 trap 端口。
 */
public class TrapAddressPanel extends AAPanel {

	private static final long serialVersionUID = 1L;
	public JTextField trap_jTextField1 = new JTextField();
	public JTextField trap_jTextField2 = new JTextField();
	JTextField port = new JTextField();
	AAButton bt_trapIP = new AAButton();
	AAButton bt_port = new AAButton();
	private SNMPMainJFrame frame;

	public TrapAddressPanel(SNMPMainJFrame frame) {
		this.frame = frame;
		bt_trapIP.setText("label.apply");
		bt_port.setText("label.apply");
		BaseInfoPanel.rows(this, new JComponent[] { label("label.trapip@ 1"), trap_jTextField1 },
				new JComponent[] { label("label.trapip@ 2"), trap_jTextField2, bt_trapIP },
				new JComponent[] { label("label.trapport"), port, bt_port });
		setEnabledAll(false);
	}

	public void processComponents() {
		// The port field is filled from the model here, so the model must exist before this is
		// called.
		port.setText(frame._snmpModel.getTrapPort());
		bt_trapIP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String ip1 = trap_jTextField1.getText().trim();
				String ip2 = trap_jTextField2.getText().trim();
				// 空的跳过（setTrapIP 不发），其余须是合法 IP
				if ((!"".equals(ip1) && !frame.checkIP(ip1)) || (!"".equals(ip2) && !frame.checkIP(ip2))) {
					MyDialog.showMessageDialog("label.message8", "");
					return;
				}
				frame._snmpModel.setTrapIP(current(), ip1, ip2);
			}
		});
		bt_port.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String value = port.getText().trim();
				if (!SnmpModel.isPort(value)) {
					MyDialog.showMessageDialog("label.invalidport", "");
					return;
				}
				// The port is sent as the trimmed text that passed isPort.
				frame._snmpModel.setTrapPort(current(), value);
			}
		});
	}

	/**
	 * A new one-element list is built for each call, holding the model's local IP.
	 */
	private List<String> current() {
		List<String> list = new ArrayList<String>();
		list.add(frame._snmpModel.getLocalIP());
		return list;
	}

	public void setEnabledAll(boolean enable) {
		JComponent[] all = { trap_jTextField1, trap_jTextField2, port, bt_trapIP, bt_port };
		for (JComponent c : all) {
			c.setEnabled(enable);
		}
	}

	public void clearValue() {
		trap_jTextField1.setText("");
		trap_jTextField2.setText("");
		// The port goes back to the model's value instead of empty; the null check lets this run
		// before a model exists.
		if (frame._snmpModel != null) {
			port.setText(frame._snmpModel.getTrapPort());
		}
	}
}
