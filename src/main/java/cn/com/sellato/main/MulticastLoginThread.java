/*
 * Multicast LOGIN frame addressed to one card's MAC, carrying the password as UTF-8 bytes.
 */
package cn.com.sellato.main;

import java.nio.charset.StandardCharsets;

/**
 * 组播登录（命令 0x25，数据为密码），回复第 16、17 字节为 "OK" 表示密码正确。
 */
public class MulticastLoginThread extends MulticastThread {

	public MulticastLoginThread(String mac, String pwd) {
		super(LOGIN, mac, pwd.getBytes(StandardCharsets.UTF_8));
	}
}
