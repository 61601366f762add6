/*
 * Firmware upload thread that first reads the whole file. For cards reporting newsnmp it opens an
 * SSH session; otherwise it logs in over UDP. It then sends begin, base64 data chunks and end,
 * each needing an OK reply. ok routes every command through the SSH session when one is open, else
 * through the UDP SearchAction. Progress and the outcome go to the message pane, and
 * SNMPMainJFrame.IS_UPGRADING is true for the whole run.
 */
package cn.com.sellato.udp;

import cn.com.sellato.componet.ShowMsgPane;
import cn.com.sellato.main.SNMPMainJFrame;
import cn.com.sellato.ssh.SendSSHCommand;

import com.jcraft.jsch.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.swing.JTextPane;

import org.apache.log4j.Logger;

/**
 * 固件上传：set upgrade begin 文件名，分块 set upgrade data base64，set upgrade end，每步回复 OK。
 * 老卡走 UDP（先 set login password），新卡走 SSH。之后卡的版本为文件扩展名前的 4 个字符。
 * 用法：new UpgradeFile(ip, file, showMsg).start()，结束后 isSuccess()。
 */
public class UpgradeFile extends Thread {

	private static Logger logger = Logger.getLogger(UpgradeFile.class);
	/**
	 * Used for the UDP login or the SSH session; it must be set before the thread starts.
	 */
	public static String password = "";
	/**
	 * Raw bytes per data command; base64 grows each full chunk to 5464 characters.
	 */
	public static final int CHUNK = 4096;

	private String _ip;
	private File _file;
	private JTextPane _showMsg;
	/**
	 * volatile so the thread that started the upload reads the final value.
	 */
	private volatile boolean _success;
	private SearchAction _action;
	private Session _session;

	public UpgradeFile(String ip, File file, JTextPane showMsg) {
		_ip = ip;
		_file = file;
		_showMsg = showMsg;
	}

	public boolean isSuccess() {
		return _success;
	}

	public void run() {
		SNMPMainJFrame.IS_UPGRADING = true;
		try {
			// A missing or unreadable file goes to the catch and reports failure.
			byte[] data = Files.readAllBytes(_file.toPath());
			_action = new SearchAction(_ip);
			if (_action.isNewSNMP()) {
				_session = SendSSHCommand.open(_ip, password);
			} else if (!ok("set login " + password)) {
				ShowMsgPane.showMsg(_showMsg, "label.message14", true);
				// return still runs the finally block, which closes the socket and clears the
				// upgrading flag.
				return;
			}
			ShowMsgPane.showMsg(_showMsg, "label.fwuploading@ " + _file.getName(), true);
			boolean result = ok("set upgrade begin " + _file.getName());
			int step = 0;
			for (int i = 0; result && i < data.length; i += CHUNK) {
				byte[] part = Arrays.copyOfRange(data, i, Math.min(data.length, i + CHUNK));
				result = ok("set upgrade data " + Base64.getEncoder().encodeToString(part));
				// long arithmetic keeps i * 100 from overflowing for large files. For 10000 bytes,
				// chunks end at 4096, 8192 and 10000, giving 40%, 81% and 100%.
				int percent = (int) ((i + part.length) * 100L / data.length);
				// A line is shown once progress has risen 25 points since the last one, and never
				// at 100, which the final line covers; above, 40% shows, then 81% (81 >= 65).
				if (percent >= step + 25 && percent < 100) {
					step = percent;
					ShowMsgPane.showMsg(_showMsg, "label.fwuploading@ " + percent + "%", true);
				}
			}
			// end is sent only if every chunk was accepted.
			_success = result && ok("set upgrade end");
			ShowMsgPane.showMsg(_showMsg, _success ? "label.fwuploadok" : "label.fwuploadfail", true);
		} catch (Exception e) {
			logger.info("upgrade " + _ip + ": " + e.getMessage());
			ShowMsgPane.showMsg(_showMsg, "label.fwuploadfail", true);
		} finally {
			if (_session != null) {
				_session.disconnect();
			}
			if (_action != null) {
				_action.close();
			}
			// Cleared in finally so every exit path ends the upgrading state.
			SNMPMainJFrame.IS_UPGRADING = false;
		}
	}

	private boolean ok(String cmd) throws Exception {
		String re = _session != null ? SendSSHCommand.exec(_session, cmd) : _action.executeCommand(cmd);
		return re.toUpperCase().startsWith("OK");
	}
}
