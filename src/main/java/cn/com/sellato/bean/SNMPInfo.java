/*
 * One row of the card table, with the card's addresses, DHCP status, multicast flag, short name
 * and company ID, all kept as text. SearchIP.searchMulticast fills one for each card that only the
 * multicast search finds. It sets multicast to "1" and dhcpStatus to the decimal value of the
 * reply's DHCP byte. Every field starts as an empty string, never null.
 */
package cn.com.sellato.bean;

public class SNMPInfo {

	private String ipAddress = "";
	private String macAddress = "";
	private String multicast = "";
	private String shortname = "";
	private String companyID = "";
	private String dns = "";
	private String gateway = "";
	private String netmask = "";
	private String dhcpStatus = "";

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getMulticast() {
		return multicast;
	}

	public void setMulticast(String multicast) {
		this.multicast = multicast;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	/**
	 * The accessors spell it DNS while the field is lower case; searchMulticast calls them by
	 * these names.
	 */
	public String getDNS() {
		return dns;
	}

	public void setDNS(String dns) {
		this.dns = dns;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getDhcpStatus() {
		return dhcpStatus;
	}

	public void setDhcpStatus(String dhcpStatus) {
		this.dhcpStatus = dhcpStatus;
	}
}
