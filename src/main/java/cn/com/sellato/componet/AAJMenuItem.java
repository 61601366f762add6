/*
 * Menu item whose text is an i18n key; it registers with I18NBundle when built and re-translates
 * the stored key on each language change.
 */
package cn.com.sellato.componet;

import javax.swing.JMenuItem;

/**
 * JMenuItem，文字为 i18n 的键，切换语言时自动重新翻译。
 */
public class AAJMenuItem extends JMenuItem implements I18NListener {

	private static final long serialVersionUID = 1L;
	private String key;

	public AAJMenuItem() {
		I18NBundle.addListener(this);
	}

	public AAJMenuItem(String key) {
		this();
		setText(key);
	}

	@Override
	public void setText(String key) {
		// The key, not the translated text, is kept so changeLang can translate it again.
		this.key = key;
		super.setText(bd.getString(key));
	}

	public void changeLang() {
		super.setText(bd.getString(key));
	}
}
