/*
 * Static wrappers around JOptionPane that translate i18n keys for the message and add a fixed
 * title. showInputDialog stores its result directly in SNMPMainJFrame._ipString, which becomes
 * null when the user cancels.
 */
package cn.com.sellato.dialog;

import cn.com.sellato.componet.I18NListener;
import cn.com.sellato.main.SNMPMainJFrame;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * 提示、确认、输入与关于对话框，文字为 i18n 的键。
 */
public class MyDialog implements I18NListener {

	private static final String TITLE = "SNMP Web Manager";

	public static void showMessageDialog(String key, String text) {
		// text is appended untranslated after the translated key.
		JOptionPane.showMessageDialog(null, bd.getString(key) + text, TITLE, JOptionPane.INFORMATION_MESSAGE);
	}

	/** @return 0 表示确定 */
	public static int showConfirmDialog(String key) {
		// Returns YES_OPTION (0) for yes, NO_OPTION (1) for no and CLOSED_OPTION (-1) if the
		// dialog is closed.
		return JOptionPane.showConfirmDialog(null, bd.getString(key), TITLE, JOptionPane.YES_NO_OPTION);
	}

	public static void showAboutDialog(JFrame frame) {
		JOptionPane.showMessageDialog(frame, TITLE + "\n" + bd.getString("label.version") + " 1.0",
				bd.getString("label.about"), JOptionPane.INFORMATION_MESSAGE);
	}

	/** 输入的 IP 或网段放在 SNMPMainJFrame._ipString */
	public static void showInputDialog() {
		SNMPMainJFrame._ipString = JOptionPane.showInputDialog(null, bd.getString("label.inputip"), TITLE,
				JOptionPane.QUESTION_MESSAGE);
	}

	public void changeLang() {
	}
}
