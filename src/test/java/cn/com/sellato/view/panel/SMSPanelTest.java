/*
 * Tests the SMS settings panel against a Python modem script that runs as a child process on a
 * pseudo-terminal. Each test starts the script, takes the terminal path from its first output line
 * and gives it to RXTX as the only serial port. A daemon thread then queues every later line the
 * script prints, so tests can check which recipients the modem reports. Private panel fields are
 * read by reflection, and modal dialogs are answered from a helper thread. Saved settings are read
 * back from the properties file named by the snmp.config property.
 */
package cn.com.sellato.view.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.sellato.Dialogs;
import cn.com.sellato.TestSettings;
import cn.com.sellato.bean.SmsInfo;
import cn.com.sellato.componet.AAButton;
import cn.com.sellato.componet.I18NListener;
import cn.com.sellato.main.SnmpModel;
import cn.com.sellato.utilities.Config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The SMS tab's jobs against the modem stand-in (stubs/modem_standin.py on a pseudo-terminal). */
public class SMSPanelTest {

	private Process modem;
	private String pty;
	/**
	 * Filled by the reader thread and drained by tests with poll, which waits only when given a
	 * timeout.
	 */
	private final BlockingQueue<String> printed = new LinkedBlockingQueue<String>();

	@Before
	public void startModem() throws Exception {
		TestSettings.reset();
		modem = new ProcessBuilder("python3", "stubs/modem_standin.py").redirectErrorStream(true).start();
		final BufferedReader r = new BufferedReader(new InputStreamReader(modem.getInputStream(), StandardCharsets.UTF_8));
		// The first line must be read here, before the reader thread starts; otherwise the thread
		// would queue the terminal path as modem output.
		pty = r.readLine();
		System.setProperty("gnu.io.rxtx.SerialPorts", pty);
		Thread t = new Thread() {
			public void run() {
				try {
					// Ends when the process dies and the stream closes; read errors just stop the
					// thread.
					for (String line; (line = r.readLine()) != null;) {
						printed.add(line);
					}
				} catch (Exception e) {
				}
			}
		};
		// Daemon, so a reader blocked on a live stream never keeps the JVM running.
		t.setDaemon(true);
		t.start();
	}

	@After
	public void stopModem() throws Exception {
		modem.destroyForcibly();
		// Waiting makes sure the terminal is gone before the next test starts another script; a
		// second call after a test's own stopModem does nothing harmful.
		modem.waitFor();
	}

	private static SMSPanel panel() {
		return new SMSPanel(new SnmpModel(null, new JTextPane()));
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(SMSPanel p, String name) throws Exception {
		Field f = SMSPanel.class.getDeclaredField(name);
		// The panel's widgets are private, so access checks are switched off to reach them.
		f.setAccessible(true);
		return (T) f.get(p);
	}

	/** Runs what shows a modal dialog, presses its OK, checks the text it showed. */
	private static void assertShown(String text, Runnable action) throws Exception {
		// Cleared first so text from an earlier dialog cannot satisfy the check.
		Dialogs.lastText = "";
		// The answering thread must start before the action, because a modal dialog blocks the
		// calling thread until it is closed.
		Thread answer = Dialogs.answer(new String[] { null, "OK" });
		action.run();
		// The 15 s bound keeps a missing dialog from hanging the test; the assertion message shows
		// the text actually seen.
		answer.join(15000);
		assertTrue(Dialogs.lastText, Dialogs.lastText.contains(text));
	}

	private static String saved(String key) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(System.getProperty("snmp.config"))) {
			p.load(in);
		}
		return p.getProperty(key);
	}

	private static boolean listed(SMSPanel p, String port) throws Exception {
		JComboBox box = get(p, "cboCOMPort");
		// getIndexOf gives -1 for an item not in the model.
		return ((DefaultComboBoxModel) box.getModel()).getIndexOf(port) >= 0;
	}

	@Test
	public void portListShowsTheModemAndRefreshListsAgain() throws Exception {
		// A port that does not exist, so the panel's first list lacks the modem and only the
		// refresh can add it.
		System.setProperty("gnu.io.rxtx.SerialPorts", "/dev/pts/none");
		SMSPanel p = panel();
		assertTrue(!listed(p, pty));
		System.setProperty("gnu.io.rxtx.SerialPorts", pty);
		((AAButton) get(p, "btnRefresh")).doClick();
		assertTrue(listed(p, pty));
	}

	@Test
	public void recipientsAddRefusesInvalidAndTwiceAndDeleteRemovesSelected() throws Exception {
		final SMSPanel p = panel();
		JTextField num = get(p, "txtPhoneNum");
		String invalid = I18NListener.bd.getString("label.invalidMob");
		for (String s : new String[] { "", "  ", "12ab34", "+86-138" }) {
			num.setText(s);
			assertShown(invalid, p::addReceiver);
		}
		// The third number repeats the first, so the list must keep a single copy.
		for (String s : new String[] { "+8613800138000", "0612345678", "+8613800138000" }) {
			num.setText(s);
			p.addReceiver();
		}
		DefaultListModel list = get(p, "listModel");
		assertEquals("[+8613800138000, 0612345678]", list.toString());
		((JList) get(p, "jList1")).setSelectedIndex(0);
		((AAButton) get(p, "btnDel")).doClick();
		assertEquals("[0612345678]", list.toString());
		num.setText("0700000000");
		// Fires the field's action listeners as pressing Enter would.
		num.postActionEvent();
		assertEquals("Enter adds the number", "[0612345678, 0700000000]", list.toString());
	}

	@Test
	public void applySavesTheSettingsShownAfterRestartButNotWithANonNumericLength() throws Exception {
		SMSPanel p = panel();
		((JComboBox) get(p, "cboCOMPort")).setSelectedItem(pty);
		((JComboBox) get(p, "cboBaudRate")).setSelectedItem("19200");
		p.isPDU.doClick();
		JTextField num = get(p, "txtPhoneNum");
		num.setText("+8613800138000");
		p.addReceiver();
		num.setText("0612345678");
		p.addReceiver();
		JTextField len = get(p, "smsLenText");
		len.setText("7x");
		final AAButton apply = get(p, "btnApply");
		// With "7x" the apply is refused: the port stays empty and the length keeps 70.
		assertShown("please enter a number value in msg's Max length", apply::doClick);
		assertEquals("", saved("SmsInfo.comPort"));
		assertEquals("70", saved("SmsInfo.msgLen"));
		len.setText("60");
		apply.doClick();
		assertEquals("+8613800138000,0612345678", saved("SmsInfo.mobileNums"));

		// Reloads the saved file so the second panel starts from what the first one saved.
		Config.refreashProperties();
		SMSPanel q = panel();
		assertEquals(pty, ((JComboBox) get(q, "cboCOMPort")).getSelectedItem());
		assertEquals("19200", ((JComboBox) get(q, "cboBaudRate")).getSelectedItem());
		assertTrue(q.isPDU.isSelected());
		assertEquals("60", ((JTextField) get(q, "smsLenText")).getText());
		assertEquals("[+8613800138000, 0612345678]", get(q, "listModel").toString());
	}

	@Test
	public void testSendReachesEveryRecipientInTextAndPduModeAndFailsWithoutModem() throws Exception {
		SMSPanel p = panel();
		((JComboBox) get(p, "cboCOMPort")).setSelectedItem(pty);
		JTextField num = get(p, "txtPhoneNum");
		num.setText("+8613800138000");
		p.addReceiver();
		num.setText("0612345678");
		p.addReceiver();
		final AAButton apply = get(p, "btnApply"), test = get(p, "btnTest");
		for (AbstractButton mode : new AbstractButton[] { p.isTEXT, p.isPDU }) {
			mode.doClick();
			// Apply saves the chosen mode before each test send.
			apply.doClick();
			assertShown(I18NListener.bd.getString("alert.smsSendOK"), test::doClick);
			String tag = mode == p.isPDU ? "[PDU] " : "[TEXT] ";
			// The script prints one tagged line per recipient, in list order.
			assertEquals(tag + "+8613800138000: send test success", printed.poll(5, TimeUnit.SECONDS));
			assertEquals(tag + "0612345678: send test success", printed.poll(5, TimeUnit.SECONDS));
		}
		stopModem();
		assertShown(I18NListener.bd.getString("alert.smsSendFailure"), test::doClick);
	}

	@Test
	public void modemThatDoesNotAnswerIsAFailure() throws Exception {
		SmsInfo info = new SmsInfo();
		info.setComPort(pty);
		info.setBit("9600");
		info.setMobileNums("0612345678");
		// SIGSTOP freezes the script, so the port stays open but nothing ever answers.
		new ProcessBuilder("kill", "-STOP", String.valueOf(modem.pid())).start().waitFor();
		assertEquals("failure", new SnmpModel(null, new JTextPane()).testSms(info));
		assertEquals(null, printed.poll());
	}
}
