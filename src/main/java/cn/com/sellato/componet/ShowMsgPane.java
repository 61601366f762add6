/*
 * Appends one translated line, optionally prefixed with the current time as HH:mm:ss, to the end
 * of a text pane. It then moves the caret there so the pane scrolls to the new line.
 */
package cn.com.sellato.componet;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * 输出窗口：追加一行翻译后的信息。
 */
public class ShowMsgPane {

	public static void showMsg(JTextPane pane, String key, boolean showTime) {
		// key may carry an @ suffix, which getString appends untranslated.
		String line = I18NListener.bd.getString(key) + "\n";
		if (showTime) {
			line = new SimpleDateFormat("HH:mm:ss ").format(new Date()) + line;
		}
		Document doc = pane.getDocument();
		try {
			doc.insertString(doc.getLength(), line, null);
		} catch (BadLocationException e) {
		}
		pane.setCaretPosition(doc.getLength());
	}
}
