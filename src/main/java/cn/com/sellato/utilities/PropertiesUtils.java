/*
 * Copies the five SMS settings between an SmsInfo and the Config keys named "SmsInfo." plus the
 * field name, in both directions.
 */
package cn.com.sellato.utilities;

import cn.com.sellato.bean.SmsInfo;

/**
 * 短信设置与配置文件（键 SmsInfo.字段名）之间的读写。
 */
public class PropertiesUtils {

	public static void initProperties() {
		Config.refreashProperties();
	}

	public static void wrapProperties(SmsInfo info) {
		info.setComPort(Config.getString("SmsInfo.comPort"));
		info.setBit(Config.getString("SmsInfo.bit"));
		info.setMobileNums(Config.getString("SmsInfo.mobileNums"));
		info.setMsgLen(Config.getString("SmsInfo.msgLen"));
		// A missing or non-"true" usePDU value reads as false.
		info.setUsePDU(Config.getBoolean("SmsInfo.usePDU"));
	}

	/**
	 * Each setString rewrites the file, so this writes it five times, and a failure part way
	 * leaves the earlier keys saved.
	 */
	public static void updateProperties(SmsInfo info) throws Exception {
		Config.setString("SmsInfo.comPort", info.getComPort());
		Config.setString("SmsInfo.bit", info.getBit());
		Config.setString("SmsInfo.mobileNums", info.getMobileNums());
		Config.setString("SmsInfo.msgLen", info.getMsgLen());
		Config.setString("SmsInfo.usePDU", String.valueOf(info.isUsePDU()));
	}
}
