/*
 * Shows the selected card's name, company ID, MAC, IP, mask and gateway as six read-only labels.
 * Either getBaseInfo overload fills them, and empty values show as "---". Its static rows() helper
 * builds the two-column GroupLayout that the other panels reuse.
 */
package cn.com.sellato.view.panel;

import cn.com.sellato.bean.IpInfo;
import cn.com.sellato.bean.SNMPInfo;
import cn.com.sellato.componet.AALabel;
import cn.com.sellato.componet.AAPanel;
import cn.com.sellato.main.SNMPMainJFrame;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * 基本信息：选中的 SNMP 卡的名称、公司 ID、MAC、IP、掩码、网关。
 */
public class BaseInfoPanel extends AAPanel {

	private static final long serialVersionUID = 1L;
	public JLabel base_Mac = new JLabel();
	JLabel name = new JLabel();
	JLabel company = new JLabel();
	JLabel ip = new JLabel();
	private JLabel mask = new JLabel();
	private JLabel gateway = new JLabel();

	// 单播：卡只报告网络数据
	public void getBaseInfo(IpInfo info) {
		// Only network data is known here, so name and company are shown as "---".
		show("---", "---", info.getMacAddress(), info.getIpAddress(), info.getMask(), info.getGateway());
	}

	// 组播：搜索回复里的数据
	public void getBaseInfo(String ipAddress, SNMPInfo info) {
		show(info.getShortname(), info.getCompanyID(), info.getMacAddress(), ipAddress, info.getNetmask(),
				info.getGateway());
	}

	/**
	 * Values go to the labels by position (name, company, MAC, IP, mask, gateway), so callers must
	 * pass exactly six in that order. A null or empty value shows as "---".
	 */
	private void show(String... values) {
		JLabel[] labels = { name, company, base_Mac, ip, mask, gateway };
		for (int i = 0; i < labels.length; i++) {
			labels[i].setText(values[i] == null || "".equals(values[i]) ? "---" : values[i]);
		}
	}

	public BaseInfoPanel(SNMPMainJFrame frame) {
		rows(this, new JComponent[] { label("label.ipname"), name },
				new JComponent[] { label("label.companyid"), company },
				new JComponent[] { label("label.macaddress"), base_Mac },
				new JComponent[] { label("label.ipaddress"), ip }, new JComponent[] { label("label.mask"), mask },
				new JComponent[] { label("label.gateway"), gateway });
		// Starts every label at "---" until data arrives.
		clearValue();
	}

	public void processComponents() {
	}

	public void setEnabledAll(boolean enable) {
	}

	public void clearValue() {
		show("", "", "", "", "", "");
	}

	/**
	 * Sets the given key as the label's text; the label is not given a display string.
	 */
	static AALabel label(String key) {
		AALabel label = new AALabel();
		label.setText(key);
		return label;
	}

	/**
	 * 各面板共用的 GroupLayout：每行第一个组件在右对齐的标签列，其余依次排在第二列。
	 */
	static void rows(JPanel panel, JComponent[]... rows) {
		// Horizontally there is a trailing-aligned label column and a leading-aligned field
		// column. Vertically each row is one centre-aligned group, and every component is added in
		// both directions as GroupLayout requires.
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		GroupLayout.ParallelGroup labels = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.ParallelGroup fields = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
		for (JComponent[] row : rows) {
			GroupLayout.SequentialGroup line = layout.createSequentialGroup();
			GroupLayout.ParallelGroup cells = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
			for (int i = 0; i < row.length; i++) {
				// The first component of a row always goes to the label column; rows use an empty
				// JLabel there to keep the column aligned.
				if (i == 0) {
					labels.addComponent(row[i]);
				} else if (row[i] instanceof JTextComponent) {
					// Text components are fixed at 150 pixels wide; buttons and labels keep their
					// preferred width. For example, in {label, dns, bt_dns} the DNS field is 150
					// wide and the button follows it on the same line.
					line.addComponent(row[i], GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE);
				} else {
					line.addComponent(row[i]);
				}
				cells.addComponent(row[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE);
			}
			fields.addGroup(line);
			vertical.addGroup(cells);
		}
		layout.setHorizontalGroup(layout.createSequentialGroup().addGroup(labels).addGroup(fields));
		layout.setVerticalGroup(vertical);
	}
}
