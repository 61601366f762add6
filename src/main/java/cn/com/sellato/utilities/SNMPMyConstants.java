/*
 * Holds shared constants, here just the window icon image path.
 */
package cn.com.sellato.utilities;

public class SNMPMyConstants {

	/** 窗口图标 */
	public static final String SNMP_IMAGE_PATH = "images/snmp.png";
}
