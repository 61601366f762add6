/*
 * UDP request and reply with one card at PORT. Each command is one UTF-8 datagram, and
 * executeCommand waits for a single reply datagram. The socket is created on the first send and
 * reused until close, so successive commands from one instance share one local port. A send after
 * close opens a new socket.
 */
package cn.com.sellato.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * 与一块 SNMP 卡的 UDP 通讯：一个实例一个套接字（卡按“地址+端口”记住登录），
 * 文本命令一个数据报，回复一个数据报，超时 1 秒。
 */
public class ActionManager {

	public static final int PORT = 5050;
	public static final int TIMEOUT = 1000;

	protected String _ip;
	private DatagramSocket _socket;

	public ActionManager(String ip) {
		_ip = ip;
	}

	// 发送命令并返回卡的回复，超时抛出 IOException
	public String executeCommand(String cmd) throws IOException {
		send(cmd);
		// Replies longer than 4096 bytes are truncated by the receive.
		byte[] buffer = new byte[4096];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		// The next datagram on this socket is taken as the reply; with none within TIMEOUT ms a
		// SocketTimeoutException, an IOException, is thrown.
		_socket.receive(packet);
		// trim drops trailing newlines so callers can compare replies such as "0" or "OK"
		// directly.
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
	}

	// 只发送，不等回复
	public void send(String cmd) throws IOException {
		if (_socket == null || _socket.isClosed()) {
			_socket = new DatagramSocket();
			_socket.setSoTimeout(TIMEOUT);
		}
		byte[] data = cmd.getBytes(StandardCharsets.UTF_8);
		_socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(_ip), PORT));
	}

	public void close() {
		if (_socket != null) {
			_socket.close();
		}
	}
}
