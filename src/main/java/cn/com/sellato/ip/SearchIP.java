/*
 * Scan thread. probe sends "get status" to every given address from one socket and collects
 * replies within one timeout window. searchMulticast then finds cards whose IP the unicast scan
 * did not see. run merges both into the model's table, stores the answering IPs and calls initAll
 * and afterScanSetEnable on the model. With afterReset it repeats the probe up to 20 times until a
 * round adds a new address, each round lasting about ActionManager.TIMEOUT.
 */
package cn.com.sellato.ip;

import cn.com.sellato.bean.SNMPInfo;
import cn.com.sellato.main.MulticastThread;
import cn.com.sellato.main.SnmpModel;
import cn.com.sellato.udp.ActionManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 扫描：同时向列表中每个地址发 "get status"，在一个超时窗口内收下所有回复；
 * 再发组播搜索帧，找出单播找不到的卡（Multicast "1"）；最后填表并唤醒找到的卡。
 * afterReset 为 true 时（卡重启后）反复扫描，直到有新的卡回答（最多约 20 秒）。
 */
public class SearchIP extends Thread {

	private static Logger logger = Logger.getLogger(SearchIP.class);
	private static final int ROUNDS_AFTER_RESET = 20;

	/**
	 * run starts from the contents of this list and replaces them with everything found, so
	 * addresses already in it count as found and are kept.
	 */
	private List<String> snmpList = new ArrayList<String>();
	private List<String> _ips;
	private SnmpModel _model;
	private boolean _afterReset;

	public SearchIP(List<String> ips, SnmpModel model, boolean afterReset) {
		_ips = ips;
		_model = model;
		_afterReset = afterReset;
	}

	public List<String> getSnmpList() {
		return snmpList;
	}

	public void run() {
		List<String> found = new ArrayList<String>(snmpList);
		// Without afterReset the loop runs once. With it, a round that finds no new address is
		// repeated. For example, with found = [A] and a probe returning [A, B], answered becomes
		// [B], found becomes [A, B], and the loop stops.
		for (int round = 0; round < (_afterReset ? ROUNDS_AFTER_RESET : 1); round++) {
			List<String> answered = probe(_ips);
			answered.removeAll(found);
			found.addAll(answered);
			if (!answered.isEmpty()) {
				break;
			}
		}
		snmpList.clear();
		snmpList.addAll(found);
		// The unicast addresses are passed so the multicast results skip cards already listed.
		List<SNMPInfo> multicast = searchMulticast(found);
		_model.setIpList(found);
		List<SNMPInfo> table = _model.getTableData(found);
		table.addAll(multicast);
		_model.setTableData(table);
		_model.initAll(found.toArray());
		_model.afterScanSetEnable();
	}

	// 所有地址一次发出，一个超时窗口内收集回答的地址
	public static List<String> probe(List<String> ips) {
		List<String> answered = new ArrayList<String>();
		byte[] cmd = "get status".getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			for (String ip : ips) {
				socket.send(new DatagramPacket(cmd, cmd.length, InetAddress.getByName(ip), ActionManager.PORT));
			}
			// The window starts after all sends; left shrinks by the time spent on each reply, so
			// total receiving never exceeds TIMEOUT.
			long end = System.currentTimeMillis() + ActionManager.TIMEOUT;
			for (long left = ActionManager.TIMEOUT; left > 0; left = end - System.currentTimeMillis()) {
				// A timeout of 0 would block forever; the left > 0 loop condition keeps it
				// positive.
				socket.setSoTimeout((int) left);
				// Only the sender's address is used, so a short buffer is enough; longer replies
				// are simply truncated.
				DatagramPacket packet = new DatagramPacket(new byte[256], 256);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				String ip = packet.getAddress().getHostAddress();
				// Replies from addresses not in the list are ignored, and each address is recorded
				// once.
				if (ips.contains(ip) && !answered.contains(ip)) {
					answered.add(ip);
				}
			}
		} catch (Exception e) {
			logger.info("scan: " + e.getMessage());
		}
		return answered;
	}

	// 组播搜索：回复为 15 字节头（含卡的 MAC）、dhcp、IP、掩码、网关、DNS、简称 0 公司编号
	public static List<SNMPInfo> searchMulticast(List<String> unicast) {
		// run is called directly, so the search blocks this thread for the multicast window.
		MulticastThread search = new MulticastThread(MulticastThread.SEARCH, MulticastThread.ALL, new byte[0]);
		search.run();
		List<SNMPInfo> list = new ArrayList<SNMPInfo>();
		List<String> seen = new ArrayList<String>(unicast);
		for (byte[] r : search.getReplies()) {
			// Shorter replies lack the 15-byte header, the DHCP byte and the four 4-byte
			// addresses.
			if (r.length < 32) {
				continue;
			}
			SNMPInfo info = new SNMPInfo();
			info.setIpAddress(ip(r, 16));
			if (seen.contains(info.getIpAddress())) {
				continue;
			}
			seen.add(info.getIpAddress());
			// Bytes 9 to 14 follow the magic and command byte. The regex puts a colon after each
			// hex pair except the last, so "0A0B0C0D0E0F" becomes "0A:0B:0C:0D:0E:0F".
			info.setMacAddress(MulticastThread.hex(java.util.Arrays.copyOfRange(r, 9, 15)).replaceAll("(..)(?!$)", "$1:"));
			info.setMulticast("1");
			// r[15] is a signed byte, so 0xFF would be stored as "-1".
			info.setDhcpStatus(String.valueOf(r[15]));
			info.setNetmask(ip(r, 20));
			info.setGateway(ip(r, 24));
			info.setDNS(ip(r, 28));
			// The trailing text is split on NUL: first the short name, then the company ID;
			// missing parts become empty.
			String[] text = new String(r, 32, r.length - 32, StandardCharsets.UTF_8).split("\0");
			info.setShortname(text.length > 0 ? text[0] : "");
			info.setCompanyID(text.length > 1 ? text[1] : "");
			list.add(info);
		}
		return list;
	}

	/**
	 * & 0xff maps each signed byte to 0..255, e.g. byte -64 becomes 192.
	 */
	private static String ip(byte[] b, int at) {
		return (b[at] & 0xff) + "." + (b[at + 1] & 0xff) + "." + (b[at + 2] & 0xff) + "." + (b[at + 3] & 0xff);
	}
}
