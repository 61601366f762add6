/*
 * Builds one SNMPMainJFrame on freshly reset settings and checks the window's own behaviour
 * without any cards. It covers translated menus and tabs, the Configure and Language menus, key
 * parity across message files, and key translation inside text. It also covers saving and deleting
 * segments, login and logout, the about box, the help file's permissions and the single-instance
 * lock. Dialogs answers modal dialogs from a background thread while doClick blocks. Tests that
 * change shared state, such as the language or the settings file, restore it themselves.
 */
package cn.com.sellato.main;

import static org.junit.Assert.*;

import cn.com.sellato.Dialogs;
import cn.com.sellato.TestSettings;
import cn.com.sellato.componet.I18NBundle;
import cn.com.sellato.componet.I18NListener;
import cn.com.sellato.utilities.Config;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** The window's own jobs: start, menus, languages, the IP list, login, about, the single-instance lock. */
public class SNMPMainJFrameTest {

	private static SNMPMainJFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		TestSettings.reset();
		frame = new SNMPMainJFrame();
	}

	/**
	 * Depth-first search that returns the first JTabbedPane under c, or null if there is none.
	 */
	private static JTabbedPane tabs(Container c) {
		for (Component child : c.getComponents()) {
			JTabbedPane found = child instanceof JTabbedPane ? (JTabbedPane) child
					: child instanceof Container ? tabs((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Fails on any label or button whose text still starts with "label.", the form the
	 * untranslated keys take.
	 */
	private static void noRawKeys(Component c) {
		String text = c instanceof JLabel ? ((JLabel) c).getText()
				: c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
		assertFalse(text, text != null && text.startsWith("label."));
		if (c instanceof JMenu) {
			// A JMenu's items live in its popup, not among its children, so they are walked
			// separately.
			for (Component item : ((JMenu) c).getMenuComponents()) {
				noRawKeys(item);
			}
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				noRawKeys(child);
			}
		}
	}

	@Test
	public void startShowsTranslatedMenusTabsAndTheSavedList() {
		JMenuBar bar = frame.getJMenuBar();
		assertEquals("System", bar.getMenu(0).getText());
		assertEquals("Help", bar.getMenu(3).getText());
		JTabbedPane tabs = tabs(frame.getContentPane());
		// Six tabs, the last one titled SMS.
		assertEquals(6, tabs.getTabCount());
		assertEquals("SMS", tabs.getTitleAt(5));
		noRawKeys(frame.getContentPane());
		noRawKeys(bar);
		// The shipped settings hold exactly one saved segment.
		assertArrayEquals(new String[] { "127.0.0" }, frame._snmpModel.getIPList());
	}

	@Test
	public void configureMenuSelectsEachTab() {
		JMenu configure = frame.getJMenuBar().getMenu(1);
		JTabbedPane tabs = tabs(frame.getContentPane());
		// Clicking from the last item to the first moves the selection on every step, including
		// away from tab 0. Item i must select tab i.
		for (int i = 5; i >= 0; i--) {
			configure.getItem(i).doClick();
			assertEquals(i, tabs.getSelectedIndex());
		}
	}

	@Test
	public void languageMenuRelabelsMenusTabsAndTable() {
		JMenu language = frame.getJMenuBar().getMenu(2);
		try {
			// Going by the texts asserted, item 2 switches to German and item 10 to Simplified
			// Chinese.
			language.getItem(2).doClick();
			assertEquals("Sprache", frame.getJMenuBar().getMenu(2).getText());
			assertEquals("IP-Adresse", SNMPMainJFrame.jTable1.getColumnName(0));
			language.getItem(10).doClick();
			assertEquals("系统", frame.getJMenuBar().getMenu(0).getText());
			assertEquals("基本信息", tabs(frame.getContentPane()).getTitleAt(0));
		} finally {
			I18NBundle.changeUS();
		}
		assertEquals("Language", frame.getJMenuBar().getMenu(2).getText());
	}

	@Test
	public void everyLanguageHasEveryKey() throws Exception {
		Properties root = load("");
		// Every locale file must have exactly the root file's key set, with no key missing or
		// extra.
		for (String lang : new String[] { "_zh_CN", "_zh_TW", "_fr", "_de", "_it", "_pl", "_pt", "_ru", "_es", "_uk", "_tr" }) {
			Properties p = load(lang);
			assertEquals(lang, root.keySet(), p.keySet());
		}
	}

	private static Properties load(String lang) throws Exception {
		Properties p = new Properties();
		try (InputStream in = SNMPMainJFrameTest.class.getResourceAsStream("/messages" + lang + ".properties")) {
			// Read through a UTF-8 reader, because Properties.load on a plain stream assumes
			// ISO-8859-1.
			p.load(new java.io.InputStreamReader(in, "UTF-8"));
		}
		return p;
	}

	@Test
	public void keysAreTranslatedAroundBracketsAndAt() {
		I18NBundle bd = I18NListener.bd;
		// Only the key part is translated: a bracketed prefix is kept, the text after @ follows
		// the translation, and a string that is not a key comes back unchanged.
		assertEquals("[IP address 1]Operation succeeded", bd.getString("[IP address 1]label.OperationSuccess"));
		assertEquals("Reset the SNMP card? 127.0.0.11", bd.getString("label.confirmreset@ 127.0.0.11"));
		assertEquals("System manager", bd.getString("System manager"));
	}

	@Test
	public void addAndDeleteIPAreSavedInTheSettings() throws Exception {
		// The first answer types the new segment and the second confirms with Yes. The segment is
		// appended to upsTreeIpAddress after a ";".
		Dialogs.answer(new String[] { "127.0.5", "OK" }, new String[] { null, "Yes" });
		SNMPMainJFrame.addIP_bt.doClick();
		assertEquals("127.0.0;127.0.5", Config.getString("upsTreeIpAddress"));
		// After refreashProperties the model still lists two segments, so the saved value holds.
		Config.refreashProperties();
		assertEquals(2, frame._snmpModel.getIPList().length);

		// A third octet of 300 is refused: join waits until the error dialog is closed, so
		// lastText holds its message, and the saved list is unchanged.
		Thread answer = Dialogs.answer(new String[] { "127.0.300", "OK" }, new String[] { null, "OK" });
		SNMPMainJFrame.addIP_bt.doClick();
		answer.join();
		assertTrue(Dialogs.lastText, Dialogs.lastText.contains("Invalid IP address or segment"));
		assertEquals("127.0.0;127.0.5", Config.getString("upsTreeIpAddress"));

		// delIP removes a segment from the saved list directly, without a dialog.
		frame._snmpModel.delIP("127.0.0");
		assertEquals("127.0.5", Config.getString("upsTreeIpAddress"));
		// Restores the shipped settings for the other tests on this shared frame.
		TestSettings.reset();
	}

	@Test
	public void loginKeepsThePublicPasswordAndLogoutForgetsIt() throws Exception {
		JMenu system = frame.getJMenuBar().getMenu(0);
		// System item 0 logs in and stores the typed text as the public password.
		Dialogs.answer(new String[] { "secret", "OK" });
		system.getItem(0).doClick();
		assertEquals("secret", SnmpModel._publicPwd);
		frame._snmpModel._passwordList.put("127.0.0.11", "x");
		Dialogs.answer(new String[] { null, "Yes" });
		// System item 1 logs out after a Yes and clears both the public password and every
		// per-card password.
		system.getItem(1).doClick();
		assertEquals("", SnmpModel._publicPwd);
		assertTrue(frame._snmpModel._passwordList.isEmpty());
	}

	@Test
	public void aboutShowsTheProgramName() throws Exception {
		Thread answer = Dialogs.answer(new String[] { null, "OK" });
		frame.getJMenuBar().getMenu(3).getItem(0).doClick();
		answer.join();
		assertTrue(Dialogs.lastText.contains("SNMP Web Manager"));
	}

	@Test
	public void systemHelpLeavesTheHelpFileWritableByItsOwnerOnly() throws Exception {
		// The directory name contains a space, so the help file is opened through a path
		// containing one.
		File pdf = new File(Files.createTempDirectory("snmp help").toFile(), "help" + File.separator + "help.pdf");
		pdf.getParentFile().mkdirs();
		Files.copy(Paths.get("help", "help.pdf"), pdf.toPath());
		// The copy starts owner-only, and user.dir is pointed at the temporary tree so the help
		// item finds help/help.pdf there.
		Files.setPosixFilePermissions(pdf.toPath(), PosixFilePermissions.fromString("rw-------"));
		String cwd = System.getProperty("user.dir");
		System.setProperty("user.dir", pdf.getParentFile().getParent());
		try {
			frame.getJMenuBar().getMenu(3).getItem(1).doClick();
		} finally {
			System.setProperty("user.dir", cwd);
		}
		String mode = "rw-------";
		// Polls up to 50 times, 100 ms apart, for the mode to change. It must end readable by all
		// and writable only by the owner.
		for (int i = 0; i < 50 && "rw-------".equals(mode); i++) {
			Thread.sleep(100);
			mode = PosixFilePermissions.toString(Files.getPosixFilePermissions(pdf.toPath()));
		}
		assertEquals("rw-r--r--", mode);
	}

	@Test
	public void closeButtonEndsTheWindowAsExitDoes() throws Exception {
		SNMPMainJFrame first = new SNMPMainJFrame();
		// A MainUDPThread running in its own thread holds the lock. Closing the window must end it
		// and the frame's clock thread within 3 s each.
		Thread lock = new Thread(new MainUDPThread());
		lock.start();
		first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
		lock.join(3000);
		assertFalse(lock.isAlive());
		first.clock.join(3000);
		assertFalse(first.clock.isAlive());
	}

	@Test
	public void secondCopyCannotTakeTheLockAndExitEndsTheFirst() throws Exception {
		SNMPMainJFrame first = new SNMPMainJFrame();
		MainUDPThread lock = new MainUDPThread();
		try {
			// The first MainUDPThread holds the lock port, so constructing a second must throw
			// IOException.
			new MainUDPThread();
			fail("the lock port is held");
		} catch (java.io.IOException expected) {
		}
		Thread t = new Thread(lock);
		t.start();
		// System item 2 ends the lock thread and the clock, and disposes the frame.
		first.getJMenuBar().getMenu(0).getItem(2).doClick();
		t.join(3000);
		assertFalse(t.isAlive());
		first.clock.join(3000);
		assertFalse(first.clock.isAlive());
		assertFalse(first.isDisplayable());
		// Binding LOCK_PORT succeeds only if the lock was released; closing the socket frees the
		// port for later tests.
		new DatagramSocket(MainUDPThread.LOCK_PORT).close();
	}
}
