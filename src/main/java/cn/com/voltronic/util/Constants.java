/*
 * Classifies the running operating system once, from the os.name system property, into static
 * flags.
 */
package cn.com.voltronic.util;

/**
 * 当前操作系统。
 */
public class Constants {

	/**
	 * Lower-cased so the prefix checks ignore case. A missing property gives "", and then every
	 * flag is false.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	public static final boolean IS_OS_WINDOWS = OS_NAME.startsWith("windows");
	public static final boolean IS_OS_MAC = OS_NAME.startsWith("mac");
	/**
	 * Every "mac os x" name also starts with "mac", so IS_OS_MAC is true too.
	 */
	public static final boolean IS_OS_MAC_OSX = OS_NAME.startsWith("mac os x");
	public static final boolean IS_OS_LINUX = OS_NAME.startsWith("linux");
	public static final boolean IS_OS_SOLARIS = OS_NAME.startsWith("solaris") || OS_NAME.startsWith("sunos");
}
