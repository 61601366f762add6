package cn.com.sellato;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers the modal dialogs the program shows, as a user would: types into the dialog's
 * text field and presses one of its buttons.
 */
public class Dialogs {

	/** Answers the next dialogs in turn; each answer is {text or null, button text}. */
	public static Thread answer(final String[]... answers) {
		// A daemon thread, so an answer that is never used cannot keep the JVM alive. It stops at
		// the first answer that fails.
		Thread t = new Thread() {
			public void run() {
				for (String[] a : answers) {
					if (!answerOne(a[0], a[1])) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** The text shown by the dialog answered last (its labels, joined). */
	public static volatile String lastText = "";

	/**
	 * Waits up to 15 s for a showing dialog with a button of exactly this text. Text goes into the
	 * dialog's first text component.
	 */
	private static boolean answerOne(final String text, final String button) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			for (final Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					final AbstractButton b = find(w, AbstractButton.class, button);
					if (b == null) {
						continue;
					}
					try {
						// Types and clicks on the event thread, then waits until the dialog
						// closes, so the next answer cannot hit the same dialog.
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								lastText = labels(w);
								JTextComponent field = find(w, JTextComponent.class, null);
								if (text != null && field != null) {
									field.setText(text);
								}
								b.doClick();
							}
						});
						while (w.isShowing()) {
							Thread.sleep(50);
						}
						return true;
					} catch (Exception e) {
						return false;
					}
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Depth first, each label's text followed by a space.
	 */
	private static String labels(Component c) {
		String s = c instanceof javax.swing.JLabel && ((javax.swing.JLabel) c).getText() != null
				? ((javax.swing.JLabel) c).getText() + " " : "";
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				s += labels(child);
			}
		}
		return s;
	}

	private static <T> T find(Component c, Class<T> type, String text) {
		// The text test casts to AbstractButton, so text may be non-null only when searching for
		// buttons.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
