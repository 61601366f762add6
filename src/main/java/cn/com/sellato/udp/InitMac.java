/*
 * For each address in turn, asks "get status". When the card answers "0", sends "go" and logs that
 * it was woken. A timeout logs a failure message for that address and moves on.
 */
package cn.com.sellato.udp;

import cn.com.sellato.componet.ShowMsgPane;

import java.io.IOException;
import java.util.List;

import javax.swing.JTextPane;

/**
 * 唤醒列表中处于空闲状态（status 0）的卡，并在输出窗口记下。
 */
public class InitMac implements Runnable {

	private List<String> _ips;
	private JTextPane _showMsg;

	public InitMac(List<String> ips, JTextPane showMsg) {
		_ips = ips;
		_showMsg = showMsg;
	}

	public void run() {
		for (String ip : _ips) {
			// A fresh instance per address, closed in finally, so each card gets its own socket.
			SearchAction action = new SearchAction(ip);
			try {
				if ("0".equals(action.executeCommand("get status"))) {
					action.send("go");
					// The @ suffix keeps the IP untranslated after the key's text.
					ShowMsgPane.showMsg(_showMsg, "label.cardwoken@ " + ip, true);
				}
			} catch (IOException e) {
				ShowMsgPane.showMsg(_showMsg, "label.message11@ " + ip, true);
			} finally {
				action.close();
			}
		}
	}
}
