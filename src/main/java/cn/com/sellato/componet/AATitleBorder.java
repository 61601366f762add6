/*
 * The raw key stays as the title, and getTitle translates it through bd on every call, so no
 * listener is needed.
 */
package cn.com.sellato.componet;

import javax.swing.border.TitledBorder;

/**
 * 标题边框，标题为 i18n 的键，每次绘制时翻译。
 */
public class AATitleBorder extends TitledBorder {

	private static final long serialVersionUID = 1L;

	public AATitleBorder(String key) {
		super(key);
	}

	@Override
	public String getTitle() {
		return I18NListener.bd.getString(super.getTitle());
	}
}
