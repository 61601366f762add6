package cn.com.sellato.componet;

/**
 * 语言切换监听：组件的文字是 i18n 的键，切换语言时由 I18NBundle 通知其重新翻译。
 */
public interface I18NListener {

	I18NBundle bd = new I18NBundle();

	void changeLang();
}
