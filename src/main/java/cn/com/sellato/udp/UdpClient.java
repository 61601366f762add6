/*
 * Fire-and-forget UDP sender that resolves the host once in the constructor. Each string goes as
 * one UTF-8 datagram to the current port from one socket, and replies are never read.
 */
package cn.com.sellato.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * 单向的 UDP 通知（不等待回复）。
 */
public class UdpClient {

	private InetAddress host;
	private int port;
	private DatagramSocket socket;

	public UdpClient(String host, int port) throws IOException {
		this.host = InetAddress.getByName(host);
		this.port = port;
		socket = new DatagramSocket();
	}

	public void setPort(String port) {
		// Later sends go to the new port; a non-numeric string throws NumberFormatException and
		// keeps the old port.
		this.port = Integer.parseInt(port);
	}

	public void send(String cmd) throws IOException {
		byte[] data = cmd.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(data, data.length, host, port));
	}

	public void disconnect() {
		// After this, send fails with an exception because the socket is closed.
		socket.close();
	}
}
