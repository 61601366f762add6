/*
 * Small password dialog. OK, or Enter in the password field, copies the password into
 * SnmpModel._passwordStr, sets the return value to 0 and closes. Cancel and the window close
 * button only close. Callers show it and then read getReturnValue, which stays 1 unless OK was
 * used.
 */
package cn.com.sellato.dialog;

import cn.com.sellato.componet.AAButton;
import cn.com.sellato.componet.AALabel;
import cn.com.sellato.main.SnmpModel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JPasswordField;

/**
 * 登录对话框：输入的密码放在 SnmpModel._passwordStr。
 */
public class LoginDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts at 1, so any way of closing other than OK reports cancel.
	 */
	private int returnValue = 1;
	private JPasswordField password = new JPasswordField(15);

	public LoginDialog(Frame owner, boolean modal) {
		super(owner, "SNMP Web Manager", modal);
		AALabel label = new AALabel();
		label.setText("label.password");
		AAButton ok = new AAButton();
		ok.setText("label.ok");
		AAButton cancel = new AAButton();
		cancel.setText("label.cancel");
		ActionListener okAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SnmpModel._passwordStr = new String(password.getPassword());
				returnValue = 0;
				dispose();
			}
		};
		ok.addActionListener(okAction);
		// The same listener on the password field makes Enter act like the OK button.
		password.addActionListener(okAction);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		// Closing the window disposes it without touching returnValue, so it reads as cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		// Two rows: the label beside the password field, then OK and Cancel, centered across and
		// baseline-aligned within each row.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
			.addGroup(layout.createSequentialGroup().addComponent(label).addComponent(password))
			.addGroup(layout.createSequentialGroup().addComponent(ok).addComponent(cancel)));
		layout.setVerticalGroup(layout.createSequentialGroup()
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(label).addComponent(password))
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(ok).addComponent(cancel)));
		// Sizes the dialog to the preferred sizes of the layout.
		pack();
	}

	/** @return 0 表示确定，其他表示取消 */
	public int getReturnValue() {
		return returnValue;
	}
}
