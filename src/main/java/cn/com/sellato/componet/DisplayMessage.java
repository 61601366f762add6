/*
 * Static helpers that show a modal message dialog whose text is a translated key. The three public
 * methods differ only in the JOptionPane message type, which picks the icon.
 */
package cn.com.sellato.componet;

import javax.swing.JOptionPane;

/**
 * 提示框，内容为 i18n 的键。
 */
public class DisplayMessage {

	private static void show(String key, int type) {
		JOptionPane.showMessageDialog(null, I18NListener.bd.getString(key), "SNMP Web Manager", type);
	}

	public static void showInfoDialog(String key) {
		show(key, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarningDialog(String key) {
		show(key, JOptionPane.WARNING_MESSAGE);
	}

	public static void showErrorDialog(String key) {
		show(key, JOptionPane.ERROR_MESSAGE);
	}
}
