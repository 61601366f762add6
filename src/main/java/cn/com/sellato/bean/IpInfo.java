/*
 * Holds the network settings read from one card: MAC, IP, mask, gateway, two trap addresses and a
 * DHCP flag. SearchAction.searchIPInfo fills it. Every string field starts empty rather than null,
 * so any getter can be read before its setter runs, and dhcp defaults to false.
 */
package cn.com.sellato.bean;

public class IpInfo {

	private String macAddress = "";
	private String ipAddress = "";
	private String mask = "";
	private String gateway = "";
	private String trapip1 = "";
	private String trapip2 = "";
	private boolean dhcp;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getTrapip1() {
		return trapip1;
	}

	public void setTrapip1(String trapip1) {
		this.trapip1 = trapip1;
	}

	public String getTrapip2() {
		return trapip2;
	}

	public void setTrapip2(String trapip2) {
		this.trapip2 = trapip2;
	}

	public boolean isDhcp() {
		return dhcp;
	}

	public void setDhcp(boolean dhcp) {
		this.dhcp = dhcp;
	}
}
