/*
 * Regular-expression checks for a full dotted IPv4 address and for a three-part network prefix.
 */
package cn.com.voltronic.util;

/**
 * IP 字符串的检查。
 */
public class VolStr {

	/**
	 * One part from 0 to 255 with no leading zero: "0", "10" and "255" match, while "256" and "01"
	 * do not.
	 */
	private static final String SECT = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

	/** a.b.c.d */
	public static boolean isIP(String s) {
		return s != null && s.trim().matches(SECT + "(\\." + SECT + "){3}");
	}

	/** a.b.c：扫描时展开为 .1 到 .254 的网段 */
	public static boolean isIPSect(String s) {
		return s != null && s.trim().matches(SECT + "(\\." + SECT + "){2}");
	}
}
