/*
 * Multicast SET frame for one MAC with 17 data bytes: one DHCP byte parsed from hex text (" 01"
 * trims to 1), then IP, mask, gateway and DNS as 4 bytes each, zeros when invalid.
 */
package cn.com.sellato.main;

import java.nio.ByteBuffer;

/**
 * 组播设置（命令 0x26）：dhcp（十六进制文字）、IP、掩码、网关、DNS，布局同 SnmpModel.main。
 */
public class MulticastSetThread extends MulticastThread {

	public MulticastSetThread(String mac, String dhcp, String ip, String mask, String gateway, String dns) {
		super(SET, mac, ByteBuffer.allocate(17).put((byte) Integer.parseInt(dhcp.trim(), 16)).put(ipBytes(ip))
				.put(ipBytes(mask)).put(ipBytes(gateway)).put(ipBytes(dns)).array());
	}
}
