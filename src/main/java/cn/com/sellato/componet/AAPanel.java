/*
 * Panel that registers for language changes and only repaints, so anything it paints from keys is
 * redrawn in the new language.
 */
package cn.com.sellato.componet;

import javax.swing.JPanel;

/**
 * 面板：切换语言时重绘，使其 AATitleBorder 显示新的标题。
 */
public class AAPanel extends JPanel implements I18NListener {

	private static final long serialVersionUID = 1L;

	public AAPanel() {
		I18NBundle.addListener(this);
	}

	public void changeLang() {
		repaint();
	}
}
