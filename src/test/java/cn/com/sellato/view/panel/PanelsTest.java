/*
 * Tests the five configuration panels of one shared frame through their real buttons, with Dialogs
 * answering the dialogs each click opens. Before each test, settings and language are reset, new
 * cards are started, stored passwords are cleared and SearchIP fills the table. After each test
 * the cards are stopped, so every test starts from the cards' initial values. select clicks a
 * table row, click presses a button with queued answers, waitFor polls, and card reads a value
 * held by one card.
 */
package cn.com.sellato.view.panel;

import static org.junit.Assert.*;

import cn.com.sellato.Dialogs;
import cn.com.sellato.TestSettings;
import cn.com.sellato.bean.IpInfo;
import cn.com.sellato.bean.SNMPInfo;
import cn.com.sellato.componet.I18NBundle;
import cn.com.sellato.ip.SearchIP;
import cn.com.sellato.main.SNMPMainJFrame;
import cn.com.sellato.main.SnmpModel;
import cn.com.sellato.stub.CardStandIn;
import cn.com.sellato.udp.SearchAction;
import cn.com.sellato.utilities.Config;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The five configuration tabs against the card stand-in, joined as the frame joins them. */
public class PanelsTest {

	static SNMPMainJFrame frame;
	static SnmpModel model;
	/**
	 * Not static: scan starts a new card set for each test and stop stops it.
	 */
	CardStandIn cards;

	@BeforeClass
	public static void window() throws Exception {
		TestSettings.reset();
		frame = new SNMPMainJFrame();
		model = frame._snmpModel;
	}

	@Before
	public void scan() throws Exception {
		TestSettings.reset();
		I18NBundle.changeUS();
		cards = TestSettings.startCards();
		model._passwordList.clear();
		SnmpModel._publicPwd = "";
		// run is called directly, so the table is complete before the test starts. The multicast
		// card is also found, since tests select it.
		new SearchIP(Arrays.asList("127.0.0.11", "127.0.0.12", "127.0.0.13"), model, false).run();
		// Clearing the output means shown sees only this test's messages.
		frame.showMsg.setText("");
	}

	@After
	public void stop() {
		cards.stop();
	}

	static void select(final String ip) throws Exception {
		final int row = frame.ipStrList.indexOf(ip);
		assertTrue(ip + " in " + frame.ipStrList, row >= 0);
		SwingUtilities.invokeAndWait(() -> {
			JTable t = SNMPMainJFrame.jTable1;
			Rectangle r = t.getCellRect(row, 0, true);
			// Clicks 2 px inside the row's first cell, on the event thread.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false));
		});
	}

	/** Clicks the button as a user would; the dialogs it opens get these answers. */
	static void click(AbstractButton b, String[]... answers) throws Exception {
		// The answering thread starts before the click because doClick blocks inside invokeAndWait
		// while a modal dialog is open. It must then have answered every dialog within 20 s.
		Thread t = answers.length > 0 ? Dialogs.answer(answers) : null;
		SwingUtilities.invokeAndWait(b::doClick);
		if (t != null) {
			t.join(20000);
			assertFalse("dialog not answered", t.isAlive());
		}
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		// Polls up to 100 times, 200 ms apart (about 20 s), then asserts once more so a timeout
		// fails.
		for (int i = 0; i < 100 && !c.call(); i++) {
			Thread.sleep(200);
		}
		assertTrue(c.call());
	}

	String card(String mac, String key) {
		return cards.card(mac).v.get(key);
	}

	boolean shown(String text) {
		return frame.showMsg.getText().contains(text);
	}

	@Test
	public void baseInfoShowsTheSelectedCard() throws Exception {
		select("127.0.0.12");
		assertEquals("00:05:1E:00:A5:12", frame.baseInfo.base_Mac.getText());
		assertEquals("127.0.0.12", frame.baseInfo.ip.getText());
		select("127.0.1.50");
		assertEquals("UPS-Far-D", frame.baseInfo.name.getText());
		assertEquals("SELLATO", frame.baseInfo.company.getText());
		assertEquals("00:05:1E:00:A5:0F", frame.baseInfo.base_Mac.getText());
		assertEquals("127.0.1.50", frame.baseInfo.ip.getText());
	}

	@Test
	public void ipSettingOfAnOldCard() throws Exception {
		String mac = "00:05:1E:00:A5:12";
		select("127.0.0.12");
		IPSettingPanel p = frame.ipSetting;
		assertEquals("127.0.0.53", p.dns.getText());
		// The DNS field shows the card's value; the change asks for the card password once.
		p.dns.setText("127.0.0.54");
		click(p.bt_dns, new String[] { "admin", "OK" });
		assertEquals("127.0.0.54", card(mac, "dns"));

		// Submitting unchanged values sends nothing, opens no dialog and says so in the output.
		click(p.bt_ipSubmit);
		assertTrue(shown("Nothing changed"));
		// An octet over 255 is refused in a dialog before anything reaches the card.
		p.ip.setText("127.0.0.256");
		click(p.bt_ipSubmit, new String[] { null, "OK" });
		assertTrue(Dialogs.lastText.contains("Invalid IP"));
		p.ip.setText("127.0.0.22");
		p.gateway.setText("127.0.5.1");
		// The gateway is on another segment than the IP, so the error label shows and the card
		// keeps its address; no dialog is expected.
		click(p.bt_ipSubmit);
		assertTrue(IPSettingPanel.errorMaskLable.isVisible());
		assertEquals("127.0.0.12", card(mac, "ip"));

		p.gateway.setText("127.0.0.1");
		// With the gateway back inside the subnet the card moves, and the table swaps the old
		// address for the new one, polled because the swap is not immediate.
		click(p.bt_ipSubmit);
		assertFalse(IPSettingPanel.errorMaskLable.isVisible());
		waitFor(() -> frame.ipStrList.contains("127.0.0.22") && !frame.ipStrList.contains("127.0.0.12"));
		assertEquals("127.0.0.22", card(mac, "ip"));
	}

	@Test
	public void ipSettingOfMulticastAndNewCards() throws Exception {
		select("127.0.1.50");
		frame.ipSetting.ip.setText("127.0.1.51");
		// The multicast card asks for its own password when the address is submitted.
		click(frame.ipSetting.bt_ipSubmit, new String[] { "mcast888", "OK" });
		waitFor(() -> frame.ipStrList.contains("127.0.1.51") && !frame.ipStrList.contains("127.0.1.50"));
		assertEquals("127.0.1.51", card("00:05:1E:00:A5:0F", "ip"));

		// DNS of a multicast card: set after the login, nothing after a cancel
		String mac = "00:05:1E:00:A5:0F";
		select("127.0.1.51");
		// The login from the submit above is still held, so setDNS goes through without a dialog.
		assertTrue(model.setDNS(mac, "127.0.1.51", "255.255.255.0", "127.0.1.1", "127.0.0.55"));
		assertEquals("127.0.0.55", card(mac, "dns"));
		model._passwordList.clear();
		// With passwords cleared, setDNS asks again; Cancel makes it return false and leaves the
		// card's DNS unchanged.
		Thread t = Dialogs.answer(new String[] { null, "Cancel" });
		assertFalse(model.setDNS(mac, "127.0.1.51", "255.255.255.0", "127.0.1.1", "127.0.0.56"));
		t.join(20000);
		assertEquals("127.0.0.55", card(mac, "dns"));

		select("127.0.0.13");
		frame.ipSetting.ip.setText("127.0.0.23");
		// The new card asks for its SSH password before moving.
		click(frame.ipSetting.bt_ipSubmit, new String[] { "ssh2024", "OK" });
		waitFor(() -> frame.ipStrList.contains("127.0.0.23"));
		assertEquals("127.0.0.23", card("00:05:1E:00:A5:13", "ip"));
	}

	@Test
	public void trapAddressAndPort() throws Exception {
		String mac = "00:05:1E:00:A5:11";
		select("127.0.0.11");
		TrapAddressPanel p = frame.trapAddress;
		// A second trap address with three parts is refused in a dialog.
		p.trap_jTextField2.setText("1.2.3");
		click(p.bt_trapIP, new String[] { null, "OK" });
		// Only the first field is filled, so only address 1 is set and reported.
		p.trap_jTextField1.setText("127.0.0.99");
		p.trap_jTextField2.setText("");
		click(p.bt_trapIP, new String[] { "12345678", "OK" });
		assertEquals("127.0.0.99", card(mac, "trapip1"));
		assertTrue(shown("[IP address 1]Operation succeeded") && !shown("[IP address 2]"));

		assertEquals("162", p.port.getText());
		p.port.setText("70000");
		// 70000 is above the port range and is refused in a dialog.
		click(p.bt_port, new String[] { null, "OK" });
		assertTrue(Dialogs.lastText.contains("Invalid port"));
		p.port.setText("1162");
		// A valid port reaches the card and is also saved in the settings as trapport; no prompt
		// appears, since the login above is still held.
		click(p.bt_port);
		assertEquals("1162", card(mac, "trapport"));
		assertEquals("1162", Config.getString("trapport"));

		select("127.0.0.13");
		p.trap_jTextField1.setText("127.0.0.98");
		// The new card asks for its own password before its trap address is set.
		click(p.bt_trapIP, new String[] { "ssh2024", "OK" });
		assertEquals("127.0.0.98", card("00:05:1E:00:A5:13", "trapip1"));

		// several cards, the selected one not among them: each is checked with its own password
		model.setLocalIP("127.0.0.11");
		model._passwordList.put("127.0.0.12", "admin");
		// Cancel answers are queued for any prompt, yet both listed cards must end set: the first
		// uses the password stored here and the second the one typed above. interrupt then ends
		// the unused answering thread.
		Thread t = Dialogs.answer(new String[] { null, "Cancel" }, new String[] { null, "Cancel" });
		model.setTrapIP(Arrays.asList("127.0.0.12", "127.0.0.13"), "127.0.0.96", "");
		t.interrupt();
		assertEquals("127.0.0.96", card("00:05:1E:00:A5:12", "trapip1"));
		assertEquals("127.0.0.96", card("00:05:1E:00:A5:13", "trapip1"));
	}

	@Test
	public void systemManager() throws Exception {
		String mac = "00:05:1E:00:A5:12";
		select("127.0.0.12");
		SystemManagerPanel p = frame.systemManager;
		assertEquals("0301", p.version.getText());
		// A wrong old password is refused with a message in the output, without a dialog.
		p.oldPwd.setText("wrong1");
		p.newPwd.setText("Admin2");
		p.confirmPwd.setText("Admin2");
		click(p.bt_password);
		assertTrue(shown("Wrong password"));
		p.oldPwd.setText("admin");
		// With the right old password the card's password changes.
		click(p.bt_password);
		assertEquals("Admin2", card(mac, "password"));
		SearchAction action = new SearchAction("127.0.0.12");
		// A separate SearchAction confirms that the old password now fails and the new one passes.
		assertFalse(action.checkPassword("admin"));
		assertTrue(action.checkPassword("Admin2"));
		action.close();

		p.snmpv3.setSelected(true);
		// snmpv3 is sent without a prompt because the password change above logged in.
		click(p.bt_snmpv3);
		assertEquals("1", card(mac, "snmpv3"));
		// Restoring defaults asks for a Yes, and the card's password then returns to its default,
		// polled since it changes later.
		click(p.bt_default, new String[] { null, "Yes" });
		waitFor(() -> "admin".equals(card(mac, "password")));
	}

	@Test
	public void cancelledLoginSetsNothing() throws Exception {
		String mac = "00:05:1E:00:A5:13";
		select("127.0.0.13");
		SystemManagerPanel p = frame.systemManager;
		p.snmpv3.setSelected(true);
		// The new card asks for its password before snmpv3 is set.
		click(p.bt_snmpv3, new String[] { "ssh2024", "OK" });
		assertEquals("1", card(mac, "snmpv3"));
		model._passwordList.clear();
		p.snmpv3.setSelected(false);
		// Passwords were cleared, so the prompt returns; cancelling it leaves snmpv3 at "1".
		click(p.bt_snmpv3, new String[] { null, "Cancel" });
		assertEquals("1", card(mac, "snmpv3"));
		java.lang.reflect.Field time = SNMPMainJFrame.class.getDeclaredField("setTime_bt");
		time.setAccessible(true);
		// setTime_bt is private. A Yes to its confirmation followed by a cancelled login must
		// leave systemtime empty.
		click((AbstractButton) time.get(frame), new String[] { null, "Yes" }, new String[] { null, "Cancel" });
		assertEquals("", card(mac, "systemtime"));
	}

	@Test
	public void onlineUpgrade() throws Exception {
		File dir = Files.createTempDirectory("fw").toFile();
		// A 10000-byte file of zeros serves as the firmware; its name carries version 0302, newer
		// than the card's 0301.
		File fw = new File(dir, "snmp0302.bin");
		Files.write(fw.toPath(), new byte[10000]);
		select("127.0.0.12");
		OnlineUpgradePanel p = frame.onlineUpgrade;
		p.file.setText(fw.getPath());
		click(p.bt_upgrade, new String[] { "admin", "OK" });
		// Joins the upgrade thread, then waits until IS_UPGRADING clears and the panel shows the
		// new version.
		p.upgrade.join(20000);
		waitFor(() -> !SNMPMainJFrame.IS_UPGRADING && "0302".equals(frame.systemManager.version.getText()));
		assertEquals("0302", card("00:05:1E:00:A5:12", "version"));
		assertTrue(shown("Firmware upgrade completed"));

		Thread first = p.upgrade;
		// Clicking again with the same file is refused because the version matches, and no new
		// upgrade thread replaces the first.
		click(p.bt_upgrade);
		assertTrue(shown("already has this firmware version"));
		assertSame(first, p.upgrade);
	}

	@Test
	public void rules() throws Exception {
		// 网关须在 IP 的子网内
		select("127.0.0.12");
		IpInfo info = new IpInfo();
		info.setIpAddress("127.0.0.22");
		info.setMask("255.255.255.0");
		info.setGateway("127.0.1.1");
		assertFalse(model.submitIpInfo(info, new SNMPInfo()));
		assertTrue(IPSettingPanel.errorMaskLable.isVisible());
		info.setMask("255.255.0.0");
		Thread t = Dialogs.answer(new String[] { null, "Cancel" });
		assertFalse(model.submitIpInfo(info, new SNMPInfo()));
		t.join(20000);
		assertFalse(IPSettingPanel.errorMaskLable.isVisible());

		// An empty old password or a 16-character new one gives the length message, and a dash
		// gives the character message. Differing entries give the match message, and letters mixed
		// with digits pass.
		assertEquals("1 to 15", password("", "abc", "abc"));
		assertEquals("1 to 15", password("old", "abcdefghijklmnop", "abcdefghijklmnop"));
		assertEquals("numbers and leters", password("old", "abc-1", "abc-1"));
		assertEquals("do not match", password("old", "abc1", "abc2"));
		assertNull(password("old", "Abc123", "Abc123"));

		// isPort accepts only whole numbers from 1 to 65535; an empty string, zero, a negative
		// number, trailing letters and 65536 all fail.
		for (String port : new String[] { "", "0", "-1", "16a", "65536" }) {
			assertFalse(port, SnmpModel.isPort(port));
		}
		assertTrue(SnmpModel.isPort("1") && SnmpModel.isPort("65535"));

		SearchAction action = new SearchAction("127.0.0.12");
		// The version in the file name is compared with the card's 0301. The same version is
		// refused even with a directory in the path, and a newer one is accepted.
		assertFalse(model.processVersion(action, "/tmp/snmp0301.bin"));
		assertTrue(model.processVersion(action, "snmp0302.bin"));
		action.close();
	}

	/** The message checkPasswordData shows for these fields (which part of it), or null when they pass. */
	static String password(String old, String pwd, String confirm) throws Exception {
		String[] parts = { "1 to 15", "numbers and leters", "do not match" };
		Dialogs.lastText = "";
		// A dialog opens only on failure, so the answering thread is started first and interrupted
		// when the check passes.
		Thread t = Dialogs.answer(new String[] { null, "OK" });
		boolean ok = SnmpModel.checkPasswordData(new JPasswordField(old), new JPasswordField(pwd), new JPasswordField(confirm));
		if (ok) {
			t.interrupt();
			return null;
		}
		t.join(20000);
		// Returns the first known fragment found in the dialog text, or the whole text if none
		// matches.
		for (String part : parts) {
			if (Dialogs.lastText.contains(part)) {
				return part;
			}
		}
		return Dialogs.lastText;
	}
}
