/*
 * Manages network cards for the desktop GUI: it keeps the current target IP, the table rows and
 * the per-IP passwords, and runs login, configuration and maintenance commands against the
 * devices. Most device operations follow one pattern: clearLoginStatus, then a loop of processPwd
 * (or processMulticastPwd) plus showLoginView until _isLogin or _isCancel is set, then the command
 * is sent over SSH through SendSSHCommand when isNewSNMP reports a new card, or through
 * SearchAction otherwise. Rows whose multicast flag is "1" go through MulticastLoginThread or
 * MulticastSetThread instead; the caller polls these every 500 ms and checks characters 30–33 of
 * the reply. The tree's IP list lives in Config under "upsTreeIpAddress" as a semicolon-separated
 * string, and each change is reported by a UDP message to 127.0.0.1.
 */
package cn.com.sellato.main;

import cn.com.sellato.bean.IpInfo;
import cn.com.sellato.bean.SNMPInfo;
import cn.com.sellato.bean.SmsInfo;
import cn.com.sellato.componet.ShowMsgPane;
import cn.com.sellato.dialog.LoginDialog;
import cn.com.sellato.dialog.MyDialog;
import cn.com.sellato.modem.ModemAdapter;
import cn.com.sellato.ssh.SendSSHCommand;
import cn.com.sellato.udp.ActionManager;
import cn.com.sellato.udp.InitMac;
import cn.com.sellato.udp.SearchAction;
import cn.com.sellato.udp.UdpClient;
import cn.com.sellato.udp.UpgradeFile;
import cn.com.sellato.utilities.Config;
import cn.com.sellato.utilities.PropertiesUtils;
import cn.com.sellato.view.panel.IPSettingPanel;

import gnu.io.CommPortIdentifier;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;

import org.apache.log4j.Logger;

public class SnmpModel {

	// 日志输出
	private static Logger logger = Logger.getLogger(SnmpModel.class);
	/**
	 * Maps device IP to the password last accepted for it. Login and submitIpInfo write it; every
	 * password lookup reads it first and falls back to _publicPwd.
	 */
	public HashMap<String, String> _passwordList = new HashMap<String, String>();
	public JTextPane _showMsg;
	/**
	 * Static, so shared by all instances. Used for any IP with no entry in _passwordList; an empty
	 * value means no shared password. login sets it when _isPublic is true.
	 */
	public static String _publicPwd = "";
	private String _localIP;
	/**
	 * When true, login stores the entered password as _publicPwd without checking it against any
	 * device.
	 */
	private boolean _isPublic;
	/**
	 * Together with _isCancel this ends every password loop: each loop runs while both are false.
	 */
	public boolean _isLogin = false;
	public boolean _isCancel = false;
	/**
	 * IP list that addTableip and removeTableip edit before they rebuild the table.
	 */
	public List<String> tableList;
	/**
	 * Rows currently shown in the table. init, login, setDNS and the multicast lookups search it
	 * by IP address.
	 */
	public List<SNMPInfo> _snmp;
	/**
	 * showLoginView reads this as the entered password when the dialog returns 0.
	 */
	public static String _passwordStr = "";
	private SNMPMainJFrame _frame;

	/**
	 * Must run before each password loop; otherwise a success or cancel left over from an earlier
	 * operation ends the new loop at once.
	 */
	public void clearLoginStatus() {
		_isLogin = false;
		_isCancel = false;
	}

	public void setLoginCancel(boolean cancel) {
		_isCancel = cancel;
	}

	public void setLocalIP(String ip) {
		_localIP = ip;
	}

	public String getLocalIP() {
		return _localIP;
	}

	public void setIsPublic(boolean IsPublic) {
		_isPublic = IsPublic;
	}

	/**
	 * frame receives table data and enable-state changes; showMsg is the pane where status
	 * messages are written.
	 */
	public SnmpModel(SNMPMainJFrame frame, JTextPane showMsg) {
		_showMsg = showMsg;
		_frame = frame;
	}

	public HashMap<String, String> getPassworkList() {
		return _passwordList;
	}

	/**
	 * Sorts the list, then asks each IP for its MAC through SearchAction. An IP whose lookup
	 * throws IOException is dropped, so the result can be shorter than the input. Every row is
	 * marked multicast "0", which is the unicast path in the rest of the class.
	 */
	public List<SNMPInfo> getTableData(List<String> ipList) {
		List<SNMPInfo> lists = new ArrayList<SNMPInfo>();
		// Sorts the caller's list in place, so tableList is reordered when this is called from
		// addTableip or removeTableip.
		this.sort(ipList);
		for (String ip : ipList) {
			SearchAction action = new SearchAction(ip);
			try {
				String macAddress = action.getMac();
				SNMPInfo info = new SNMPInfo();
				info.setIpAddress(ip);
				info.setMacAddress(macAddress);
				info.setMulticast("0");
				lists.add(info);
			} catch (IOException e) {
				
			}
		}
		return lists;
	}

	public void setTableData(List<SNMPInfo> snmpList) {
		_snmp = snmpList;
		_frame.setTableData(snmpList);
	}

	public void setIpList(List<String> iplist) {
		tableList = iplist;
	}

	/**
	 * Removes the IP if present, then rebuilds every row, which queries the MAC of each remaining
	 * IP again.
	 */
	public void removeTableip(String ip) {
		if (tableList != null) {
			if (tableList.contains(ip)) {
				tableList.remove(ip);
			}
		}
		setTableData(this.getTableData(tableList));
	}

	/**
	 * An IP already in the list is not added twice, but the table is still rebuilt and every MAC
	 * is queried again.
	 */
	public void addTableip(String ip) {
		if (tableList != null) {
			if (!tableList.contains(ip)) {
				tableList.add(ip);
			}
		}
		setTableData(this.getTableData(tableList));
	}

	/**
	 * <p>
	 * 根据是否扫描到数据设置Snmp主界面各按钮或列表的Enabled属性
	 */
	public void afterScanSetEnable() {
		_frame.afterScanSetEnable();
	}

	/**
	 * <p>
	 * 设置Snmp主界面各按钮或列表的Enabled属性为false
	 */
	public void disableAll() {
		_frame.setEnabledAll(false);
	}

	/**
	 * <p>
	 * 设置Snmp主界面各按钮或列表的Enabled属性为true
	 */
	public void enabledAll() {
		_frame.setEnabledAll(true);
	}

	/**
	 * <p>
	 * 初始化只传输ip地址的数据
	 */
	public IpInfo initOne() {
		SearchAction action = new SearchAction(this.getLocalIP());
		action.setShowMsg(_showMsg);
		IpInfo info = null;
		try {
			action.setMac(this.getLocalIP());
			info = action.searchIPInfo();
		} catch (IOException e) {
			
		}
		return info;
	}

	/**
	 * <p>
	 * 初始化其他数据的初始化
	 */
	public IpInfo initTwo() {
		SearchAction action = new SearchAction(this.getLocalIP());
		action.setShowMsg(_showMsg);
		IpInfo info = null;
		try {
			action.setMac(this.getLocalIP());
			info = action.searchIPInfo2();
		} catch (IOException e) {
			
		}
		return info;
	}

	// 从table里获得的基本数据
	public SNMPInfo init(String ip) {
		SNMPInfo info = new SNMPInfo();
		for (SNMPInfo snmpinfo : _snmp) {
			if (snmpinfo.getIpAddress().equals(ip)) {
				info.setMulticast(snmpinfo.getMulticast());
				info.setMacAddress(snmpinfo.getMacAddress());
				info.setShortname(snmpinfo.getShortname());
				info.setCompanyID(snmpinfo.getCompanyID());
				info.setIpAddress(ip);
				info.setDNS(snmpinfo.getDNS());
				info.setGateway(snmpinfo.getGateway());
				info.setNetmask(snmpinfo.getNetmask());
				info.setDhcpStatus(snmpinfo.getDhcpStatus());
			}
		}
		return info;
	}

	/**
	 * <p>
	 * 唤醒所有的snmp卡<br>
	 * 这操作重大的意义在于，唤醒在空闲状态的snmp，使其从空闲进入运行状态。
	 * 
	 * @param list
	 *            需要唤醒的ip列表
	 */
	public void initAll(Object[] list) {

		ShowMsgPane.showMsg(_showMsg, "label.message13", true);
		List<String> snmpList = new ArrayList<String>();
		for (int item = 0; item < list.length; item++) {
			snmpList.add(list[item].toString());
		}
		InitMac init = new InitMac(snmpList, _showMsg);
		Thread thread = new Thread(init);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 单播时密码的验证
	public boolean processPwd(SearchAction action) throws IOException {
		boolean result = false;
		String pwd = "";
		if (this.getPassworkList().containsKey(this.getLocalIP())) {
			pwd = this.getPassworkList().get(this.getLocalIP());
		} else if (!"".equals(_publicPwd)) {
			pwd = _publicPwd;
		}
		if (pwd != null && !"".equals(pwd)) {
			if (action.isNewSNMP()) {
				this._isPublic = false;
				result = SendSSHCommand.isNewSnmpVersion(this.getLocalIP(), pwd);
			} else {
				result = action.checkPassword(pwd);
			}
			if (result) {
				_isLogin = true;
				UpgradeFile.password = pwd;
			} else {
				ShowMsgPane.showMsg(_showMsg, "label.message14", true);
				_isLogin = false;
			}
		}
		return result;
	}

	// 组播时密码的验证
	public boolean processMulticastPwd() throws IOException {
		boolean result = false;
		String pwd = "";
		if (this.getPassworkList().containsKey(this.getLocalIP())) {
			pwd = this.getPassworkList().get(this.getLocalIP());
		} else if (!"".equals(_publicPwd)) {
			pwd = _publicPwd;
		}
		if (pwd != null && !"".equals(pwd)) {
			String macaddress = "";
			for (SNMPInfo snmpinfo : _snmp) {
				if (snmpinfo.getIpAddress().equals(this.getLocalIP())) {
					macaddress = snmpinfo.getMacAddress();
				}
			}
			MulticastLoginThread mulThread = new MulticastLoginThread(macaddress, pwd);
			mulThread.start();
			String re = "";
						while (!mulThread.isCompleted()) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							re = mulThread.getResultList();
						}
						logger.info("=========LoginReceive=========:" + re);
						if (re != null) {
								// Needs a reply of at least 34 characters; a shorter one throws
								// StringIndexOutOfBoundsException to the caller. Success is "4f4b"
								// in lower or upper case at offsets 30–33; the password is then
								// stored for _localIP.
								String response = re.substring(30, 34);
								logger.info("response:" + response);
								if ("4f4b".equals(response) || "4F4B".equals(response)) {
									_passwordList.put(_localIP, pwd);
									result = true;
									_isLogin = true;
									UpgradeFile.password = pwd;
								} else {
									ShowMsgPane.showMsg(_showMsg,"label.message14", true);
								}
							}
		

			return result;
		} else {
			_isLogin = false;
		}
		return result;
	}

	// 指定ip的密码验证
	public boolean processPwd(SearchAction action, String ip) throws IOException {
		boolean result = false;
		String pwd = "";
		if (this.getPassworkList().containsKey(ip)) {
			pwd = this.getPassworkList().get(ip);
		} else if (!"".equals(_publicPwd)) {
			pwd = _publicPwd;
		}
		if (pwd != null && !"".equals(pwd)) {
			if (action.isNewSNMP()) {
				result = SendSSHCommand.isNewSnmpVersion(ip, pwd);
			} else {
				result = action.checkPassword(pwd);
			}
			if (result) {
				_isLogin = true;
				UpgradeFile.password = pwd;
			} else {
				ShowMsgPane.showMsg(_showMsg, "label.message14", true);
				_isLogin = false;
			}

		}
		return result;
	}

	// IP信息的提交
	public boolean submitIpInfo(IpInfo targetInfo, SNMPInfo snmpinfo) {

		boolean result = true;
		SearchAction action = new SearchAction(this.getLocalIP());
		try {
			
			this.clearLoginStatus();
			
			// IP合法性的检查
			String[] strIP, strGateway, strMask;
			strIP = targetInfo.getIpAddress().split("\\.");
			strGateway = targetInfo.getGateway().split("\\.");
			strMask = targetInfo.getMask().split("\\.");
			int i_seg, intIP, intGate, intMask, x;
			System.out.println(strIP.length + " - " + strGateway.length + " - "
					+ strMask.length);
			// The first octets are compared as strings, so "010" and "10" count as different and
			// the submit is rejected.
			if (!strIP[0].equalsIgnoreCase(strGateway[0])) {
				ShowMsgPane.showMsg(_showMsg, "label.message14", true);
				return false;
			}
			// For octets 1–3, the XOR of the IP and gateway octets is widened into a run of ones
			// reaching its highest differing bit. Any overlap with the mask octet means the
			// gateway is outside the subnet. Example: IP octet 10 and gateway octet 200 give 194,
			// widened to 255, and mask 255 gives 255&255≠0, so the input is rejected. IP .5 with
			// gateway .1 gives 4, widened to 7, and mask 0 gives 0, so it passes.
			for (i_seg = 1; i_seg < 4; i_seg++) {
				intIP = Integer.parseInt(strIP[i_seg]);
				intGate = Integer.parseInt(strGateway[i_seg]);
				intMask = Integer.parseInt(strMask[i_seg]);
				x = intIP ^ intGate;
				if (x >= 128)
					x = 255;
				else if (x >= 64)
					x = 127;
				else if (x >= 32)
					x = 63;
				else if (x >= 16)
					x = 31;
				else if (x >= 8)
					x = 15;
				else if (x >= 4)
					x = 7;
				else if (x >= 2)
					x = 3;
				if ((x & intMask) != 0) {
					// A static label shared through IPSettingPanel. It is shown on the first
					// failing octet and hidden again after each octet that passes.
					IPSettingPanel.errorMaskLable.setVisible(true);
					return false;
				}
				IPSettingPanel.errorMaskLable.setVisible(false);
			}

			// 循环输入密码
			while (!_isLogin && !_isCancel) {
				for (SNMPInfo snmp : _snmp) {
					if (snmp.getIpAddress().equals(this.getLocalIP())) {
						if ("1".equals(snmp.getMulticast())) {
							if (!this.processMulticastPwd()) {
								this.showLoginView(false);
								result = false;
								continue;
							}
						} else if ("0".equals(snmp.getMulticast())) {
							if (!this.processPwd(action)) {
								this.showLoginView(false);
								result = false;
							}
						}
					}
				}
			}
			if (_isCancel) {
				return false;
			}
			for (SNMPInfo snmp : _snmp) {
				if (snmp.getIpAddress().equals(this.getLocalIP())) {
					//如果为组播模式
					if ("1".equals(snmp.getMulticast())) {
						// The target's MAC, IP, mask and gateway are sent, but the DHCP status and
						// DNS are taken from the table row snmpinfo.
						result = this.SetMulticastResult(targetInfo.getMacAddress(), snmpinfo.getDhcpStatus(), targetInfo.getIpAddress(),
								targetInfo.getMask(), targetInfo.getGateway(), snmpinfo.getDNS());
						if (result) {
							String mulPwd = "";
							if (this.getPassworkList().containsKey(this.getLocalIP())) {
								mulPwd = this.getPassworkList().get(this.getLocalIP());
							} else if (!"".equals(_publicPwd)) {
								mulPwd = _publicPwd;
							}
							ShowMsgPane.showMsg(_showMsg, "label.OperationSuccess", true);
							if (mulPwd != null && !"".equals(mulPwd)) {
								// Stores the password under the new address, so the next login to
								// the moved device finds it.
								_passwordList.put(targetInfo.getIpAddress(), mulPwd);
								_passwordList.remove(getLocalIP());
							}
						} 
					//单播模式
					} else if ("0".equals(snmp.getMulticast())) {
						String pwd = "";
						if (this.getPassworkList().containsKey(this.getLocalIP())) {
							pwd = this.getPassworkList().get(this.getLocalIP());
						} else if (!"".equals(_publicPwd)) {
							pwd = _publicPwd;
						}
						// A DHCP target sends only the DHCP switch. A static target sends the full
						// IpInfo.
						if (targetInfo.isDhcp()) {
							if (action.isNewSNMP()) {
								result = SendSSHCommand.setDHCP(this.getLocalIP(), pwd);
							} else {
								result = action.setDhcp(true);
							}
							if (result) {
								ShowMsgPane.showMsg(_showMsg, "label.OperationSuccess", true);
							} else {
								ShowMsgPane.showMsg(_showMsg, "label.operationfailure", true);
							}
						} else {
							if (action.isNewSNMP()) {
								result = SendSSHCommand.setStaticIP(this.getLocalIP(), pwd, targetInfo);
							} else {
								result = action.setIpInfo(this.getLocalIP(), targetInfo);
							}
							if (result) {
								ShowMsgPane.showMsg(_showMsg, "label.OperationSuccess", true);
								if(_passwordList.get(this.getLocalIP()) != null && !"".equals(_passwordList.get(this.getLocalIP()))){
									_passwordList.put(targetInfo.getIpAddress(), this._passwordList.get(this.getLocalIP()));
									_passwordList.remove(getLocalIP());
								}
							} else {
								ShowMsgPane.showMsg(_showMsg, "label.operationfailure", true);
							}
						}
					}
				}
			} 
		} catch (IOException e) {
			ShowMsgPane.showMsg(_showMsg, "label.message11", true);
			result = false;
		}
		logger.info("=====set ipsubmit result==:"+result);
		return result;
	}


	// 软件文件上传之前的版本对比
	public boolean processVersion(SearchAction action, String filename) throws IOException {
		// The version is the four characters just before the last four of the filename. For
		// example, "fw_1234.bin" gives "1234". It is compared, trimmed, with the trimmed "get
		// version" reply, and the method returns true only when they differ. A filename shorter
		// than 8 characters throws.
		String upversion = filename.substring(filename.length() - 8,
				filename.length() - 4);
		String downversion = action.executeCommand("get version");
		if (upversion.trim().equals(downversion.trim()))
			return false;
		else
			return true;
	}

	// 单播设置SnmpV3
	public boolean setUseSNMPV3(String ip, String value) throws IOException {
		SearchAction action = new SearchAction(ip);
		this.clearLoginStatus();
		while (!_isCancel && !_isLogin) {
			if (!this.processPwd(action)) {
				this.showLoginView(false);
			}
		}

		// Because of the short-circuit, setUseSNMPV3 is sent only when the login loop ended
		// without a cancel.
		return !_isCancel && action.setUseSNMPV3(value);
	}

	/**
	 *设置dns
	 */  
	public boolean setDNS(String mac, String ip, String mask,
			String gateway, String DNS) throws IOException {
		boolean result = false;
		SearchAction action = new SearchAction(ip);
		this.clearLoginStatus();
		while (!_isCancel && !_isLogin) {
			for (SNMPInfo snmp : _snmp) {
				if (snmp.getIpAddress().equals(ip)) {
					if ("1".equals(snmp.getMulticast())) {
						if (!this.processMulticastPwd()) {
							this.showLoginView(false);
							logger.info(String.valueOf(result));
							break;
						} else {
							result = this.SetMulticastResult(mac, "0", ip, mask, gateway, DNS);
							continue;
						}
					} else if ("0".equals(snmp.getMulticast())) {
						if (!this.processPwd(action)) {
							this.showLoginView(false);
						}
						if (!_isCancel) {
							String pwd = "";
							if (this.getPassworkList().containsKey(
									this.getLocalIP())) {
								pwd = this.getPassworkList().get(
										this.getLocalIP());
							} else if (!"".equals(_publicPwd)) {
								pwd = _publicPwd;
							}
							if (action.isNewSNMP()) {
								result = SendSSHCommand.setDNS(this.getLocalIP(), pwd, DNS);
							} else {
								result = action.setDNS(DNS);
							}
							break;
						}
					}
				}
			}
		}

		logger.info("=====setDNS=result===:" + result);
		return result;
	}

	public boolean SetMulticastResult(String mac, String dhcp, String ip,
			String mask, String gateway, String dns) throws IOException {
		boolean result = false;
		// Turns the decimal DHCP string into hex; for example "0" stays "0" and "12" becomes "c".
		// A non-numeric value throws NumberFormatException.
		dhcp = Integer.toHexString(Integer.parseInt(dhcp));
		logger.info("=mac=:" + mac + "=dhcp=:" + dhcp + "=ip=:" + ip + "=mask=:"
				+ mask + "=gateway=:" + gateway + "=dns=:" + dns);
					MulticastSetThread mulThread = new MulticastSetThread(mac, dhcp,ip, mask, gateway, dns);
					mulThread.start();
						String re = "";
							while (!mulThread.isCompleted()) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								re = mulThread.getResultList();
							}
							logger.info("=========SetReceive=========:" + re);
							// Uses the same reply check as the multicast login: "4f4b" in either
							// case at offsets 30–33. A null reply leaves the result false.
							if (re != null) {
								String response = re.substring(30, 34);
								logger.info("response:" + response);
								if ("4f4b".equals(response)
										|| "4F4B".equals(response)) {
									result = true;
								}
							}
				logger.info("setMulticast:" + result);
				return result;
	}

	/**
	 *设置usesystemtime  
	 */
	public boolean setUseSystemTime(String ip, String value)
			throws IOException {
		SearchAction action = new SearchAction(ip);
		this.clearLoginStatus();
		while (!_isCancel && !_isLogin) {
			if (!this.processPwd(action)) {
				this.showLoginView(false);
			}
		}
		// setUseSystemTime is sent only when the login loop ended without a cancel.
		return !_isCancel && action.setUseSystemTime(value);
	}

	/**
	 *设置trapip
	 */
	public void setTrapIP(List<String> list, String ip1, String ip2) {
		for (int item = 0; item < list.size(); item++) {
			String ip = list.get(item).trim();
			SearchAction action = new SearchAction(ip);
			try {
				this.clearLoginStatus();
				while (!_isCancel && !_isLogin) {
					if (!this.processPwd(action, ip)) {
						this.showLoginView(false, ip);
					}
				}
				String pwd = "";
				if (this.getPassworkList().containsKey(ip)) {
					pwd = this.getPassworkList().get(ip);
				} else if (!"".equals(_publicPwd)) {
					pwd = _publicPwd;
				}
				if (!_isCancel) {
					boolean isNewSnmp = action.isNewSNMP();
					boolean result = false;
					if (!"".equals(ip1)) {
						if (isNewSnmp) {
							result = SendSSHCommand.setTrapIp(ip, ip1, pwd, 1);
						} else {
							result = action.setTrapIP(ip1, 1);
						}
						if (result) {
							ShowMsgPane.showMsg(_showMsg, "[IP address 1]label.OperationSuccess", true);
						} else {
							ShowMsgPane.showMsg(_showMsg, "[IP address 1]label.operationfailure", true);
						}
					}
					if (!"".equals(ip2)) {
						result = false;
						if (isNewSnmp) {
							result = SendSSHCommand.setTrapIp(ip, ip2, pwd, 2);
						} else {
							result = action.setTrapIP(ip2, 2);
						}
						if (result) {
							ShowMsgPane.showMsg(_showMsg, "[IP address 2]label.OperationSuccess", true);
						} else {
							ShowMsgPane.showMsg(_showMsg, "[IP address 2]label.operationfailure", true);
						}

					}
				}
			} catch (IOException e) {
				ShowMsgPane.showMsg(_showMsg, "label.message11", true);
			}
		}
	}

	/**
	 *设置serverip
	 */
	public void setServerIP(List<String> list, String ip, int status) {

		// Runs the login loop for each listed IP, resetting the flags per device. An IOException
		// shows message11 and the loop continues.
		for (int item = 0; item < list.size(); item++) {
			String ipAddress = list.get(item).trim();
			SearchAction action = new SearchAction(ipAddress);
			try {
				this.clearLoginStatus();
				while (!_isCancel && !_isLogin) {
					if (!this.processPwd(action)) {
						this.showLoginView(false);
					}
				}

			} catch (IOException e) {
				ShowMsgPane.showMsg(_showMsg, "label.message11", true);
			}

		}
	}

	/**
	 *获取trapport
	 */
	public String getTrapPort() {
		// Reads the trap port stored in Config under "trapport".
		return Config.getString("trapport");
	}

	/**
	 *设置trapport
	 */
	public void setTrapPort(List<String> list, String trapPort) {
		for (int item = 0; item < list.size(); item++) {
			String ip = list.get(item).trim();
			// Only the list entry equal to the current IP is configured; all other entries are
			// skipped.
			if (ip.equals(this.getLocalIP())) {
				SearchAction action = new SearchAction(ip);
				try {
					this.clearLoginStatus();
					while (!_isCancel && !_isLogin) {
						if (!this.processPwd(action)) {
							this.showLoginView(_isPublic);
						}
					}
					String pwd = "";
					if (this.getPassworkList().containsKey(this.getLocalIP())) {
						pwd = this.getPassworkList().get(this.getLocalIP());
					} else if (!"".equals(_publicPwd)) {
						pwd = _publicPwd;
					}
					if (!_isCancel) {
						boolean result = false;
						if (action.isNewSNMP()) {
							result = SendSSHCommand.setTrapPort(this.getLocalIP(), pwd, trapPort);
						} else {
							result = action.setTrapPort(trapPort);
						}
						if (result) {
							ShowMsgPane.showMsg(_showMsg, "[" + ip + "]"+ "label.OperationSuccess", true);
						} else {
							ShowMsgPane.showMsg(_showMsg, "[" + ip + "]"+ "label.operationfailure", true);
						}
					}
				} catch (IOException e) {
					ShowMsgPane.showMsg(_showMsg, "label.message11", true);
				}
			}
		}
		// _isCancel here reflects only the last login loop that ran. The port is saved to Config
		// and then "resettrap" is sent over UDP.
		if (!_isCancel) {
			try {
				Config.setString("trapport", trapPort);
				sendUdpForProperties("resettrap");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 判断端口输入是否合法
	public static boolean isPort(String str) {

		// Only digits are accepted, so "+80" and "-1" are rejected before parsing, and the range
		// is 1–65535. A digit string past the int range, such as "99999999999", makes parseInt
		// throw NumberFormatException.
		if ((str == null) || ("".equalsIgnoreCase(str))) {
			return false;
		}
		for (int i = str.length(); --i >= 0;) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		int num = Integer.parseInt(str);
		if (num > 65535 || num < 1) {
			return false;

		}
		return true;
	}

	/**
	 *刷新初始状态
	 */
	public void initSnmpStatus(List<String> list) {
		// Asks each IP for "get status" and, when the reply is "0", sends "go" and closes the
		// connection. A failure is printed with its IP and the loop goes on to the next device.
		for (int item = 0; item < list.size(); item++) {
			String ip = null;
			try {
				ip = list.get(item);
				ActionManager action = new SearchAction(ip);
				String status = action.executeCommand("get status");
				if ("0".equals(status)) {
					action.send("go");
					action.close();
				}
			} catch (Exception e) {
				System.err.println(ip + ":" + e.getMessage());
			}
		}
	}
 
	/**
	 *发送信息
	 */
	public boolean setBaseInfo(List<String> list, SNMPInfo info) {
		boolean result = false;

		// Runs the login loop for each trimmed IP, resetting the flags for each device, so a
		// cancel affects only that device.
		for (int item = 0; item < list.size(); item++) {
			String ip = list.get(item).trim();
			SearchAction action = new SearchAction(ip);
			try {
				this.clearLoginStatus();
				while (!_isCancel && !_isLogin) {
					if (!this.processPwd(action)) {
						this.showLoginView(false);
					}
				}

				if (!_isCancel) {
					String code = null;
					if ("OK".equalsIgnoreCase(code)) {
						String save = null;
						try {
							save = action.executeCommand("save");
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (save.toUpperCase().startsWith("OK")) {
							result = true;
						} else {
							result = false;
						}
					}
				}
			} catch (IOException e) {
				ShowMsgPane.showMsg(_showMsg, "label.message11", true);
			}
		}
		return result;
	}

	public static boolean checkPasswordData(JPasswordField field1,
			JPasswordField field2, JPasswordField field3) {
		boolean result = true;
		String oldpassword = new String(field1.getPassword());
		String newpassword = new String(field2.getPassword());
		String confirmpassword = new String(field3.getPassword());

		// The old and new passwords must each be 1–15 characters, and the new one may contain only
		// ASCII letters and digits.
		if (oldpassword.length() <= 0 || oldpassword.length() > 15) {
			MyDialog.showMessageDialog("label.message25", "");
			field1.selectAll();
			field1.requestFocus();
			result = false;
		} else if (newpassword.length() <= 0 || newpassword.length() > 15) {
			MyDialog.showMessageDialog("label.message25", "");
			field2.selectAll();
			field2.requestFocus();
			result = false;
		} else if (!newpassword.matches("^[A-Za-z0-9]+$"))
		{
			MyDialog.showMessageDialog("Password should be made of numbers and leters", "");
			field2.selectAll();
			field2.requestFocus();
			result = false;
		}

		// This check runs even after an earlier failure, so two dialogs can appear; for example,
		// an empty new password with a non-empty confirmation.
		if (!newpassword.equals(confirmpassword)) {
			MyDialog.showMessageDialog("label.message26", "");
			field2.selectAll();
			field2.requestFocus();
			result = false;
		}
		return result;
	}

	/**
	 *显示登陆对话框 
	 */
	public boolean showLoginView(boolean isPublic) {
		boolean result = false;
		LoginDialog login = new LoginDialog(null, true);
		login.setLocationRelativeTo(null);
		login.setVisible(true);
		this.setIsPublic(isPublic);
		int res = login.getReturnValue();
		if (res == 0) {
			result = this.login(_passwordStr, null);
		} else {
			this.setLoginCancel(true);
		}
		logger.info("showLoginView:" + result);
		return result;
	}

	/**
	 * 显示登陆对话框
	 * 
	 * @return false表示登陆失败或取消
	 */
	public boolean showLoginView(boolean isPublic, String ip) {
		boolean result = false;
		LoginDialog login = new LoginDialog(null, true);
		login.setLocationRelativeTo(null);
		login.setVisible(true);
		this.setIsPublic(isPublic);
		int res = login.getReturnValue();
		if (res == 0) {
			result = this.login(_passwordStr, null, ip);
		} else {
			this.setLoginCancel(true);
		}
		return result;
	}

	// 单播及公共密码的验证
	public boolean login(String password, JLabel errorMsg) {
		boolean result = false;
		if (!_isPublic) {
			for (SNMPInfo snmp : _snmp) {
				try {
					if ("1".equals(snmp.getMulticast()) && _localIP.equals(snmp.getIpAddress())) {
						String mac = snmp.getMacAddress();

						MulticastLoginThread mulThread = new MulticastLoginThread(mac, password);
						mulThread.start();

						String re = "";
						while (!mulThread.isCompleted()) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							re = mulThread.getResultList();
						}

						logger.info("=========LoginReceive=========:" + re);
						if (re != null) {
							// Same reply rule as processMulticastPwd: offsets 30–33 must be "4f4b"
							// in either case.
							String response = re.substring(30, 34);
							logger.info("response:" + response);
							if ("4f4b".equals(response) || "4F4B".equals(response)) {
								_passwordList.put(_localIP, password);
								result = true;
								break;
							} 
						}

					} else if ("0".equals(snmp.getMulticast())
							&& _localIP.equals(snmp.getIpAddress())) {

						result = false;
						SearchAction action = new SearchAction(_localIP);
						if (action.isNewSNMP()) {
							result = SendSSHCommand.isNewSnmpVersion(snmp
									.getIpAddress(), password);
						} else {
							result = action.checkPassword(password);
						}

						if (result) {
							System.out.println("=======checkPwd====1===");
							_passwordList.put(_localIP, password);
							result = true;
							break;
						}
					}
				} catch (Exception e) {
					logger.info("error:" + e.getMessage());
				}
			}
		} else {
			_publicPwd = password;
			result = true;
		}
		logger.info("===login===result=====:" + result);
		return result;
	}

	// 获得新老ups的密码验证方法都不同，分开验证比较好
	public boolean login(String password, JLabel errorMsg, String ip) {
		boolean result = false;

		if (_isPublic) {
			_publicPwd = password;
			result = true;
		} else {
			try {
				SearchAction action = new SearchAction(ip);
				if (action.isNewSNMP()) {
					result = SendSSHCommand.isNewSnmpVersion(ip, password);
				} else {
					result = action.checkPassword(password);
				}
			} catch (Exception e) {

			}
			if (result) {
				_passwordList.put(ip, password);
				result = true;
			}
		} 
		return result;
	}

	public boolean setMulticastDNS() {
		return false;
	}

	/**
	 * <p>
	 * 获得网管中存放的ip列表。
	 * 
	 * @return 返回一个String数组
	 */
	public String[] getIPList() {
		String ipAddress = "";
		{
			try {
				ipAddress = Config.getString("upsTreeIpAddress").trim();
			} catch (Exception e) {
				ipAddress = "";
			}
			if (ipAddress == null || "".equals(ipAddress)) {
				try {
					String local = InetAddress.getLocalHost().getHostAddress();
					int lastPointIndex = local.lastIndexOf('.');
					String stringIPHead = local.substring(0, lastPointIndex);
					ipAddress = stringIPHead;
					Config.setString("upsTreeIpAddress", stringIPHead);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ipAddress.split(";");
		}
	}

	/**
	 * <p>
	 * 添加一个ip到网管Tree中去。作用实际上是每次对tree进行改变的时候，都把相应的数据设置到Config里面去，
	 * 这样下次就可以读取出来。而且，这个操作需要告诉后台进程，所以需要发UDP，其他的tree方法均如此
	 * 
	 * @param strIP
	 *            添加进Tree的ip字符串
	 */
	public void addIP(String strIP) throws Exception {
		String upsTreeIpAddress = Config.getString("upsTreeIpAddress").trim();
		String result = "";

		String[] ips = upsTreeIpAddress.split(";");

		boolean isFind = false;
		for (int item = 0; item < ips.length; item++) {
			if (strIP.equals(ips[item])) {
				isFind = true;
				break;
			}
		}
		if (isFind) {
			result = upsTreeIpAddress;
		} else {
			if (upsTreeIpAddress == null || "".equals(upsTreeIpAddress)) {
				// When the list is empty, no separator is added, so the result is just the new IP.
				result = upsTreeIpAddress + strIP;
			} else {
				result = upsTreeIpAddress + ";" + strIP;
			}
		}

		Config.setString("upsTreeIpAddress", result);

		sendUdpForProperties("updateUPS#add#" + strIP);
	}

	/**
	 * <p>
	 * 从Tree中删除一个节点
	 * 
	 * @param ip
	 *            准备从Tree中删除的ip节点
	 */
	public void delIP(String ip) throws Exception {

		String upsTreeIpAddress = Config.getString("upsTreeIpAddress").trim();
		List<String> ipList = new ArrayList<String>();
		if (upsTreeIpAddress == null || "".equals(upsTreeIpAddress)) {
		} else {
			String[] s = upsTreeIpAddress.split(";");
			for (int i = 0; i < s.length; i++) {
				ipList.add(s[i]);
			}
		}

		if (ipList.contains(ip)) {
			// List.remove(Object) removes only the first equal entry.
			ipList.remove(ip);
		}

		String result = "";
		// Joins the remaining entries with ";" and no trailing separator; an empty list gives "".
		for (int item = 0; item < ipList.size(); item++) {
			result += ipList.get(item);
			if (item != ipList.size() - 1) {
				result += ";";
			}
		}

		Config.setString("upsTreeIpAddress", result);
		sendUdpForProperties("updateUPS#del#" + ip);
	}

	// 由于TREE和SNMP不在同一个进程里，所以操作完TREE后，如果存在对TREE的操作。
	// 则需要告诉TREE，这个操作的位置很关键。
	public void sendUdpForProperties(String cmd) {
		// Any failure is swallowed, so a notification that does not arrive goes unnoticed here.
		try {
			UdpClient udp = new UdpClient("127.0.0.1", 2000);
			udp.setPort("41222");
			udp.send(cmd);
			udp.disconnect();

		} catch (Exception e) {
		}
	}

	/**
	 * <p>
	 * 发送还原设置命令
	 * 
	 * @param list
	 *            从Tree中取到的需要被执行设置还原的ip列表
	 */
	public boolean setDefault(Object[] list) throws IOException {
		boolean result = true;
		for (int item = 0; item < list.length; item++) {
			String ip = list[item].toString();
			SearchAction action = new SearchAction(ip);
			this.clearLoginStatus();
			while (!_isLogin && !_isCancel) {
				if (!this.processPwd(action)) {
					this.showLoginView(false);
				}
			}
			if (_isCancel) {
				result = false;
				break;
			}
			action.send("set default 1");
			action.close();
		}
		return result;
	}

	/**
	 * <p>
	 * 在保证密码正确的情况下，发送重置命令。
	 * 
	 * @param ip
	 *            需要被重置的ip，为空时使用当前ip
	 */
	public boolean reset(String ip) throws IOException {
		// An empty IP means the current IP. "reset" is sent only after a successful login.
		boolean result = false;
		String targetIp = "";
		if (!"".equals(ip)) {
			targetIp = ip;
		} else {
			targetIp = this.getLocalIP();
		}
		SearchAction action = new SearchAction(targetIp);
		this.clearLoginStatus();
		while (!_isLogin && !_isCancel) {
			if (!this.processPwd(action)) {
				this.showLoginView(false);
			}
		}
		if (!_isCancel) {
			action.send("reset");
			action.close();
			result = true;
		}
		return result;
	}

	/**
	 * <p>
	 * 更改mac地址
	 */
	public boolean changeMac(String mac, String ip) throws IOException {
		boolean result = false;
		String targetIp = "";
		if (!"".equals(ip)) {
			targetIp = ip;
		} else {
			targetIp = this.getLocalIP();
		}
		SearchAction action = new SearchAction(targetIp);

		this.clearLoginStatus();
		while (!_isLogin && !_isCancel) {
			if (!this.processPwd(action)) {
				this.showLoginView(false);
				result = false;
			}
		}
		if (!_isCancel) {
			if (action.changeMac(mac)) {
				result = true;
			}
		}
		return result;
	}


	public void sort(List<String> ipList) {
		int size = ipList.size();
		for (int i = 0; i < size; i++) {
			for (int j = size - 1; j > i; j--) {
				if (compareip(ipList.get(i), ipList.get(j))) {
					String temp = ipList.get(i);
					ipList.set(i, ipList.get(j));
					ipList.set(j, temp);
				}
			}
		}
	}

	/**
	 * True when ip1's fourth octet is greater. Both strings need at least four dot-separated parts
	 * with a numeric fourth part.
	 */
	private boolean compareip(String ip1, String ip2) {
		String[] ipitems1 = ip1.split("\\.");
		String[] ipitems2 = ip2.split("\\.");
		int intip1 = Integer.parseInt(ipitems1[3]);
		int intip2 = Integer.parseInt(ipitems2[3]);
		if (intip1 > intip2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Splits the numbers on commas, parses the bit value as an int, and sends a fixed test text in
	 * PDU or AT mode, as chosen by Config "SmsInfo.usePDU". Any exception becomes "failure".
	 */
	public String testSms(SmsInfo smsInfo) {
		try{
			String[] destinations = smsInfo.getMobileNums().split(",");
			ModemAdapter adapter = new ModemAdapter(smsInfo.getComPort(), Integer.parseInt(smsInfo.getBit()), 
					destinations, "send test success");
			if(Config.getBoolean("SmsInfo.usePDU")) {
				if(adapter.startSendForPDU()) {
					return "success";
				}else {
					return "failure";
				}
			}else {
				if(adapter.startSendForAT()) {
					return "success";
				}else {
					return "failure";
				}
			}
		}catch (Exception e) {
			return "failure";
		}
	}
	
	/**
	 * Lists the names of serial-type ports from gnu.io. On an exception it prints the error and
	 * returns the ports collected up to that point.
	 */
	public ArrayList<String> getPorts(){
		ArrayList<String> ports = new ArrayList<String>();
		try{
			Enumeration<?> portEn = CommPortIdentifier.getPortIdentifiers();
			while(portEn.hasMoreElements()) {
				CommPortIdentifier portId = (CommPortIdentifier)portEn.nextElement();
				if(portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					ports.add(portId.getName());
				}
			}
			return ports;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ports;
	}
	
	/**
	 * Fills a new SmsInfo from properties. Failures are ignored, so the object may keep its
	 * defaults.
	 */
	public SmsInfo getSmsInfo() {
		SmsInfo info = new SmsInfo();
		try {
			PropertiesUtils.wrapProperties(info);
		}catch (Exception e) {
		}
		return info;
	}
	
	/**
	 * Writes the info back to properties. A failure is printed, and the same object is returned
	 * either way.
	 */
	public SmsInfo updateSmsInfo(SmsInfo info) {
		try {
			PropertiesUtils.updateProperties(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	public static void main(String[] args) {
		
		// Holds the DHCP flag at offset 15 and the four octets of IP, mask, gateway and DNS at
		// offsets 16, 20, 24 and 28.
		byte[] frame = new byte[40];
	    frame[0] = 0x56;
	    frame[1] = 0x3E;
	    frame[2] = 0x56;
	    frame[3] = 0x0F;
	    frame[4] = 0x58;
	    frame[5] = (byte) 0x93;
	    frame[6] = 0x57;
	    frame[7] = (byte) 0x99;
	    frame[8] = 0x26;
		frame[9] = 0x00;
		frame[10] = 0x05;
		frame[11] = 0x1E;
		frame[12] = 0x00;
		frame[13] = (byte) 0xa5;
		frame[14] = 15;
		frame[15] = (byte) (Integer.parseInt("0") & 0xff);//dhcp
	    
	    String ipmessage = "192.168.102.230";
	    String maskmessage = "255.255.255.0";
	    String gatewaymessage = "192.168.102.254";
	    String dnsmessage = "192.168.100.236";
	        
	    String ipmessages[] = ipmessage.split("\\.");
	    String masks[] = maskmessage.split("\\.");
	    String gatewaymessages[] = gatewaymessage.split("\\.");
		String dnsmesages[] = dnsmessage.split("\\.");
		for(int i =0; i < 4;i++)
		{
			frame[16+i] = (byte) (Integer.parseInt(ipmessages[i]) & 0xff);
			frame[20+i] = (byte) (Integer.parseInt(masks[i]) & 0xff);
			frame[24+i] = (byte) (Integer.parseInt(gatewaymessages[i]) & 0xff);
			frame[28 + i] = (byte) (Integer.parseInt(dnsmesages[i]) & 0xff);
		}
		
		// Starts a multicast set with the same address values. The main thread does not wait for
		// it.
		MulticastSetThread thread = new MulticastSetThread("00051e00a50f", "0", "192.168.102.230", "255.255.255.0",
				"192.168.102.254", "192.168.100.236");
		thread.start();
	}

}
