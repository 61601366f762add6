/*
 * Builds one multicast frame from the magic, the command byte, the target MAC and the data. It
 * sends the frame once to the multicastIP and multicastPort from Config and collects replies for
 * WINDOW ms. Replies sharing the first 9 bytes (magic and command) are kept for getReplies. The
 * first reply whose first 15 bytes equal the request, so the same MAC as well, becomes the hex
 * result. isCompleted turns true only after the window ends, even on failure.
 */
package cn.com.sellato.main;

import cn.com.sellato.utilities.Config;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 组播帧：8 字节魔数、命令字节、卡的 6 字节 MAC、数据，发往设置里的 multicastIP:multicastPort。
 * 卡回复给发送者：请求的前 15 字节再加 "OK"/"NO"（搜索则加卡的参数）。
 * 在固定的时间窗内收集回复，窗口结束后 isCompleted() 才为 true。
 */
public class MulticastThread extends Thread {

	private static Logger logger = Logger.getLogger(MulticastThread.class);
	public static final byte[] MAGIC = { 0x56, 0x3E, 0x56, 0x0F, 0x58, (byte) 0x93, 0x57, (byte) 0x99 };
	public static final byte SEARCH = 0x21, LOGIN = 0x25, SET = 0x26;
	/**
	 * Search target; macBytes turns it into six 0xFF bytes.
	 */
	public static final String ALL = "FF:FF:FF:FF:FF:FF";
	public static final int WINDOW = 1500;

	private byte[] _frame;
	private List<byte[]> _replies = new ArrayList<byte[]>();
	/**
	 * volatile because run writes these on its own thread while other threads read them.
	 */
	private volatile String _result;
	private volatile boolean _completed;

	public MulticastThread(byte cmd, String mac, byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(MAGIC);
		out.write(cmd);
		out.writeBytes(macBytes(mac));
		out.writeBytes(data);
		_frame = out.toByteArray();
	}

	public void run() {
		try (DatagramSocket socket = new DatagramSocket()) {
			InetAddress to = InetAddress.getByName(Config.getString("multicastIP").trim());
			socket.send(new DatagramPacket(_frame, _frame.length, to, Integer.parseInt(Config.getString("multicastPort").trim())));
			long end = System.currentTimeMillis() + WINDOW;
			// The window is measured from the send; left shrinks as replies arrive, so the whole
			// collection lasts at most WINDOW ms.
			for (long left = WINDOW; left > 0; left = end - System.currentTimeMillis()) {
				socket.setSoTimeout((int) left);
				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				// Trimmed to the received length so stored replies have their exact size.
				byte[] reply = Arrays.copyOf(packet.getData(), packet.getLength());
				// Only replies with at least the 15-byte header and the same magic and command
				// byte are kept.
				if (reply.length < 15 || !Arrays.equals(reply, 0, 9, _frame, 0, 9)) {
					continue;
				}
				synchronized (_replies) {
					_replies.add(reply);
				}
				// Comparing 15 bytes also matches the MAC, so the result comes from the addressed
				// card.
				if (_result == null && Arrays.equals(reply, 0, 15, _frame, 0, 15)) {
					_result = hex(reply);
				}
			}
		} catch (Exception e) {
			logger.info("multicast: " + e.getMessage());
		} finally {
			logger.info(String.format("multicast command %02X: %d replies, %s", _frame[8], _replies.size(), _result));
			// Set in finally so anyone polling sees completion even when sending or reading the
			// config failed.
			_completed = true;
		}
	}

	public boolean isCompleted() {
		return _completed;
	}

	/** 与请求的前 15 字节相同的第一个回复（大写十六进制），没有则为 null */
	public String getResultList() {
		return _result;
	}

	/** 收到的所有同命令的回复（搜索时每块卡一个） */
	public List<byte[]> getReplies() {
		synchronized (_replies) {
			// A copy is returned so callers can iterate while run is still adding.
			return new ArrayList<byte[]>(_replies);
		}
	}

	// "00:05:1E:00:A5:0F" 或 "00051e00a50f" -> 6 字节
	public static byte[] macBytes(String mac) {
		// Non-hex characters are stripped, so separators do not matter; missing pairs leave zero
		// bytes, e.g. "0A:0B" gives 0A 0B 00 00 00 00.
		String s = mac.replaceAll("[^0-9A-Fa-f]", "");
		byte[] b = new byte[6];
		for (int i = 0; i < 6 && 2 * i + 2 <= s.length(); i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	// "a.b.c.d" -> 4 字节，不合法时为 0
	public static byte[] ipBytes(String ip) {
		byte[] b = new byte[4];
		String[] parts = ip.trim().split("\\.");
		// Anything other than four dot-separated parts yields zeros. Values are cast, so 256
		// becomes 0 and 300 becomes 44.
		for (int i = 0; i < 4 && parts.length == 4; i++) {
			try {
				b[i] = (byte) Integer.parseInt(parts[i]);
			} catch (NumberFormatException e) {
				return new byte[4];
			}
		}
		return b;
	}

	public static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			// Two upper-case digits per byte, e.g. byte -1 becomes "FF".
			s.append(String.format("%02X", x));
		}
		return s.toString();
	}
}
