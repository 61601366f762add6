/*
 * Text command set for older cards, built on ActionManager's single socket. Reads are "get name",
 * writes are "set name value", and a reply starting with OK means success. Write methods chain
 * their commands with &&, stop at the first non-OK reply and return false, while a missing reply
 * surfaces as IOException. Login is held per socket, so checkPassword must run on the same
 * instance before any set call.
 */
package cn.com.sellato.udp;

import cn.com.sellato.bean.IpInfo;
import cn.com.sellato.componet.ShowMsgPane;

import java.io.IOException;

import javax.swing.JTextPane;

/**
 * 老卡的 UDP 协议：读用 "get 名称"，写用 "set 名称 值"（回复 OK / ERROR / DENY），
 * 写之前要在同一个套接字上用 "set login 密码" 登录；网络参数要 "save" 才生效。
 */
public class SearchAction extends ActionManager {

	private JTextPane _showMsg;
	/**
	 * Empty until setMac reads it; searchIPInfo copies it into the result.
	 */
	private String _mac = "";

	public SearchAction(String ip) {
		super(ip);
	}

	public void setShowMsg(JTextPane showMsg) {
		_showMsg = showMsg;
	}

	public String getMac() throws IOException {
		return executeCommand("get mac");
	}

	// 以 ip 为目标并读出它的 MAC，searchIPInfo 填入
	public void setMac(String ip) throws IOException {
		// Retargets this instance; the existing socket is kept, so the new card sees the same
		// local port.
		_ip = ip;
		_mac = getMac();
	}

	public String getStatus(String ip) throws IOException {
		// The current target uses the shared socket; another address gets a temporary instance,
		// closed afterwards, leaving this socket alone.
		if (ip.equals(_ip)) {
			return executeCommand("get status");
		}
		SearchAction action = new SearchAction(ip);
		try {
			return action.executeCommand("get status");
		} finally {
			action.close();
		}
	}

	// 运行中的卡的网络参数与 trap 地址
	public IpInfo searchIPInfo() throws IOException {
		IpInfo info = new IpInfo();
		info.setMacAddress(_mac);
		// Any reply other than "1" is stored as DHCP off.
		info.setDhcp("1".equals(executeCommand("get dhcp")));
		info.setIpAddress(executeCommand("get ip"));
		info.setMask(executeCommand("get mask"));
		info.setGateway(executeCommand("get gateway"));
		info.setTrapip1(executeCommand("get trapip1"));
		info.setTrapip2(executeCommand("get trapip2"));
		return info;
	}

	// 空闲的卡：先用 go 唤醒再读
	public IpInfo searchIPInfo2() throws IOException {
		// go is sent without waiting for an answer, and the reads follow right away.
		send("go");
		if (_showMsg != null) {
			ShowMsgPane.showMsg(_showMsg, "label.cardwoken@ " + _ip, true);
		}
		return searchIPInfo();
	}

	public boolean isNewSNMP() throws IOException {
		return "1".equals(executeCommand("get newsnmp"));
	}

	public boolean checkPassword(String pwd) throws IOException {
		return isOK("set login " + pwd);
	}

	public boolean setDhcp(boolean dhcp) throws IOException {
		// save is sent only after the set succeeds.
		return isOK("set dhcp " + (dhcp ? "1" : "0")) && isOK("save");
	}

	public boolean setIpInfo(String ip, IpInfo info) throws IOException {
		// DHCP is switched off first, then IP, mask and gateway are set, each needing OK before
		// the next; save applies them.
		return isOK("set dhcp 0") && isOK("set ip " + info.getIpAddress()) && isOK("set mask " + info.getMask())
				&& isOK("set gateway " + info.getGateway()) && isOK("save");
	}

	public boolean setDNS(String dns) throws IOException {
		return isOK("set dns " + dns) && isOK("save");
	}

	public boolean setUseSNMPV3(String value) throws IOException {
		return isOK("set snmpv3 " + value);
	}

	public boolean setUseSystemTime(String value) throws IOException {
		return isOK("set systemtime " + value);
	}

	public boolean setTrapIP(String ip, int index) throws IOException {
		return isOK("set trapip" + index + " " + ip);
	}

	public boolean setTrapPort(String port) throws IOException {
		return isOK("set trapport " + port);
	}

	public boolean changeMac(String mac) throws IOException {
		return isOK("set mac " + mac);
	}

	private boolean isOK(String cmd) throws IOException {
		// Case-insensitive prefix check, so "OK", "ok" or "OK saved" count, and ERROR or DENY do
		// not.
		return executeCommand(cmd).toUpperCase().startsWith("OK");
	}
}
