/*
 * Holds the current message bundle and the set of components to retranslate. Components register
 * through addListener. A changeXX call loads the messages properties for one locale and then calls
 * changeLang on each listener still alive. getString translates plain keys as well as prefixed and
 * suffixed forms against whichever bundle is current.
 */
package cn.com.sellato.componet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 多语言资源：messages*.properties，每种语言一个文件。
 */
public class I18NBundle {

	/**
	 * Weak keys let discarded components be garbage collected without deregistering; the wrapped
	 * map is not thread-safe, hence the synchronized blocks.
	 */
	private static final Set<I18NListener> listeners = Collections
			.newSetFromMap(new WeakHashMap<I18NListener, Boolean>());
	private static ResourceBundle bundle = load(Locale.ROOT);

	private static ResourceBundle load(Locale locale) {
		// The no-fallback control never falls back to the JVM default locale, only to parent
		// locales, so Locale.ROOT means the base messages.properties.
		return ResourceBundle.getBundle("messages", locale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	public static void addListener(I18NListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * 翻译一个键；"[前缀]键" 与 "键@后缀" 只翻译键的部分，不是键的文字原样返回。
	 */
	public String getString(String key) {
		if (key == null || bundle.containsKey(key)) {
			return key == null ? null : bundle.getString(key);
		}
		int end = key.indexOf(']');
		if (key.startsWith("[") && end > 0) {
			return key.substring(0, end + 1) + getString(key.substring(end + 1));
		}
		int at = key.indexOf('@');
		// at > 0 needs a non-empty key before @; a leading @ falls through and the text is
		// returned as is.
		if (at > 0) {
			return getString(key.substring(0, at)) + key.substring(at + 1);
		}
		return key;
	}

	private static void change(Locale locale) {
		bundle = load(locale);
		List<I18NListener> list;
		synchronized (listeners) {
			// Listeners are copied under the lock and notified outside it, so a changeLang that
			// creates and registers another component does not alter the set during iteration.
			list = new ArrayList<I18NListener>(listeners);
		}
		for (I18NListener listener : list) {
			listener.changeLang();
		}
	}

	public static void changeCN() {
		change(Locale.SIMPLIFIED_CHINESE);
	}

	public static void changeTW() {
		change(Locale.TRADITIONAL_CHINESE);
	}

	public static void changeUS() {
		change(Locale.ROOT);
	}

	public static void changeFR() {
		change(Locale.FRENCH);
	}

	public static void changeDE() {
		change(Locale.GERMAN);
	}

	public static void changeIT() {
		change(Locale.ITALIAN);
	}

	public static void changePL() {
		// Languages without a Locale constant are built from their language code.
		change(new Locale("pl"));
	}

	public static void changePT() {
		change(new Locale("pt"));
	}

	public static void changeRUS() {
		change(new Locale("ru"));
	}

	public static void changeSP() {
		change(new Locale("es"));
	}

	public static void changeUKR() {
		change(new Locale("uk"));
	}

	public static void changeTUR() {
		change(new Locale("tr"));
	}
}
