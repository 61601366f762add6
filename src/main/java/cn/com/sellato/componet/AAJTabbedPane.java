/*
 * Tabbed pane that remembers the i18n key of each tab added through myAddTab and retitles every
 * tab when the language changes.
 */
package cn.com.sellato.componet;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * 选项卡，标题为 i18n 的键，切换语言时自动重新翻译。
 */
public class AAJTabbedPane extends JTabbedPane implements I18NListener {

	private static final long serialVersionUID = 1L;
	private List<String> keys = new ArrayList<String>();

	public AAJTabbedPane() {
		I18NBundle.addListener(this);
	}

	public void myAddTab(String key, Component component) {
		// keys is indexed like the tabs, so tabs must be added only through myAddTab for key i to
		// match tab i.
		keys.add(key);
		addTab(bd.getString(key), component);
	}

	public void changeLang() {
		for (int i = 0; i < keys.size(); i++) {
			setTitleAt(i, bd.getString(keys.get(i)));
		}
	}
}
