/*
 * Edits the selected card's DHCP or static address and its DNS. The frame and its SnmpModel supply
 * the current card's IP, the validation and the send calls. submit() sends the settings, then
 * clears and disables the frame and starts a search so the table finds the card at its new
 * address. The DNS button sends the DNS with the current form's MAC, mask and gateway.
 */
package cn.com.sellato.view.panel;

import static cn.com.sellato.view.panel.BaseInfoPanel.label;

import cn.com.sellato.bean.IpInfo;
import cn.com.sellato.bean.SNMPInfo;
import cn.com.sellato.componet.AAButton;
import cn.com.sellato.componet.AAJRadioButton;
import cn.com.sellato.componet.AAPanel;
import cn.com.sellato.componet.ShowMsgPane;
import cn.com.sellato.dialog.MyDialog;
import cn.com.sellato.ip.SearchAfterReset;
import cn.com.sellato.ip.SearchIP;
import cn.com.sellato.main.SNMPMainJFrame;
import cn.com.sellato.main.SnmpModel;
import cn.com.sellato.udp.SearchAction;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * IP 设置：DHCP/静态 IP、IP、掩码、网关的提交，DNS 的设置。
 */
public class IPSettingPanel extends AAPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * The label is static, so every instance of the panel shares it; the constructor makes it red
	 * and hides it.
	 */
	public static JLabel errorMaskLable = label("label.errormask");
	public JTextField macaddress_tf = new JTextField();
	public JRadioButton radioButton_dhcp = new AAJRadioButton();
	public JRadioButton radioButton_staticIP = new AAJRadioButton();
	public JTextField ip = new JTextField();
	public JTextField mask = new JTextField();
	public JTextField gateway = new JTextField();
	public JButton bt_ipSubmit = new AAButton();
	JTextField dns = new JTextField();
	JButton bt_dns = new AAButton();
	private ButtonGroup group = new ButtonGroup();
	private SNMPMainJFrame frame;

	// 读取卡的 DNS（单播）
	public void setDNSValue() {
		// Sends "get dns" by unicast to the card at the model's local IP. An IOException leaves
		// the field empty.
		SearchAction action = new SearchAction(frame._snmpModel.getLocalIP());
		try {
			dns.setText(action.executeCommand("get dns").trim());
		} catch (IOException e) {
			dns.setText("");
		}
		action.close();
	}

	public IPSettingPanel(SNMPMainJFrame frame) {
		this.frame = frame;
		radioButton_dhcp.setText("label.dhcp");
		radioButton_staticIP.setText("label.staticip");
		bt_ipSubmit.setText("label.apply");
		bt_dns.setText("label.apply");
		group.add(radioButton_dhcp);
		group.add(radioButton_staticIP);
		errorMaskLable.setForeground(Color.RED);
		errorMaskLable.setVisible(false);
		BaseInfoPanel.rows(this, new JComponent[] { label("label.macaddress"), macaddress_tf },
				new JComponent[] { new JLabel(), radioButton_dhcp, radioButton_staticIP },
				new JComponent[] { label("label.ipaddress"), ip }, new JComponent[] { label("label.mask"), mask },
				new JComponent[] { label("label.gateway"), gateway },
				new JComponent[] { new JLabel(), bt_ipSubmit, errorMaskLable },
				new JComponent[] { label("label.dns"), dns, bt_dns });
		// Starts fully disabled until a card is selected.
		setEnabledAll(false);
	}

	public void processComponents() {
		ActionListener mode = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Static IP enables the address fields; DHCP disables them. The values stay in the
				// form either way.
				boolean fixed = radioButton_staticIP.isSelected();
				ip.setEnabled(fixed);
				mask.setEnabled(fixed);
				gateway.setEnabled(fixed);
			}
		};
		radioButton_dhcp.addActionListener(mode);
		radioButton_staticIP.addActionListener(mode);
		bt_ipSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				submit();
			}
		});
		bt_dns.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String value = dns.getText().trim();
				SnmpModel model = frame._snmpModel;
				if (!frame.checkIP(value)) {
					MyDialog.showMessageDialog("label.message8", "");
					return;
				}
				try {
					boolean ok = model.setDNS(macaddress_tf.getText().trim(), model.getLocalIP(), mask.getText().trim(),
							gateway.getText().trim(), value);
					// When the model's cancel flag is set, no result message is shown.
					if (!model._isCancel) {
						ShowMsgPane.showMsg(frame.showMsg, ok ? "label.OperationSuccess" : "label.operationfailure", true);
					}
				} catch (IOException ex) {
					ShowMsgPane.showMsg(frame.showMsg, "label.message11", true);
				}
			}
		});
	}

	// 提交 IP 设置；成功后表格跟随卡的新地址
	private void submit() {
		SnmpModel model = frame._snmpModel;
		String oldIp = model.getLocalIP();
		// The frame marks multicast mode with the string "1".
		boolean multicast = "1".equals(frame.ismulticast);
		IpInfo info = new IpInfo();
		info.setMacAddress(macaddress_tf.getText().trim());
		info.setDhcp(radioButton_dhcp.isSelected());
		info.setIpAddress(ip.getText().trim());
		info.setMask(mask.getText().trim());
		info.setGateway(gateway.getText().trim());
		SNMPInfo info2 = new SNMPInfo();
		info2.setDhcpStatus(info.isDhcp() ? "1" : "0");
		// In multicast mode the DNS sent is the frame's previously read value, not the DNS field.
		info2.setDNS(multicast ? frame.oldIpInfo2.getDNS() : dns.getText().trim());
		errorMaskLable.setVisible(false);
		// Checks for changes before validation, so an unchanged form reports "no change" even when
		// it holds invalid text.
		if (!frame.ipInfohavechange(info, info2)) {
			ShowMsgPane.showMsg(frame.showMsg, "label.nochange", true);
			return;
		}
		// IP, mask and gateway must all pass checkIP, even with DHCP selected.
		if (!frame.checkIP(info.getIpAddress()) || !frame.checkIP(info.getMask())
				|| !frame.checkIP(info.getGateway())) {
			MyDialog.showMessageDialog("label.message8", "");
			return;
		}
		// A false result stops here and leaves the form as it was.
		if (!model.submitIpInfo(info, info2)) {
			return;
		}
		// Clears and disables the whole frame before the rescan runs.
		frame.clearValue();
		frame.setEnabledAll(false);
		frame.afterScanSetEnable();
		if (multicast) {
			// 组播卡单播找不到：重新扫描（含组播搜索），表格显示卡的新地址
			SearchIP search = new SearchIP(frame.getAllIPList(), model, false);
			search.getSnmpList().addAll(model.tableList);
			search.start();
		} else {
			// The old row is removed before the search. With DHCP the local IP is left unchanged;
			// with a static IP it becomes the submitted address.
			model.removeTableip(oldIp);
			if (!info.isDhcp()) {
				model.setLocalIP(info.getIpAddress());
			}
			new SearchAfterReset(model).start();
		}
	}

	public void setEnabledAll(boolean enable) {
		// The MAC field stays disabled whatever the argument.
		macaddress_tf.setEnabled(false);
		JComponent[] all = { radioButton_dhcp, radioButton_staticIP, ip, mask, gateway, bt_ipSubmit, dns, bt_dns };
		for (JComponent c : all) {
			c.setEnabled(enable);
		}
	}

	public void clearValue() {
		JTextField[] all = { macaddress_tf, ip, mask, gateway, dns };
		for (JTextField f : all) {
			f.setText("");
		}
		group.clearSelection();
		errorMaskLable.setVisible(false);
	}
}
