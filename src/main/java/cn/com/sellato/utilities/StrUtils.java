/*
 * Static input checks on strings, each trimming before it tests.
 */
package cn.com.sellato.utilities;

/**
 * 输入检查。
 */
public class StrUtils {

	/** 为空时返回 true */
	public static boolean checkNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 不是数字时返回 true */
	public static boolean checkNum(String s) {
		return s == null || !s.trim().matches("\\d+");
	}

	/** 手机号码合法时返回 true */
	public static boolean checkPhoneNum(String s) {
		// An optional leading "+" then 3 to 20 digits: "+123" passes, "12" and "12-34" fail.
		return s != null && s.trim().matches("\\+?\\d{3,20}");
	}
}
