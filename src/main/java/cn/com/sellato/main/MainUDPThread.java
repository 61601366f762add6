/*
 * Single-instance lock. The constructor binds a UDP socket on the loopback address at LOCK_PORT,
 * so a second copy of the program fails there with an IOException. run then serves that socket. It
 * brings the main frame to the front on ACTIVE and closes the socket on CLOSE or on any IO error.
 */
package cn.com.sellato.main;

import java.awt.Frame;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

/**
 * 单实例锁：占用 127.0.0.1 上的 LOCK_PORT，已被占用时构造抛出异常。
 * 收到 ACTIVE 时把主窗口提到前面，收到 CLOSE 时结束。
 */
public class MainUDPThread implements Runnable {

	public static final String CLOSE = "CLOSE";
	public static final String ACTIVE = "ACTIVE";
	public static final int LOCK_PORT = 41225;

	private DatagramSocket socket;
	private SNMPMainJFrame mainFrame;

	public MainUDPThread() throws IOException {
		socket = new DatagramSocket(LOCK_PORT, InetAddress.getByName("127.0.0.1"));
	}

	public void setMainFrame(SNMPMainJFrame frame) {
		mainFrame = frame;
	}

	public void run() {
		// Commands are short text; longer datagrams are truncated to 64 bytes and will not match
		// either command.
		byte[] buffer = new byte[64];
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String cmd = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				if (CLOSE.equals(cmd)) {
					break;
				}
				// Until setMainFrame is called, ACTIVE is ignored.
				if (ACTIVE.equals(cmd) && mainFrame != null) {
					// Frame changes are queued to the Swing event thread rather than made from
					// this socket thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Restores a minimized frame before showing and raising it.
							mainFrame.setExtendedState(Frame.NORMAL);
							mainFrame.setVisible(true);
							mainFrame.toFront();
						}
					});
				}
			}
		} catch (IOException e) {
		} finally {
			socket.close();
		}
	}
}
